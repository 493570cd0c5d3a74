/*
 * Carries either a task's value or the exception it failed with. Callers test getError before
 * using getResult.
 */
package com.fenlelio.core.Task.Result;

public class CAsyncTaskResult<T> {
    private T m_pResult;
    private Exception m_pError;

    public CAsyncTaskResult(T pResult) {
        m_pResult = pResult;
    }

    public CAsyncTaskResult(Exception pError) {
        m_pError = pError;
    }

    public T getResult() {
        return m_pResult;
    }
    public Exception getError() {
        return m_pError;
    }
}

/*
 * Empty class with only a no-argument constructor; it holds no state.
 */
package com.fenlelio.core.Service.Handler.Report;

public class CReportUserHandler
{
    public CReportUserHandler()
    {
    }
}

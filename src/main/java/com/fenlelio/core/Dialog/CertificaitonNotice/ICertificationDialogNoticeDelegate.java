/*
 * Callbacks for the notice dialog: onCancel on back, onResult on confirm.
 */
package com.fenlelio.core.Dialog.CertificaitonNotice;

public interface ICertificationDialogNoticeDelegate
{
    // 취소
    void onCancel();

    // 결과
    void onResult();
}

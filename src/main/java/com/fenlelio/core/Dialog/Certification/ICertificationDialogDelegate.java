package com.fenlelio.core.Dialog.Certification;

public interface ICertificationDialogDelegate
{
    // 휴대폰 인증 취소
    void didFinishCertificationCancel();

    // 휴대폰 인증 결과
    void didFinishCertificationResult();
}

package com.fenlelio.core.Dialog.Notice;

public interface INoticeDialogDelegate
{
    // 알림 결과 (확인 / 취소)
    void didTouchNoticeDialogResult(int type, boolean isOk);
}

/*
 * Asks a two-choice question. The factory stores the type, text and delegate, and createDialog
 * fills in the text and wires both buttons. Any click reports the type and the choice to the
 * delegate, then closes the dialog.
 */
package com.fenlelio.core.Dialog.Notice;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daywalker.toolbox.Custom.Dialog.CBaseDialog;
import com.fenlelio.core.R;

/**
 * Shows a text with OK and cancel. Either button reports the dialog type and the choice to the
 * delegate, then closes.
 */
public class CNoticeDialog extends CBaseDialog implements View.OnClickListener
{
    // 타입
    private int m_nType;

    // 내용
    private String m_pText;

    // 인터페이스
    private INoticeDialogDelegate m_pDelegate;

    // 생성자
    public static CNoticeDialog create(Context pContext, int nType, String pText, INoticeDialogDelegate pDelegate)
    {
        CNoticeDialog pDialog = new CNoticeDialog(pContext);
        pDialog.m_nType = nType;
        pDialog.m_pText = pText;
        pDialog.m_pDelegate = pDelegate;
        return pDialog;
    }

    // 생성자
    public CNoticeDialog(Context context)
    {
        super(context);
    }

    // 리소스 아이디
    @Override
    protected int getResourceID()
    {
        return R.layout.dialog_notice;
    }

    @Override
    protected void createDialog()
    {
        // Not cancelable, so neither the back key nor an outside touch can close it without a
        // choice being reported.
        setCancelable(false);
        ((TextView) findViewById(R.id.notice_text_view)).setText(m_pText);
        findViewById(R.id.notice_ok_button).setOnClickListener(this);
        findViewById(R.id.notice_cancel_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // With no delegate, a click only closes the dialog.
        if( m_pDelegate != null )
        {
            // Any button other than OK counts as a cancel, so the delegate receives false.
            m_pDelegate.didTouchNoticeDialogResult(m_nType, v.getId() == R.id.notice_ok_button);
        }
        cancel();
    }
}

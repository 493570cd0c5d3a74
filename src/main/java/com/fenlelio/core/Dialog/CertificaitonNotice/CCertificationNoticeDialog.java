/*
 * Shows a notice that going ahead counts as agreeing to the terms, and reports the user's choice
 * to a delegate. createDialog wires both buttons to onClick and fills the terms text as HTML with
 * underlined titles. The terms button opens CTermsActivity and leaves the dialog open. The confirm
 * button reports onResult and then cancels the dialog, while back reports onCancel before the
 * default back handling. The delegate is set only through create, so a dialog built with the
 * constructor alone has none.
 */
package com.fenlelio.core.Dialog.CertificaitonNotice;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daywalker.toolbox.Custom.Dialog.CBaseDialog;
import com.daywalker.toolbox.Ulit.Result.CResultText;
import com.fenlelio.core.Activity.Terms.CTermsActivity;
import com.fenlelio.core.R;

public class CCertificationNoticeDialog extends CBaseDialog implements View.OnClickListener
{
    // 버튼 아이디
    private int[] BUTTON_ID_LIST =
    {
            R.id.dialog_certification_notice_terms_button,
            R.id.dialog_certification_notice_confirm_button
    };

    // 약관
    private TextView m_pTermsTextView;

    // 인터페이스
    private ICertificationDialogNoticeDelegate m_pDelegate;

    // 생성자
    public static CCertificationNoticeDialog create( Context pContext, ICertificationDialogNoticeDelegate pDelegate )
    {
        CCertificationNoticeDialog pDialog = new CCertificationNoticeDialog(pContext);
        pDialog.setDelegate(pDelegate);
        return pDialog;
    }

    // 생성자
    public CCertificationNoticeDialog(Context context)
    {
        super(context);
    }

    // 리소스 아이디
    @Override
    protected int getResourceID()
    {
        return R.layout.dialog_certification_notice;
    }

    @Override
    public void onBackPressed()
    {
        // Checked because the plain constructor leaves the delegate null; the back press still
        // closes the dialog through super either way.
        if( getDelegate() != null )
        {
            getDelegate().onCancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void createDialog()
    {
        createButton();
        createText();
    }

    private void createButton()
    {
        // Both ids route to this dialog's onClick, which tells them apart by view id.
        for( int id : BUTTON_ID_LIST )
        {
            findViewById(id).setOnClickListener(this);
        }
    }

    private void createText()
    {
        String text = "진행 하시면 <u>이용약관</u> 및 <u>개인정보 처리방침</u>, <u>위치 이용약관</u>을 동의 하시는것으로 간주합니다.";
        getTermsTextView().setText(CResultText.getHtmlText(text));
    }

    // 약관
    private TextView getTermsTextView()
    {
        if( m_pTermsTextView == null )
        {
            // The notice text is put into the terms button itself, so the HTML notice is also the
            // label that opens the terms screen.
            m_pTermsTextView = findViewById(R.id.dialog_certification_notice_terms_button);
        }
        return m_pTermsTextView;
    }

    // 설정
    private ICertificationDialogNoticeDelegate getDelegate()
    {
        return m_pDelegate;
    }

    private void setDelegate( ICertificationDialogNoticeDelegate pDelegate )
    {
        m_pDelegate = pDelegate;
    }

    @Override
    public void onClick(View v)
    {
        if( v.getId() ==  R.id.dialog_certification_notice_terms_button )
        {
            CTermsActivity.start(getContext());
        }
        else if( v.getId() ==  R.id.dialog_certification_notice_confirm_button )
        {
            // The result is reported before cancel, so the delegate runs while the dialog is still
            // showing.
            getDelegate().onResult();
            cancel();
        }
    }
}

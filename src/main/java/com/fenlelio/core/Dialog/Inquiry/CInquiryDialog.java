/*
 * Shows a Q&A dialog backed by CInquiryConnect. Opening it requests the answer list, and the send
 * button posts the typed question and asks for the list again. Each reply arrives in
 * receivedAnswers, which rebuilds the list from scratch.
 */
package com.fenlelio.core.Dialog.Inquiry;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daywalker.toolbox.Custom.Dialog.CBaseDialog;
import com.daywalker.toolbox.Ulit.Result.CResultText;
import com.fenlelio.core.Connect.Inquiry.CInquiryConnect;
import com.fenlelio.core.Connect.Inquiry.IInquiryConnectListener;
import com.fenlelio.core.R;
import com.fenlelio.core.Service.Response.Inquiry.CAnswersResponse;

/**
 * Q&A: lists the user's questions with their answers, fetched when the dialog opens and again
 * after a question is posted.
 */
public class CInquiryDialog extends CBaseDialog implements View.OnClickListener, IInquiryConnectListener
{
    // 문의 연결
    private CInquiryConnect m_pInquiryConnect;

    // 생성자
    public static CInquiryDialog create(Context pContext)
    {
        return new CInquiryDialog(pContext);
    }

    // 생성자
    public CInquiryDialog(Context context)
    {
        super(context);
        // The dialog passes itself as the listener, so every answer reply from this connect object
        // lands in receivedAnswers.
        m_pInquiryConnect = new CInquiryConnect(this);
    }

    // 리소스 아이디
    @Override
    protected int getResourceID()
    {
        return R.layout.dialog_inquiry;
    }

    @Override
    protected void createDialog()
    {
        findViewById(R.id.closeLayout).setOnClickListener(this);
        findViewById(R.id.inquiry_send_button).setOnClickListener(this);
        // This is the first fetch; the list stays empty until receivedAnswers runs with a reply.
        m_pInquiryConnect.getAnswers();
    }

    @Override
    public void onClick(View v)
    {
        if( v.getId() == R.id.inquiry_send_button )
        {
            EditText pQuestionEditText = findViewById(R.id.inquiry_edit_text);

            // Blank input is rejected with a toast, and nothing is posted or cleared.
            if( CResultText.isBlankText(pQuestionEditText.getText().toString()) )
            {
                showToastMessage("문의 내용을 입력하세요.");
            }
            else
            {
                m_pInquiryConnect.postQuestion(pQuestionEditText.getText().toString());
                // The field is cleared only after its text has been handed to postQuestion, so the
                // question is not lost.
                pQuestionEditText.setText("");

                // The post is answered asynchronously, so the list is fetched again a moment later.
                v.postDelayed(() -> m_pInquiryConnect.getAnswers(), 500);
            }
        }
        else if( v.getId() == R.id.closeLayout )
        {
            cancel();
        }
    }

    @Override
    public void receivedAnswers(CAnswersResponse pResponse)
    {
        LinearLayout pListLayout = findViewById(R.id.inquiry_list);
        // Old rows are removed before the null check, so each reply replaces the list rather than
        // appending to it, and a null reply leaves it empty.
        pListLayout.removeAllViews();

        if( pResponse == null || pResponse.getQuestionAnswer() == null )
        {
            return;
        }

        for( CAnswersResponse.CQuestionAnswer pItem : pResponse.getQuestionAnswer() )
        {
            TextView pTextView = new TextView(getContext());
            // A blank answer shows the waiting placeholder instead, so an unanswered question
            // reads as "Q. question" over "A. placeholder".
            String pAnswer = CResultText.isBlankText(pItem.getAnswer()) ? "답변 대기 중" : pItem.getAnswer();
            pTextView.setText(String.format("Q. %s\nA. %s", pItem.getQuestion(), pAnswer));
            pTextView.setPadding(0, 16, 0, 16);
            pListLayout.addView(pTextView);
        }
    }
}

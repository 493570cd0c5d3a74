/*
 * Sends a user question to the chat service and fetches answers, both asynchronously with the
 * shared headers. Each call builds a new handler bound to this instance, and that handler reports
 * back through the IPostQuestionListener or IGetAnswersListener methods. Only a successful answer
 * fetch reaches the outside, passed to the IInquiryConnectListener given at construction. Post
 * results and fetch failures go no further than this class.
 */
package com.fenlelio.core.Connect.Inquiry;

import com.fenlelio.core.Service.CChatServiceProvider;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Service.Handler.Inquiry.CGetAnswersHandler;
import com.fenlelio.core.Service.Handler.Inquiry.CSendQuestionHandler;
import com.fenlelio.core.Service.IChatService;
import com.fenlelio.core.Service.Request.Inquiry.CQuestionRequest;
import com.fenlelio.core.Service.Response.Inquiry.CAnswersResponse;

public class CInquiryConnect implements IPostQuestionListener, IGetAnswersListener {

    /**
     * Filled lazily from CChatServiceProvider on the first getChatService call.
     */
    IChatService m_pChatService;
    private IInquiryConnectListener m_pListener;


    public CInquiryConnect(IInquiryConnectListener pListener) {
        m_pListener = pListener;
    }

    private IChatService getChatService() {
        if (m_pChatService == null) {
            m_pChatService = CChatServiceProvider.getInstance();
        }
        return m_pChatService;
    }

    private IInquiryConnectListener getListener() {
        return m_pListener;
    }

    public void postQuestion(String pQuestion) {
        CSendQuestionHandler sendQuestionHandler = new CSendQuestionHandler(this);
        CQuestionRequest questionRequest = new CQuestionRequest();

        questionRequest.setQuestion(pQuestion);

        getChatService().postQuestion(questionRequest, CHeaderUtil.getHeaders()).enqueue(sendQuestionHandler.getSendQuestionResponseHandler());
    }

    public void getAnswers() {
        CGetAnswersHandler getAnswersHandler = new CGetAnswersHandler(this);

        getChatService().getAnswers(CHeaderUtil.getHeaders()).enqueue(getAnswersHandler.getAnswersResponseCallback());
    }

    @Override
    public void postQuestionSuccess() {

    }

    @Override
    public void postQuestionError() {

    }

    @Override
    public void getAnswersSuccess(CAnswersResponse pAnswersResponse) {
        // The listener is called without a null check, so it has to be given at construction
        // before getAnswers is used.
        getListener().receivedAnswers(pAnswersResponse);
    }

    @Override
    public void getAnswersFailure() {

    }
}

/*
 * Runs phone-number verification in a dialog in three steps. The send button turns the typed
 * Korean mobile number into an international one and asks Firebase to text a code. The check
 * button signs in with that code, or Firebase completes it on its own through CPhoneAuthCallback.
 * The confirm button then sends the device ID and typed number to CCertificationConnect. Firebase
 * callbacks store the verification ID, lock each finished step's button and field, and arm a
 * 60-second timeout that clears the ID unless sign-in succeeds first. m_bCertification, set only
 * by onComplete, gates the final request; both server outcomes reach the delegate as
 * didFinishCertificationResult, while close and back report didFinishCertificationCancel.
 */
package com.fenlelio.core.Dialog.Certification;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.daywalker.toolbox.Custom.Dialog.CBaseDialog;
import com.daywalker.toolbox.Popup.CLoadingPopup;
import com.daywalker.toolbox.Ulit.Device.CDeviceInfo;
import com.daywalker.toolbox.Ulit.Result.CResultLog;
import com.daywalker.toolbox.Ulit.Result.CResultText;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.fenlelio.core.Connect.Certification.CCertificationConnect;
import com.fenlelio.core.Connect.Certification.ICertificationUIListener;
import com.fenlelio.core.R;
import com.mivavan.time.BuildConfig;

import java.util.concurrent.TimeUnit;

public class CCertificationDialog extends CBaseDialog implements View.OnClickListener, OnCompleteListener<AuthResult>, ICertificationUIListener
{
    // 인터페이스
    private ICertificationDialogDelegate m_pDelegate;

    // 엑티비티
    private Activity m_pActivity;

    // 전화번호
    private EditText m_pPhoneNumberEditText;

    // 인증번호
    private EditText m_pSendNumberEditText;

    // 닫기 버튼
    private ImageView m_pCancelImageView;

    // 전송 버튼
    private Button m_pPhoneNumberButton;

    // 확인 버튼
    private Button m_pSendNumberButton;

    // 완료 버튼
    private Button m_pConfirmButton;

    // 파이어 베이스
    private FirebaseAuth m_pFirebaseAuth;

    // 파이어 베이스 타임
    private Handler m_pFirebaseHandler;
    /**
     * Posted after a code is sent and removed only when a sign-in succeeds.
     */
    private Runnable m_pFirebaseTimeout;

    // 자동 이벤트 (3초 안에 연속 클릭 횟수)
    private Handler m_pAutoHandler;
    private Runnable m_pAutoRunnable;
    /**
     * Counts auto event taps; every tap pushes the reset 3 seconds further, so the count keeps
     * growing only while taps come less than 3 seconds apart.
     */
    private int m_nAutoCount;

    // 인증 번호
    private String m_pCertificationID;

    // 인증
    private boolean m_bCertification;

    // 생성자
    public static CCertificationDialog create(Context pContext, Activity pActivity, ICertificationDialogDelegate pDelegate )
    {
        // The Activity is kept apart from the context because the Firebase phone options, the
        // activity-scoped sign-in listeners and the loading popup all take an Activity.
        CCertificationDialog pDialog = new CCertificationDialog(pContext);
        pDialog.setActivity(pActivity);
        pDialog.setDelegate(pDelegate);

        return pDialog;
    }

    // 생성자
    public CCertificationDialog(Context context)
    {
        super(context);
    }

    // 리소스 아이디
    @Override
    protected int getResourceID()
    {
        return R.layout.dialog_certification;
    }

    @Override
    public void onBackPressed()
    {
        // Checked because the plain constructor leaves the delegate null; the dialog still closes
        // through super.
        if( getDelegate() != null )
        {
            getDelegate().didFinishCertificationCancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void createDialog()
    {
        createImageView();
        createButton();
    }

    private void createImageView()
    {
        getCancelImageView().setOnClickListener(this);
    }

    private void createButton()
    {
        // This button is not cached; it is used only to count taps in onClick.
        findViewById(R.id.dialog_certification_auto_event_button).setOnClickListener(this);
        getPhoneNumberButton().setOnClickListener(this);
        getSendNumberButton().setOnClickListener(this);
        getConfirmButton().setOnClickListener(this);
    }

    // 인증번호
    private String getCertificationID()
    {
        return m_pCertificationID;
    }

    // 전화번호
    private String getPhoneNumber()
    {
        String sInputNumber = getPhoneNumberEditText().getText().toString();
        // Fewer than 3 characters cannot hold a prefix, so the empty string tells the send handler
        // the number is invalid.
        if( sInputNumber.length() < 3 )
        {
            return "";
        }

        String sStartNumber = sInputNumber.substring(0, 3);
        String sEndNumber = getPhoneNumberEditText().getText().toString().substring(3);
        // The first three digits pick the prefix: for the 01x prefixes the leading 0 gives way to
        // +82, so 01012345678 becomes +821012345678, while 106 is kept whole; any other prefix,
        // such as 070, yields an empty string.
        switch (sStartNumber)
        {
            case "010" : return "+8210" + sEndNumber;
            case "011" : return "+8211" + sEndNumber;
            case "016" : return "+8216" + sEndNumber;
            case "017" : return "+8217" + sEndNumber;
            case "018" : return "+8218" + sEndNumber;
            case "019" : return "+8219" + sEndNumber;
            case "106" : return "+82106" + sEndNumber;
        }

        return "";
    }

    // 엑티비티
    private Activity getActivity()
    {
        return m_pActivity;
    }

    // 전화번호 입력
    private EditText getPhoneNumberEditText()
    {
        if( m_pPhoneNumberEditText == null )
        {
            m_pPhoneNumberEditText = findViewById(R.id.dialog_certification_phone_number_edit_text);
        }
        return m_pPhoneNumberEditText;
    }

    // 전송번호 입력
    private EditText getSendNumberEditText()
    {
        if( m_pSendNumberEditText == null )
        {
            m_pSendNumberEditText = findViewById(R.id.dialog_certification_send_number_edit_text);
        }
        return m_pSendNumberEditText;
    }

    // 닫기 버튼
    private ImageView getCancelImageView()
    {
        if( m_pCancelImageView == null )
        {
            m_pCancelImageView = findViewById(R.id.dialog_certification_cancel_button);
        }
        return m_pCancelImageView;
    }

    // 전화번호 버튼
    private Button getPhoneNumberButton()
    {
        if( m_pPhoneNumberButton == null )
        {
            m_pPhoneNumberButton = findViewById(R.id.dialog_certification_phone_number_button);
        }
        return m_pPhoneNumberButton;
    }

    // 전송번호 버튼
    private Button getSendNumberButton()
    {
        if( m_pSendNumberButton == null )
        {
            m_pSendNumberButton = findViewById(R.id.dialog_certification_send_number_button);
        }
        return m_pSendNumberButton;
    }

    // 확인 버튼
    private Button getConfirmButton()
    {
        if( m_pConfirmButton == null )
        {
            m_pConfirmButton = findViewById(R.id.dialog_certification_confirm_button);
        }
        return m_pConfirmButton;
    }

    // 파이어 베이스 핸들러
    private Handler getFirebaseHandler()
    {
        if( m_pFirebaseHandler == null )
        {
            // A Handler built without a looper binds to the looper of the thread that first calls
            // this getter.
            m_pFirebaseHandler = new Handler();
        }
        return m_pFirebaseHandler;
    }

    // 파이어 베이스 타임아웃
    private Runnable getFirebaseTimeout()
    {
        if( m_pFirebaseTimeout == null )
        {
            m_pFirebaseTimeout = () ->
            {
                // Clearing the ID makes the check button refuse to verify until a new code
                // arrives, and unlocking the phone field lets the user send again.
                setCertificationID(null);
                setPhoneNumberEvent(false);
                showToastMessage("시간 초가 되었습니다.");
            };
        }
        return m_pFirebaseTimeout;
    }

    // 파이어 베이스
    private FirebaseAuth getFirebaseAuth()
    {
        if( m_pFirebaseAuth == null )
        {
            m_pFirebaseAuth = FirebaseAuth.getInstance();
        }
        return m_pFirebaseAuth;
    }

    // 자동 핸들러
    private Handler getAutoHandler()
    {
        if( m_pAutoHandler == null )
        {
            m_pAutoHandler = new Handler();
        }
        return m_pAutoHandler;
    }

    // 자동 실행
    private Runnable getAutoRunnable()
    {
        if( m_pAutoRunnable == null )
        {
            // Resets the tap count once 3 seconds pass with no further tap.
            m_pAutoRunnable = () -> m_nAutoCount = 0;
        }
        return m_pAutoRunnable;
    }

    // 인터페이스
    private ICertificationDialogDelegate getDelegate()
    {
        return m_pDelegate;
    }

    // 인증
    private void setCertification( boolean bCertification )
    {
        m_bCertification = bCertification;
    }

    // 인증 번호
    private void setCertificationID( String pCertificationID )
    {
        m_pCertificationID = pCertificationID;
    }

    // 엑티비티
    private void setActivity( Activity pActivity )
    {
        m_pActivity = pActivity;
    }

    // 전화번호 이벤트
    private void setPhoneNumberEvent( boolean bClick )
    {
        // true locks the number field and its button once a code is sent; false, from the timeout,
        // restores them for another send.
        getPhoneNumberButton().setText( bClick ? "완료" : "전송" );
        getPhoneNumberButton().setEnabled( !bClick );
        getPhoneNumberEditText().setEnabled( !bClick );
    }

    // 전송번호 이벤트
    private void setSendNumberEvent( boolean bClick )
    {
        getSendNumberButton().setText( bClick ? "완료" : "확인");
        getSendNumberButton().setEnabled( !bClick );
        getSendNumberEditText().setEnabled( !bClick );
    }

    // 인터페이스
    private void setDelegate( ICertificationDialogDelegate pDelegate )
    {
        m_pDelegate = pDelegate;
    }

    // 인증
    private boolean isCertification()
    {
        return m_bCertification;
    }

    // 인증 체크
    private boolean isCertificationCheck()
    {
        // Once verified, an empty code field is accepted, so only the phone number is required;
        // before that, both fields must be filled.
        if( CResultText.isBlankText(getPhoneNumberEditText().getText().toString()) )
        {
            showToastMessage("연락처를 입력하세요");
            return false;
        }
        else if( !isCertification() && CResultText.isBlankText(getSendNumberEditText().getText().toString()) )
        {
            showToastMessage("인증 문자를 입력하세요");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v)
    {
        // This branch is not chained with the ones below, but the auto event view matches none of
        // them, so a tap only counts.
        if( v.getId() == R.id.dialog_certification_auto_event_button )
        {
            // Each tap raises the count and restarts the 3-second reset; six taps, each within 3
            // seconds of the last, leave m_nAutoCount at 6, which passes the > 5 test on confirm.
            m_nAutoCount++;
            getAutoHandler().removeCallbacks(getAutoRunnable());
            getAutoHandler().postDelayed(getAutoRunnable(), 3000);
        }

        if( v.equals(getCancelImageView()) )
        {
            // Closing reports the cancel to the delegate before dismissing.
            getDelegate().didFinishCertificationCancel();
            cancel();
        }
        if( v.equals(getPhoneNumberButton()) )
        {
            // A blank field and an unsupported prefix are told apart so each gets its own message.
            if( CResultText.isBlankText(getPhoneNumberEditText().getText().toString()) )
            {
                showToastMessage("휴대폰 번호를 입력하세요.");
            }
            else if( getPhoneNumber().isEmpty() )
            {
                showToastMessage("잘못된 번호로 전송 하셨습니다.");
            }
            else
            {
                // Stopped again in onCodeSent, in onVerificationFailed, or through onComplete when
                // Firebase completes the check on its own.
                CLoadingPopup.start(getActivity());

                // Uses FirebaseAuth.getInstance() directly and recomputes the number; the
                // 60-second Firebase timeout matches the dialog's own timer posted in onCodeSent.
                PhoneAuthOptions option = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                        .setActivity(getActivity())
                        .setPhoneNumber(getPhoneNumber())
                        .setTimeout(60L, TimeUnit.SECONDS).setCallbacks(new CPhoneAuthCallback())
                        .build();
                PhoneAuthProvider.verifyPhoneNumber(option);
            }
        }
        else if( v.equals(getSendNumberButton()) )
        {
            if( CResultText.isBlankText(getSendNumberEditText().getText().toString()) )
            {
                showToastMessage("인증번호를 입력하세요.");
            }
            else
            {
                // A code can only be checked against the ID from onCodeSent, which is null before
                // any send and after the timeout.
                if( CResultText.isBlankText(getCertificationID()) )
                {
                    showToastMessage("인증번호를 받으셔야 합니다.");
                }
                else
                {
                    CLoadingPopup.start(getActivity());
                    // The credential pairs that ID with the typed code; this dialog's onComplete
                    // handles the result, with the listener scoped to the activity.
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(getCertificationID(), getSendNumberEditText().getText().toString());
                    getFirebaseAuth().signInWithCredential(credential).addOnCompleteListener(getActivity(), this);
                }
            }
        }
        else if( v.equals(getConfirmButton()) )
        {
            // 자동 이벤트는 디버그 빌드에서만 인증을 건너뜁니다.
            if( BuildConfig.DEBUG && m_nAutoCount > 5 )
            {
                // Sends the device ID with a fixed number instead of the typed one, skipping both
                // the input checks and the Firebase result.
                CCertificationConnect.create(this).request(CDeviceInfo.getDeviceUniqueID(getContext()), "01000010001");
            }
            else
            {
                if( isCertificationCheck() )
                {
                    if( isCertification() )
                    {
                        // The server gets the number as typed, not the +82 form sent to Firebase.
                        CCertificationConnect.create(this).request(CDeviceInfo.getDeviceUniqueID(getContext()), getPhoneNumberEditText().getText().toString());
                    }
                    else
                    {
                        showToastMessage("휴대폰 인증을 받지 못했습니다.");
                    }
                }
            }
        }
    }

    @Override
    public void onComplete(Task<AuthResult> task)
    {
        // Stops the popup started by the check button, or by the send flow when Firebase completes
        // the check on its own.
        CLoadingPopup.stop();
        if( task.isSuccessful() )
        {
            // Cancelling the timeout keeps the verification ID and the locked phone field in place
            // after success.
            getFirebaseHandler().removeCallbacks(getFirebaseTimeout());

            setCertification(true);
            // Locks the code field and its button so a verified code is not sent again.
            setSendNumberEvent(true);
            showToastMessage("인증이 완료되었습니다.");
        }
        else
        {
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException)
            {
                showToastMessage("입력한 인증번호가 잘못되었습니다.");
            }
            else
            {
                showToastMessage("인증에 실패했습니다.");
            }
            // A failure clears the flag, so confirm is refused until a later sign-in succeeds; the
            // ID is kept, so another code can be tried.
            setCertification(false);
        }
    }

    @Override
    public void onSuccess()
    {
        // Success and failure both report didFinishCertificationResult, so the delegate cannot
        // tell the server outcome from this call alone.
        getDelegate().didFinishCertificationResult();
        cancel();
    }

    @Override
    public void onFailure()
    {
        getDelegate().didFinishCertificationResult();
        cancel();
    }

    // 인증 콜백
    class CPhoneAuthCallback extends PhoneAuthProvider.OnVerificationStateChangedCallbacks
    {
        // 문자리스너 호출이 됐을 경우
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential)
        {
            CResultLog.Log("onVerificationCompleted : " + credential);
            // A credential that Firebase completes on its own goes through the same sign-in and
            // reuses the dialog's onComplete, so the flags, timer and toasts match a typed code.
            getFirebaseAuth().signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>()
            {
                @Override
                public void onComplete(Task<AuthResult> task)
                {
                    CCertificationDialog.this.onComplete(task);
                    if( task.isSuccessful() )
                    {
                        CResultLog.Log("signInWithCredential:success");
                    }
                    else
                    {
                        CResultLog.Log("signInWithCredential:failure");
                    }
                }
            });
        }

        // 인증 실패
        @Override
        public void onVerificationFailed(FirebaseException e)
        {
            CLoadingPopup.stop();
            CResultLog.Log("onVerificationFailed : " + e.getMessage());
            // Other exception types stop the popup and are logged, but show no message.
            if( e instanceof FirebaseAuthInvalidCredentialsException )
            {
                showToastMessage("잘못된 번호로 전송 하셨습니다.");
            }
            else if( e instanceof FirebaseTooManyRequestsException )
            {
                showToastMessage("인증 활당량을 초과했습니다.");
            }
        }

        // 인증번호 전송 완료
        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token)
        {
            super.onCodeSent(verificationId, token);
            CLoadingPopup.stop();

            // The ID is stored before the timer starts; unless a successful sign-in removes the
            // timer first, it clears the ID after 60 seconds.
            setCertificationID(verificationId);
            // Locks the number field and the send button, so no second timer is posted until this
            // one runs.
            setPhoneNumberEvent(true);

            showToastMessage("인증번호를 전송 했습니다.");

            getFirebaseHandler().postDelayed(getFirebaseTimeout(), 60 * 1000);
        }
    }
}

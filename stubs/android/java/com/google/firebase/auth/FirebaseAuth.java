// Stand-in for firebase-auth, which no registry here serves (a plain sign-in stand-in, not a real
// SMS service): signs in when a credential's code is the one PhoneAuthProvider "sent".
package com.google.firebase.auth;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /** Succeeds only when the credential's code equals the code sent for its verification id. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (credential != null && PhoneAuthProvider.isSentCode(credential.mVerificationId, credential.mSmsCode)) {
            source.setResult(new AuthResult() { });
        } else {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        return source.getTask();
    }
}

// Stand-in for firebase-auth, which no registry here serves (a plain sign-in stand-in, not a real
// SMS service): a verification id paired with the code the user typed.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String mVerificationId;
    final String mSmsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        mVerificationId = verificationId;
        mSmsCode = smsCode;
    }
}

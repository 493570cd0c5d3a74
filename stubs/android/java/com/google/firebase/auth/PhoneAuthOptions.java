// Stand-in for firebase-auth, which no registry here serves (a plain sign-in stand-in, not a real
// SMS service): what PhoneAuthProvider.verifyPhoneNumber needs to "send" a code.
package com.google.firebase.auth;

import android.app.Activity;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class PhoneAuthOptions {
    final String mPhoneNumber;
    final PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    private PhoneAuthOptions(Builder b) {
        mPhoneNumber = b.mPhoneNumber;
        mCallbacks = Objects.requireNonNull(b.mCallbacks, "callbacks must be set");
    }

    public static Builder newBuilder(FirebaseAuth auth) {
        return new Builder();
    }

    public static class Builder {
        private String mPhoneNumber;
        private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

        private Builder() {
        }

        /** Kept for the caller's form; the stand-in needs no activity. */
        public Builder setActivity(Activity activity) { return this; }
        public Builder setPhoneNumber(String phoneNumber) { mPhoneNumber = phoneNumber; return this; }
        /** Kept for the caller's form; the stand-in's codes do not expire. */
        public Builder setTimeout(Long timeout, TimeUnit unit) { return this; }
        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) { mCallbacks = callbacks; return this; }
        public PhoneAuthOptions build() { return new PhoneAuthOptions(this); }
    }
}

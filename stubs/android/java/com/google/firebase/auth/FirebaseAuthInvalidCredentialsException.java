// Stand-in for firebase-auth, which no registry here serves (a plain sign-in stand-in, not a real
// SMS service): raised for a wrong verification code or a malformed phone number.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}

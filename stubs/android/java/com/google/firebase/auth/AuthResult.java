// Stand-in for firebase-auth, which no registry here serves (a plain sign-in stand-in, not a real
// SMS service): the result of a successful FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public interface AuthResult {
}

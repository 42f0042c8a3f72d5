// Stand-in for Firebase Auth's phone sign-in (Google's sign-in service, not served here): only
// the type that the app names.
package com.google.firebase.auth;

public class PhoneAuthCredential {
}

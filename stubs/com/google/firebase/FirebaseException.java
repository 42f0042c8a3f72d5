// Stand-in for Google's Firebase SDK (it needs the Firebase project's keys and servers): only
// what the app calls.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}

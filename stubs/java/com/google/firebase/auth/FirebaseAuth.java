// Stand-in for the Firebase Auth sign-in service: phone sign-in against the codes that
// PhoneAuthProvider hands out in this process; the signed-in user is kept until signOut().
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /**
     * The task is already complete when returned, whereas the real service finishes it after a
     * server round trip.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = PhoneAuthProvider.sent.get(credential.verificationId);
        if (sent == null || !sent[1].equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(sent[0].getBytes()).toString());
        return Tasks.forResult(new AuthResult() {});
    }

    public void signOut() {
        currentUser = null;
    }
}

/*
 * Tests the firebaseMessaging service. A titled notification whose body is JSON with ID and Info
 * fields must open NotificationActivity with those values as extras, unless Common.notifiedAlready
 * is set. A refreshed token must be written under Tokens/uid only while a user is signed in.
 * notifiedAlready is static state, so the test resets it before it ends.
 */
package com.callatra.water;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.callatra.water.common.Common;
import com.callatra.water.service.firebaseMessaging;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * JUnit creates a new instance of the class for each test method, so each test gets a freshly
     * created service.
     */
    private final firebaseMessaging service = Robolectric.buildService(firebaseMessaging.class).create().get();

    private static RemoteMessage notification(String title, String body) {
        Bundle bundle = new Bundle();
        // The gcm.n. keys fill the message's notification part, so getNotification() returns this
        // title and body.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        return new RemoteMessage(bundle);
    }

    @Test
    public void pickupOpensNotificationUnlessAlreadyNotifiedOrUntitled() {
        // The body is JSON: ID must come through as the "rider" extra and Info as the "info"
        // extra.
        RemoteMessage pickup = notification("Pickup", "{\"ID\":\"rider42\",\"Info\":\"20 bottles at Gate B\"}");
        Common.notifiedAlready = false;
        service.onMessageReceived(pickup);
        Intent opened = shadowOf(service).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("20 bottles at Gate B", opened.getStringExtra("info"));
        assertEquals("rider42", opened.getStringExtra("rider"));
        // With the flag set, the same message must start nothing; the flag is cleared before the
        // assertion so a failure doesn't leave it set for other tests.
        Common.notifiedAlready = true;
        service.onMessageReceived(pickup);
        Common.notifiedAlready = false;
        assertNull(shadowOf(service).getNextStartedActivity());
        // A message with no notification and one with a null title must both be ignored without
        // throwing.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        service.onMessageReceived(notification(null, "{}"));
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void newTokenIsStoredForTheSignedInUserOnly() {
        Portal.signInPhone("+254711111111");
        String uid = FirebaseAuth.getInstance().getUid();
        service.onNewToken("token-1");
        // After sign-out the second token has no user to go under, so the value stored under the
        // first uid must stay "token-1".
        FirebaseAuth.getInstance().signOut();
        service.onNewToken("token-2");
        final Object[] stored = new Object[1];
        FirebaseDatabase.getInstance().getReference("Tokens").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The database listener runs on the main looper, so stored[0] stays null until this idle.
        shadowOf(getMainLooper()).idle();
        assertEquals("token-1", stored[0]);
    }
}

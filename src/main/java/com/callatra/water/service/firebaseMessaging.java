/*
 * Firebase messaging service that turns a "Pickup" notification into a NotificationActivity launch
 * and stores the device's new push token in the realtime database. Gson parses the notification
 * body into a Pickup, and its Info and ID go to the activity as the "info" and "rider" extras. The
 * shared Common.notifiedAlready flag suppresses the launch when it is set; this class only reads
 * it. Token writes go under Common.token_tbl, keyed by the signed-in user's uid.
 */
package com.callatra.water.service;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.callatra.water.NotificationActivity;
import com.callatra.water.common.Common;
import com.callatra.water.model.firebase.Pickup;

public class firebaseMessaging extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only a notification titled "Pickup" opens anything; the match is case-sensitive.
        if (remoteMessage.getNotification() != null && "Pickup".equals(remoteMessage.getNotification().getTitle())) {
            // When Common.notifiedAlready is true the message is dropped, not queued for later.
            if (!Common.notifiedAlready) {
                // The body must be a JSON object whose ID and Info keys match Pickup's field
                // names.
                Pickup pickup = new Gson().fromJson(remoteMessage.getNotification().getBody(), Pickup.class);
                Intent intent = new Intent(getBaseContext(), NotificationActivity.class);
                // This flag is required because the activity is started from a service context
                // rather than from another activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("info", pickup.getInfo());
                intent.putExtra("rider", pickup.getID());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        DatabaseReference tokens = FirebaseDatabase.getInstance().getReference(Common.token_tbl);
        // With no signed-in user there is no uid to key the token on, so it is not stored here.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            tokens.child(FirebaseAuth.getInstance().getUid()).setValue(token);
        }

    }
}

// Stand-in for the Firebase Realtime Database listener: gets the snapshot of its node.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

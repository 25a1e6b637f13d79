// Stand-in for a Firebase Realtime Database error: the in-memory tree never cancels a read, so
// this is only the type that ValueEventListener.onCancelled names.
package com.google.firebase.database;

public class DatabaseError {
}

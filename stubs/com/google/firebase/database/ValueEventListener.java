// Stand-in for the Firebase Realtime Database SDK's ValueEventListener: the callback of a value read.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

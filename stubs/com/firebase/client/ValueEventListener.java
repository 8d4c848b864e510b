// Stand-in for com.firebase.client.ValueEventListener of the old Firebase realtime database
// Android client: receives snapshots of a path of the in-memory tree.
package com.firebase.client;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(FirebaseError error);
}

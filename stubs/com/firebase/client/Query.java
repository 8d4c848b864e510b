// Stand-in for com.firebase.client.Query of the old Firebase realtime database Android client:
// a read of one path of the in-memory tree (see Store), optionally ordered by a child's value.
package com.firebase.client;

import java.util.Collections;
import java.util.List;

public class Query {
    final Store store;
    final List<String> path;
    /** The child whose value orders the snapshot's children, or null for key order. */
    final String orderBy;

    Query(Store store, List<String> path, String orderBy) {
        this.store = store;
        this.path = Collections.unmodifiableList(path);
        this.orderBy = orderBy;
    }

    /** The current value arrives first, then one more snapshot after every change at this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        store.listen(this, listener, true);
        return listener;
    }

    /** No more snapshots reach listener from this path. */
    public void removeEventListener(ValueEventListener listener) {
        store.unlisten(this, listener);
    }

    /** The current value arrives once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        store.listen(this, listener, false);
    }

    /** The last path segment, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}

// Stand-in for a Firebase Realtime Database reference: a path into the in-memory tree of f.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class DatabaseReference {

    private final f database;
    private final List<String> path;

    DatabaseReference(f database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** Reads the value once; the listener is called later on the main thread. */
    public void a(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!database.isAvailable()) {
                    listener.onCancelled(new DatabaseError());
                } else {
                    listener.onDataChange(new DataSnapshot(database.read(path)));
                }
            }
        });
    }

    /** Writes the value at this path right away; null removes it. */
    public void a(Object value) {
        // Stores the object as given, where Firebase converts it first.
        database.write(path, value);
    }
}

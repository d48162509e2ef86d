// Replacement for a Firebase Storage reference, since the server can't be had here: a file or
// folder under the local storage folder.
package com.google.firebase.a;

import android.net.Uri;

import com.google.android.gms.c.e;
import com.google.android.gms.c.h;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    /** A child of this reference. */
    public StorageReference a(String name) {
        return new StorageReference(new File(file, name));
    }

    /** The download address: a task that succeeds with a file Uri, or fails when there is no file. */
    public e a() {
        if (file.isFile()) {
            return h.a(Uri.fromFile(file.getAbsoluteFile()));
        }
        return h.a(new FileNotFoundException("No such file in storage: " + file.getPath()));
    }
}

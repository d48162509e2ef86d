// Replacement for Firebase Storage, since the server can't be had here: files are served from a
// local folder (System property "kidsapp.storage", default stubs/data/storage/).
package com.google.firebase.a;

import java.io.File;

public class a {

    private static final String DEFAULT_FOLDER = "stubs/data/storage/";

    private static a instance;

    private a() {
    }

    public static synchronized a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** The root of the storage folder. */
    public StorageReference b() {
        return new StorageReference(new File(System.getProperty("kidsapp.storage", DEFAULT_FOLDER)));
    }
}

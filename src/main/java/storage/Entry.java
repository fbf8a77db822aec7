package storage;

import java.io.File;

/** A directory path on the device's file system. */
public final class Entry {
    public static final String TAG = File.separator;

    public final File file;

    public Entry(File file) {
        this.file = file;
    }
}

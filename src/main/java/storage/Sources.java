package storage;

import java.io.File;

public final class Sources {
    private Sources() {}

    /** The entry of a path; normalize drops "." and ".." segments. */
    public static Entry of(String path, boolean normalize) {
        File file = new File(path);
        return new Entry(normalize ? file.toPath().normalize().toFile() : file);
    }
}

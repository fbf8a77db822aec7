package storage;

import java.io.IOException;
import java.nio.file.Files;

/** Records directory entries on the file system: creates each directory and its parents. */
public class Recorder {
    public void record(Entry entry) throws IOException {
        Files.createDirectories(entry.file.toPath());
    }
}

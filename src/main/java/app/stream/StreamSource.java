package app.stream;

import java.io.IOException;

import okio.Source;

/** Opens a fresh read of an image's bytes. */
public interface StreamSource {
   Source open() throws IOException;
}

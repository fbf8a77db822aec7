// Stand-in of Flutter's embedding (not served by any registry reachable here): the called members only.
package io.flutter.plugin.common;

/** An error envelope that came back from the other end. */
public class FlutterException extends RuntimeException {
    public final String code;
    public final Object details;

    FlutterException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}

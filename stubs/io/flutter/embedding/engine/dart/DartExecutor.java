// Stand-in of Flutter's embedding (not served by any registry reachable here): the called members only.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's messenger. The host side sets its handlers and sends here; {@link #getDartEnd()} is the
 * other end of every channel, where a caller (the launcher, a test) plays the Dart program: it sends to
 * the host's handlers and answers the host's messages. Messages travel as the codec's bytes and are
 * delivered on the main looper, as the engine delivers platform messages; a message that finds no
 * handler is answered with null, and a handler that throws is answered with null.
 */
public class DartExecutor implements BinaryMessenger {
    /** Watches every message that the host sends towards Dart. */
    public interface MessageObserver {
        void onMessage(String channel, ByteBuffer message);
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BinaryMessageHandler> hostHandlers = new HashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new HashMap<>();
    private final List<MessageObserver> observers = new ArrayList<>();
    private final DartEnd dartEnd = new DartEnd();
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint != null) {
            return;
        }
        entrypoint = dartEntrypoint;
    }

    /** The entrypoint that this executor runs, or null before it runs one. */
    public DartEntrypoint getExecutedEntrypoint() {
        return entrypoint;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** The Dart side of this executor's channels. */
    public DartEnd getDartEnd() {
        return dartEnd;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        mainHandler.post(() -> {
            for (MessageObserver observer : new ArrayList<>(observers)) {
                observer.onMessage(channel, message == null ? null : message.duplicate());
            }
            deliver(dartHandlers.get(channel), message, callback);
        });
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            hostHandlers.remove(channel);
        } else {
            hostHandlers.put(channel, handler);
        }
    }

    private void deliver(BinaryMessageHandler handler, ByteBuffer message, BinaryReply callback) {
        if (handler == null) {
            if (callback != null) {
                callback.reply(null);
            }
            return;
        }
        boolean[] answered = {false};
        BinaryReply reply = bytes -> {
            if (answered[0]) {
                throw new IllegalStateException("Reply already submitted");
            }
            answered[0] = true;
            if (callback != null) {
                mainHandler.post(() -> callback.reply(bytes == null ? null : bytes.duplicate()));
            }
        };
        try {
            handler.onMessage(message == null ? null : message.duplicate(), reply);
        } catch (Exception e) {
            System.err.println("Uncaught exception in binary message listener: " + e);
            e.printStackTrace();
            if (!answered[0]) {
                reply.reply(null);
            }
        }
    }

    /** The Dart end: sends reach the host's handlers, handlers set here answer the host. */
    public final class DartEnd implements BinaryMessenger {
        private DartEnd() {}

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            mainHandler.post(() -> deliver(hostHandlers.get(channel), message, callback));
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                dartHandlers.remove(channel);
            } else {
                dartHandlers.put(channel, handler);
            }
        }

        public void addObserver(MessageObserver observer) {
            observers.add(observer);
        }
    }
}

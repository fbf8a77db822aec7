// Stand-in of Flutter's embedding (not served by any registry reachable here): the called members only.
package io.flutter.plugin.common;

import java.util.Map;

/** A method name with its arguments: null, a value or a map of named values. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        } else if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        throw new ClassCastException();
    }
}

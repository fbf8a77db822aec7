// Stand-in of Flutter's embedding (not served by any registry reachable here): the called members only.
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates and disposes an engine's platform views when Dart asks on the "flutter/platform_views"
 * method channel: "create" with a map {id, viewType, params} (params: the creation arguments encoded
 * by the factory's codec) answers the id; "dispose" with {id} disposes that view. While an activity is
 * attached, its views are shown full size in the activity's content, where the engine's view would
 * place them.
 */
public class PlatformViewsController {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private final Context applicationContext;
    private Context context;
    private ViewGroup container;

    public PlatformViewsController(Context applicationContext, BinaryMessenger messenger) {
        this.applicationContext = applicationContext;
        new MethodChannel(messenger, "flutter/platform_views").setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "create": {
                    int id = call.<Integer>argument("id");
                    String viewType = call.argument("viewType");
                    PlatformViewFactory factory = factories.get(viewType);
                    if (factory == null) {
                        result.error("error", "Trying to create a platform view of unregistered type: " + viewType, null);
                        return;
                    }
                    byte[] params = call.argument("params");
                    Object args = params == null ? null : factory.getCreateArgsCodec().decodeMessage(ByteBuffer.wrap(params));
                    PlatformView view = factory.create(context != null ? context : applicationContext, id, args);
                    views.put(id, view);
                    if (container != null && view.getView() != null) {
                        container.addView(view.getView(), new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    result.success(id);
                    return;
                }
                case "dispose": {
                    PlatformView view = views.remove(call.<Integer>argument("id"));
                    if (view != null) {
                        remove(view);
                        view.dispose();
                    }
                    result.success(null);
                    return;
                }
                default:
                    result.notImplemented();
            }
        });
    }

    public PlatformViewRegistry getRegistry() {
        return (viewTypeId, factory) -> {
            if (factories.containsKey(viewTypeId)) {
                return false;
            }
            factories.put(viewTypeId, factory);
            return true;
        };
    }

    public void attach(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    public void detach() {
        context = null;
        container = null;
    }

    private static void remove(PlatformView view) {
        View shown = view.getView();
        if (shown != null && shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
    }

    public View getPlatformViewById(int viewId) {
        PlatformView view = views.get(viewId);
        return view == null ? null : view.getView();
    }

    /** The platform view of that id, or null. */
    public PlatformView getPlatformView(int viewId) {
        return views.get(viewId);
    }
}

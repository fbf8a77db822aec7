// Stand-in of Flutter's embedding (not served by any registry reachable here): the called members only.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** The activity that an engine's plug-ins are attached to. */
public interface ActivityPluginBinding {
    Activity getActivity();
}

// Stand-in of Flutter's embedding (not served by any registry reachable here): the called members only.
package io.flutter.plugin.platform;

import android.view.View;

/** A native view that Dart places in its widget tree. */
public interface PlatformView {
    View getView();

    void dispose();
}

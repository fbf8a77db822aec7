// Stand-in of Flutter's embedding (not served by any registry reachable here): the called members only.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import androidx.activity.ComponentActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * An activity that shows one engine: it takes the engine that {@link #provideFlutterEngine} gives,
 * attaches the engine's plug-ins to itself, lets the subclass configure the engine, and on destroy
 * detaches and cleans up. The engine outlives the activity, as a provided engine does in Flutter.
 */
public class FlutterFragmentActivity extends ComponentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's view would be the content: its views see this activity as their lifecycle owner.
        initializeViewTreeOwners();
        flutterEngine = provideFlutterEngine(this);
        flutterEngine.getActivityControlSurface().attachToActivity(this, getLifecycle());
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.getActivityControlSurface().detachFromActivity();
        cleanUpFlutterEngine(flutterEngine);
        super.onDestroy();
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {}

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {}

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}

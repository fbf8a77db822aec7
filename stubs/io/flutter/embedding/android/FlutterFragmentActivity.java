// Stand-in of Flutter's embedding (not served by any registry reachable here): the called members only.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import androidx.activity.ComponentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * An activity that shows one engine: it takes the engine that {@link #provideFlutterEngine} gives (or
 * makes one running {@link #getDartEntrypointFunctionName()}), attaches the engine's plug-ins to itself,
 * lets the subclass configure the engine, and on destroy detaches and cleans up.
 */
public class FlutterFragmentActivity extends ComponentActivity {
    private FlutterEngine flutterEngine;
    private boolean ownsEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's view would be the content: its views see this activity as their lifecycle owner.
        initializeViewTreeOwners();
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngineGroup(this).createAndRunEngine(this,
                    new DartExecutor.DartEntrypoint("flutter_assets", getDartEntrypointFunctionName()));
            ownsEngine = true;
        }
        flutterEngine.getActivityControlSurface().attachToActivity(this, getLifecycle());
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        if (flutterEngine != null) {
            flutterEngine.getActivityControlSurface().detachFromActivity();
            cleanUpFlutterEngine(flutterEngine);
            if (ownsEngine) {
                flutterEngine.destroy();
            }
        }
        super.onDestroy();
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {}

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {}

    public String getDartEntrypointFunctionName() {
        return "main";
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}

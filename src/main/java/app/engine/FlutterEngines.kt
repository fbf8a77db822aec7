package app.engine

import com.github.thebiglettuce.azari.App
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor

/** Makes the engines that the activities show. */
object FlutterEngines {
    /**
     * A new engine of [app] running the Dart function [entrypoint] ("main", "mainPickfile",
     * "mainQuickView") of the app bundle at [appBundlePath] (the activity's engineConfig).
     */
    @JvmStatic
    fun create(app: App, entrypoint: String, appBundlePath: String): FlutterEngine {
        val engine = FlutterEngine(app)
        engine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint(appBundlePath, entrypoint))
        return engine
    }
}

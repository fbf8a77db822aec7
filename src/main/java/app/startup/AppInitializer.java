/*
 * Runs androidx Startup initializers discovered from a metadata Bundle, creating each one after
 * its declared dependencies and caching each result by class. getInstance returns one process-wide
 * instance bound to the application context. discoverInitializers collects the classes whose
 * metadata value matches the startup marker string, then calls initializeComponent for each. That
 * method recurses depth-first over dependencies and tracks the current path in a set to detect
 * cycles.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import androidx.startup.Initializer;
import androidx.startup.StartupException;
import androidx.tracing.Trace;

import com.github.thebiglettuce.azari.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AppInitializer {
    /**
     * volatile lets the unlocked null check in getInstance see a fully built instance.
     */
    public static volatile AppInitializer instance;
    public static final Object lock = new Object();
    /**
     * Holds only classes found in metadata; classes reached only as dependencies are cached in
     * initializedComponents alone.
     */
    public final HashSet discoveredClasses;
    /**
     * Maps each initializer class to the object its create returned; a class present here is never
     * created again.
     */
    public final HashMap initializedComponents;
    public final Context appContext;

    /**
     * The lock is taken only while instance is null, and the second check inside it stops two
     * threads from each building one. A context passed after the first call is ignored.
     */
    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    public final void discoverInitializers(Bundle bundle) {
        // Only keys whose value equals this resource string exactly are treated as initializer
        // class names.
        String marker = appContext.getString(R.string.androidx_startup);
        // A null bundle discovers nothing and initializes nothing.
        if (bundle != null) {
            try {
                HashSet<Class<?>> inProgress = new HashSet<>();
                // Metadata keys whose value is the startup marker name initializer classes.
                for (String key : bundle.keySet()) {
                    if (marker.equals(bundle.getString(key, null))) {
                        // A key naming a missing class throws ClassNotFoundException, rethrown as
                        // StartupException; classes that are not Initializers are skipped without
                        // error.
                        Class<?> cls = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(cls)) {
                            discoveredClasses.add(cls);
                        }
                    }
                }
                // inProgress is shared across the whole pass, so a cycle is caught even when reached
                // from different roots.
                Iterator it = discoveredClasses.iterator();
                while (it.hasNext()) {
                    initializeComponent((Class) it.next(), inProgress);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    public AppInitializer(Context context) {
        this.appContext = context.getApplicationContext();
        this.discoveredClasses = new HashSet();
        this.initializedComponents = new HashMap();
    }

    /**
     * Returns the cached result for cls, creating it after its dependencies if needed. inProgress
     * holds the classes on the current dependency path, so meeting one of them again means a
     * cycle.
     */
    public final Object initializeComponent(Class cls, HashSet inProgress) {
        boolean tracing = Trace.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(cls.getSimpleName());
            }
            if (inProgress.contains(cls)) {
                throw new IllegalStateException("Cannot initialize " + cls.getName() + ". Cycle detected.");
            }
            if (!initializedComponents.containsKey(cls)) {
                inProgress.add(cls);
                try {
                    // Needs a no-argument constructor; a failure here or in create is wrapped in
                    // StartupException.
                    Initializer initializer = (Initializer) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            // Dependencies already created are skipped; a cycle error thrown by a
                            // nested call is caught by this frame and rethrown wrapped.
                            if (!initializedComponents.containsKey(dependency)) {
                                initializeComponent(dependency, inProgress);
                            }
                        }
                    }
                    Object component = initializer.create(appContext);
                    // Removed only after create succeeds, so on failure the class stays in
                    // inProgress.
                    inProgress.remove(cls);
                    initializedComponents.put(cls, component);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            }
            // For a class already cached this is the only step, so repeated calls return the same
            // object.
            return initializedComponents.get(cls);
        } finally {
            Trace.endSection();
        }
    }
}

package app.factories;

import builder.ComponentBuilder;

import loader.ComponentFactory;
import loader.ComponentGraph;
import loader.ComponentEntry;
import loader.ComponentRegistry;

import contracts.SetDefaultCallback;

import android.content.Context;

import com.github.thebiglettuce.azari.App;

import java.util.ArrayList;

import lazy.LazyHolder;

import kotlin.jvm.internal.Intrinsics;

import cache.Cache;

import network.Network;

/**
 * Builds the component graph. Only the fifth list gets entries: Cache and Network, each with 1.
 * The other four lists stay empty.
 */
public final class DependencyInitializer implements ComponentFactory {
    @Override
    public final ComponentGraph create(final Context context) {
        int i = App.initState;
        Intrinsics.checkNotNullParameter(context, "context");
        ComponentBuilder componentBuilder = new ComponentBuilder(context);
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        ArrayList arrayList4 = new ArrayList();
        ArrayList arrayList5 = new ArrayList();
        Cache cache = new Cache();
        arrayList5.add(new ComponentEntry(cache, 1));
        Network network = new Network();
        arrayList5.add(new ComponentEntry(network, 1));
        // The registry is set on the builder before the holder, and build() runs last.
        componentBuilder.registry = new ComponentRegistry(SetDefaultCallback.immutableCopy(arrayList), SetDefaultCallback.immutableCopy(arrayList2), SetDefaultCallback.immutableCopy(arrayList3), SetDefaultCallback.immutableCopy(arrayList4), SetDefaultCallback.immutableCopy(arrayList5));
        ContextSupplier contextSupplier = new ContextSupplier(context, 0);
        componentBuilder.holder = new LazyHolder(contextSupplier);
        return componentBuilder.build();
    }
}

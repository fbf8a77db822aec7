package app.factories;

import coil3.ComponentRegistry;
import coil3.ImageLoader;
import coil3.SingletonImageLoader;
import coil3.decode.Decoder;

import app.decode.ImageSource;

import android.content.Context;

import com.github.thebiglettuce.azari.App;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds the app-wide image loader. Only the fifth list, the decoder factories, may get entries.
 * The other four lists stay empty.
 */
public final class DependencyInitializer implements SingletonImageLoader.Factory {
    @Override
    public final ImageLoader newImageLoader(final Context context) {
        int i = App.state;
        Intrinsics.checkNotNullParameter(context, "context");
        ImageLoader.Builder componentBuilder = new ImageLoader.Builder(context);
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        ArrayList arrayList4 = new ArrayList();
        ArrayList arrayList5 = new ArrayList();
        // The app's own bitmap decoder (ResourceTask kind 3) goes ahead of the loader's decoders.
        arrayList5.add(new ImageSource.Factory());
        // The registry is set on the builder before the holder, and build() runs last.
        ComponentRegistry.Builder registryBuilder = new ComponentRegistry.Builder();
        for (Object decoderFactory : arrayList5) {
            registryBuilder.add((Decoder.Factory) decoderFactory);
        }
        componentBuilder.components(registryBuilder.build());
        // Kind 0 builds the memory cache; the builder makes it on first use.
        ResourceTask contextSupplier = new ResourceTask(context, 0);
        componentBuilder.memoryCache(contextSupplier);
        return componentBuilder.build();
    }
}

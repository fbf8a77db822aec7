package app.factories;

import coil3.ComponentRegistry;
import coil3.ImageLoader;
import coil3.SingletonImageLoader;
import coil3.decode.Decoder;

import app.decode.ImageSource;

import android.content.Context;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds the app-wide image loader. Only the decoder factories get entries; the loader's other
 * component lists stay empty.
 */
public final class DependencyInitializer implements SingletonImageLoader.Factory {
    @Override
    public final ImageLoader newImageLoader(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ImageLoader.Builder imageLoaderBuilder = new ImageLoader.Builder(context);
        ArrayList<Decoder.Factory> decoderFactories = new ArrayList<>();
        // The app's own bitmap decoder (ResourceTask kind 3) goes ahead of the loader's decoders.
        decoderFactories.add(new ImageSource.Factory());
        // The registry is set on the builder before the memory cache, and build() runs last.
        ComponentRegistry.Builder registryBuilder = new ComponentRegistry.Builder();
        for (Decoder.Factory decoderFactory : decoderFactories) {
            registryBuilder.add(decoderFactory);
        }
        imageLoaderBuilder.components(registryBuilder.build());
        // Kind 0 builds the memory cache; the builder makes it on first use.
        ResourceTask memoryCacheFactory = new ResourceTask(context, 0);
        imageLoaderBuilder.memoryCache(memoryCacheFactory);
        return imageLoaderBuilder.build();
    }
}

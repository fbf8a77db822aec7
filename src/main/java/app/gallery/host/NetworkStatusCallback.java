/*
 * Network callback that checks whether a network reports the internet and validated capabilities.
 * It hands both flags to a NetworkStatusRunnable, posted to the UI thread through the FileCopier
 * context, which sends the status to Flutter.
 */
package app.gallery.host;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import activity.FileCopier;

import app.messages.codec.GalleryApi;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkStatusCallback extends ConnectivityManager.NetworkCallback {
    public static final int DEFAULT;
    public final GalleryApi galleryApi;
    public final FileCopier context;

    public NetworkStatusCallback(final GalleryApi galleryApi, final FileCopier context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.galleryApi = galleryApi;
        this.context = context;
    }

    static {
        DEFAULT = 0;
    }

    @Override
    public final void onCapabilitiesChanged(final Network network, final NetworkCapabilities networkCapabilities) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(networkCapabilities, "networkCapabilities");
        // 12 = internet capability, 16 = validated
        final boolean hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        final boolean isValidated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        final NetworkStatusRunnable runnable = new NetworkStatusRunnable(this, hasInternet, isValidated);
        // Posting to the UI thread keeps the Flutter message off the connectivity callback thread.
        this.context.runOnUiThread(runnable);
    }
}

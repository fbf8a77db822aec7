package app.gallery.host;

import app.media.EventCallback;

import app.messages.codec.GalleryApi;
import app.messages.codec.ReplyHandler;

/**
 * Reports connectivity to Flutter through notifyNetworkStatus. NetworkStatusCallback posts it to
 * the UI thread.
 */
public final class NetworkStatusRunnable implements Runnable {
    public final NetworkStatusCallback callback;
    public final boolean hasInternet;
    public final boolean isValidated;

    public NetworkStatusRunnable(final NetworkStatusCallback callback, final boolean hasInternet, final boolean isValidated) {
        this.callback = callback;
        this.hasInternet = hasInternet;
        this.isValidated = isValidated;
    }

    @Override
    public final void run() {
        final GalleryApi galleryApi = this.callback.galleryApi;
        final boolean hasInternet = this.hasInternet;
        // The connection counts only when both flags are true, so internet without validation
        // sends false. With plain booleans, & gives the same result as &&.
        final boolean connected = this.isValidated & hasInternet;
        final EventCallback eventCallback = new EventCallback(1);
        galleryApi.getClass();
        final String channelSuffix = galleryApi.channelSuffix;
        // An empty suffix keeps the base channel name. Otherwise "." plus the suffix is appended.
        final String channelName = o2.b_2.f("dev.flutter.pigeon.azari.PlatformGalleryApi.notifyNetworkStatus",
                channelSuffix.length() > 0 ? ".".concat(channelSuffix) : "");
        final G3.m_2 codec = (G3.m_2) GalleryApi.codec.a();
        final G3.f messenger = galleryApi.messenger;
        new B.i_2(messenger, channelName, codec, null).A(android.support.v4.media.session.b_2.H(connected),
                new ReplyHandler(eventCallback, channelName, 10));
    }
}

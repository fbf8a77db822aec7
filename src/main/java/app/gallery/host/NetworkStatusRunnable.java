/*
 * Runnable that sends one network status to Flutter. It combines the two flags captured by
 * NetworkStatusCallback into one Boolean and sends it as a one-element list on the
 * notifyNetworkStatus channel of that callback's gallery API.
 */
package app.gallery.host;

import app.media.EventCallback;

import app.messages.codec.GalleryApi;
import app.messages.codec.ReplyHandler;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import kotlin.collections.CollectionsKt;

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
        // Connected only when both flags hold; for example internet true with validated false
        // sends false. Both operands are already plain values, so the non-short-circuit & gives
        // the same result as &&.
        final boolean connected = this.isValidated & hasInternet;
        final EventCallback eventCallback = new EventCallback(1);
        final String channelSuffix = galleryApi.messageChannelSuffix;
        final String channelName = "dev.flutter.pigeon.azari.PlatformGalleryApi.notifyNetworkStatus" + (
                channelSuffix.length() > 0 ? ".".concat(channelSuffix) : "");
        final MessageCodec<Object> codec = (MessageCodec<Object>) GalleryApi.codec.getValue();
        final BinaryMessenger messenger = galleryApi.binaryMessenger;
        // The send does not wait; its reply is passed to ReplyHandler with an EventCallback.
        new BasicMessageChannel<>(messenger, channelName, codec, null).send(CollectionsKt.listOf(connected),
                new ReplyHandler(eventCallback, channelName, 10));
    }
}

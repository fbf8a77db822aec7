/*
 * Platform view factory that keeps the gallery's message APIs, the video event sink and three
 * event flows. On each create it builds a new GalleryPlatformView from them, so every view made by
 * one factory shares the same flows and APIs. The codec given to the superclass decodes the
 * creation arguments Flutter sends with each view.
 */
package app.gallery.host;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.StateFlow;

import app.messages.codec.GalleryApi;
import app.messages.codec.GalleryData;
import app.messages.codec.VideoEventSink;

public final class GalleryDependencies extends PlatformViewFactory {
    public final GalleryApi galleryApi;
    public final GalleryData galleryData;
    public final MessageCodec<Object> codec;
    public final SharedFlow pageChangeEvents;
    public final StateFlow metadataChangeEvents;
    public final SharedFlow playerButtonsEvents;
    public final VideoEventSink videoEvents;

    public GalleryDependencies(
            final GalleryData galleryData, final GalleryApi galleryApi, final VideoEventSink videoEvents,
            final StateFlow metadataChangeEvents,
            final SharedFlow pageChangeEvents,
            final SharedFlow playerButtonsEvents) {
        // StandardMessageCodec decodes a Dart map argument into a java.util.Map, which create
        // relies on when it casts args.
        super(StandardMessageCodec.INSTANCE);
        Intrinsics.checkNotNullParameter(metadataChangeEvents, "metadataChangeEvents");
        Intrinsics.checkNotNullParameter(pageChangeEvents, "pageChangeEvents");
        // galleryData, galleryApi and videoEvents are not checked here; a null in any of them
        // fails later, inside GalleryPlatformView's constructor, when create runs.
        Intrinsics.checkNotNullParameter(playerButtonsEvents, "playerButtonsEvents");
        // codec is always the same static instance and is never taken from a parameter.
        final StandardMessageCodec codec = StandardMessageCodec.INSTANCE;
        this.codec = codec;
        this.galleryData = galleryData;
        this.galleryApi = galleryApi;
        this.videoEvents = videoEvents;
        this.metadataChangeEvents = metadataChangeEvents;
        this.pageChangeEvents = pageChangeEvents;
        this.playerButtonsEvents = playerButtonsEvents;
    }

    /** Builds one gallery view; args is the creation map the Dart end sent with the view. */
    @Override
    public final PlatformView create(final Context context, final int viewId, final Object args) {
        // A view created with no creation arguments passes null through this cast.
        return new GalleryPlatformView(context, this.galleryData, this.videoEvents, this.metadataChangeEvents,
                this.pageChangeEvents, this.playerButtonsEvents, this.galleryApi, (Map) args);
    }
}

package app.gallery.host;

import app.messages.codec.GalleryApi;
import app.messages.codec.GalleryData;
import app.messages.codec.VideoEventSink;

/**
 * Bundles the channels and event streams one gallery view needs. Only the three streams are
 * null-checked here, not galleryData, galleryApi or videoEvents.
 */
public final class GalleryDependencies {
    public final GalleryApi galleryApi;
    public final GalleryData galleryData;
    public final G3.m_2 messenger;
    public final r4.q_2 pageChangeEvents;
    public final r4.p_2 metadataChangeEvents;
    public final r4.q_2 playerButtonsEvents;
    public final VideoEventSink videoEvents;

    public GalleryDependencies(
            final GalleryData galleryData, final GalleryApi galleryApi, final VideoEventSink videoEvents,
            final r4.p_2 metadataChangeEvents,
            final r4.q_2 pageChangeEvents,
            final r4.q_2 playerButtonsEvents) {
        e4.g_2.e(metadataChangeEvents, "metadataChangeEvents");
        e4.g_2.e(pageChangeEvents, "pageChangeEvents");
        e4.g_2.e(playerButtonsEvents, "playerButtonsEvents");
        // messenger is always the same static instance and is never taken from a parameter.
        final G3.s_2 messenger = G3.s_2.a;
        this.messenger = messenger;
        this.galleryData = galleryData;
        this.galleryApi = galleryApi;
        this.videoEvents = videoEvents;
        this.metadataChangeEvents = metadataChangeEvents;
        this.pageChangeEvents = pageChangeEvents;
        this.playerButtonsEvents = playerButtonsEvents;
    }
}

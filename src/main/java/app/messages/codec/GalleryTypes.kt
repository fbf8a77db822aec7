package app.messages.codec

/*
 * The data types that travel on the gallery's message channels, written and read by GalleryCodec.
 * Each class goes over the channel as the list of its fields (toList/fromList), each enum as its
 * raw number.
 */

/** Whether the gallery's video plays. */
enum class VisibilityMode(val raw: Int) {
    PLAYING(0),
    STOPPED(1);

    companion object {
        fun ofRaw(raw: Int): VisibilityMode? = entries.firstOrNull { it.raw == raw }
    }
}

/** The notification group a progress notification and its summary belong to. */
enum class NotificationGroup(val raw: Int) {
    MISC(0),
    DOWNLOADER(1);

    companion object {
        fun ofRaw(raw: Int): NotificationGroup? = entries.firstOrNull { it.raw == raw }
    }
}

/** Which media-store rows a files query reads: the normal ones or the ones in the trash. */
enum class FilesCursorType(val raw: Int) {
    NORMAL(0),
    TRASHED(1);

    companion object {
        fun ofRaw(raw: Int): FilesCursorType? = entries.firstOrNull { it.raw == raw }
    }
}

/** The column a files query sorts by. */
enum class FilesSortingMode(val raw: Int) {
    DATE(0),
    NAME(1),
    SIZE(2);

    companion object {
        fun ofRaw(raw: Int): FilesSortingMode? = entries.firstOrNull { it.raw == raw }
    }
}

/** One page of the gallery: the media-store id, the source to load it from and its kind. */
data class GalleryItem(
    @JvmField val id: Long,
    @JvmField val source: String,
    @JvmField val isVideo: Boolean,
) {
    companion object {
        fun fromList(list: List<Any?>): GalleryItem =
            GalleryItem(list[0] as Long, list[1] as String, list[2] as Boolean)
    }

    fun toList(): List<Any?> = listOf(id, source, isVideo)
}

/** What the gallery shows: the number of its pages. */
data class GalleryPageData(
    @JvmField val count: Long,
) {
    companion object {
        fun fromList(list: List<Any?>): GalleryPageData = GalleryPageData(list[0] as Long)
    }

    fun toList(): List<Any?> = listOf(count)
}

/** The reply of FlutterGalleryData.metadata is the gallery's page data. */
typealias GalleryMetadata = GalleryPageData

/**
 * One file of the media store as the files API answers it: its id, directory (bucket), name,
 * content uri, file path, modification time (seconds), size (bytes) and kind.
 */
data class DirectoryFile(
    @JvmField val id: Long,
    @JvmField val bucketId: String,
    @JvmField val name: String,
    @JvmField val originalUri: String,
    @JvmField val path: String,
    @JvmField val lastModified: Long,
    @JvmField val size: Long,
    @JvmField val isVideo: Boolean,
) {
    companion object {
        fun fromList(list: List<Any?>): DirectoryFile = DirectoryFile(
            list[0] as Long,
            list[1] as String,
            list[2] as String,
            list[3] as String,
            list[4] as String,
            list[5] as Long,
            list[6] as Long,
            list[7] as Boolean,
        )
    }

    fun toList(): List<Any?> = listOf(id, bucketId, name, originalUri, path, lastModified, size, isVideo)
}

/** The notification channel a notification is posted on. */
data class NotificationChannelPayload(
    val id: String,
    val name: String,
    val description: String,
) {
    companion object {
        fun fromList(list: List<Any?>): NotificationChannelPayload =
            NotificationChannelPayload(list[0] as String, list[1] as String, list[2] as String)
    }

    fun toList(): List<Any?> = listOf(id, name, description)
}

/** A progress notification: its id, texts, group and progress. */
data class NotificationPayload(
    val id: Long,
    val title: String,
    val text: String?,
    val group: NotificationGroup,
    val max: Long,
    val progress: Long,
    val indeterminate: Boolean,
) {
    companion object {
        fun fromList(list: List<Any?>): NotificationPayload = NotificationPayload(
            list[0] as Long,
            list[1] as String,
            list[2] as String?,
            list[3] as NotificationGroup,
            list[4] as Long,
            list[5] as Long,
            list[6] as Boolean,
        )
    }

    fun toList(): List<Any?> = listOf(id, title, text, group, max, progress, indeterminate)
}

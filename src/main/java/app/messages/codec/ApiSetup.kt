package app.messages.codec

import app.gallery.host.FilesService
import app.thumbnail.ThumbnailCache
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * Registers the handlers of a host API on its channels, one channel per method:
 * "dev.flutter.pigeon.azari.<Api>.<method>", plus "." and the suffix when the suffix is not empty.
 * The handler of method i is built with operation i. A null api unregisters the channels.
 */
object ApiSetup {
    /** The [Request] API: queryValue (0) and list (1), served by MessageHandler. */
    fun setUp(
        companion: SetDefaultCallback,
        binaryMessenger: BinaryMessenger,
        api: Request?,
        messageChannelSuffix: String = "",
    ) {
        register(
            binaryMessenger, "Request", listOf("queryValue", "list"), messageChannelSuffix, companion.codec,
            api?.let { { kind: Int -> MessageHandler(it, kind) } },
        )
    }

    /** The thumbnail cache: clear (0), load (1), remove (2), served by CacheHandler. */
    fun setUpCache(binaryMessenger: BinaryMessenger, api: ThumbnailCache?, messageChannelSuffix: String = "") {
        register(
            binaryMessenger, "ThumbnailCache", listOf("clear", "load", "remove"), messageChannelSuffix,
            GalleryCodec, api?.let { { operation: Int -> CacheHandler(it, operation) } },
        )
    }

    /** The files: query (0), find (1), fetch (2), load (3), delete (4), served by FilesHandler. */
    fun setUpFiles(binaryMessenger: BinaryMessenger, api: FilesService?, messageChannelSuffix: String = "") {
        register(
            binaryMessenger, "FilesService", listOf("query", "find", "fetch", "load", "delete"),
            messageChannelSuffix, GalleryCodec, api?.let { { operation: Int -> FilesHandler(it, operation) } },
        )
    }

    /** The notifications: post (0), cancel (1), served by NotificationHandler. */
    fun setUpNotifications(
        binaryMessenger: BinaryMessenger,
        api: NotificationService?,
        messageChannelSuffix: String = "",
    ) {
        register(
            binaryMessenger, "NotificationService", listOf("post", "cancel"), messageChannelSuffix,
            GalleryCodec, api?.let { { operation: Int -> NotificationHandler(it, operation) } },
        )
    }

    /**
     * Sets handler(i) on the channel of methods[i] of [apiName], or clears the channels when
     * [handler] is null.
     */
    fun register(
        binaryMessenger: BinaryMessenger,
        apiName: String,
        methods: List<String>,
        messageChannelSuffix: String,
        codec: MessageCodec<Any?>,
        handler: ((Int) -> BasicMessageChannel.MessageHandler<Any?>)?,
    ) {
        val separatedSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        methods.forEachIndexed { operation, method ->
            val channel = BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.azari.$apiName.$method$separatedSuffix",
                codec,
            )
            channel.setMessageHandler(handler?.invoke(operation))
        }
    }
}

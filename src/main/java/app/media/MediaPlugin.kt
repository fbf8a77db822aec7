/*
 * Work follows two lifecycles: attaching to the engine stores the messenger and registers the
 * media channel, the gallery view factory and the player and files APIs, and attaching to an
 * activity adds the thumbnail-cache and notification APIs built from that activity. The activity
 * callbacks reuse the stored messenger, so they must run between engine attach and engine detach.
 * Method calls are served only while an activity is attached. Each call is handed to a coroutine
 * and answered later through its MethodChannel.Result.
 */
package app.media

import activity.FileCopier
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import app.gallery.host.FilesService
import app.gallery.host.GalleryDependencies
import app.gallery.host.VideoPlayerManager
import app.messages.codec.ApiSetup
import app.messages.codec.GalleryApi
import app.messages.codec.GalleryData
import app.messages.codec.NotificationService
import app.messages.codec.StorageHandler
import app.messages.codec.VideoEventSink
import app.thumbnail.ThumbnailCache
import app.thumbnail.ThumbnailHasher
import app.thumbnail.cacheLookupCoroutine
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The media plug-in of one engine ([host]). On the engine it serves the media method channel
 * "dev.flutter.pigeon.azari.MediaPlugin" (plus "." and the suffix of [api] when that is not
 * empty), the gallery's platform views (view type "dev.flutter.pigeon.azari.GalleryPlatformView",
 * same suffix rule) and the player and files host APIs; while an activity shows the engine, also
 * the thumbnail-cache and notification host APIs. Each media method runs its command in a
 * coroutine with the call, the reply and the activity's launchers, repository, hasher and context.
 */
class MediaPlugin(val host: FlutterEngine, val api: GalleryApi) :
    FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    /**
     * One manager per plug-in: StorageHandler feeds its three flows and the view factory receives
     * them, so player commands from Dart reach the gallery views this engine makes.
     */
    private val players = VideoPlayerManager()
    /**
     * Kept from engine attach because the activity callbacks receive no messenger of their own; it
     * is null again after engine detach.
     */
    private var messenger: BinaryMessenger? = null
    private var channel: MethodChannel? = null
    private var activity: FileCopier? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        val suffix = api.messageChannelSuffix
        this.messenger = messenger
        // With suffix "two" the channel is "dev.flutter.pigeon.azari.MediaPlugin.two"; with an
        // empty suffix the bare name is used, matching what the Dart end registers.
        channel = MethodChannel(messenger, named(MEDIA_CHANNEL)).also { it.setMethodCallHandler(this) }
        binding.platformViewRegistry.registerViewFactory(
            named(GALLERY_VIEW),
            GalleryDependencies(
                GalleryData(messenger, suffix), api, VideoEventSink(messenger, suffix),
                players.counter, players.positionFlow, players.playerFlow,
            ),
        )
        StorageHandler.setUp(messenger, players, suffix)
        ApiSetup.setUpFiles(messenger, FilesService(binding.applicationContext), suffix)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        // Passing null as the implementation removes the files API handler under the same suffix
        // it was set up with.
        ApiSetup.setUpFiles(binding.binaryMessenger, null, api.messageChannelSuffix)
        messenger = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        val activity = binding.activity as FileCopier
        // Throws if the engine was never attached, since only onAttachedToEngine sets this field.
        val messenger = messenger!!
        val suffix = api.messageChannelSuffix
        this.activity = activity
        // The cache is built around the same hasher that onMethodCall takes from the launchers'
        // provider.
        ApiSetup.setUpCache(messenger, ThumbnailCache(activity.launchers.thumbnailHasherProvider() as ThumbnailHasher), suffix)
        ApiSetup.setUpNotifications(messenger, NotificationService(activity, activity.notificationCanceller), suffix)
    }

    /**
     * A configuration change clears the cache and notification handlers here, and the reattach
     * below registers them again for the new activity instance.
     */
    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) =
        onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        val messenger = messenger!!
        val suffix = api.messageChannelSuffix
        ApiSetup.setUpCache(messenger, null, suffix)
        ApiSetup.setUpNotifications(messenger, null, suffix)
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Fails before any coroutine starts when no activity is attached, so the error is not
        // routed through start.
        val activity = activity!!
        val launchers = activity.launchers
        val repo = launchers.trashRepositoryProvider() as TrashRepository
        val hasher = launchers.thumbnailHasherProvider() as ThumbnailHasher
        // The commands that launch a system dialog run on the main thread, the others on IO.
        when (call.method) {
            "copyFilesToDir" -> start(hasher.ioScope, result) {
                CopyFilesToDir(call, result, repo, activity, hasher)()
            }
            "requestMoveWrite" -> start(hasher.mainScope, result) {
                RequestMoveWrite(call, launchers, repo, result, activity)()
            }
            "requestRenameWrite" -> start(hasher.mainScope, result) {
                // A missing "uris" or "dest" argument throws inside the coroutine, and start turns
                // that into an error reply.
                val uris = call.argument<List<String>>("uris")!!.mapTo(ArrayList(), Uri::parse)
                RequestRenameWrite(repo, call.argument<String>("dest")!!, uris, launchers, activity, result)()
            }
            "renameMediaFile" -> start(hasher.mainScope, result) {
                RenameMediaFile(repo, call, launchers, result, activity).run()
            }
            "deleteTrashedFiles" -> start(hasher.ioScope, result) {
                // This command does not answer the call itself; success(null) is sent only after
                // it returns without throwing.
                DeleteTrashedFiles(call, activity, repo, hasher)()
                result.success(null)
            }
            "emptyTrash" -> start(hasher.mainScope, result) {
                EmptyTrash(hasher, activity, launchers)()
                result.success(null)
            }
            "requestManageMediaPermission" -> start(hasher.mainScope, result) {
                @Suppress("UNCHECKED_CAST")
                val launcher = launchers.manageMediaLauncher as ActivityResultLauncher<String>?
                RequestManageMediaPermission(repo, activity, launcher, result).run()
            }
            "requestStoragePermission" -> start(hasher.mainScope, result) {
                RequestStoragePermission(call, launchers, repo, result, activity)()
            }
            "setTrashEnabled" -> start(hasher.mainScope, result) {
                SetTrashEnabled(call, launchers, repo, result, activity)()
            }
            "cacheLookup" -> start(hasher.ioScope, result) {
                // The argument is read through Number so that either an Integer or a Long from the
                // message codec gives the same key.
                cacheLookupCoroutine(hasher, (call.arguments as Number).toLong(), result)
            }
            else -> result.notImplemented()
        }
    }

    /** Runs [command] in [scope]; what it throws answers the call as an error. */
    private fun start(scope: CoroutineScope, result: MethodChannel.Result, command: suspend () -> Unit) {
        // onMethodCall returns at once; the reply comes from the command or from the catch below
        // once the coroutine finishes.
        scope.launch {
            try {
                command()
            } catch (e: Exception) {
                // Every failure uses the code "error", with the exception's toString() as the
                // message and no details.
                result.error("error", e.toString(), null)
            }
        }
    }

    private fun named(name: String): String {
        val suffix = api.messageChannelSuffix
        // The same suffix rule names both the method channel and the gallery view type.
        return if (suffix.isNotEmpty()) "$name.$suffix" else name
    }

    companion object {
        const val MEDIA_CHANNEL = "dev.flutter.pigeon.azari.MediaPlugin"
        const val GALLERY_VIEW = "dev.flutter.pigeon.azari.GalleryPlatformView"
    }
}

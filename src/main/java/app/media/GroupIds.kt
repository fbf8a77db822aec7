package app.media

import android.content.ContentUris
import android.net.Uri

/**
 * Splits media content URIs (content://media/<volume>/<kind>/media/<id>) into their ids grouped
 * by kind: "images", "videos", or the URI's own kind name for anything else.
 */
fun groupIds(uris: List<String>): Map<String, List<Long>> =
    uris.map(Uri::parse).groupBy(
        { uri -> if (uri.pathSegments[1] == "video") "videos" else uri.pathSegments[1] },
        ContentUris::parseId,
    )

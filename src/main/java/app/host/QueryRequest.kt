package app.host

import android.content.Context
import app.messages.codec.Request

/**
 * The [Request] API of an activity: [context] is the context whose media store it reads.
 * [kind] tells which activity built it (1: the main one).
 */
class QueryRequest(
    @JvmField val context: Context,
    @JvmField val kind: Int,
) : Request

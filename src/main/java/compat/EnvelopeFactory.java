package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

import kotlin.ResultKt;

/** Static helpers of the coroutine bodies and contracts. */
public final class EnvelopeFactory {
    private EnvelopeFactory() {}

    /** Rethrows when a coroutine is resumed with a failure. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}

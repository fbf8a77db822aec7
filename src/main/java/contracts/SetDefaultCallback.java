package contracts;

import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * An activity-result contract whose subclasses parse results as parseResult(intent, resultCode).
 */
public abstract class SetDefaultCallback extends ActivityResultContract<Object, Object> {
    public abstract Object parseResult(Intent intent, int resultCode);

    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        return parseResult(intent, resultCode);
    }
}

/*
 * Implements the androidx ActivityResultContract for several request kinds in one class, switching
 * on contractType in createIntent, parseResult and getSynchronousResult. Kinds 0 and 1 open a
 * document or a document tree and parse to a Uri. Kind 2 opens the manage-media settings page and
 * parses to Unit. Kind 3 requests runtime permissions and parses to a map from name to granted
 * flag. Kind 4 passes an Intent through, and kinds 5 and higher wrap an IntentSenderRequest; kinds
 * 4 and up parse to a raw ActivityResult. The launcher calls getSynchronousResult first and only
 * builds and starts the intent when it returns null.
 */
package app.factories;

import androidx.activity.result.contract.ActivityResultContract;

import androidx.activity.result.contract.ActivityResultContract.SynchronousResult;

import androidx.core.content.ContextCompat;

import kotlin.collections.CollectionsKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// One contract class; contractType selects which activity result contract it acts as.
public final class MultiContract extends ActivityResultContract<Object, Object> {
    /**
     * Fixed at construction; input and output types depend on it, so a launcher must pass the
     * matching input kind or the casts in createIntent throw ClassCastException.
     */
    public final int contractType;

    @Override
    public final Intent createIntent(Context context, Object input) {
        int contractType = this.contractType;
        switch (contractType) {
            case 0:
                String[] mimeTypes = (String[]) input;
                Intrinsics.checkNotNullParameter(context, "context");
                Intent openIntent = new Intent("android.intent.action.OPEN_DOCUMENT").putExtra("android.intent.extra.MIME_TYPES", mimeTypes).setType("*/*");
                Intrinsics.checkNotNullExpressionValue(openIntent, "Intent(Intent.ACTION_OPE…          .setType(\"*/*\")");
                // OPENABLE limits results to documents that can be opened as streams.
                Intent openableIntent = openIntent.addCategory("android.intent.category.OPENABLE");
                Intrinsics.checkNotNullExpressionValue(openableIntent, "addCategory(...)");
                return openableIntent;
            case 1:
                Pair pair = (Pair) input;
                Intrinsics.checkNotNullParameter(context, "context");
                Intent treeIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                // Read and write are granted; when first is false, also persistable and prefix-wide.
                if ((Boolean) pair.getFirst()) {
                    treeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    treeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                }
                return treeIntent;
            case 2:
                String packageName = (String) input;
                Intrinsics.checkNotNullParameter(context, "context");
                Intent intent = new Intent("android.settings.REQUEST_MANAGE_MEDIA");
                // The data Uri names the package, as "package:" followed by the given package
                // name.
                intent.setData(Uri.parse("package:".concat(packageName)));
                return intent;
            case 3:
                String[] permissions = (String[]) input;
                Intrinsics.checkNotNullParameter(context, "context");
                // Uses the action and extra keys of the androidx permissions contract, which
                // parseResult reads back under the same names.
                Intent permissionsIntent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
                Intrinsics.checkNotNullExpressionValue(permissionsIntent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
                return permissionsIntent;
            case 4:
                Intent givenIntent = (Intent) input;
                Intrinsics.checkNotNullParameter(context, "context");
                // The context is checked but not used; the Intent is returned as given.
                return givenIntent;
            case 5:
                IntentSenderRequest intentSenderRequest = (IntentSenderRequest) input;
                Intrinsics.checkNotNullParameter(context, "context");
                // The request travels as an extra under this action, which the androidx activity
                // handles by starting its IntentSender instead of an ordinary activity.
                Intent senderIntent = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", intentSenderRequest);
                Intrinsics.checkNotNullExpressionValue(senderIntent, "Intent(ACTION_INTENT_SEN…NT_SENDER_REQUEST, input)");
                return senderIntent;
            default:
                IntentSenderRequest senderRequest = (IntentSenderRequest) input;
                // For kinds above 5, activity options stored in the fill-in intent move to the
                // outer intent. When the fragment flag is set, the request is rebuilt with no
                // fill-in intent, keeping the sender, flag mask and flag values.
                Intent outerIntent = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST");
                Intent fillInIntent = senderRequest.getFillInIntent();
                if (fillInIntent != null) {
                    Bundle options = fillInIntent.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                    if (options != null) {
                        outerIntent.putExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE", options);
                        fillInIntent.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                        if (fillInIntent.getBooleanExtra("androidx.fragment.extra.ACTIVITY_OPTIONS_BUNDLE", false)) {
                            IntentSender intentSender = senderRequest.getIntentSender();
                            Intrinsics.checkNotNullParameter(intentSender, "intentSender");
                            senderRequest = new IntentSenderRequest(intentSender, null, senderRequest.getFlagsMask(), senderRequest.getFlagsValues());
                        }
                    }
                }
                outerIntent.putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", senderRequest);
                // Logs the built intent only when verbose logging is on for the FragmentManager
                // tag.
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "CreateIntent created the following intent: " + outerIntent);
                }
                return outerIntent;
        }
    }

    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        int contractType = this.contractType;
        switch (contractType) {
            case 0:
                Uri documentUri = null;
                // Any code other than RESULT_OK, or a missing intent, yields a null Uri.
                if (resultCode != Activity.RESULT_OK) {
                    intent = null;
                }
                if (intent != null) {
                    documentUri = intent.getData();
                }
                return documentUri;
            // Kind 1 follows the same rule as kind 0.
            case 1:
                Uri uri = null;
                if (resultCode != Activity.RESULT_OK) {
                    intent = null;
                }
                if (intent != null) {
                    uri = intent.getData();
                }
                return uri;
            case 2:
                // The result code is ignored; the caller must query the permission state itself,
                // as FileResultCallback does.
                return Unit.INSTANCE;
            case 3:
                // An empty map is returned for a non-OK code, a missing intent or either array
                // missing.
                Map map = MapsKt.emptyMap();
                if (resultCode == Activity.RESULT_OK) {
                    if (intent == null) {
                        return map;
                    }
                    String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                    int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
                    if (grantResults == null || permissions == null) {
                        return map;
                    }
                    // Null names are dropped, and names and results are then paired by position,
                    // stopping at the shorter list; for names [A, B] and results [0, -1] the map
                    // is {A=true, B=false}.
                    ArrayList grants = new ArrayList(grantResults.length);
                    for (int grantResult : grantResults) {
                        // Any code other than PERMISSION_GRANTED maps to false.
                        grants.add(Boolean.valueOf(grantResult == PackageManager.PERMISSION_GRANTED));
                    }
                    ArrayList names = new ArrayList();
                    for (String name : permissions) {
                        if (name != null) {
                            names.add(name);
                        }
                    }
                    Iterator nameIterator = names.iterator();
                    Iterator grantIterator = grants.iterator();
                    // Capacity is the smaller of the two list sizes, the most pairs the loop can
                    // add.
                    ArrayList pairs = new ArrayList(Math.min(CollectionsKt.collectionSizeOrDefault(names, 10), CollectionsKt.collectionSizeOrDefault(grants, 10)));
                    while (nameIterator.hasNext() && grantIterator.hasNext()) {
                        Object permission = nameIterator.next();
                        Object granted = grantIterator.next();
                        pairs.add(new Pair(permission, granted));
                    }
                    // toMap keeps the last pair when a name repeats.
                    return MapsKt.toMap(pairs);
                }
                return map;
            case 4:
                // Kinds 4 and up hand the code and intent through unchanged for the callback to
                // inspect.
                return new ActivityResult(resultCode, intent);
            case 5:
                return new ActivityResult(resultCode, intent);
            default:
                return new ActivityResult(resultCode, intent);
        }
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        int contractType = this.contractType;
        switch (contractType) {
            case 0:
                Intrinsics.checkNotNullParameter(context, "context");
                // Null means the document picker is always shown.
                return null;
            case 1:
                Intrinsics.checkNotNullParameter(context, "context");
                return null;
            case 2:
                // The base class returns null, so these kinds always launch.
                return super.getSynchronousResult(context, input);
            case 3:
                String[] permissions = (String[]) input;
                Intrinsics.checkNotNullParameter(context, "context");
                // An empty permission array gives an immediate empty result and starts no
                // activity.
                if (permissions.length == 0) {
                    return new SynchronousResult(MapsKt.emptyMap());
                }
                int length = permissions.length;
                int index = 0;
                while (index < length) {
                    String permission = permissions[index];
                    // One missing grant returns null, so the launcher asks for the full array,
                    // including permissions already granted.
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return null;
                    }
                    index++;
                }
                // At least 16 buckets are reserved; the map holds every requested name mapped to
                // true, in array order.
                int mapCapacity = MapsKt.mapCapacity(permissions.length);
                if (mapCapacity < 16) {
                    mapCapacity = 16;
                }
                Map grantedMap = new LinkedHashMap(mapCapacity);
                for (String permission : permissions) {
                    grantedMap.put(permission, Boolean.TRUE);
                }
                return new SynchronousResult(grantedMap);
            case 4:
                return super.getSynchronousResult(context, input);
            case 5:
                return super.getSynchronousResult(context, input);
            default:
                return super.getSynchronousResult(context, input);
        }
    }

    public MultiContract(int contractType) {
        this.contractType = contractType;
    }
}

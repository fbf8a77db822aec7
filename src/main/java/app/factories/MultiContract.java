package app.factories;

import contracts.SetDefaultCallback;

import androidx.activity.result.contract.ActivityResultContract.SynchronousResult;

import compat.EnvelopeFactory;

import collections.CollectionSizes;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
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
public final class MultiContract extends SetDefaultCallback {
    /**
     * 0 opens a document, 1 opens a document tree, 2 requests media management, 3 requests
     * permissions, 4 passes the given intent through, and 5 or any other value wraps an intent
     * sender request.
     */
    public final int contractType;

    @Override
    public final Intent createIntent(Context context, Object obj) {
        int i = this.contractType;
        switch (i) {
            case 0:
                String[] mimeTypes = (String[]) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                Intent openIntent = new Intent("android.intent.action.OPEN_DOCUMENT").putExtra("android.intent.extra.MIME_TYPES", mimeTypes).setType("*/*");
                Intrinsics.checkNotNullExpressionValue(openIntent, "Intent(Intent.ACTION_OPE…          .setType(\"*/*\")");
                Intent openableIntent = openIntent.addCategory("android.intent.category.OPENABLE");
                Intrinsics.checkNotNullExpressionValue(openableIntent, "addCategory(...)");
                return openableIntent;
            case 1:
                // Only the first element of the pair is read.
                Pair pair = (Pair) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                Intent treeIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                // 3 grants read and write; 195 also makes the grant persistable and prefix-wide.
                if ((Boolean) pair.getFirst()) {
                    treeIntent.addFlags(3);
                } else {
                    treeIntent.addFlags(195);
                }
                return treeIntent;
            case 2:
                String packageName = (String) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                Intent intent = new Intent("android.settings.REQUEST_MANAGE_MEDIA");
                // For example, package name "a.b" becomes the data URI "package:a.b".
                intent.setData(Uri.parse("package:".concat(packageName)));
                return intent;
            case 3:
                String[] strArr = (String[]) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                Intent intent2 = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", strArr);
                Intrinsics.checkNotNullExpressionValue(intent2, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
                return intent2;
            case 4:
                Intent intent3 = (Intent) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                return intent3;
            case 5:
                IntentSenderRequest intentSenderRequest = (IntentSenderRequest) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                Intent intent4 = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", intentSenderRequest);
                Intrinsics.checkNotNullExpressionValue(intent4, "Intent(ACTION_INTENT_SEN…NT_SENDER_REQUEST, input)");
                return intent4;
            default:
                // The options bundle is moved from the fill-in intent onto the outer intent. If
                // the fragment flag is set, the request is rebuilt with no fill-in intent, keeping
                // the sender and both flag values.
                IntentSenderRequest intentSenderRequest2 = (IntentSenderRequest) obj;
                Intent intent5 = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST");
                Intent intent6 = intentSenderRequest2.getFillInIntent();
                if (intent6 != null) {
                    Bundle bundleExtra = intent6.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                    if (bundleExtra != null) {
                        intent5.putExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE", bundleExtra);
                        intent6.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                        if (intent6.getBooleanExtra("androidx.fragment.extra.ACTIVITY_OPTIONS_BUNDLE", false)) {
                            IntentSender intentSender = intentSenderRequest2.getIntentSender();
                            Intrinsics.checkNotNullParameter(intentSender, "intentSender");
                            intentSenderRequest2 = new IntentSenderRequest(intentSender, null, intentSenderRequest2.getFlagsMask(), intentSenderRequest2.getFlagsValues());
                        }
                    }
                }
                intent5.putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", intentSenderRequest2);
                // Level 2 is VERBOSE.
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "CreateIntent created the following intent: " + intent5);
                }
                return intent5;
        }
    }

    @Override
    public final Object parseResult(Intent intent, int i) {
        int i2 = this.contractType;
        switch (i2) {
            case 0:
                Uri documentUri = null;
                // -1 is RESULT_OK. Any other code, or a missing intent, yields a null Uri.
                if (i != -1) {
                    intent = null;
                }
                if (intent != null) {
                    documentUri = intent.getData();
                }
                return documentUri;
            case 1:
                Uri uri = null;
                if (i != -1) {
                    intent = null;
                }
                if (intent != null) {
                    uri = intent.getData();
                }
                return uri;
            case 2:
                // The result intent is ignored. The receiving callback asks
                // MediaStore.canManageMedia itself.
                return Unit.INSTANCE;
            case 3:
                // Returns an empty map when not RESULT_OK or when either extra is missing.
                Map map = MapsKt.emptyMap();
                if (i == -1) {
                    if (intent == null) {
                        return map;
                    }
                    String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                    int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
                    if (intArrayExtra == null || stringArrayExtra == null) {
                        return map;
                    }
                    ArrayList arrayList = new ArrayList(intArrayExtra.length);
                    for (int i3 : intArrayExtra) {
                        // 0 is PERMISSION_GRANTED, so any other code maps to false.
                        arrayList.add(Boolean.valueOf(i3 == 0));
                    }
                    ArrayList arrayList2 = new ArrayList();
                    // Null names are dropped before names and grants are paired by position.
                    for (String str : stringArrayExtra) {
                        if (str != null) {
                            arrayList2.add(str);
                        }
                    }
                    Iterator it = arrayList2.iterator();
                    Iterator it2 = arrayList.iterator();
                    ArrayList arrayList3 = new ArrayList(Math.min(CollectionSizes.sizeOrDefault(arrayList2), CollectionSizes.sizeOrDefault(arrayList)));
                    // Pairs stop at the shorter list. For example, names ["A","B"] with grants
                    // [0,-1] give {A=true, B=false}.
                    while (it.hasNext() && it2.hasNext()) {
                        Object permission = it.next();
                        Object granted = it2.next();
                        arrayList3.add(new Pair(permission, granted));
                    }
                    return MapsKt.toMap(arrayList3);
                }
                return map;
            case 4:
                return new ActivityResult(i, intent);
            case 5:
                return new ActivityResult(i, intent);
            default:
                return new ActivityResult(i, intent);
        }
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, Object obj) {
        int i = this.contractType;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(context, "context");
                return null;
            case 1:
                Intrinsics.checkNotNullParameter(context, "context");
                return null;
            case 2:
                return super.getSynchronousResult(context, obj);
            case 3:
                String[] strArr = (String[]) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                // An empty request gets an empty map without launching anything.
                if (strArr.length == 0) {
                    return new SynchronousResult(MapsKt.emptyMap());
                }
                int length = strArr.length;
                int i2 = 0;
                while (i2 < length) {
                    String str = strArr[i2];
                    // One permission not yet granted sends the whole request through the launch.
                    if (EnvelopeFactory.checkPermission(context, str) != 0) {
                        return null;
                    }
                    i2++;
                }
                // Small requests get the floor capacity of 16. The LinkedHashMap keeps the input
                // order.
                int mapCapacity = MapsKt.mapCapacity(strArr.length);
                if (mapCapacity < 16) {
                    mapCapacity = 16;
                }
                Map grantedMap = new LinkedHashMap(mapCapacity);
                for (String permission : strArr) {
                    grantedMap.put(permission, Boolean.TRUE);
                }
                return new SynchronousResult(grantedMap);
            case 4:
                return super.getSynchronousResult(context, obj);
            case 5:
                return super.getSynchronousResult(context, obj);
            default:
                return super.getSynchronousResult(context, obj);
        }
    }

    public MultiContract(int i) {
        this.contractType = i;
    }
}

/*
 * Stand-in for the talnetec app (package de.talnetec.androidphone), which can't be had here.
 * Under Robolectric it installs an activity for the app's three actions and answers the requests
 * that TalnetecApi starts, as the app would through the caller's onActivityResult. It stands in
 * for a payment service, so it answers unpaid unless a test's own call names another status.
 */
package de.talnetec.androidphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.talnetec.payment.api.TalnetecApi;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;

public final class TalnetecAppStandIn {
    private static final ComponentName ACTIVITY =
            new ComponentName("de.talnetec.androidphone", "de.talnetec.androidphone.ApiActivity");

    private TalnetecAppStandIn() {}

    /**
     * Registers the app's activity for the payment, refund and sales history actions.
     */
    public static void install(final Context context) {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.addActivityIfNotPresent(ACTIVITY);
        for (String action : new String[] {
                TalnetecApi.ACTION_PAY, TalnetecApi.ACTION_REFUND, TalnetecApi.ACTION_SALES_HISTORY}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packageManager.addIntentFilterForActivity(ACTIVITY, filter);
        }
    }

    /**
     * Answers the request that the caller last started for result with the unpaid status of its
     * action: CANCELLED for payments and transaction details, HISTORY_CLOSED for the sales history.
     * @return false when the caller has no request waiting
     */
    public static boolean answer(final Activity caller) {
        return answer(caller, null);
    }

    /**
     * Answers the request that the caller last started for result with the given status name, or
     * the unpaid one of its action when status is null.
     * @return false when the caller has no request waiting
     */
    public static boolean answer(final Activity caller, final String status) {
        ShadowActivity shadow = shadowOf(caller);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null) {
            return false;
        }
        Bundle extras = request.intent.getExtras();
        boolean history = TalnetecApi.ACTION_SALES_HISTORY.equals(request.intent.getAction());
        Intent result = new Intent();
        result.putExtra(TalnetecApi.EXTRA_STATUS,
                status != null ? status : history ? "HISTORY_CLOSED" : "CANCELLED");
        result.putExtra(TalnetecApi.EXTRA_ORIGINAL_REQUEST, new Bundle(extras));
        if (!history) {
            HashMap<String, String> transactionData = new HashMap<>();
            for (String key : new String[] {
                    TalnetecApi.EXTRA_ORDER_ID, TalnetecApi.EXTRA_AMOUNT, TalnetecApi.EXTRA_CURRENCY}) {
                if (extras.containsKey(key)) {
                    transactionData.put(key, String.valueOf(extras.get(key)));
                }
            }
            result.putExtra(TalnetecApi.EXTRA_TRANSACTION_DATA, transactionData);
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
        return true;
    }
}

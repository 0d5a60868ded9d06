package com.talnetec.payment.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.Currency;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * API interface class. All requests are done via activities, results are received
 * in the onActivityResult of the calling activity.</p><br>
 * Requests to the payment api must be initiated through one of the initiate functions and results
 * are received in the handleIntent method. For sales history and refund, an error may be caused by
 * a login cancel.
 */
public class TalnetecApi {
    /**
     * Tag for the log lines written when a returned status string names no known constant.
     */
    private static final String TAG = TalnetecApi.class.getSimpleName();

    /**
     * These keys name extras both in outgoing requests and in the responses read back in
     * handleIntent, so their values must match what the talnetec app reads and writes.
     */
    public static final String EXTRA_TRANSACTION_DATA = "transaction_data";
    public static final String EXTRA_ORIGINAL_REQUEST = "original_request";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_ORDER_ID = "orderId";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_IMAGE = "image";
    public static final String EXTRA_CURRENCY = "currency";
    public static final String EXTRA_VERIFICATION = "verification";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_REFUND_ONLY = "refund_only";
    public static final String EXTRA_API_VERSION = "api_version";
    public static final String EXTRA_ORIENTATION = "orientation";
    public static final String EXTRA_USER_EMAIL = "user_email";


    public static final String ACTION_PAY = "payment.ACTION_PAYMENT_REQUEST";
    public static final String ACTION_REFUND = "payment.ACTION_REFUND";
    public static final String ACTION_SALES_HISTORY = "payment.ACTION_SALES_HISTORY";



    /**
     * Requests forwarded to the talnetec app will have this request code. The value of this
     * response code does not have a special meaning.<br>
     * Results from talnetec for payments are received with this code in onActivityResult
     * of the calling activity.
     */
    private static final int PAYMENT_REQUEST_CODE = 133;
    /**
     * handleIntent dispatches on these three codes, so they must stay distinct. A caller's own
     * request using 131, 132 or 133 would be routed to a talnetec handler instead of
     * onNoTalnetecResponse.
     */
    private static final int SALES_HISTORY_REQUEST_CODE = 132;
    private static final int REFUND_REQUEST_CODE = 131;
    /**
     * Every request is addressed to this package, and the market link points to it.
     */
    private static final String TALNETEC_PACKAGE = "de.talnetec.androidphone";

    /**
     * Stays null until configure is called. addSecret uses it as the key for the verification
     * value.
     */
    private static String apiKey = null;
    /**
     * Static, so a value set by configure applies to every later request until changed.
     */
    private static Orientation orientation = Orientation.DEFAULT;

    /**
     * Requests send ordinal(), not the name, so the order is part of the protocol: LANDSCAPE goes
     * out as 2. Reordering or inserting constants changes what the app receives.
     */
    public enum Orientation {
        DEFAULT,
        PORTRAIT,
        LANDSCAPE
    }

    /**
     * Do not use.
     */
    private TalnetecApi() {}

	/**
	 * <p>
	 * Configures the API for sending requests and sets the api key to be used for authentication.</p>
	 *
	 * @param apiKeyIn  the apikey to be used to receive the results of the payment/refund
	 */
    public static void configure(String apiKeyIn) {
        // Leaves any orientation set earlier unchanged.
        apiKey = apiKeyIn;
    }

	/**
	 * <p>
	 * Configures the API for sending requests and sets the api key to be used for authentication,
	 * allows the orientation of request intents to be set. The orientation is passed to the
	 * talnetec app with each request.</p>
	 *
	 * @param apiKeyIn  the apikey to be used to receive the results of the payment/refund
	 * @param orient The orientation in which the talnetec activities should launch.
	 */
	public static void configure(String apiKeyIn, Orientation orient) {
		apiKey = apiKeyIn;
		orientation = orient;
	}

    /**
     * Only tests that a key was given; the key itself is not checked here.
     */
    public static boolean isConfigured() {
        return apiKey != null;
    }

    /**
     * Starts the google market at the talnetec application.
     * @param context context used to start the market activity
     */
    public static void promptToInstallTalnetec(Context context) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goToMarket.setData(Uri.parse("market://details?id=" + TALNETEC_PACKAGE));
        context.startActivity(goToMarket);
    }

    /**
     * Checks if the handler for the talnetec intent is present.
     * <b>Note:</b> before initiating a request, this function should be called, because if the
     * talnetec activity is not present, the result will never be delivered.
     * @param context context to call getPackageManager on
     * @return true if the talnetec activity is present.
     */
    public static boolean isTalnetecAvailable(Context context) {
        Intent intent = new Intent(ACTION_PAY);
        // Restricting to the talnetec package means another app handling the same action does not
        // count.
        intent.setPackage(TALNETEC_PACKAGE);
        return hasTalnetecActivityToHandleIntent(intent, context);
    }


    /**
     * Tests whether any activity can handle the given intent.
     * @param intent the intent to test
     * @param context context to be used to get the PackageManager to test for the existence of the provided intent
     * @return true if the intent can be handled, false otherwise.
     */
    private static boolean hasTalnetecActivityToHandleIntent(final Intent intent, Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> acts = packageManager.queryIntentActivities(intent, 0);
        // An empty list means no matching activity in the talnetec package, e.g. the app is not
        // installed.
        return acts.size() > 0;
    }

    /**
     * <p>Convenience method to handle the response from talnetec. The calling activity must pass on
     * the request code and intent which it receives in the onActivityResult method and handleIntent
     * will deliver the results via the appropriate method of the result listener. If intent is null,
     * nothing is delivered.</p>
     *
     * <p>For request codes not belonging to a talnetec request,
     * {@link com.talnetec.payment.api.TalnetecResponseListener#onNoTalnetecResponse(Intent)}
     * is called with the intent.</p>
     * @param requestCode The request code the child activity was started with.
     * @param intent An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     * @param listener The listener, to which results are delivered after the transactions are done.
     */
    public static void handleIntent(final int requestCode, final Intent intent, final TalnetecResponseListener listener) {
        // With a null intent no listener method is called at all, whatever the request code.
        if (intent != null) {
            switch (requestCode) {
                case REFUND_REQUEST_CODE:
                    handleRefundResult(intent, listener);
                    break;
                case SALES_HISTORY_REQUEST_CODE:
                    handleSalesHistoryResult(intent, listener);
                    break;
                case PAYMENT_REQUEST_CODE:
                    handlePaymentResult(intent, listener);
                    break;
                default:
                    // Any other request code passes the intent through, so the caller can handle
                    // its own results.
                    listener.onNoTalnetecResponse(intent);
            }
        }
    }



    private static void handleSalesHistoryResult(final Intent intent, final TalnetecResponseListener listener) {
        if(intent != null) {
            // A missing status is reported as LOGIN_CANCELLED.
            String statusString = intent.getStringExtra(EXTRA_STATUS);
            if(statusString != null) {
                ApiSalesHistoryCompletedStatus status;
                try{
                    // valueOf needs the exact constant name. Any other string falls to the catch
                    // and is also reported as LOGIN_CANCELLED.
                    status = ApiSalesHistoryCompletedStatus.valueOf(statusString);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Exception " + e.getMessage());
                    status = ApiSalesHistoryCompletedStatus.LOGIN_CANCELLED;
                }
                listener.onOpenSalesHistoryFinished(status);
            } else {
                listener.onOpenSalesHistoryFinished(ApiSalesHistoryCompletedStatus.LOGIN_CANCELLED);
            }
        } else {
            listener.onOpenSalesHistoryFinished(ApiSalesHistoryCompletedStatus.LOGIN_CANCELLED);
        }
    }

    private static void handleRefundResult(final Intent intent, final TalnetecResponseListener listener) {
        if (intent != null) {
            String statusString = intent.getStringExtra(EXTRA_STATUS);

            // A missing status gives CANCELLED with null orderId and data; an unknown status
            // string gives ERROR.
            if (statusString != null) {
                ApiTransactionDetailsCompletedStatus status;
                try{
                    status = ApiTransactionDetailsCompletedStatus.valueOf(statusString);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Exception " + e.getMessage());
                    status = ApiTransactionDetailsCompletedStatus.ERROR;
                }
                // The order id is read from the echoed original request bundle, not from the
                // top-level extras.
                Bundle originalRequest = intent.getBundleExtra(EXTRA_ORIGINAL_REQUEST);
                String orderId = originalRequest.getString(EXTRA_ORDER_ID);
                @SuppressWarnings("unchecked")
                Map<String, String> transactionData = (Map<String, String>) intent.getSerializableExtra(EXTRA_TRANSACTION_DATA);

                listener.onOpenTransactionDetailsFinished(orderId, transactionData, status);
            } else {
                listener.onOpenTransactionDetailsFinished(null, null, ApiTransactionDetailsCompletedStatus.CANCELLED);
            }
        } else {
            listener.onOpenTransactionDetailsFinished(null, null, ApiTransactionDetailsCompletedStatus.CANCELLED);
        }
    }

    private static void handlePaymentResult(final Intent intent, final TalnetecResponseListener listener) {
        // extract the data from the response and calls the listener with it
        if(intent != null){

            String statusString = intent.getStringExtra(EXTRA_STATUS);

            // A missing status gives CANCELLED with all other arguments null; an unknown status
            // string gives ERROR.
            if (statusString != null) {
                ApiPaymentCompletedStatus status;
                try{
                    status = ApiPaymentCompletedStatus.valueOf(statusString);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Exception " + e.getMessage());
                    status = ApiPaymentCompletedStatus.ERROR;
                }
                @SuppressWarnings("unchecked")
                Map<String, String> transactionData = (Map<String, String>) intent.getSerializableExtra(EXTRA_TRANSACTION_DATA);
                // The request handed to the listener is rebuilt from the echoed original request,
                // not kept from initiatePayment.
                Bundle originalRequest = intent.getBundleExtra(EXTRA_ORIGINAL_REQUEST);
                String orderId = originalRequest.getString(EXTRA_ORDER_ID);
                // getInt yields 0 for a missing key, and the builder constructor throws
                // IllegalArgumentException for 0 or a null currency. The echoed bundle must
                // therefore carry both values.
                int amount = originalRequest.getInt(EXTRA_AMOUNT);
                Currency currency = (Currency) originalRequest.getSerializable(EXTRA_CURRENCY);
                Bitmap image = originalRequest.getParcelable(EXTRA_IMAGE);
                String description = originalRequest.getString(EXTRA_DESCRIPTION);
                String email = originalRequest.getString(EXTRA_USER_EMAIL);
                TransactionRequestBuilder builder = new TransactionRequestBuilder(amount, currency);
                builder.setDescription(description)
                        .setEmail(email)
                        .setBitmap(image);

                TransactionRequest request = builder.createTransactionRequest();


                listener.onPaymentFinished(orderId, request, transactionData, status);
            } else {
                listener.onPaymentFinished(null, null, null, ApiPaymentCompletedStatus.CANCELLED);
            }
        } else {
            listener.onPaymentFinished(null, null, null, ApiPaymentCompletedStatus.CANCELLED);
        }
    }

    /**
     * <p>This allows a payment intent to be initiated. This method puts the request data and the
     * orientation set in the configure method into an intent and starts it from the calling
     * activity with startActivityForResult.</p>
     *
     * <p><b>Note: The result of a payment request is received in the onActivityResult method
     * of the calling activity. Pass it to TalnetecApi.handleIntent(requestCode, data, listener)
     * to deliver it to the onPaymentFinished method of your TalnetecResponseListener.</b></p>
     * @param callingActivity an active activity, passes itself to the talnetec app to receive results
     * @param orderId the orderId to be attached to the request
     * @param request the transaction request to be sent to talnetec
     */
    public static void initiatePayment(final Activity callingActivity, final String orderId, final TransactionRequest request) {
        Intent i = new Intent(ACTION_PAY);
        // Every value goes into the extras before startActivityOnUiThread, because addSecret reads
        // them back from there.
        Bundle transactionRequestData = new Bundle();
        transactionRequestData.putInt(EXTRA_AMOUNT, request.getAmount());
        transactionRequestData.putSerializable(EXTRA_CURRENCY, request.getCurrency());
        transactionRequestData.putParcelable(EXTRA_IMAGE, request.getImage());
        transactionRequestData.putString(EXTRA_DESCRIPTION, request.getDescription());
        transactionRequestData.putString(EXTRA_ORDER_ID, orderId);
        // Orientation and image are sent but are not part of the verification string.
        transactionRequestData.putInt(EXTRA_ORIENTATION, orientation.ordinal());
        transactionRequestData.putString(EXTRA_USER_EMAIL, request.getEmail());
        i.putExtras(transactionRequestData);
        startActivityOnUiThread( callingActivity, i, PAYMENT_REQUEST_CODE);
    }

    private static void addVersion(final Intent intent) {
        // Sends this library's version name, "2.0.2" here.
        intent.putExtra(EXTRA_API_VERSION, BuildConfig.VERSION_NAME);
    }

    /**
     * Adds a verification value built from the request fields and the action, encrypted
     * with the api key.
     * @param intent the intent to add the verification to
     */
    private static void addSecret(final Intent intent) {
        // The fields are joined as amount;currency;description;orderId;email;action, and absent
        // keys are skipped without an empty slot. For example, 1250, EUR, "Coffee", "A1" and no
        // email give "1250;EUR;Coffee;A1;payment.ACTION_PAYMENT_REQUEST". A refund for "A1" gives
        // "A1;payment.ACTION_REFUND".
        Bundle data = intent.getExtras();
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            if (data.containsKey(EXTRA_AMOUNT)) {
                sb.append(data.getInt(EXTRA_AMOUNT));
                sb.append(";");
            }
            if (data.containsKey(EXTRA_CURRENCY)) {
                sb.append(data.getSerializable(EXTRA_CURRENCY).toString());
                sb.append(";");
            }
            if (data.containsKey(EXTRA_DESCRIPTION)) {
                // containsKey is true even when a null was put, and StringBuilder then appends the
                // text "null".
                sb.append(data.getString(EXTRA_DESCRIPTION));
                sb.append(";");
            }
            if (data.containsKey(EXTRA_ORDER_ID)) {
                sb.append(data.getString(EXTRA_ORDER_ID));
                sb.append(";");
            }
            if (data.containsKey(EXTRA_USER_EMAIL)) {
                sb.append(data.getString(EXTRA_USER_EMAIL));
                sb.append(";");
            }

        }
        // The action is always appended last, so even an intent without extras gets a value.
        sb.append(intent.getAction());
        // Changing the field order, the separator or the key changes the resulting value.
        String secret = Blowfish.encryptAndHex(sb.toString(), apiKey);
        intent.putExtra(EXTRA_VERIFICATION, secret);
    }

    /**
     * Opens a sales history in overview mode where the user can click refund.
     * @param activity the calling activity, will receive the result via the listener.
     */
    public static void openSalesHistory(final Activity activity) {
        Intent i = new Intent(ACTION_SALES_HISTORY);
        i.putExtra(EXTRA_ORIENTATION, orientation.ordinal());
        startActivityOnUiThread(activity, i, SALES_HISTORY_REQUEST_CODE);
    }

	/**
	 * Opens a sales history in overview mode where the user can click refund.
	 * @param activity activity the calling activity
     * @param userEmail the email of the user
	 */
	public static void openSalesHistory(final Activity activity, final String userEmail) {
		Intent i = new Intent(ACTION_SALES_HISTORY);
		i.putExtra(EXTRA_ORIENTATION, orientation.ordinal());
        i.putExtra(EXTRA_USER_EMAIL, userEmail);
		startActivityOnUiThread(activity, i, SALES_HISTORY_REQUEST_CODE);
	}


    /**
     * Adds verification and api version to the intent, addresses it to the talnetec app and
     * starts it for result on the UI thread,
     * if the talnetec app is available, else a Toast will be shown.
     * @param activity the calling activity
     * @param i the intent to start the request with
     * @param requestCode the code to use for the request
     */
    private static void startActivityOnUiThread(final Activity activity, final Intent i, final int requestCode) {
        // Verification and version are added on the calling thread, after the caller has set every
        // extra. Only the availability check and the launch run on the UI thread.
        i.setPackage(TALNETEC_PACKAGE);
        addSecret(i);
        addVersion(i);
        // runOnUiThread runs at once when already on the UI thread; otherwise it posts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasTalnetecActivityToHandleIntent(i, activity)) {
                    activity.startActivityForResult(i, requestCode);
                } else {
                    // In this branch no activity is started, so onActivityResult and the listener
                    // are never called for this request.
                    Toast.makeText(activity, "Can not handle the request. Check talnetec app is installed.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Opens the transaction details of a transaction for refund.
     * @param activity the calling activity
     * @param orderId order_id of the transaction
     */
    public static void openTransactionDetailsForRefund(final Activity activity, final String orderId) {
        Intent i = new Intent(ACTION_REFUND);
        // Both transaction-detail variants use REFUND_REQUEST_CODE, so their results arrive in
        // onOpenTransactionDetailsFinished. The refund_only flag is not part of the verification
        // string.
        i.putExtra(EXTRA_REFUND_ONLY, true);
        i.putExtra(EXTRA_ORDER_ID, orderId);
        i.putExtra(EXTRA_ORIENTATION, orientation.ordinal());
        startActivityOnUiThread(activity, i, REFUND_REQUEST_CODE);
    }

    /**
     * This method opens transaction details just for information purposes (no refund).
     * @param activity the calling activity
     * @param orderId order_id of the transaction
     */
    public static void openTransactionDetails(final Activity activity, final String orderId) {
        Intent i = new Intent(ACTION_REFUND);
        i.putExtra(EXTRA_REFUND_ONLY, false);
        i.putExtra(EXTRA_ORDER_ID, orderId);
        i.putExtra(EXTRA_ORIENTATION, orientation.ordinal());
        startActivityOnUiThread(activity, i, REFUND_REQUEST_CODE);
    }

	/**
	 * This method opens transaction details just for information purposes (no refund).
	 * @param activity the calling activity
	 * @param orderId order_id of the transaction
     * @param userEmail the email of the user
	 */
	public static void openTransactionDetails(final Activity activity, final String orderId, final String userEmail) {
		Intent i = new Intent(ACTION_REFUND);
		i.putExtra(EXTRA_REFUND_ONLY, false);
		i.putExtra(EXTRA_ORDER_ID, orderId);
		i.putExtra(EXTRA_ORIENTATION, orientation.ordinal());
        i.putExtra(EXTRA_USER_EMAIL, userEmail);
		startActivityOnUiThread(activity, i, REFUND_REQUEST_CODE);
	}
}

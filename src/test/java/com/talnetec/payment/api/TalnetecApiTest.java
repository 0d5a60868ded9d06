/*
 * Checks TalnetecApi end to end under Robolectric. Each test sends requests through the public api
 * and reads the started intent from the Activity's shadow. It decrypts the verification extra with
 * the same Blowfish setup, then lets TalnetecAppStandIn answer, so the result flows through
 * MerchantActivity.onActivityResult into handleIntent. The nested MerchantActivity records each
 * callback as a list whose first element names the callback, so assertions can compare whole
 * calls. setUp sets the key and DEFAULT orientation again before every test, because configuration
 * is held by static calls and some tests change it.
 */
package com.talnetec.payment.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;

import de.talnetec.androidphone.TalnetecAppStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class TalnetecApiTest {
    private static final String KEY = "merchant-api-key";
    private static final Currency EUR = Currency.getInstance("EUR");

    /** A merchant's Activity: hands every result to handleIntent and records the callbacks. */
    public static class MerchantActivity extends Activity implements TalnetecResponseListener {
        /**
         * Each entry is one callback: a tag (payment, details, history or other) followed by its
         * arguments in order, so get(4) of a payment entry and get(3) of a details entry hold the
         * status.
         */
        final List<List<Object>> calls = new ArrayList<>();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every result goes straight to handleIntent, which the tests rely on to pick the
            // callback from the request code alone.
            TalnetecApi.handleIntent(requestCode, data, this);
        }

        @Override
        public void onPaymentFinished(String orderId, TransactionRequest request, Map<String, String> data, ApiPaymentCompletedStatus status) {
            calls.add(Arrays.asList("payment", orderId, request, data, status));
        }

        @Override
        public void onOpenTransactionDetailsFinished(String orderId, Map<String, String> data, ApiTransactionDetailsCompletedStatus status) {
            calls.add(Arrays.asList("details", orderId, data, status));
        }

        @Override
        public void onOpenSalesHistoryFinished(ApiSalesHistoryCompletedStatus status) {
            calls.add(Arrays.asList("history", status));
        }

        @Override
        public void onNoTalnetecResponse(Intent intent) {
            calls.add(Arrays.asList("other", intent));
        }
    }

    private MerchantActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // The first test leaves the api with another key and LANDSCAPE, and later tests decrypt
        // with KEY, so the configuration is set again here.
        TalnetecApi.configure(KEY, TalnetecApi.Orientation.DEFAULT);
        // setup() drives the Activity through create, start and resume, so its
        // startActivityForResult calls are recorded on the shadow fetched next.
        activity = Robolectric.buildActivity(MerchantActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * Reverses Blowfish.encryptAndHex: each pair of hex digits becomes one byte, for example "0f"
     * parses to 15. The bytes are then decrypted under the UTF-8 bytes of key with the same
     * "Blowfish" transformation name.
     */
    private static String decrypt(String hex, String key) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    /**
     * Its amount, currency, description and email all appear, in that order, in the payment
     * verification string checked below.
     */
    private static TransactionRequest coffee() {
        return new TransactionRequestBuilder(1250, EUR).setDescription("Coffee").setEmail("shop@example.com")
                .createTransactionRequest();
    }

    /** The request code the library started its last request with, as onActivityResult gets it. */
    private int startedRequestCode() {
        return shadow.peekNextStartedActivityForResult().requestCode;
    }

    @Test
    public void configureSetsKeyAndKeepsLastOrientationForEveryRequest() throws Exception {
        // Configuring with a null key leaves the api unconfigured.
        TalnetecApi.configure(null);
        assertFalse(TalnetecApi.isConfigured());
        TalnetecAppStandIn.install(activity);
        TalnetecApi.configure("first-key", TalnetecApi.Orientation.LANDSCAPE);
        // The key-only overload replaces the key, but the test expects the LANDSCAPE orientation
        // from the call before to stay in force.
        TalnetecApi.configure("second-key");
        assertTrue(TalnetecApi.isConfigured());

        TalnetecApi.openSalesHistory(activity);

        Intent sent = shadow.getNextStartedActivityForResult().intent;
        // LANDSCAPE goes out as 2; the payment test shows PORTRAIT going out as 1.
        assertEquals(2, sent.getIntExtra(TalnetecApi.EXTRA_ORIENTATION, -1));
        // Decrypting with second-key proves the latest key is used; with no email given, the sales
        // history verification is the action alone.
        assertEquals(TalnetecApi.ACTION_SALES_HISTORY,
                decrypt(sent.getStringExtra(TalnetecApi.EXTRA_VERIFICATION), "second-key"));
    }

    @Test
    public void talnetecIsAvailableOnlyWhenItsOwnPackageHandlesPayments() {
        ComponentName other = new ComponentName("com.other.pay", "com.other.pay.PayActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(TalnetecApi.ACTION_PAY);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(other, filter);
        assertFalse(TalnetecApi.isTalnetecAvailable(activity));

        TalnetecAppStandIn.install(activity);
        assertTrue(TalnetecApi.isTalnetecAvailable(activity));
    }

    @Test
    public void promptToInstallOpensTheMarketAsNewTask() {
        Application application = RuntimeEnvironment.getApplication();
        // The market is opened from the application context, not an Activity, which is why the
        // intent must carry FLAG_ACTIVITY_NEW_TASK.
        TalnetecApi.promptToInstallTalnetec(application);

        Intent market = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=de.talnetec.androidphone"), market.getData());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void builderCreatesRequestAndRefusesZeroAmountOrNullCurrency() {
        Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        TransactionRequest request = new TransactionRequestBuilder(1250, EUR).setDescription("Coffee")
                .setBitmap(image).setEmail("shop@example.com").createTransactionRequest();
        assertEquals(1250, request.getAmount());
        assertEquals(EUR, request.getCurrency());
        assertEquals("Coffee", request.getDescription());
        assertSame(image, request.getImage());
        assertEquals("shop@example.com", request.getEmail());

        // A zero amount or null currency is refused as soon as the builder is constructed, before
        // createTransactionRequest is reached.
        assertThrows(IllegalArgumentException.class, () -> new TransactionRequestBuilder(0, EUR));
        assertThrows(IllegalArgumentException.class, () -> new TransactionRequestBuilder(1250, null));
    }

    @Test
    public void paymentIsSentToTalnetecAndItsAnswerReachesTheListener() throws Exception {
        TalnetecAppStandIn.install(activity);
        // Configured after install so that the sent intent carries PORTRAIT, checked as 1 below.
        TalnetecApi.configure(KEY, TalnetecApi.Orientation.PORTRAIT);

        TalnetecApi.initiatePayment(activity, "A1", coffee());

        Intent sent = shadow.peekNextStartedActivityForResult().intent;
        assertEquals("de.talnetec.androidphone", sent.getPackage());
        assertEquals(TalnetecApi.ACTION_PAY, sent.getAction());
        assertEquals(1250, sent.getIntExtra(TalnetecApi.EXTRA_AMOUNT, 0));
        assertEquals(EUR, sent.getSerializableExtra(TalnetecApi.EXTRA_CURRENCY));
        assertEquals("Coffee", sent.getStringExtra(TalnetecApi.EXTRA_DESCRIPTION));
        assertEquals("A1", sent.getStringExtra(TalnetecApi.EXTRA_ORDER_ID));
        assertEquals("shop@example.com", sent.getStringExtra(TalnetecApi.EXTRA_USER_EMAIL));
        assertEquals(1, sent.getIntExtra(TalnetecApi.EXTRA_ORIENTATION, -1));
        assertEquals("2.0.2", sent.getStringExtra(TalnetecApi.EXTRA_API_VERSION));
        // The verification value is amount, currency code, description, order id and email joined
        // by semicolons, followed by the payment action string.
        assertEquals("1250;EUR;Coffee;A1;shop@example.com;payment.ACTION_PAYMENT_REQUEST",
                decrypt(sent.getStringExtra(TalnetecApi.EXTRA_VERIFICATION), KEY));

        assertTrue(TalnetecAppStandIn.answer(activity));

        assertEquals(1, activity.calls.size());
        List<Object> call = activity.calls.get(0);
        assertEquals("A1", call.get(1));
        TransactionRequest echoed = (TransactionRequest) call.get(2);
        assertEquals(1250, echoed.getAmount());
        assertEquals(EUR, echoed.getCurrency());
        assertEquals("Coffee", echoed.getDescription());
        assertEquals("shop@example.com", echoed.getEmail());
        Map<String, String> data = new HashMap<>();
        data.put("orderId", "A1");
        data.put("amount", "1250");
        data.put("currency", "EUR");
        assertEquals(data, call.get(3));
        assertEquals(ApiPaymentCompletedStatus.CANCELLED, call.get(4));
    }

    @Test
    public void paymentStatusKnownUnknownAndMissing() {
        TalnetecAppStandIn.install(activity);
        TalnetecApi.initiatePayment(activity, "A1", coffee());
        int requestCode = startedRequestCode();
        TalnetecAppStandIn.answer(activity, "SUCCESS");
        TalnetecApi.initiatePayment(activity, "A2", coffee());
        // An unknown status name becomes ERROR for payments, while the order id A2 still reaches
        // the listener.
        TalnetecAppStandIn.answer(activity, "NO_SUCH_STATUS");
        // An empty intent under a payment code still calls onPaymentFinished, with null order id,
        // request and data and the status CANCELLED.
        TalnetecApi.handleIntent(requestCode, new Intent(), activity);

        assertEquals(ApiPaymentCompletedStatus.SUCCESS, activity.calls.get(0).get(4));
        assertEquals("A2", activity.calls.get(1).get(1));
        assertEquals(ApiPaymentCompletedStatus.ERROR, activity.calls.get(1).get(4));
        assertEquals(Arrays.asList("payment", null, null, null, ApiPaymentCompletedStatus.CANCELLED),
                activity.calls.get(2));
    }

    @Test
    public void withoutTalnetecNothingStartsAndAToastSaysSo() {
        // Nothing is installed here, so talnetec is absent.
        TalnetecApi.initiatePayment(activity, "A1", coffee());

        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals("Can not handle the request. Check talnetec app is installed.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void salesHistoryAnswerReachesTheListener() throws Exception {
        TalnetecAppStandIn.install(activity);

        // The email overload adds the user email extra and puts the email in front of the action
        // in the verification value.
        TalnetecApi.openSalesHistory(activity, "shop@example.com");

        Intent sent = shadow.peekNextStartedActivityForResult().intent;
        assertEquals("shop@example.com", sent.getStringExtra(TalnetecApi.EXTRA_USER_EMAIL));
        assertEquals("shop@example.com;payment.ACTION_SALES_HISTORY",
                decrypt(sent.getStringExtra(TalnetecApi.EXTRA_VERIFICATION), KEY));
        TalnetecAppStandIn.answer(activity);
        assertEquals(Arrays.asList("history", ApiSalesHistoryCompletedStatus.HISTORY_CLOSED), activity.calls.get(0));
    }

    @Test
    public void salesHistoryUnknownOrMissingStatusIsLoginCancelled() {
        TalnetecAppStandIn.install(activity);
        TalnetecApi.openSalesHistory(activity);
        int requestCode = startedRequestCode();
        // For sales history, both an unknown status name and a missing status map to
        // LOGIN_CANCELLED, whereas payments and details turn an unknown name into ERROR.
        TalnetecAppStandIn.answer(activity, "NO_SUCH_STATUS");
        TalnetecApi.handleIntent(requestCode, new Intent(), activity);

        List<Object> loginCancelled = Arrays.asList("history", ApiSalesHistoryCompletedStatus.LOGIN_CANCELLED);
        assertEquals(Arrays.asList(loginCancelled, loginCancelled), activity.calls);
    }

    @Test
    public void transactionDetailsAnswerReachesTheListener() throws Exception {
        TalnetecAppStandIn.install(activity);

        TalnetecApi.openTransactionDetailsForRefund(activity, "A1");
        Intent refund = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(TalnetecApi.ACTION_REFUND, refund.getAction());
        // The refund variant goes out as ACTION_REFUND with EXTRA_REFUND_ONLY set to true.
        assertTrue(refund.getBooleanExtra(TalnetecApi.EXTRA_REFUND_ONLY, false));
        assertEquals("A1;payment.ACTION_REFUND", decrypt(refund.getStringExtra(TalnetecApi.EXTRA_VERIFICATION), KEY));
        TalnetecAppStandIn.answer(activity);
        TalnetecApi.openTransactionDetails(activity, "A2");
        // The default of true makes this check fail if the extra were absent, so plain details
        // must send EXTRA_REFUND_ONLY explicitly as false.
        assertFalse(shadow.peekNextStartedActivityForResult().intent.getBooleanExtra(TalnetecApi.EXTRA_REFUND_ONLY, true));
        TalnetecAppStandIn.answer(activity, "SUCCESS");
        TalnetecApi.openTransactionDetails(activity, "A3", "shop@example.com");
        Intent withEmail = shadow.peekNextStartedActivityForResult().intent;
        assertFalse(withEmail.getBooleanExtra(TalnetecApi.EXTRA_REFUND_ONLY, true));
        assertEquals("shop@example.com", withEmail.getStringExtra(TalnetecApi.EXTRA_USER_EMAIL));
        TalnetecAppStandIn.answer(activity, "NOT_FOUND");

        Map<String, String> data = new HashMap<>();
        data.put("orderId", "A1");
        assertEquals(Arrays.asList("details", "A1", data, ApiTransactionDetailsCompletedStatus.CANCELLED),
                activity.calls.get(0));
        assertEquals(ApiTransactionDetailsCompletedStatus.SUCCESS, activity.calls.get(1).get(3));
        assertEquals("A3", activity.calls.get(2).get(1));
        assertEquals(ApiTransactionDetailsCompletedStatus.NOT_FOUND, activity.calls.get(2).get(3));
    }

    @Test
    public void transactionDetailsUnknownStatusIsErrorAndMissingIsCancelled() {
        TalnetecAppStandIn.install(activity);
        TalnetecApi.openTransactionDetails(activity, "A1");
        int requestCode = startedRequestCode();
        TalnetecAppStandIn.answer(activity, "NO_SUCH_STATUS");
        TalnetecApi.handleIntent(requestCode, new Intent(), activity);

        assertEquals("A1", activity.calls.get(0).get(1));
        assertEquals(ApiTransactionDetailsCompletedStatus.ERROR, activity.calls.get(0).get(3));
        // A missing status on details gives CANCELLED with null order id and data, while the
        // unknown name above gave ERROR.
        assertEquals(Arrays.asList("details", null, null, ApiTransactionDetailsCompletedStatus.CANCELLED),
                activity.calls.get(1));
    }

    @Test
    public void otherRequestCodesArePassedOnAndNullIntentsCallNothing() {
        TalnetecAppStandIn.install(activity);
        TalnetecApi.initiatePayment(activity, "A1", coffee());
        int paymentCode = startedRequestCode();
        Intent own = new Intent("merchant.OWN_RESULT");

        // Request code 7 was not started by the library, so its intent reaches
        // onNoTalnetecResponse unchanged. The two null intents, under the payment code and under
        // 7, call no listener method at all.
        TalnetecApi.handleIntent(7, own, activity);
        TalnetecApi.handleIntent(paymentCode, null, activity);
        TalnetecApi.handleIntent(7, null, activity);

        assertEquals(Arrays.asList(Arrays.asList("other", own)), activity.calls);
    }
}

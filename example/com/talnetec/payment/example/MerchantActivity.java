/*
 * Starts a payment, the sales history and a transaction's refund view from one Activity, and
 * prints each answer. onCreate first sets the key and orientation, then starts all three requests
 * in that order, but only when talnetec is found. Each result comes back through onActivityResult,
 * which passes it to TalnetecApi.handleIntent so that the matching listener method below prints
 * it.
 */
package com.talnetec.payment.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talnetec.payment.api.ApiPaymentCompletedStatus;
import com.talnetec.payment.api.ApiSalesHistoryCompletedStatus;
import com.talnetec.payment.api.ApiTransactionDetailsCompletedStatus;
import com.talnetec.payment.api.TalnetecApi;
import com.talnetec.payment.api.TalnetecResponseListener;
import com.talnetec.payment.api.TransactionRequest;
import com.talnetec.payment.api.TransactionRequestBuilder;

import java.util.Currency;
import java.util.Map;

/**
 * A merchant's Activity: takes a payment, opens the sales history and a transaction's details for
 * refund, and prints every answer that talnetec sends back.
 */
public class MerchantActivity extends Activity implements TalnetecResponseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This comes first because the key set here is the one each later request's verification
        // value is encrypted under.
        TalnetecApi.configure("merchant-api-key", TalnetecApi.Orientation.PORTRAIT);
        // Without talnetec, the tests show that a request only raises a toast, so the Activity
        // offers the install and starts nothing.
        if (!TalnetecApi.isTalnetecAvailable(this)) {
            TalnetecApi.promptToInstallTalnetec(this);
            return;
        }
        TransactionRequest request = new TransactionRequestBuilder(1250, Currency.getInstance("EUR"))
                .setDescription("Coffee")
                .setEmail("shop@example.com")
                .createTransactionRequest();
        TalnetecApi.initiatePayment(this, "order-1", request);
        TalnetecApi.openSalesHistory(this);
        TalnetecApi.openTransactionDetailsForRefund(this, "order-1");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes through handleIntent, whatever its request code; results the library
        // did not start come back through onNoTalnetecResponse.
        TalnetecApi.handleIntent(requestCode, data, this);
    }

    @Override
    public void onPaymentFinished(String orderId, TransactionRequest request, Map<String, String> data, ApiPaymentCompletedStatus status) {
        // request and data can be null, as when a payment result carries no extras at all.
        System.out.println("onPaymentFinished orderId=" + orderId
                + " amount=" + (request == null ? null : request.getAmount())
                + " currency=" + (request == null ? null : request.getCurrency())
                + " description=" + (request == null ? null : request.getDescription())
                + " email=" + (request == null ? null : request.getEmail())
                + " data=" + data + " status=" + status);
    }

    @Override
    public void onOpenTransactionDetailsFinished(String orderId, Map<String, String> data, ApiTransactionDetailsCompletedStatus status) {
        System.out.println("onOpenTransactionDetailsFinished orderId=" + orderId + " data=" + data + " status=" + status);
    }

    @Override
    public void onOpenSalesHistoryFinished(ApiSalesHistoryCompletedStatus status) {
        System.out.println("onOpenSalesHistoryFinished status=" + status);
    }

    @Override
    public void onNoTalnetecResponse(Intent intent) {
        System.out.println("onNoTalnetecResponse intent=" + intent);
    }
}

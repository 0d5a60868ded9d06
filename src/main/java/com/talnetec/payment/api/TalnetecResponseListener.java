package com.talnetec.payment.api;

import android.content.Intent;

import java.util.Map;

/**
 * Interface for listener to handle talnetec api response.
 */
public interface TalnetecResponseListener {
    /**
     * Callback with the status result of the payment request, where
     *
     * @param orderId   This is the order id to identify the transaction on the merchant side.
     *                  Might be null
     * @param request   The original transaction request according to which talnetec processed the transaction.
     * @param data      This is the transaction data of the transaction, potentially it is null
     * @param status    Indicates whether the transaction request was successful or not.
     */
    void onPaymentFinished(String orderId, TransactionRequest request, Map<String, String> data, ApiPaymentCompletedStatus status);

    /**
     * Callback with the status result of the refund operation, where
     *
     * @param orderId   order_id of the transaction.
     * @param data      Transaction data of the transaction.
     * @param status    Indicates whether the transaction request was successful or not.
     */
    void onOpenTransactionDetailsFinished(String orderId, Map<String, String> data, ApiTransactionDetailsCompletedStatus status);

    /**
     * Callback result when the talnetec sales history closes.
     * @param status    Indicates whether the transaction request was successful or not.
     */
    void onOpenSalesHistoryFinished(ApiSalesHistoryCompletedStatus status);

    /**
     * Callback if the received response does not belong to a talnetec request.
     * @param intent the intent received as response.
     */
    void onNoTalnetecResponse(Intent intent);
}

package com.talnetec.payment.api;

import android.graphics.Bitmap;

import java.util.Currency;

/**
 * <p>This class can be used to build transaction requests for the payment api. Call the
 * contructor with the values you like to start with (amount and currency is compulsory) and then
 * call all the methods you like. Then call the createTransactionRequest method to get a new
 * transaction request.</p>
 */
public class TransactionRequestBuilder {
    /**
     * Amount in cents. The constructor guarantees it is > 0.
     */
    private int amount;

    private Currency currency;

    /**
     * The optional fields stay null unless a setter is called, and createTransactionRequest passes
     * them on as they are.
     */
    private String description;

    private Bitmap bitmap;

    private String email;

    /**
     * <p>Basic constructor. The provided amount and currency is not allowed to be null.</p>
     *
     * @param amount The amount in cents. Must be > 0
     * @param currency Currency of the transaction.
     * @throws IllegalArgumentException if amount is &le; 0 or currency is null.
     */
    public TransactionRequestBuilder(final int amount, final Currency currency) {
        // Zero is rejected as well as negative values.
        if (amount <= 0) {
            throw new IllegalArgumentException("amount must be > 0");
        }
        if (null == currency) {
            throw new IllegalArgumentException("currency must be set");
        }
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * <p>Sets the description of the transaction. This description will be visible in the payment and in
     * the sales history.</p>
     *
     * @param description The description to be visible in talnetec for the transaction.
     * @return this builder
     */
    public TransactionRequestBuilder setDescription(final String description) {
        this.description = description;
        return this;
    }

    /**
     * <p>Sets an image as icon of the transaction, which will be visible in the payment and in
     * the sales history.</p>
     *
     * @param bitmap icon to use on transaction request
     * @return this builder
     */
    public TransactionRequestBuilder setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    /**
     * <p>Sets the users email address for the transaction request.</p>
     *
     * @param email The email to be set for the transaction request.
     * @return this builder
     */
    public TransactionRequestBuilder setEmail(final String email) {
        this.email = email;
        return this;
    }

    /**
     * Each call creates a new request from the builder's current values, so the builder can be
     * changed and reused afterwards.
     */
    public TransactionRequest createTransactionRequest() {
        TransactionRequest transactionRequest = new TransactionRequest(amount, currency);
        transactionRequest.setDescription(description);
        transactionRequest.setImage(bitmap);
        transactionRequest.setEmail(email);
        return transactionRequest;
    }

}

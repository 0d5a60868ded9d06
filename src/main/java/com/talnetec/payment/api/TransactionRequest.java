package com.talnetec.payment.api;

import android.graphics.Bitmap;

import java.util.Currency;

/**
 * <p>A transaction request for the payment api. Create it with the {@link TransactionRequestBuilder}
 * and pass it to {@link TalnetecApi#initiatePayment}; the request which talnetec processed is
 * handed back in {@link TalnetecResponseListener#onPaymentFinished}.</p>
 */
public class TransactionRequest {
    /**
     * Amount in cents.
     */
    private final int amount;

    private final Currency currency;

    private String description;

    private Bitmap image;

    private String email;

    /**
     * @param amount The amount in cents.
     * @param currency Currency of the transaction.
     */
    public TransactionRequest(final int amount, final Currency currency) {
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * @return the amount in cents
     */
    public int getAmount() {
        return amount;
    }

    /**
     * @return the currency of the transaction
     */
    public Currency getCurrency() {
        return currency;
    }

    /**
     * @return the description visible in talnetec for the transaction, or null
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description to be visible in talnetec for the transaction.
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * @return the icon of the transaction, or null
     */
    public Bitmap getImage() {
        return image;
    }

    /**
     * @param image icon to use on the transaction request
     */
    public void setImage(final Bitmap image) {
        this.image = image;
    }

    /**
     * @return the users email address, or null
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email The email to be set for the transaction request.
     */
    public void setEmail(final String email) {
        this.email = email;
    }
}

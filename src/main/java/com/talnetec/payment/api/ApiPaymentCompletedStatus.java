package com.talnetec.payment.api;

/**
 * Status codes for response of the api. See {@link TalnetecApi} for information.
 */
@SuppressWarnings("unused")
public enum ApiPaymentCompletedStatus {
    /**
     * API key was not found by talnetec.
     */
    API_KEY_NOT_FOUND,
    /**
     * API key was disabled by talnetec.
     */
    API_KEY_DISABLED,
    /**
     * It was not possible to validate the API Key due to either the device is offline or the
     * talnetec online service is not available.
     */
    API_KEY_VERIFICATION_ERROR,
    /**
     * Amount was too small for payment to succeed.
     */
    AMOUNT_TOO_LOW,
    /**
     * The currency is not supported by the available payment methods (account or accepted cards).
     * Merchant should check the provided currency and country of the account.
     */
    INVALID_CURRENCY,
    /**
     * User cancelled payment.
     */
    CANCELLED,
    /**
     * Payment was successfully performed.
     */
    SUCCESS,
    /**
     * Payment error occurred. Error might be caused be many things. eg. no network, wrong card,
     * payment declined.
     */
    ERROR,
    /**
     * Session timeout. The user took too long to enter the credit card details.
     */
    SESSION_TIMEOUT,
    /**
     * User cancelled login to the talnetec app.
     */
    LOGIN_CANCELLED,
    /**
     * User was logged out by force update.
     */
    CANCELLED_BY_FORCE_UPDATE,
    /**
     * A payment with the orderid provided already exists.
     */
    PAYMENT_ALREADY_EXISTS,
    /**
     * Unable to connect with talnetec API service.
     */
    API_SERVICE_ERROR,
    /**
     * Authentication against the talnetec API service failed.
     */
    API_SERVICE_FAILED,
    /**
     * Error while authorizing the payment with the card selected.
     */
    CARD_AUTHORIZATION_ERROR,
    /**
     * The account configured on the talnetec app does not match the currency or country of the request.
     */
    WRONG_COUNTRY_CODE,
    /**
     * Only one payment can be done at the same time. Another payment is already being processing
     */
    ANOTHER_API_CALL_IN_PROGRESS,


}

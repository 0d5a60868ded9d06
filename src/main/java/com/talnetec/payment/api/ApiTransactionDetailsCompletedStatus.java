package com.talnetec.payment.api;

/**
 * Enum of response codes for refund requests.
 **/
@SuppressWarnings("unused")
public enum ApiTransactionDetailsCompletedStatus {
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
     * Payment was successfully refunded.
     */
    SUCCESS,
    /**
     * Transaction was not found.
     */
    NOT_FOUND,
    /**
     * User cancelled refund.
     */
    CANCELLED,
    /**
     * Payment error occurred. Error might be caused be many things. eg. no network.
     */
    ERROR,
    /**
     * User cancelled login to the talnetec app.
     */
    LOGIN_CANCELLED,
    /**
     * User was logged out by force update.
     */
    CANCELLED_BY_FORCE_UPDATE,
    /**
     * Transaction already refunded.
     */
    ALREADY_REFUNDED,
    /**
     * Only one payment can be done at the same time. Another payment is already being processing
     */
    ANOTHER_API_CALL_IN_PROGRESS
}

package com.talnetec.payment.api;

/**
 * Enum of response codes for sales history requests.
 **/
@SuppressWarnings("unused")
public enum ApiSalesHistoryCompletedStatus {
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
     * User cancelled the sales history or force update.
     */
    LOGIN_CANCELLED,
    /**
     * User was logged out by force update.
     */
    CANCELLED_BY_FORCE_UPDATE,
    /**
     * Talnetec sales history closed.
     */
    HISTORY_CLOSED
}

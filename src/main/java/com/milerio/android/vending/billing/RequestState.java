/*
 * Orders the stages a license server request reaches, from no connection to a valid response.
 */
package com.milerio.android.vending.billing;

public enum RequestState {
    NoConnection,
    RequestSent,
    ResponseReceived,
    ResponseValid;
}

/* Stand-in for the Honor IAP SDK (not served by any registry): only the members the app calls. */
package com.hihonor.iap.framework.data;

public class ApiException extends Exception {
    public final int errorCode;
    public final String message;

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

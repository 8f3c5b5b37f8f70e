// Stand-in for the Play services class com.google.android.gms.common.ConnectionResult (connecting never fails here, so none is made).
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private int errorCode;
    private String errorMessage;

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

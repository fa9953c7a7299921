package com.cloud.baobabsland.constant;

/**
 * A failure as the request listeners report it: a code (an HTTP status, or one of the SDK's own)
 * and a message.
 */
public class ErrorCode {
    public static final ErrorCode NETWORK_ERROR = new ErrorCode(10001, "network is not available");

    private final int errorCode;
    private final String errorMessage;

    public ErrorCode(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

package com.facebook;

/**
 * Stand-in for the Facebook SDK's request response: the error message, or null on success.
 */
public class Response {
    private final String errorMessage;

    Response(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

/*
 * Stand-in for the Facebook SDK's FacebookRequestError: the error a Graph request reports, with
 * its message.
 */
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

/*
 * Pairs a response code with a message. Only 0 counts as success, so the store's error codes and
 * the helper's negative codes all count as failures.
 */
package com.belrelix.store;

// A billing operation's outcome
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + mMessage + " (response " + mResponse + ")"; }
}

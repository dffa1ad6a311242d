// Stand-in for the old AdMob SDK (com.google.ads): a request for an ad; test devices change nothing here.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }

    public AdRequest addTestDevice(String device) {
        return this;
    }
}

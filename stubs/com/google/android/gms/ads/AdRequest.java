// Stand-in for the ad service's request: carries nothing, as no ad network is reachable here.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /** builds the request */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}

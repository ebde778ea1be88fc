/*
 * Stand-in for the ad service's AdRequest: the ad service is not rebuilt here, so a request
 * carries nothing; every load answers "no fill" (see NoFill).
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

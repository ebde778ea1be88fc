/*
 * Application subclass that only holds two process-wide static fields: an interstitial ad
 * reference and a string.
 */
package com.dalladex.picmerger;

import android.app.Application;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class MyApplicationClass extends Application{

    public static InterstitialAd interstitialAd_admob;
    public static String hashCode = "00000000-0000-0000-0000-000000000000";

}

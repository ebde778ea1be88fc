/*
 * Starts loading a full-screen interstitial ad when the view is constructed. The load callback
 * stores the ad in the static interstitialAd_admob on success or sets it to null on failure, so
 * the field is non-null only after a load succeeds.
 */
package com.dalladex.picmerger;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class FullScreenAds extends View {
    /**
     * Shared by all instances; each new FullScreenAds starts a load that overwrites it.
     */
    public static InterstitialAd interstitialAd_admob;

    public FullScreenAds(Context context) {
        super(context);
        loadAdmobFullScreenAd(context);
    }

    public void loadAdmobFullScreenAd(Context context) {
        // The load uses the view's own getContext() rather than the context parameter.
        InterstitialAd.load(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override // com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                FullScreenAds.interstitialAd_admob = interstitialAd;
            }

            @Override // com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                FullScreenAds.interstitialAd_admob = null;
            }
        });
    }
}

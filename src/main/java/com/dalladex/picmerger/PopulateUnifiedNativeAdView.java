/*
 * Fills a native ad view from a NativeAd. The constructor links four child views, found by id, to
 * the ad view's headline, body, call-to-action and icon slots, writes the ad's parts into them and
 * then attaches the ad itself. All the work happens in the constructor, and the object keeps no
 * fields.
 */
package com.dalladex.picmerger;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class PopulateUnifiedNativeAdView {

    /**
     * Shows the ad's texts and icon in the views of layout ad_app_install, registers those views
     * on the ad view and hands it the ad. A part the ad lacks hides its view.
     */
    public PopulateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // These slots are registered first so that the code below can reach each view through the
        // ad view's own getters.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // A missing icon uses GONE rather than INVISIBLE, so it gives up its space in the layout,
        // while a missing body or button keeps its place as a blank.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // The ad is handed over only after every registered view holds its content or has been
        // hidden.
        adView.setNativeAd(nativeAd);
    }
}

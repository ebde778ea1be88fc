/*
 * Shows a splash screen, tries to show one full-screen interstitial ad, then opens MainNewActivity
 * and finishes. Three kinds of event can move on: the 4000 ms timer from callIntent, the 3000 ms
 * timer after a failed load, and the ad's dismiss or show-failure callbacks. The lifecycle methods
 * and ad callbacks share the flags isResumed, adLoaded, adShown and adShowPending. Each timer
 * moves on only while isResumed is true, and startNextIntent clears it, so once one path has moved
 * on a later timer does nothing. When the user comes back, onRestart can show a held ad or start
 * another load.
 */
package com.dalladex.picmerger;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SplashActivity extends AppCompatActivity {
    /**
     * Posts the delayed move-on runnables; onAdFailedToLoad replaces it with a new Handler, so
     * later callIntent and onPause calls use that one.
     */
    Handler handler;
    /**
     * adLoaded means an ad is held but not yet shown; adShown tells onResume that the user is
     * returning from a shown ad; adShowPending marks a show scheduled by onAdLoaded and keeps
     * onRestart from loading another ad.
     */
    boolean isResumed = true, adShown = false, adLoaded = false, adShowPending = false;
    InterstitialAd interstitialAd;
    ProgressDialog progressDialog;

    public void callIntent() {
        // Moves on 4000 ms later only if the activity is still resumed; onPause, a scheduled ad
        // show or an earlier startNextIntent clears isResumed, and the runnable then does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isResumed) {
                    startNextIntent();
                    System.out.println("^^^^^^@@@@@   onCreate after calling handler " + isResumed);

                }
            }
        }, 4000);
    }

    /**
     * Reports true when this app's process is no longer the foreground one, as when another app is
     * in front. Any exception from the lookup counts as foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {

        try {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(process);
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void loadAdmobFullScreenAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous and reports to onAdLoaded or onAdFailedToLoad.
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {

                        // The ad is kept even when it cannot be shown now, so with adLoaded true
                        // onRestart can show it once the user returns.
                        interstitialAd = ad;
                        adLoaded = true;
                        if (isApplicationSentToBackground(SplashActivity.this)) {
                            // in background, nothing to do
                        } else {
                            if (isResumed) {
                                if (interstitialAd != null) {
                                    System.out.println("^^^^^^@@@@@   onAdLoaded add is showing " + isResumed);
                                    progressDialog = ProgressDialog.show(SplashActivity.this, "Please wait", "Ad is loading");
                                    //check if app/activity is in background
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An activity destroyed during the wait neither shows
                                            // the ad nor touches its dialog.
                                            if (isDestroyed()) {
                                                return;
                                            }
                                            if (!isApplicationSentToBackground(SplashActivity.this)) {
                                                interstitialAd.show(SplashActivity.this);
                                                adShown = true;
                                                // A shown ad is used up; onRestart must not show it again.
                                                adLoaded = false;
                                                System.out.println("^^^^^^@@@@@   onAdLoaded add is showen " + adShown);
                                            }
                                            // The dialog is dismissed whether or not the ad was
                                            // shown.
                                            progressDialog.dismiss();
                                        }
                                    }, 2000);
                                    // adShowPending stops onRestart from starting a second load.
                                    // Clearing isResumed disarms the 4000 ms timer, so only the ad
                                    // callbacks below move on. Example: the ad loads at 1000 ms
                                    // and shows at 3000 ms, and the timer firing at 4000 ms finds
                                    // isResumed false.
                                    adShowPending = true;
                                    isResumed = false;
                                    // The listener is set before the 2000 ms runnable can run, so
                                    // it is in place when the ad appears.
                                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.
                                            System.out.println("^^^^^^@@@@@   onAdClosed is adopened false " + isResumed);
                                            startNextIntent();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when fullscreen content failed to show.
                                            Log.d("TAG", "The ad failed to show.");
                                            startNextIntent();
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when fullscreen content is shown.
                                            adShown = true;
                                            Log.d("TAG", "The ad was shown.");
                                        }
                                    });
                                }
                            } else {
                                System.out.println("^^^^^^@@@@@   onAdLoaded is adopened true " + isResumed);
                            }

                        }

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        handler = new Handler();
                        // Example: a load failing at 1000 ms fires this at 4000 ms, about when the
                        // onCreate timer fires; whichever runs first moves on and clears
                        // isResumed, so the other does nothing.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("^^^^^^@@@@@   onAdFailedToLoad is handler " + isResumed);

                                // After a failed load the splash still moves on, 3000 ms later,
                                // if it is still in front.
                                if (isResumed) {
                                    startNextIntent();
                                }
                            }
                        }, 3000);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Hide the status bar.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

       // A launcher MAIN intent reaching an activity that is not the root of its task means the
       // task already holds other activities; finishing here leaves those in front instead of
       // replaying the splash and ad.
       if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;

        }
         setContentView(R.layout.activity_splash);
        new FullScreenAds(this);
        handler = new Handler();
        System.out.println("^^^^^^@@@@@   onCreate before intent" + isResumed);

        // The ad load starts even in the background, but the fallback timer is armed only in the
        // foreground; otherwise onRestart arms it later.
        loadAdmobFullScreenAd();
        if (isApplicationSentToBackground(SplashActivity.this)) {
            // in background, nothing to do
        } else {
            callIntent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing isResumed makes any pending timer skip its move-on while something else is in
        // front.
        isResumed = false;
        if (handler != null) {
            handler.removeMessages(0);
        }
        System.out.println("^^^^^^@@@@@   onPause " + isResumed);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("^^^^^^@@@@@   onRestart is handler " + isResumed);
        // An ad that loaded but was never shown is shown now, and adLoaded is cleared so it is not
        // shown twice. If none is held and no show was scheduled, a fresh load starts.
        if (adLoaded && interstitialAd != null) {
            if (isApplicationSentToBackground(SplashActivity.this)) {
                // in background, nothing to do
            } else {
                interstitialAd.show(SplashActivity.this);
                adLoaded = false;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        System.out.println("^^^^^^@@@@@   onAdClosed is adopened false " + isResumed);
                        startNextIntent();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                        startNextIntent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        adShown = true;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }
        } else if (!adShowPending) {
            loadAdmobFullScreenAd();
        }
        // A new 4000 ms timer is armed on every restart; it can move on because onResume, which
        // follows, sets isResumed again.
        callIntent();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        System.out.println("^^^^^^@@@@@   onResume  " + isResumed);
        // The user is returning from a shown ad, so the splash moves on at once instead of waiting
        // for a timer.
        if (adShown) {
            adShown = false;
            startNextIntent();
        }
        super.onResume();

    }

    public void startNextIntent() {
        // Does nothing while in the background; the timer armed in onRestart moves on later.
        if (isApplicationSentToBackground(SplashActivity.this)) {
            // in background, nothing to do
        } else {
            // Clearing isResumed first stops the other pending timers from starting
            // MainNewActivity a second time.
            isResumed = false;
            Intent intent = new Intent(SplashActivity.this, MainNewActivity.class);
            // REORDER_TO_FRONT brings an existing MainNewActivity in this task forward instead of
            // creating another.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }
}

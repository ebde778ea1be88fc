/*
 * Final screen offering four ways to use a merged image whose URI arrives in the
 * "imageToShare-uri" extra: a system chooser, Instagram, Facebook and the wallpaper. onCreate
 * first handles the interstitial held statically in FullScreenAds. If one is held, it is shown
 * after a 2 second progress dialog and the rating dialog may follow its dismissal; otherwise a
 * FullScreenAds is constructed and the rating check runs at once. The rating dialog needs a
 * connection and a saved "isFirst" value different from firstTimeKey, which only the rate button
 * stores. A native ad card and a banner stay hidden until loaded, and every share path first
 * checks isApplicationSentToBackground.
 */
package com.dalladex.picmerger;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Share extends AppCompatActivity {

    ImageButton multipleButton;
    ImageButton instagramButton;
    ImageButton facebookButton;
    ImageButton wallpaperButton;
    CardView cardView;
    private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    /**
     * Ad unit id passed to the native AdLoader.
     */
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Rebuilt on every native ad request; the load callback checks isLoading on it.
     */
    AdLoader adLoader;
    /**
     * The native ad currently bound into the card, if any. A replaced ad is destroyed before the
     * swap, and the last one is destroyed in onDestroy.
     */
    NativeAd nativeAd;

    Dialog rateUsDialog;
    /**
     * Value the rate button saves under "isFirst"; onCreate offers the rating dialog only while
     * the saved value differs from it.
     */
    String firstTimeKey = "IsFirstTime";
    /**
     * Set at construction to this activity; used as the dialog context and cast back to Activity
     * to check isFinishing.
     */
    Context context = this;
    AdView adView;

    ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }

    /**
     * Returns the first of four candidate package names that is found installed and enabled. It
     * returns "" when none qualifies or when context is null. Only a lookup failure moves the
     * search on to the next candidate; a package that is found but disabled ends the search with
     * "". For example, if the first package is present but disabled, the lite package is never
     * checked.
     */
    public static String isFacebookAppInstalled(Context context) {
        String FACEBOOK_PACKAGE = "com.facebook.katana";
        String FACEBOOK_LITE_PACKAGE = "com.facebook.lite";
        String FACEBOOK_ANDROID_PACKAGE = "com.facebook.android";
        String FACEBOOK_URI_PACKAGE = "com.example.facebook";
        if (context != null) {
            final PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(FACEBOOK_PACKAGE, 0);
                if (applicationInfo.enabled)
                    return FACEBOOK_PACKAGE;
                return "";
            } catch (final Exception e) {
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(FACEBOOK_LITE_PACKAGE, 0);
                    if (applicationInfo.enabled)
                        return FACEBOOK_LITE_PACKAGE;
                } catch (final Exception e1) {
                    try {
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(FACEBOOK_ANDROID_PACKAGE, 0);
                        if (applicationInfo.enabled)
                            return FACEBOOK_ANDROID_PACKAGE;
                    } catch (final Exception e2) {
                        try {
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(FACEBOOK_URI_PACKAGE, 0);
                            if (applicationInfo.enabled)
                                return FACEBOOK_URI_PACKAGE;
                        } catch (final Exception e3) {
                        }
                    }
                }
            }

        }
        return "";
    }

    /**
     * Requests one native ad. When the ad arrives, any previous ad is destroyed and the new one is
     * handed, with an inflated ad_app_install view, to PopulateUnifiedNativeAdView. That view is
     * then placed in the share card, which becomes visible. A failed load is ignored, leaving the
     * card as it was.
     */
    public void loadAdmobNativeAd() {
        adLoader = new AdLoader.Builder(this, ADMOB_AD_UNIT_ID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        // Show the ad.
                        if (adLoader.isLoading()) {
                            // The AdLoader is still loading ads.
                            // Expect more adLoaded or onAdFailedToLoad callbacks.
                        } else {
                            // Destroying the replaced ad before overwriting the field keeps a
                            // single live ad.
                            if (nativeAd != null){
                                nativeAd.destroy();
                            }
                            nativeAd = unifiedNativeAd;
                            FrameLayout frameLayout =
                                    findViewById(R.id.fl_adplaceholder_share);
                            NativeAdView adView = (NativeAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_app_install, null);
                            // cardView is assigned in onCreate after the first request starts;
                            // this runs later, when the ad arrives.
                            if(nativeAd != null ){
                                cardView.setVisibility(View.VISIBLE);
                                new PopulateUnifiedNativeAdView(unifiedNativeAd,  adView);
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                            }
                        }
                    }
                })
                .withAdListener(new AdListener(){
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode){

                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());



    }
    /**
     * Only delegates to loadAdmobNativeAd, so each call issues a new native ad request.
     */
    public void displayNativeAd() {
        loadAdmobNativeAd();
    }

    /**
     * Builds and shows the rating dialog, which has three exits: close, feedback mail and store
     * rating. Every exit cancels the dialog and then requests a native ad. Because cancel() also
     * fires the cancel listener set below, each button exit triggers that request twice. Only the
     * rate button saves firstTimeKey, so closing or sending feedback leaves the dialog eligible on
     * the next visit.
     */
    public void  showRateUsDialog(){
        rateUsDialog = new Dialog(context, R.style.Theme_DialogCustom);
        rateUsDialog.setContentView(R.layout.dialogbox_rateus);

        Button suggestionsButton = rateUsDialog.findViewById(R.id.suggestions);
        Button rateNowButton = rateUsDialog.findViewById(R.id.rate_now);
        ImageButton closeButton = rateUsDialog.findViewById(R.id.close_view);

        closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View view) {

               rateUsDialog.cancel();
                    displayNativeAd();

           }
        });

        final LottieAnimationView animationView = rateUsDialog.findViewById(R.id.animation_view);

        // Drives the Lottie animation's progress from 0 to 1 over 10 seconds; the animator runs
        // once and stops at the end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(10000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationView.setProgress((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();


        suggestionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // The mail intent is limited to one mail app package and wrapped in a chooser. It
               // is skipped when another app's task is on top, but the dialog is still cancelled.
               if(!isApplicationSentToBackground(Share.this) ) {

                   Intent intent = new Intent(Intent.ACTION_SEND);
                   intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                   intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Pic Merger");
                   intent.putExtra(Intent.EXTRA_TEXT, " Your suggestion here....");
                   intent.putExtra(Intent.EXTRA_CC, "cc@mail.example");
                   intent.setType("text/html");
                   intent.setPackage("com.google.android.gm");
                   startActivity(Intent.createChooser(intent, "Send mail"));
               }
               rateUsDialog.cancel();
                displayNativeAd();
            }
        });

        rateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saving the key before leaving means later visits no longer offer the dialog.
                saveFirstTimePreference(firstTimeKey);


                if( !isApplicationSentToBackground(Share.this) ) {
                    // Tries the market: scheme first and falls back to the web store page when no
                    // activity handles it.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.dalladex.picmerger")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalladex.picmerger")));
                    }
                }

                rateUsDialog.cancel();
                displayNativeAd();
            }
        });

        // Runs for every cancel, including the cancel() calls made by the buttons above.
        rateUsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                displayNativeAd();
            }
        });

        // Skips showing when the activity is already finishing, because the dialog is attached to
        // it.
        if (!((Activity) context).isFinishing()) {
            rateUsDialog.show();
        }
    }

    /**
     * Sends the image to the app whose package isFacebookAppInstalled reports, or shows a toast
     * when that method returns "". Does nothing while another app is on top.
     */
    public void Facebook(View view) {
        if(isFacebookAppInstalled(this).equals("") ){

            Toast.makeText(Share.this, "Facebook not installed,Please try later", Toast.LENGTH_SHORT).show();

        }else{

            if(!isApplicationSentToBackground(Share.this) ) {

                final Intent shareIntent2 = new Intent(Intent.ACTION_SEND);
                shareIntent2.setType("text/plain");
                shareIntent2.putExtra(Intent.EXTRA_TITLE, "Pic Merger");
                shareIntent2.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalladex.picmerger");
                shareIntent2.putExtra(Intent.EXTRA_SUBJECT, "Created by Pic Merger app");

                Uri uri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));

                // This second setType replaces text/plain, so activities are matched as image/png
                // share targets.
                shareIntent2.setType("image/png");
                shareIntent2.putExtra(Intent.EXTRA_STREAM, uri);

                final PackageManager packageManager = getApplicationContext().getPackageManager();
                // Every resolved activity whose class name contains "facebook" is started with the
                // same intent, so several matches start several activities; when none matches,
                // nothing happens.
                final List<ResolveInfo> list = packageManager.queryIntentActivities(shareIntent2, 0);
                for (final ResolveInfo app : list) {
                    if (app.activityInfo.name.contains("facebook")) {
                        final ActivityInfo activity = app.activityInfo;
                        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                        shareIntent2.addCategory(Intent.CATEGORY_LAUNCHER);
                        shareIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        shareIntent2.setComponent(name);
                        startActivity(shareIntent2);
                    }
                }

            }

        }
    }

    /**
     * Returns true as soon as any reported network is CONNECTED. It returns false when no network
     * is connected or there is no ConnectivityManager. Callers test the boxed result with
     * equals(false).
     */
    public Boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Returns the value saved under "isFirst" in the FirstTimeLogin preferences, or null if
     * nothing was ever saved. Callers use firstTimeKey.equals on the result, so null simply counts
     * as no match.
     */
    public String getFirstTimePreference (){

        SharedPreferences settings = getSharedPreferences("FirstTimeLogin", Context.MODE_PRIVATE);
        String isFirst= settings.getString("isFirst", null);
        System.out.println("!!!! retrive "+isFirst);
        return isFirst;
    }

    /**
     * Stores name under "isFirst". apply queues the write and commit then writes synchronously, so
     * the value is persisted before the method returns.
     */
    public void  saveFirstTimePreference (String name){
        SharedPreferences settings = getSharedPreferences("FirstTimeLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("isFirst",name);
        System.out.println("!!!! store "+name);
        editor.apply();
        editor.commit();
    }

    /**
     * Uses the launch intent only to test whether the Instagram package is installed. It then
     * sends the image URI straight to that package as image/jpeg. Does nothing while another app
     * is on top.
     */
    public void Instagram(View view) {

        if (!isApplicationSentToBackground(this)) {
            PackageManager manager = getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage("com.instagram.android");
            if (intent != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                Uri uri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
                shareIntent.setPackage("com.instagram.android");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/jpeg");
                startActivity(shareIntent);
            } else {
                Toast.makeText(context, "Instagram not installed, Please try later", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reports true when this app's process is no longer the foreground one, as when another app is
     * in front. Any exception reads as foreground and returns false.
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

    /**
     * Opens the system chooser with the image stream. EXTRA_TEXT is put twice and the second put
     * replaces the first, so the text sent is the store link. setFlags clears other flags before
     * addFlags adds the write grant, so the intent carries exactly the read and write grants.
     */
    public void ShareImage(View view) {
        if(!isApplicationSentToBackground(this) ) {
            final Intent shareintent = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
            shareintent.setType("image/png");
            shareintent.putExtra(Intent.EXTRA_STREAM, uri);
            shareintent.putExtra(Intent.EXTRA_TEXT, "Pic Merger");
            shareintent.putExtra(Intent.EXTRA_SUBJECT, "Created by Pic Merger app");
            shareintent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalladex.picmerger");
            shareintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareintent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent intent1 = Intent.createChooser(shareintent, "Pic Merger");
            startActivity(intent1);
        }
    }

    /**
     * The interstitial and rating-dialog logic runs first, then the native ad request starts, and
     * only then are the views looked up and the banner and buttons wired. The buttons get
     * listeners only when the image URI opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        if(Build.VERSION.SDK_INT<16){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_share);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // With an interstitial already held, a progress dialog covers a 2 second wait before the
        // ad is shown, and the rating check waits for the ad's dismissal.
        if (FullScreenAds.interstitialAd_admob != null) {
            progressDialog = ProgressDialog.show(Share.this, "Please wait", "Ad is loading");
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            // The ad is shown only when the app is found in front after the delay.
                            if(!isApplicationSentToBackground(getApplicationContext()) ) {
                                System.out.println("########### fourground share ----------- ");
                                try {
                                    if (FullScreenAds.interstitialAd_admob != null) {
                                        FullScreenAds.interstitialAd_admob.show(Share.this);
                                    } else {
                                        // If the static ad was cleared during the wait, a new
                                        // FullScreenAds is constructed instead. The callback call
                                        // below then acts on whatever the field holds, and any
                                        // exception is swallowed by the catch.
                                        new FullScreenAds(Share.this);
                                    }

                                    FullScreenAds.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {

                                            // The rating dialog opens only when online and when
                                            // the saved preference differs from firstTimeKey.
                                            if (!isConnectingToInternet().equals(false)) {

                                                System.out.println("!!!! name " + firstTimeKey + " getFirstTimePreference " + getFirstTimePreference());

                                                if (!firstTimeKey.equals(getFirstTimePreference())) {
                                                    System.out.println("!!!! not match");
                                                    showRateUsDialog();
                                                }
                                            }

                                            // A fresh FullScreenAds is constructed after every
                                            // dismissal, whether or not the dialog opened.
                                            new FullScreenAds(Share.this);
                                        }
                                    });

                                }catch (Exception e){

                                }

                            }
                            // Reached whether the ad was shown, threw or was skipped because the
                            // user had left, so the dialog never blocks the screen on return.
                            progressDialog.dismiss();
                        }
                    }, 2000);
        }
        else {
            // No interstitial is held, so one is constructed and the rating check runs
            // immediately, under the same conditions as the dismissal path.
            new FullScreenAds(Share.this);

            if (!isConnectingToInternet().equals(false)){

                System.out.println("!!!! name "+firstTimeKey+ " getFirstTimePreference "+getFirstTimePreference());

                if (!firstTimeKey.equals(getFirstTimePreference()))
                {
                    System.out.println("!!!! not match");
                    showRateUsDialog();
                }
            }

        }

        // Starts the native ad request before cardView is looked up below; the result arrives
        // later through the load callback.
        displayNativeAd();

        facebookButton = findViewById(R.id.facebook);
        instagramButton = findViewById(R.id.instagram);
        wallpaperButton = findViewById(R.id.wallpaper);
        multipleButton = findViewById(R.id.multiple);

        cardView = findViewById(R.id.card_view_share);
        // The card stays hidden until a native ad is bound into it.
        cardView.setVisibility(View.GONE);

        adView = findViewById(R.id.adView);
        // The banner is hidden until onAdLoaded, and hidden again on any load failure.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded(){
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode){
                System.out.println("on adfailedtoload"+ errorCode);
                adView.setVisibility(View.GONE);
            }
            @Override
            public void onAdOpened() {

            }
            @Override
            public void onAdClosed() {

            }

        });

        // The extra must be present; the share methods re-read the same extra on every tap.
        Uri uri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // When the URI cannot be opened, none of the four buttons gets a listener, so the taps do
        // nothing.
        if (inputStream != null) {

            // Decoded once here and reused for the wallpaper; the other share paths send the URI
            // instead.
            final Bitmap wallpaperBitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            multipleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ShareImage(view);
                }
            });

            instagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Instagram(view);
                }
            });

            wallpaperButton.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View view) {
                    // An IOException from setBitmap is only printed, so no toast appears in that
                    // case.
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(Share.this.getApplicationContext());
                    try {
                            wallpaperManager.setBitmap(wallpaperBitmap);
                            Toast.makeText(Share.this.getApplicationContext(), "Image set into WallPaper", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });

            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Facebook(view);
                }
            });
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

    }

    @Override
    protected void onDestroy() {
        // Releases the last native ad bound into the card.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}

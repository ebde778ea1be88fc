/*
 * Checks the Share screen reached by saving a merge: sending the image through the system chooser,
 * to a photo app once one is installed, and as the wallpaper. It also covers the rating dialog
 * that Share shows when it opens. Two solid 64x64 pictures, red over blue, are merged and saved.
 * Share gets the stored image's content URI in the imageToShare-uri extra, and each send intent
 * must carry that same URI. The merge screen is kept in a field so a test can press its Share
 * button and open Share again on the last merged image.
 */
package com.dalladex.picmerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends Host {

    VerticalMerge merge;

    /** Saves a two-picture merge, which opens Share with it. */
    Share openShare() throws Exception {
        merge = openMerge("vertical", VerticalMerge.class, picture(Color.RED, Color.RED, 64, 64), picture(Color.BLUE, Color.BLUE, 64, 64));
        merge.findViewById(R.id.save).performClick();
        idle(1500);
        return follow(merge, Share.class);
    }

    /** The merge screen's Share button: Share again, with the last merged image. */
    Share shareAgain() {
        merge.findViewById(R.id.share).performClick();
        idle(1500);
        return follow(merge, Share.class);
    }

    /**
     * Counts only dialogs that hold a rate_now button, so other dialogs are not counted.
     * ShadowDialog keeps each dialog shown during the test, closed ones included.
     */
    static int rateDialogs() {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            n += dialog.findViewById(R.id.rate_now) != null ? 1 : 0;
        }
        return n;
    }

    @Test
    public void sharesThroughTheChooserTheAppsAndTheWallpaper() throws Exception {
        Share share = openShare();
        Uri image = Uri.parse(share.getIntent().getStringExtra("imageToShare-uri"));

        share.findViewById(R.id.multiple).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Neither app is installed yet, so each button only shows a toast and starts nothing.
        share.findViewById(R.id.instagram).performClick();
        assertEquals("Instagram not installed, Please try later", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.facebook).performClick();
        assertEquals("Facebook not installed,Please try later", ShadowToast.getTextOfLatestToast());

        // with Instagram on the device, the image goes to it
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        // A launcher activity registered for the package makes the app treat it as installed. The
        // same click then sends the image straight to that package, with the saved URI as the
        // stream.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(instagram);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(instagram,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        share.findViewById(R.id.instagram).performClick();
        Intent toInstagram = shadowOf(share).getNextStartedActivity();
        assertEquals("com.instagram.android", toInstagram.getPackage());
        assertEquals(image, toInstagram.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.wallpaper).performClick();
        assertEquals("Image set into WallPaper", ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Red fills the upper half of the merge, so a point a quarter of the way down the
        // wallpaper is red.
        assertEquals(Color.RED, wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 4));
    }

    @Test
    public void rateDialogIsOfferedOnlineUntilRateNowWasUsed() throws Exception {
        Share share = openShare();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // the placeholder disc in the animation has grown once the dialog's animator has run
        LottieAnimationView animation = rate.findViewById(R.id.animation_view);
        // The composition loads off the main thread. idle then runs the dialog's animator for ten
        // seconds of looper time.
        waitUntil(() -> animation.getComposition() != null);
        idle(10000);
        int orange = Color.rgb(255, 162, 0);
        int grown = count(draw(animation), orange);
        // Rewinding to progress 0 gives the starting size. The grown disc must cover more than
        // twice as many orange pixels, and the start must show some.
        animation.setProgress(0f);
        int start = count(draw(animation), orange);
        assertTrue(start > 0 && grown > 2 * start);
        rate.findViewById(R.id.close_view).performClick();
        assertFalse(rate.isShowing());

        // Closing with the close button does not end the offer, so the next Share shows the dialog
        // again.
        share = shareAgain();
        rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Suggestions opens a chooser around a mail intent to the feedback address, and the dialog
        // closes.
        rate.findViewById(R.id.suggestions).performClick();
        Intent mail = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(rate.isShowing());

        share = shareAgain();
        rate = ShadowDialog.getLatestDialog();
        // Rate now opens this app's own store page.
        rate.findViewById(R.id.rate_now).performClick();
        assertEquals("market://details?id=com.dalladex.picmerger", shadowOf(share).getNextStartedActivity().getDataString());

        shareAgain();
        // Share opened four times but only three rating dialogs were shown: after rate now, no
        // more are shown.
        assertEquals(3, rateDialogs());
    }
}

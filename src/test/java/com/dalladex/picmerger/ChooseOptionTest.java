/*
 * Robolectric tests of the ChooseOption screen, reached through the app's start button. They cover
 * the count limits on gallery picks, a cancelled storage request, recreating the screen while the
 * picker is open, and the promotion grid with and without its server. Each test drives the screen
 * with clicks and with results fed back through Robolectric's activity shadow. It then checks
 * toasts, started intents and view state.
 */
package com.dalladex.picmerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChooseOptionTest extends Host {

    /**
     * Storage is granted before the app starts, so every test that opens the screen this way
     * begins with the permission held.
     */
    ChooseOption openChooseOption() {
        grantStorage();
        MainNewActivity main = startApp();
        main.findViewById(R.id.startButton).performClick();
        return follow(main, ChooseOption.class);
    }

    @Test
    public void twoToTwentyFivePicturesOpenTheMergeScreen() throws Exception {
        Uri red = picture(Color.RED, Color.RED, 40, 40);
        ChooseOption choose = openChooseOption();

        choose.findViewById(R.id.vertical).performClick();
        // The vertical button starts a chooser for a result, and the gallery pick it wraps is
        // found under EXTRA_INTENT.
        Intent chooser = shadowOf(choose).peekNextStartedActivityForResult().intent;
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        // one picture, as the gallery answers a single pick
        shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(red));
        // A single picture is below the lower limit of two, so the screen shows a toast and starts
        // no merge screen.
        assertEquals("Please select minimum two images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(choose).getNextStartedActivity());

        choose.findViewById(R.id.vertical).performClick();
        // Twenty-six copies of one uri is one over the limit of 25, and each copy counts as a
        // separate picture.
        Uri[] many = new Uri[26];
        Arrays.fill(many, red);
        pick(choose, many);
        assertEquals("Please select upto 25 images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(choose).getNextStartedActivity());

        choose.findViewById(R.id.vertical).performClick();
        pick(choose, red, red, red);
        follow(choose, VerticalMerge.class);
        // Three picks of the same uri give three entries, so bitmapList keeps duplicates.
        assertEquals(3, SlideApplication.bitmapList.size());
    }

    @Test
    public void aCancelledStorageRequestAsksToEnableStorage() throws Exception {
        ChooseOption choose = openChooseOption();
        // The permission is denied only after the screen is already open, so the vertical click
        // runs into a missing permission.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose.findViewById(R.id.vertical).performClick();
        // an interrupted request: the system answers with empty arrays
        shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle(500);
        TextView text = choose.findViewById(R.id.snackbar_text);
        assertEquals("App Requires Storage Permissions Please Enable it", text.getText().toString());
    }

    @Test
    public void theChosenModeOutlivesTheScreensRecreationWhileThePickerIsOpen() throws Exception {
        Uri red = picture(Color.RED, Color.RED, 40, 40);
        grantStorage();
        MainNewActivity main = startApp();
        main.findViewById(R.id.startButton).performClick();
        ActivityController<ChooseOption> screen = Robolectric.buildActivity(ChooseOption.class, shadowOf(main).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.horizontal).performClick();
        Intent picker = shadowOf(screen.get()).getNextStartedActivity();
        // The picker's result arrives at a rebuilt activity, yet HorizontalMerge must follow, so
        // the mode chosen before recreate has to carry over.
        screen.recreate();
        pick(screen.get(), picker, red, red);
        follow(screen.get(), HorizontalMerge.class);
    }

    @Test
    public void promoGridFillsFromTheServersListAndOpensTheStore() throws Exception {
        startPromoServer();
        ChooseOption choose = openChooseOption();
        settle();
        assertEquals(View.GONE, choose.findViewById(R.id.adView).getVisibility());
        GridView grid = choose.findViewById(R.id.gridView1);
        // The server's list has three entries, and clicking position 1 opens the market page for
        // that entry's package.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals("market://details?id=com.example.samplered", shadowOf(choose).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutThePromoServerTheGridStaysEmpty() throws Exception {
        ChooseOption choose = openChooseOption();
        settle();
        // Without the server the grid never gets an adapter, not even an empty one.
        assertNull(((GridView) choose.findViewById(R.id.gridView1)).getAdapter());
        assertEquals(View.GONE, choose.findViewById(R.id.adView).getVisibility());
    }
}

/*
 * Exercises the vertical merge screen with three solid 64x64 pictures, red, green and blue, picked
 * through the gallery. It covers the cell layout, the border panel, editing a cell, the preview,
 * saving and sharing, and the exit panel. Each test reaches the screen through Host.openMerge and
 * then waits a further 1200 ms of looper time. Colours are read from getScreenShot, the saved PNG
 * or a cell's bitmap at the centre of a cell, away from the border, so one pixel tells which
 * picture lies there.
 */
package com.dalladex.picmerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerticalMergeTest extends Host {
    static final int GREEN = Color.rgb(0, 200, 0);

    VerticalMerge openWithThreePictures() throws Exception {
        VerticalMerge merge = openMerge("vertical", VerticalMerge.class, picture(Color.RED, Color.RED, 64, 64),
                picture(GREEN, GREEN, 64, 64), picture(Color.BLUE, Color.BLUE, 64, 64));
        idle(1200);
        return merge;
    }

    /**
     * Takes the column at the middle of the merged image and the row at the middle of the cell,
     * using the cell's top within its parent.
     */
    static int centreOf(Bitmap merged, View cell) {
        return merged.getPixel(merged.getWidth() / 2, cell.getTop() + cell.getHeight() / 2);
    }

    @Test
    public void picturesStandAsSquareCellsTopToBottomWithAWhiteBorder() throws Exception {
        VerticalMerge merge = openWithThreePictures();
        LinearLayout cells = merge.findViewById(R.id.lnrImages);
        assertEquals(3, cells.getChildCount());
        Bitmap merged = merge.getScreenShot();
        int[] colours = {Color.RED, GREEN, Color.BLUE};
        // Each cell is a square as wide as the screen, with the pictures in picking order from top
        // to bottom.
        for (int i = 0; i < 3; i++) {
            View cell = cells.getChildAt(i);
            assertEquals(merge.screenWidth, cell.getWidth());
            assertEquals(merge.screenWidth, cell.getHeight());
            assertEquals(colours[i], centreOf(merged, cell));
        }
        // These points are three pixels in from the corner, just above the second cell, and three
        // pixels above the bottom edge. All three fall in the border, which Host resets to white
        // before each test.
        assertEquals(Color.WHITE, merged.getPixel(3, 3));
        assertEquals(Color.WHITE, merged.getPixel(merged.getWidth() / 2, cells.getChildAt(1).getTop() - 3));
        assertEquals(Color.WHITE, merged.getPixel(merged.getWidth() / 2, merged.getHeight() - 3));
    }

    @Test
    public void borderPanelSetsTheBorderSizeAndColour() throws Exception {
        VerticalMerge merge = openWithThreePictures();
        merge.findViewById(R.id.color).performClick();
        assertEquals(View.VISIBLE, merge.findViewById(R.id.border_layout).getVisibility());
        merge.findViewById(R.id.border_size).performClick();
        assertEquals(View.VISIBLE, merge.findViewById(R.id.seekbarlayout).getVisibility());
        SeekBar size = merge.findViewById(R.id.scaling);
        // The size bar runs from 0 to 15. At 12, the first cell's top and the third cell's left
        // both move to 12, so the outer border is 12 px on the top and the left.
        assertEquals(15, size.getMax());
        size.setProgress(12);
        idle(100);
        LinearLayout cells = merge.findViewById(R.id.lnrImages);
        assertEquals(12, cells.getChildAt(0).getTop());
        assertEquals(12, cells.getChildAt(2).getLeft());

        merge.findViewById(R.id.colorborder).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // a touch at the bottom of the saturation/value square picks black
        View square = picker.findViewById(R.id.ambilwarna_viewSatBri);
        // The touch goes in as a down and an up at the same point and time, like a tap. The
        // dialog's positive button then applies the picked colour.
        long now = SystemClock.uptimeMillis();
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, square.getHeight() - 1, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, square.getHeight() - 1, 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Bitmap merged = merge.getScreenShot();
        // The border is now black, while the middle cell keeps its green.
        assertEquals(Color.BLACK, merged.getPixel(3, 3));
        assertEquals(GREEN, centreOf(merged, cells.getChildAt(1)));
    }

    @Test
    public void editOpensTheEditorForACellAndItsResultReplacesTheCell() throws Exception {
        VerticalMerge merge = openWithThreePictures();
        merge.findViewById(R.id.edit).performClick();
        // Edit mode shows the second cell's drag icon. Clicking it starts EditActivity for a
        // result, passing the URI stored at index 1 of bitmapList.
        assertEquals(View.VISIBLE, merge.dragIcons[1].getVisibility());
        merge.dragIcons[1].performClick();
        idle(800);
        Intent request = shadowOf(merge).peekNextStartedActivityForResult().intent;
        assertEquals(SlideApplication.bitmapList.get(1), request.getStringExtra("imageUri"));
        // The editor is built from that request. Its result is handed back to the merge screen
        // through receiveResult, as the system would do.
        EditActivity editor = follow(merge, EditActivity.class);
        idle(1100);
        editor.findViewById(R.id.effectimage16).performClick();
        editor.findViewById(R.id.done).performClick();
        idle(800);
        // After an effect is chosen and done is pressed, the editor must end with RESULT_OK and a
        // result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(merge).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Bitmap cell = ((BitmapDrawable) merge.imageViews[1].getDrawable()).getBitmap();
        // the editor's red overlay on the green picture
        assertEquals(Color.rgb(80, 200, 0), cell.getPixel(cell.getWidth() / 2, cell.getHeight() / 2));
    }

    @Test
    public void previewShowsTheMergedImageFittedToTheScreen() throws Exception {
        VerticalMerge merge = openWithThreePictures();
        merge.findViewById(R.id.preview).performClick();
        RelativeLayout preview = merge.findViewById(R.id.preview_rel);
        assertEquals(View.VISIBLE, preview.getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) merge.findViewById(R.id.previewImg)).getDrawable()).getBitmap();
        // The preview bitmap is scaled to the screen's height, and its centre lies in the middle,
        // green, cell.
        assertEquals(merge.screenHeight, shown.getHeight());
        assertEquals(GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The preview layout's second child closes it.
        preview.getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, preview.getVisibility());
    }

    @Test
    public void saveWritesThePngToPicturesAndOpensShare() throws Exception {
        VerticalMerge merge = openWithThreePictures();
        merge.findViewById(R.id.save).performClick();
        idle(1500);
        Share share = follow(merge, Share.class);
        String saved = share.getIntent().getStringExtra("imageToShare-uri");
        // The extra holds the saved image's content URI as a string; decode reads the PNG back
        // through the content resolver.
        Bitmap image = decode(saved);
        assertEquals(merge.screenHeight, image.getHeight());
        // Three equal cells fill the height, so 1/6 lands in the middle of the red cell and 5/6 in
        // the middle of the blue one. For an image 1200 px high, those are rows 200 and 1000.
        assertEquals(Color.RED, image.getPixel(image.getWidth() / 2, image.getHeight() / 6));
        assertEquals(Color.BLUE, image.getPixel(image.getWidth() / 2, image.getHeight() * 5 / 6));
        // The MediaStore row keeps the relative path and the MIME type that the save asked for.
        try (Cursor row = app().getContentResolver().query(Uri.parse(saved), null, null, null, null)) {
            row.moveToFirst();
            assertEquals("Pictures/Pic Merger", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
            assertEquals("image/png", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        }

        // Share saves the last captured image again and opens Share with it
        merge.findViewById(R.id.share).performClick();
        idle(1500);
        Share again = follow(merge, Share.class);
        String second = again.getIntent().getStringExtra("imageToShare-uri");
        // The second save makes a new entry with identical pixels.
        assertTrue(!second.equals(saved));
        assertTrue(decode(second).sameAs(image));

        // with the user gone to another app during the wait, no Share opens over it
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null);
        // Importance CACHED makes the app's process look backgrounded. The save still runs, but no
        // Share activity is started after the wait.
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app().getSystemService(ActivityManager.class)).setProcesses(List.of(away));
        merge.findViewById(R.id.save).performClick();
        idle(1500);
        assertNull(shadowOf(merge).getNextStartedActivity());
    }

    @Test
    public void shareOnAFreshMergeCapturesItAndOpensShare() throws Exception {
        VerticalMerge merge = openWithThreePictures();
        // Share with no earlier save captures the merge first, so the result is the full-height
        // image with green at its centre.
        merge.findViewById(R.id.share).performClick();
        idle(1500);
        Bitmap image = decode(follow(merge, Share.class).getIntent().getStringExtra("imageToShare-uri"));
        assertEquals(merge.screenHeight, image.getHeight());
        assertEquals(GREEN, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }

    @Test
    public void backShowsTheExitPanel() throws Exception {
        VerticalMerge merge = openWithThreePictures();
        View exit = merge.findViewById(R.id.exit_layout);
        // Back and the back button both show the exit panel instead of leaving. No hides the panel
        // again, and yes finishes the activity.
        merge.onBackPressed();
        assertEquals(View.VISIBLE, exit.getVisibility());
        merge.findViewById(R.id.no).performClick();
        assertEquals(View.INVISIBLE, exit.getVisibility());
        merge.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, exit.getVisibility());
        merge.findViewById(R.id.yes).performClick();
        assertTrue(merge.isFinishing());
    }
}

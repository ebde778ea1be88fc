/*
 * Robolectric tests of HorizontalMerge and, where the behaviour is shared, of VerticalMerge. They
 * cover the row layout and its saved image, the edit path through RotateImage, editors closing
 * when their picture is gone, and adding pictures. The tests that loop twice run the same steps
 * first on HorizontalMerge with three pictures, then on VerticalMerge with two.
 */
package com.dalladex.picmerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorizontalMergeTest extends Host {
    static final int GREEN = Color.rgb(0, 200, 0);

    HorizontalMerge openWithThreePictures() throws Exception {
        // Cell 0 is red on the left and blue on the right, so a quarter turn in the editor shows
        // up as red above blue.
        HorizontalMerge merge = openMerge("horizontal", HorizontalMerge.class, picture(Color.RED, Color.BLUE, 200, 100),
                picture(GREEN, GREEN, 64, 64), picture(Color.BLUE, Color.BLUE, 64, 64));
        idle(1200);
        return merge;
    }

    @Test
    public void threePicturesMakeARowThatSavesOneImageThreeCellsWide() throws Exception {
        HorizontalMerge merge = openWithThreePictures();
        LinearLayout row = merge.findViewById(R.id.lnrImages);
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        assertEquals(3, row.getChildCount());
        // The first and third cells have equal tops, which shows that the cells lie in one row.
        assertEquals(row.getChildAt(0).getTop(), row.getChildAt(2).getTop());

        merge.findViewById(R.id.save).performClick();
        idle(1500);
        Share share = follow(merge, Share.class);
        Bitmap image = decode(share.getIntent().getStringExtra("imageToShare-uri"));
        // Three square cells side by side give a ratio near 3; the bottom padding and the margins
        // move it off exactly 3, so the test accepts 2.8 to 3.1.
        float cells = (float) image.getWidth() / image.getHeight();
        assertTrue("width / height = " + cells, cells > 2.8f && cells < 3.1f);
        int middle = image.getHeight() / 2;
        // Half the width falls in the middle cell (green), 5 / 6 of the width falls in the third
        // cell (blue), and row 0 is the white border above the cells.
        assertEquals(GREEN, image.getPixel(image.getWidth() / 2, middle));
        assertEquals(Color.BLUE, image.getPixel(image.getWidth() * 5 / 6, middle));
        assertEquals(Color.WHITE, image.getPixel(image.getWidth() / 2, 0));
    }

    @Test
    public void editCropsTheCellThroughRotateImage() throws Exception {
        HorizontalMerge merge = openWithThreePictures();
        merge.findViewById(R.id.edit).performClick();
        merge.dragIcons[0].performClick();
        idle(800);
        // The request is kept so that the crop's result can be fed back to merge further down.
        Intent request = shadowOf(merge).peekNextStartedActivityForResult().intent;
        RotateImage crop = follow(merge, RotateImage.class);
        // the picture, left red and right blue, turned a quarter: red on top, blue below
        crop.findViewById(R.id.rotate).performClick();
        crop.findViewById(R.id.done_crop).performClick();
        idle(400);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap square = decode(shadowOf(crop).getResultIntent().getStringExtra("imageUri1"));
        // RotateImage returns a square screenWidth on each side, even though the cell's picture is
        // 200 by 100.
        assertEquals(merge.screenWidth, square.getWidth());
        assertEquals(merge.screenWidth, square.getHeight());

        shadowOf(merge).receiveResult(request, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Bitmap cell = ((BitmapDrawable) merge.imageViews[0].getDrawable()).getBitmap();
        // After the result, the cell shows red a quarter of the way down and blue three quarters
        // down: the turned picture.
        assertEquals(Color.RED, cell.getPixel(cell.getWidth() / 2, cell.getHeight() / 4));
        assertEquals(Color.BLUE, cell.getPixel(cell.getWidth() / 2, cell.getHeight() * 3 / 4));
    }

    @Test
    public void aPictureGoneFromTheGalleryClosesEitherEditorWithNoResult() throws Exception {
        for (int screen = 0; screen < 2; screen++) {
            VerticalMerge merge = screen == 0 ? openWithThreePictures()
                    : openMerge("vertical", VerticalMerge.class, picture(GREEN, GREEN, 64, 64), picture(GREEN, GREEN, 64, 64));
            // Deleting the first picture's content uri leaves bitmapList pointing at nothing, and
            // either editor must then finish with RESULT_CANCELED.
            app().getContentResolver().delete(Uri.parse(SlideApplication.bitmapList.get(0)), null, null);
            merge.findViewById(R.id.edit).performClick();
            merge.dragIcons[0].performClick();
            idle(800);
            Activity editor = screen == 0 ? follow(merge, RotateImage.class) : follow(merge, EditActivity.class);
            assertTrue(editor.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        }
    }

    @Test
    public void addImageAddsCellsToEitherMergeScreen() throws Exception {
        for (int screen = 0; screen < 2; screen++) {
            VerticalMerge merge = screen == 0 ? openWithThreePictures()
                    : openMerge("vertical", VerticalMerge.class, picture(GREEN, GREEN, 64, 64), picture(GREEN, GREEN, 64, 64));
            // Two picks add two cells and two list entries; the wait covers the new cell's bitmap,
            // which arrives later.
            int before = merge.imagesLayout.getChildCount();
            merge.findViewById(R.id.addimage).performClick();
            pick(merge, picture(Color.YELLOW, Color.YELLOW, 64, 64), picture(Color.CYAN, Color.CYAN, 64, 64));
            assertEquals(before + 2, merge.imagesLayout.getChildCount());
            assertEquals(before + 2, SlideApplication.bitmapList.size());
            waitUntil(() -> merge.imageViews[before + 1].getDrawable() instanceof BitmapDrawable);
            idle(100);
            View added = merge.imagesLayout.getChildAt(before + 1);
            // A new cell is screenWidth high on both screens, since the cells are square, and edit
            // mode shows its drag icon too.
            assertEquals(merge.screenWidth, added.getHeight());
            merge.findViewById(R.id.edit).performClick();
            assertEquals(View.VISIBLE, merge.dragIcons[before + 1].getVisibility());
            Bitmap merged = merge.getScreenShot();
            // The screenshot's pixel at the new cell's centre is cyan, so getScreenShot includes
            // the added cells.
            assertEquals(Color.CYAN, merged.getPixel(added.getLeft() + added.getWidth() / 2, added.getTop() + added.getHeight() / 2));
        }
    }
}

/*
 * Robolectric tests of EditActivity, the editor opened from the edit icon of a VerticalMerge cell.
 * Each test loads a picture whose left half is LEFT and right half RIGHT, so a pixel's colour
 * shows where the picture lies after an action. Shapes, border colours, backgrounds, effects,
 * crop, rotate, flip, done and back are each checked through the views' bitmaps, the image matrix
 * or the activity's result.
 */
package com.dalladex.picmerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorTest extends Host {
    /**
     * Channel values of 200 leave room for effects that add to a channel; for example, effect 6
     * turns LEFT into (200, 40, 100).
     */
    static final int LEFT = Color.rgb(200, 0, 0), RIGHT = Color.rgb(0, 0, 200);

    /** The editor of a merge cell holding a picture, left half LEFT and right half RIGHT. */
    EditActivity openEditor(int width, int height) throws Exception {
        // The second picture only fills the second cell, since a merge needs at least two; the
        // picture under test goes in cell 0.
        VerticalMerge merge = openMerge("vertical", VerticalMerge.class, picture(LEFT, RIGHT, width, height),
                picture(LEFT, LEFT, 64, 64));
        // Edit mode must be on before dragIcons[0] takes the click that starts the editor for cell
        // 0.
        merge.findViewById(R.id.edit).performClick();
        merge.dragIcons[0].performClick();
        idle(800);
        EditActivity editor = follow(merge, EditActivity.class);
        idle(1100);
        return editor;
    }

    static Bitmap shown(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    /** A touch of one or more fingers, at x0, y0, x1, y1 ... */
    static void touch(View view, int action, float... xy) {
        // Values are read in pairs, one pair per finger: four values give two pointers with ids 0
        // and 1, and an odd trailing value is ignored.
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void chooseShape(EditActivity editor, int index) {
        editor.findViewById(R.id.shapes).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.shapes_scrollView).getVisibility());
        // The shapes bar must be visible before a shape is picked; the index counts from the first
        // shape button.
        editor.shapeButtons[index].performClick();
        idle(50);
    }

    @Test
    public void opensOnAScreenWideSquareWithThePictureOverABlurredCopy() throws Exception {
        // For a 100 by 100 picture, the editor square is screenWidth wide (320 here), so the reads
        // at x 80 and 240 fall in the left and right halves.
        EditActivity editor = openEditor(100, 100);
        View square = editor.findViewById(R.id.root);
        assertEquals(editor.screenWidth, square.getWidth());
        assertEquals(editor.screenWidth, square.getHeight());
        Bitmap shown = editor.getFinalScreenShot();
        assertEquals(LEFT, shown.getPixel(80, 160));
        assertEquals(RIGHT, shown.getPixel(240, 160));
        // behind it, the blurred copy mixes the two halves where they meet
        int blurred = shown(editor.findViewById(R.id.img)).getPixel(160, 160);
        assertTrue(Color.red(blurred) > 20 && Color.blue(blurred) > 20);
    }

    @Test
    public void shapeShowsThePictureInsideItWhichMovesScalesAndTurnsWithTheFingers() throws Exception {
        EditActivity editor = openEditor(100, 100);
        chooseShape(editor, 0);
        // Choosing a shape hides the plain picture. A TutorialView becomes the canvas's first
        // child, and its bitmap is clear inside the shape and opaque around it.
        assertEquals(View.GONE, editor.findViewById(R.id.bottomimage).getVisibility());
        ViewGroup canvas = editor.findViewById(R.id.rel);
        assertTrue(canvas.getChildAt(0) instanceof TutorialView);
        Bitmap overlay = draw(canvas.getChildAt(0));
        assertEquals(0, Color.alpha(overlay.getPixel(160, 160)));   // the cut-out of the shape
        assertEquals(255, Color.alpha(overlay.getPixel(3, 3)));     // the background around it
        assertEquals(RIGHT, editor.getFinalScreenShot().getPixel(170, 160));

        View picture = editor.findViewById(R.id.bot_img);
        // Two moves of (20, 10) each, from the down point (100, 100) to (140, 120), should add up
        // to a translation of (40, 20) in the picture's matrix.
        touch(picture, MotionEvent.ACTION_DOWN, 100, 100);
        touch(picture, MotionEvent.ACTION_MOVE, 120, 110);
        touch(picture, MotionEvent.ACTION_MOVE, 140, 120);
        touch(picture, MotionEvent.ACTION_UP, 140, 120);
        float[] m = new float[9];
        ((ImageView) picture).getImageMatrix().getValues(m);
        assertEquals(40, m[Matrix.MTRANS_X], 0.01);
        assertEquals(20, m[Matrix.MTRANS_Y], 0.01);
        // After the 40 pixel shift to the right, point 170 shows what lay at 130, which is in the
        // left half.
        assertEquals(LEFT, editor.getFinalScreenShot().getPixel(170, 160));
        // Touching the picture also leaves the bottom bar visible.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.linear_scrollviewBottom).getVisibility());

        // two fingers spread apart, then turn a quarter clockwise about their middle
        touch(picture, MotionEvent.ACTION_DOWN, 60, 160);
        // This is POINTER_DOWN with pointer index 1 shifted into the action bits: the second
        // finger joins at (260, 160).
        touch(picture, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 160, 260, 160);
        for (int step = 1; step <= 5; step++) {
            // Five steps widen the span from 200 to 300 pixels, each finger moving 10 further out
            // per step; 300 / 200 = 1.5, which is above the 1.2 the assert asks for.
            touch(picture, MotionEvent.ACTION_MOVE, 60 - 10 * step, 160, 260 + 10 * step, 160);
        }
        ((ImageView) picture).getImageMatrix().getValues(m);
        float scale = m[Matrix.MSCALE_X];
        assertTrue("scale " + scale, scale > 1.2f);
        // Six steps of 15 degrees turn the line through the centre (160, 160) by 90 degrees in
        // all, with the span held at 300, so only the angle changes.
        for (int step = 1; step <= 6; step++) {
            double angle = Math.toRadians(15 * step);
            float dx = (float) (150 * Math.cos(angle)), dy = (float) (150 * Math.sin(angle));
            touch(picture, MotionEvent.ACTION_MOVE, 160 - dx, 160 - dy, 160 + dx, 160 + dy);
        }
        ((ImageView) picture).getImageMatrix().getValues(m);
        // The rotation is read from the matrix as atan2 of skew-y over scale-x, and it must be 90
        // degrees within 1.
        assertEquals(90, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 1);
    }

    @Test
    public void borderColourRecoloursTheShapesOutline() throws Exception {
        EditActivity editor = openEditor(100, 100);
        // With shape 4 the screenshot holds no #d50000 pixel until border colour button 1 is
        // clicked; after that more than 200 pixels match.
        chooseShape(editor, 4);
        int red = Color.parseColor("#d50000");
        assertEquals(0, count(editor.getFinalScreenShot(), red));
        editor.findViewById(R.id.border_color).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.scrollview_borderColor).getVisibility());
        editor.borderColorButtons[1].performClick();
        assertTrue(count(editor.getFinalScreenShot(), red) > 200);
    }

    @Test
    public void backgroundsComeFromTheGalleryPatternsAndColours() throws Exception {
        EditActivity editor = openEditor(100, 100);
        chooseShape(editor, 0);
        editor.findViewById(R.id.backgrounds).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.linear_bg).getVisibility());

        Uri yellow = picture(Color.YELLOW, Color.YELLOW, 80, 80);
        editor.findViewById(R.id.gallery).performClick();
        // The gallery button starts ACTION_PICK directly, with no chooser around it, and the
        // yellow picture is handed back as its result.
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(yellow));
        // A gallery background passes through the crop panel first. After done_crop and a short
        // idle, the corner (3, 3) is yellow while the shape still shows LEFT at x 150.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.Crop_Activity).getVisibility());
        editor.findViewById(R.id.done_crop).performClick();
        idle(250);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.Crop_Activity).getVisibility());
        assertEquals(Color.YELLOW, editor.getFinalScreenShot().getPixel(3, 3));
        assertEquals(LEFT, editor.getFinalScreenShot().getPixel(150, 160));

        editor.findViewById(R.id.pattern).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.scrollview_patterns).getVisibility());
        // There are 41 patterns. Pattern 5 must change the corner away from yellow, and the
        // screenshot must match what img draws there.
        assertEquals(41, editor.patternButtons.length);
        editor.patternButtons[5].performClick();
        idle(50);
        int pattern = draw(editor.findViewById(R.id.img)).getPixel(3, 3);
        assertNotEquals(Color.YELLOW, pattern);
        assertEquals(pattern, editor.getFinalScreenShot().getPixel(3, 3));

        // down is clicked between the pattern bar and the colour bar; colour 3 of 22 paints the
        // corner #f44336.
        editor.findViewById(R.id.down).performClick();
        editor.findViewById(R.id.color).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.scrollView_colors).getVisibility());
        assertEquals(22, editor.colorButtons.length);
        editor.colorButtons[3].performClick();
        idle(50);
        assertEquals(Color.parseColor("#f44336"), editor.getFinalScreenShot().getPixel(3, 3));
    }

    @Test
    public void effectsFilterThePictureThenTheShapesPicture() throws Exception {
        EditActivity editor = openEditor(100, 100);
        editor.findViewById(R.id.effects).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.effectsscroll).getVisibility());
        View picture = editor.findViewById(R.id.bottomimage);
        // effect 6 lays blue over the picture: green + 40, blue + 100
        editor.findViewById(R.id.effectimage6).performClick();
        assertEquals(Color.rgb(200, 40, 100), shown(picture).getPixel(80, 160));
        editor.findViewById(R.id.noeffect).performClick();
        assertEquals(LEFT, shown(picture).getPixel(80, 160));
        // contrast 1.2, brightness + 30, the tone curve through (100, 159), saturation 4.3
        int[][] effects = {{R.id.effectimage4, 214, 0, 0}, {R.id.effectimage5, 230, 30, 30},
                {R.id.effectimage15, 221, 0, 0}, {R.id.effectimage19, 255, 0, 0}};
        // Each row holds an effect id and the RGB expected at (80, 160). Brightness gives 200 + 30
        // = 230, not 214 + 30, so each effect starts again from the unfiltered picture rather than
        // stacking on the last one.
        for (int[] effect : effects) {
            editor.findViewById(effect[0]).performClick();
            assertEquals(Color.rgb(effect[1], effect[2], effect[3]), shown(picture).getPixel(80, 160));
        }

        // The plain picture's bitmap is kept so the test can show that an effect applied after a
        // shape changes only bot_img.
        Bitmap bottom = shown(picture);
        chooseShape(editor, 0);
        editor.findViewById(R.id.effects).performClick();
        // effect 16 lays red over it: red + 80
        editor.findViewById(R.id.effectimage16).performClick();
        // RIGHT is (0, 0, 200); adding 80 to red gives (80, 0, 200), read at x 240 in the right
        // half.
        assertEquals(Color.rgb(80, 0, 200), shown(editor.findViewById(R.id.bot_img)).getPixel(240, 160));
        assertSame(bottom, shown(picture));
    }

    @Test
    public void cropCutsASquareAndRotateTurnsThePicture() throws Exception {
        // A 200 by 100 picture fitted to the 320 square becomes 320 by 160, so the shown bitmap is
        // 160 high before cropping.
        EditActivity editor = openEditor(200, 100);
        View picture = editor.findViewById(R.id.bottomimage);
        assertEquals(160, shown(picture).getHeight());
        editor.findViewById(R.id.cropback).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.Crop_Activity).getVisibility());
        editor.findViewById(R.id.done_crop).performClick();
        idle(250);
        Bitmap square = shown(picture);
        // done_crop with the frame left untouched gives a full 320 square, and the two halves
        // still sit at x 80 and 240.
        assertEquals(320, square.getWidth());
        assertEquals(320, square.getHeight());
        assertEquals(LEFT, square.getPixel(80, 160));
        assertEquals(RIGHT, square.getPixel(240, 160));
        editor.findViewById(R.id.rotate_normal).performClick();
        idle(200);
        // The plain picture turns as a view: the test checks its rotation property, not its
        // pixels.
        assertEquals(90, picture.getRotation(), 0);
    }

    @Test
    public void afterAShapeTheShapesPictureIsCroppedRotatedAndFlipped() throws Exception {
        EditActivity editor = openEditor(200, 100);
        chooseShape(editor, 0);
        View picture = editor.findViewById(R.id.bot_img);
        // rotate_right turns the shape's bitmap itself: 320 by 160 becomes 160 by 320, and the
        // left half now lies at the top.
        editor.findViewById(R.id.rotate_right).performClick();
        Bitmap turned = shown(picture);
        assertEquals(160, turned.getWidth());
        assertEquals(320, turned.getHeight());
        assertEquals(LEFT, turned.getPixel(80, 40));
        editor.findViewById(R.id.flip_v).performClick();
        // flip_v swaps top and bottom, so (80, 40) now shows RIGHT.
        assertEquals(RIGHT, shown(picture).getPixel(80, 40));
        editor.findViewById(R.id.rotate_left).performClick();
        Bitmap back = shown(picture);
        assertEquals(320, back.getWidth());
        editor.findViewById(R.id.flip_h).performClick();
        Bitmap flipped = shown(picture);
        // flip_h mirrors the columns: in a 320 wide bitmap, x 40 maps to 319 - 40 = 279.
        assertEquals(back.getPixel(40, 80), flipped.getPixel(279, 80));
        assertNotEquals(back.getPixel(40, 80), flipped.getPixel(40, 80));

        editor.findViewById(R.id.crop).performClick();
        // The shape's crop panel offers a square option, and choosing it makes the cropped
        // bitmap's sides equal.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.square).getVisibility());
        editor.findViewById(R.id.square).performClick();
        editor.findViewById(R.id.done_crop).performClick();
        idle(250);
        Bitmap cropped = shown(picture);
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }

    @Test
    public void doneReturnsTheComposedSquare() throws Exception {
        EditActivity editor = openEditor(100, 100);
        editor.findViewById(R.id.done).performClick();
        // The result carries the composed image under the string extra imageUri1; it decodes to a
        // 320 square, and the editor is finishing.
        idle(800);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Bitmap result = decode(shadowOf(editor).getResultIntent().getStringExtra("imageUri1"));
        assertEquals(320, result.getWidth());
        assertEquals(320, result.getHeight());
        assertEquals(LEFT, result.getPixel(80, 160));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        EditActivity editor = openEditor(100, 100);
        View exit = editor.findViewById(R.id.exit_layout);
        // Both the system back and the back button open the exit panel; no hides it with
        // INVISIBLE, and yes finishes the editor.
        editor.onBackPressed();
        assertEquals(View.VISIBLE, exit.getVisibility());
        editor.findViewById(R.id.no).performClick();
        assertEquals(View.INVISIBLE, exit.getVisibility());
        editor.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, exit.getVisibility());
        editor.findViewById(R.id.yes).performClick();
        assertTrue(editor.isFinishing());
    }
}

/*
 * Runs a one-screen picture editor. It loads the image Uri from the launching Intent, fits the
 * image to the screen and shows it over a blurred copy of itself in a square canvas. The user can
 * crop, rotate, flip, filter, drag, pinch and twist it, pick one of 65 shape images, a border
 * color, and a background pattern or color. onCreate aliases the fitted image into baseBitmap,
 * bottomBaseBitmap, editedBitmap and workingBitmap, builds the tool panels, and after a delay
 * captures the background view into screenshotBitmap, which seeds a TutorialView placed in
 * canvasLayout together with shapeType. The shapeMode flag, set once a shape is picked, decides
 * whether later crops and effects act on bottomImageView with baseBitmap and bottomBaseBitmap, or
 * on editImageView with workingBitmap and editedBitmap. The done button flattens the root layout
 * into one bitmap, writes it to a fixed temp PNG and finishes with that file's Uri string under
 * the extra imageUri1.
 */
package com.dalladex.picmerger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import at.markushi.ui.CircleButton;

import com.dalladex.picmerger.Utils.MoveGestureDetector;
import com.dalladex.picmerger.Utils.RotateGestureDetector;
import com.commit451.nativestackblur.NativeStackBlur;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubfilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Nearly all state is package-private fields shared by onCreate, the click listeners and the
 * delayed Runnables. All of these run on the main thread, because each Handler here is created on
 * it, so the fields need no locking; the price is that the order in which taps and posted
 * Runnables run decides which bitmap each field holds.
 */
public class EditActivity extends AppCompatActivity {

    static {
        // Runs once when the class is first loaded, so the native code that the photofilters
        // Filter objects call is present before setEffect processes any bitmap.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Display size in pixels, read in onCreate. screenWidth sizes every square view and each solid
     * color background; both values bound each resize of a decoded, cropped or filtered bitmap.
     */
    int screenHeight, screenWidth;
    Context context = this;
    boolean bottomPanelOpen;
    TextView patternLabel, colorLabel, rotateLabel;
    TextView flipVLabel, flipHLabel,backLabel;
    ImageView bottomImageView, editImageView, backgroundImageView;
    RelativeLayout cropLayout,exitLayout;
    ImageButton doneButton;
    HorizontalScrollView patternsScrollView, colorsScrollView, borderColorScrollView, effectsScrollView;
    LinearLayout patternsLayout, colorsLayout, borderColorLayout, bottomScrollLayout;
    LinearLayout bottomLayout, patternColorLayout, backgroundsLayout;
    ImageButton galleryButton, colorButton, patternButton, backgroundsButton, borderColorButton, shapesButton, downButton;
    ImageButton rotateLeftButton, rotateRightButton, flipVButton, flipHButton, cropButton, effectsButton, rotateNormalButton,backButton,cropBackButton,backArrowButton;
    TextView galleryLabel, shapeLabel, backgroundsLabel, borderColorLabel, effectsLabel, cropLabel, rotateLeftLabel, rotateRightLabel,cropBackLabel;
    TextView doneLabel;
    ImageButton selectedEffectButton;
    /**
     * Shape number handed to TutorialView.init. It starts at 1, and shapeClickListener sets it to
     * the tapped button's index plus one, so it always equals the numeric suffix of the shapes
     * drawable on that button.
     */
    int shapeType = 1;
    RelativeLayout rootLayout;
    RelativeLayout canvasLayout;
    RelativeLayout shapeLayout,normalCropLayout,normalRotateLayout,shapeBorderLayout,shapeBackgroundLayout;
    /**
     * The decoded input fitted to the screen. onCreate, the gallery result and the request-10
     * result each overwrite it, and onDestroy recycles whatever it refers to at that moment.
     */
    Bitmap originalBitmap;
    Uri savedImageUri;
    ScrollView shapesScrollView;
    ImageButton shapeButtons[];
    ImageButton patternButtons[];
    int patternResId, patternCount;
    CircleButton colorButtons[], borderColorButtons[];
    CircleButton selectedColorButton,selectedBorderColorButton;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private ScaleGestureDetector mScaleDetector;
    Matrix scaleMatrix;
    int imageWidth, imageHeight;
    String selectedColorHex = "#d50000";
    /**
     * Twenty-one hex colors shared by two panels. The border panel maps button i to entry i. The
     * background color panel maps button i to entry i - 1, because its button 0 is the
     * restore-the-blur choice; so color button 1 and border button 0 both use entry 0.
     */
    String[] colorPalette = {"#ffffff", "#d50000",  "#f44336", "#212121", "#4DB6AC", "#536DFE","#C0CA33", "#80CBC4","#7E57C2", "#EC407A", "#69F0AE","#651FFF", "#FFB300","#303F9F","#ff5252", "#CDDC39", "#80DEEA","#69F0AE", "#FFAB00","#6200EA", "#64DD17"};

    /**
     * Built during construction on the main thread, so every Runnable posted to it, and to the
     * Handlers assigned to this field later, runs on the UI thread and may touch views directly.
     */
    Handler handler = new Handler();
    CropImageView cropImageView;
    /**
     * baseBitmap is what the crop-back tool shows and what effects replace outside shape mode.
     * bottomBaseBitmap and editedBitmap are the unfiltered sources that getOriginalImage restores.
     * workingBitmap is the current shape-mode image that rotate, flip, crop and effects replace.
     * screenshotBitmap is the background currently passed to TutorialView.
     */
    Bitmap baseBitmap, drawnOriginalBitmap, blurredBitmap, editedBitmap, filteredBitmap, workingBitmap, blurredCropBitmap, screenshotBitmap, bottomBaseBitmap;
    /**
     * The first capture of the blurred background view. It is kept apart from screenshotBitmap so
     * that pattern button 0 and color button 0 can bring it back after other backgrounds were
     * chosen.
     */
    Bitmap initialScreenshot;
    /**
     * Holds "gallery" from the moment a gallery pick opens the crop overlay until done_crop uses
     * it in shape mode; any other time it is "empty". performAction's crop sets it back to
     * "empty".
     */
    String cropMode = "empty";
    Button freeSizeButton, squareButton, rotateCropButton, doneCropButton, yesButton, noButton;
    /**
     * Cleared by startAnim on every touch of the edit image, and set again when the shape tool bar
     * is closed by back press or the back arrow.
     */
    boolean isIdle = true;
    Uri imageUri;
    private Uri selectedImageUri = null;
    /**
     * Rebuilt from scratch on every touch from the three accumulated values below, so the values,
     * not the matrix, carry the gesture state between events.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Running pinch factor, clamped by ScaleListener to 0.1..10. 1 means the image's own pixel
     * size.
     */
    private float mScaleFactor = 1.f;
    private float mRotationDegrees = 0.f;
    /**
     * Point on the edit view where the scaled image's centre is placed. onCreate starts it at the
     * image centre, and MoveListener adds each drag delta to it.
     */
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    /**
     * Passed to ImageView.setAlpha(int) on every touch. On the 0..255 scale, 255 draws the image
     * fully opaque.
     */
    int alpha = 255;
    /**
     * Request code for the gallery picker that openGallery starts. onActivityResult matches it;
     * its other branch handles code 10.
     */
    int pickRequestCode = 20;
    /**
     * Shown only when an interstitial is already loaded at creation, and dismissed by the same
     * delayed Runnable whether or not the ad appears.
     */
    ProgressDialog adDialog;
    TutorialView tutorialView;

    /**
     * Handler for the shape-mode tool bar. It first turns every tool icon and label back to white.
     * Then, by view id, it either toggles one panel while hiding its siblings, so at most one of
     * the shapes, border color, backgrounds and effects panels stays open, or it runs a one-shot
     * action whose highlight a posted Runnable clears 200 ms later.
     */
    public void onClick(View view) {
        resetColor();
        resetBackgroundToolsColor();
        resetScrollBottomColor();

        switch (view.getId()) {
            // Reopens the crop overlay on baseBitmap, which is the bottom image including any
            // effect. The square and free-size buttons are hidden, so the 1:1 ratio set below
            // cannot be changed. cropMode is left as is, so done_crop routes the result by
            // shapeMode.
            case R.id.cropback:
                effectsScrollView.setVisibility(View.INVISIBLE);

                cropBackButton.setColorFilter(getResources().getColor(R.color.selected_color));
                cropBackLabel.setTextColor(getResources().getColor(R.color.selected_color));

                squareButton.setVisibility(View.GONE);
                freeSizeButton.setVisibility(View.GONE);

                cropLayout.setVisibility(View.VISIBLE);
                // The overlay's size comes from originalBitmap fitted into the full-screen box,
                // not from baseBitmap. resizeImageToNewSize keeps the aspect ratio, so the view
                // gets the image's proportions at the largest size that fits.
                originalBitmap = resizeImageToNewSize(originalBitmap, screenWidth, screenHeight);
                cropImageView.getLayoutParams().width = originalBitmap.getWidth();
                cropImageView.getLayoutParams().height = originalBitmap.getHeight();
                cropImageView.clearImage();
                cropImageView.setImageBitmap(baseBitmap);

                // A 5:5 ratio is 1:1. With the fixed flag on, the crop window can only be resized
                // as a square.
                cropImageView.setAspectRatio(5, 5);
                cropImageView.setFixedAspectRatio(true);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        cropBackButton.setColorFilter(getResources().getColor(R.color.white));
                        cropBackLabel.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 200);
                squareButton.setTextColor(getResources().getColor(R.color.white));
                freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));

                break;
            // Toggles the shapes grid after hiding the other three panels. The highlight is set
            // only when the grid opens, because onClick already whitened it on entry, so closing
            // leaves it white.
            case R.id.shapes:
                effectsScrollView.setVisibility(View.INVISIBLE);
                backgroundsLayout.setVisibility(View.INVISIBLE);
                patternColorLayout.setVisibility(View.INVISIBLE);
                borderColorScrollView.setVisibility(View.INVISIBLE);

                if (shapesScrollView.getVisibility() == View.INVISIBLE) {
                    shapesScrollView.setVisibility(View.VISIBLE);
                    shapesButton.setColorFilter(getResources().getColor(R.color.selected_color));
                    shapeLabel.setTextColor(getResources().getColor(R.color.selected_color));
                } else {
                    shapesScrollView.setVisibility(View.INVISIBLE);
                }
                break;
            // Same toggle pattern for the border color row. Each tap both closes the other panels
            // and flips this one, so two taps in a row open and then close it.
            case R.id.border_color:
                effectsScrollView.setVisibility(View.INVISIBLE);
                shapesScrollView.setVisibility(View.INVISIBLE);
                backgroundsLayout.setVisibility(View.INVISIBLE);
                patternColorLayout.setVisibility(View.INVISIBLE);

                if (borderColorScrollView.getVisibility() == View.INVISIBLE) {
                    borderColorScrollView.setVisibility(View.VISIBLE);
                    borderColorButton.setColorFilter(getResources().getColor(R.color.selected_color));
                    borderColorLabel.setTextColor(getResources().getColor(R.color.selected_color));
                } else {
                    borderColorScrollView.setVisibility(View.INVISIBLE);
                }

                break;

            case R.id.backgrounds:
                effectsScrollView.setVisibility(View.INVISIBLE);
                shapesScrollView.setVisibility(View.INVISIBLE);
                borderColorScrollView.setVisibility(View.INVISIBLE);
                // Three outcomes. If both background rows are hidden, the chooser row opens. If
                // the pattern/color row is open, it stays open and the button is only highlighted.
                // If the chooser row is already open, it closes and the early break skips the
                // highlight, so the icon stays white.
                if (backgroundsLayout.getVisibility() == View.INVISIBLE && patternColorLayout.getVisibility() == View.INVISIBLE) {
                    backgroundsLayout.setVisibility(View.VISIBLE);

                } else if (patternColorLayout.getVisibility() == View.VISIBLE) {

                } else {
                    backgroundsLayout.setVisibility(View.INVISIBLE);
                    break;
                }
                backgroundsButton.setColorFilter(getResources().getColor(R.color.selected_color));
                backgroundsLabel.setTextColor(getResources().getColor(R.color.selected_color));
                break;

            // After the 200 ms highlight, the bottom image view itself turns a further 90 degrees.
            // The bitmap is untouched, so the turn lives in the view's rotation property and stays
            // when later effects or crops replace the view's bitmap. Four taps return it to 360,
            // which looks like 0.
            case R.id.rotate_normal:
                effectsScrollView.setVisibility(View.INVISIBLE);
                rotateNormalButton.setColorFilter(getResources().getColor(R.color.selected_color));
                rotateLabel.setTextColor(getResources().getColor(R.color.selected_color));

                // A new Handler on the same main looper replaces the field. Runnables already
                // posted to the old one still run.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        bottomImageView.setRotation(bottomImageView.getRotation() + 90);

                        rotateNormalButton.setColorFilter(getResources().getColor(R.color.white));
                        rotateLabel.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 200);

                break;
            // Effects panel toggle. It hides the other three panels first so the filter thumbnails
            // never overlap them.
            case R.id.effects:
                shapesScrollView.setVisibility(View.INVISIBLE);
                borderColorScrollView.setVisibility(View.INVISIBLE);
                backgroundsLayout.setVisibility(View.INVISIBLE);
                patternColorLayout.setVisibility(View.INVISIBLE);

                if (effectsScrollView.getVisibility() == View.INVISIBLE) {
                    effectsScrollView.setVisibility(View.VISIBLE);
                    effectsButton.setColorFilter(getResources().getColor(R.color.selected_color));
                    effectsLabel.setTextColor(getResources().getColor(R.color.selected_color));
                } else {
                    effectsScrollView.setVisibility(View.INVISIBLE);
                }

                break;


            default:
                break;
        }
    }

    /**
     * Adds each drag delta to the focus point. The touch listener then translates the image so its
     * scaled centre sits on that point; a drag of (30, -10) px moves the image 30 px right and 10
     * px up.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {


        @Override

        public boolean onMove(MoveGestureDetector detector) {

            // The delta is the focus movement since the previous move event, not since the gesture
            // began, so summing it gives the total offset.
            PointF d = detector.getFocusDelta();

            mFocusX += d.x;

            mFocusY += d.y;

            System.out.println("################# mFocusX " + mFocusX);

            System.out.println("################# mFocusY " + mFocusY);

            return true;

        }

    }

    /**
     * Subtracts each rotation delta from the running angle. The total is not bounded, which is
     * harmless because Matrix.postRotate accepts any number of degrees.
     */
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {

        @Override

        public boolean onRotate(RotateGestureDetector detector) {

            mRotationDegrees -= detector.getRotationDegreesDelta();

            return true;

        }

    }

    /**
     * Multiplies the running factor by each pinch step: two steps of 1.5 starting from 1 give
     * 2.25. The clamp that follows keeps it in 0.1..10, so a step that would reach 12 stops at 10,
     * and the next shrink starts from 10.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override

        public boolean onScale(ScaleGestureDetector detector) {

            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.

            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            return true;

        }

    }

    /**
     * Writes the bitmap as a PNG to one fixed file, temp100.png, registers that path with
     * MediaStore and stores a file Uri for it in savedImageUri. On KitKat and below the temp
     * folder sits under shared external storage. On later releases it sits under the app's own
     * external files directory, and a folder that cannot be created there ends the method before
     * anything is written.
     */
    private void saveBitmap(Bitmap bitmap) {
        File folder = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            folder = new File(Environment.getExternalStorageDirectory() + "/" + "Pic Merger" + "/" + "temp");
            if (!folder.exists()) {
                folder.mkdirs();//If there is no folder it will be created.
            }
        } else {
            folder = new File(getExternalFilesDir(null).getAbsolutePath() + "/temp");
            if (!folder.exists()) {
                if (!folder.mkdirs()) {//create folder
                    // This early return, like the null check below, leaves savedImageUri holding
                    // whatever it held before the call.
                    return;//if you cannot create a folder return
                }
            }
        }


        // A missing or already recycled bitmap also stops here, before any file or MediaStore
        // work.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        File file = new File(folder.getPath() + File.separator + "temp" + "100" + ".png");
        // The earlier file is deleted and recreated empty. If the delete fails, opening the
        // FileOutputStream below still truncates the existing file, so old bytes never mix with
        // new ones.
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect. Any exception while opening,
            // writing or closing is swallowed by the catch below, and the MediaStore insert still
            // runs.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

        } catch (Exception e) {

        }

        // The row carries a title, the PNG MIME type and the absolute path in the DATA column. The
        // Uri returned by insert is not kept; savedImageUri is the plain file Uri built from the
        // same path.
        final ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.ImageColumns.TITLE, "temp");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        savedImageUri = Uri.fromFile(file.getAbsoluteFile());

        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Resets the target view to its unfiltered source and redraws that drawable into a fresh
     * ARGB_8888 bitmap, drawnOriginalBitmap, which setEffect then filters. So choosing a new
     * effect replaces the old one instead of stacking on it. Outside shape mode the source is
     * bottomBaseBitmap; in shape mode it is editedBitmap, which rotate and flip do not update, so
     * those turns are not in the effect's input.
     */
    public void getOriginalImage() {
        Drawable drawable;
        Canvas canvas;
        if (!shapeMode) {
            bottomImageView.setImageBitmap(bottomBaseBitmap);
            drawable = bottomImageView.getDrawable();
            // The new bitmap takes the drawable's intrinsic size, and drawing the drawable fills
            // it, so drawnOriginalBitmap is a pixel copy detached from the view.
            drawnOriginalBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(drawnOriginalBitmap);
            drawable.draw(canvas);
        } else {
            editImageView.setImageBitmap(editedBitmap);
            drawable = editImageView.getDrawable();
            drawnOriginalBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(drawnOriginalBitmap);
            drawable.draw(canvas);
        }

    }

    /**
     * Returns a new bitmap turned by angle degrees. createBitmap sizes the result to the rotated
     * bounds, so a 90 or -90 turn swaps the sides: 1080x810 becomes 810x1080. The filter flag
     * smooths the resampling.
     */
    public Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bitmap = Bitmap.createScaledBitmap(source, source.getWidth(), source.getHeight(), true);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Fills the border color row with one 45 dp circle per palette entry. Button i gets id and tag
     * i and fill colorPalette[i], and borderColorClickListener reads the id back as the palette
     * index. The row is then attached to its scroll view, which onCreate empties first.
     */
    public void createBorderColorLayout(int bcButtonsLength) {
        borderColorButtons = new CircleButton[bcButtonsLength];

        float scale = this.getResources().getDisplayMetrics().density;
        // Converts 45 dp to pixels: at a density of 3 each button is 135 px square.
        int buttonSize = (int) (45 * scale);

        LinearLayout.LayoutParams bcLayoutParams = new LinearLayout.LayoutParams(
                buttonSize, buttonSize);
        bcLayoutParams.gravity = Gravity.CENTER;

        for (int i = 0; i < bcButtonsLength; i++) {
            borderColorButtons[i] = new CircleButton(getApplicationContext().getApplicationContext());
            borderColorButtons[i].setLayoutParams(bcLayoutParams);
            borderColorButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            borderColorButtons[i].setTag(i);
            borderColorButtons[i].setId(i);
            borderColorButtons[i].setColor(Color.parseColor(colorPalette[i]));
            borderColorButtons[i].setPadding(8, 8, 8, 8);
            borderColorButtons[i].setBackgroundColor(Color.TRANSPARENT);
            borderColorButtons[i].setOnClickListener(borderColorClickListener);
            borderColorLayout.addView(borderColorButtons[i]);

            // Button 0 starts selected and is drawn with a white image instead of a fill. Its
            // click still applies palette entry 0.
            if (i == 0) {
                selectedBorderColorButton = borderColorButtons[i];
                borderColorButtons[i].setBackgroundResource(R.drawable.circle_select_bg);
                borderColorButtons[i].setColor(0);
                borderColorButtons[i].setImageResource(R.drawable.white_color);

            }

        }
        borderColorScrollView.addView(borderColorLayout);
    }

    /**
     * Builds a square bitmap screenWidth pixels on a side, filled with one color, so a color
     * background matches the square canvas: on a 1080 px wide screen it is 1080x1080.
     */
    public Bitmap createColorBitmap(int color) {
        Bitmap cb = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cb);
        canvas.drawColor(color);
        return cb;
    }

    /**
     * Fills the background color row with cButtonsLength circles; onCreate passes one more than
     * the palette size. Button 0 restores the blur, button 1 shows a white image, and button i
     * from 2 up is filled with colorPalette[i - 1]. With 22 buttons, the last uses entry 20, the
     * final palette color.
     */
    public void createColorLayout(int cButtonsLength) {
        colorButtons = new CircleButton[cButtonsLength];

        float scale = this.getResources().getDisplayMetrics().density;
        int buttonSize = (int) (45 * scale);

        LinearLayout.LayoutParams ccLayoutParams = new LinearLayout.LayoutParams(
                buttonSize, buttonSize);
        ccLayoutParams.gravity = Gravity.CENTER;

        for (int i = 0; i < cButtonsLength; i++) {
            colorButtons[i] = new CircleButton(getApplicationContext());
            colorButtons[i].setLayoutParams(ccLayoutParams);
            colorButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            colorButtons[i].setTag(i);
            colorButtons[i].setId(i);
            colorButtons[i].setPadding(8, 8, 8, 8);
            colorButtons[i].setBackgroundColor(Color.TRANSPARENT);
            colorButtons[i].setOnClickListener(colorClickListener);
            colorsLayout.addView(colorButtons[i]);
            if (i == 0) {
                selectedColorButton = colorButtons[i];
                colorButtons[i].setColor(0);
                // Color 0 removes the fill, so the default_circle_bg image alone marks the restore
                // choice. The white button below is handled the same way.
                colorButtons[i].setImageResource(R.drawable.default_circle_bg);
            } else if (i == 1) {
                colorButtons[i].setColor(0);
                colorButtons[i].setImageResource(R.drawable.white_color);
            } else {
                colorButtons[i].setColor(Color.parseColor(colorPalette[i - 1]));
            }

        }
        colorsScrollView.addView(colorsLayout);
    }

    /**
     * Fills the pattern row with pButtonsLength + 1 buttons. Button 0 shows default_bg and
     * restores the blur. Button i from 1 up shows the drawable named app_pattern plus i, so 40
     * yields app_pattern1 through app_pattern40, the same names patternClickListener resolves from
     * the id.
     */
    public void createPatternLayout(int pButtonsLength) {
        patternButtons = new ImageButton[pButtonsLength + 1];

        float scale = this.getResources().getDisplayMetrics().density;
        int buttonSize = (int) (45 * scale);

        LinearLayout.LayoutParams cpLayoutParams = new LinearLayout.LayoutParams(
                buttonSize, buttonSize);
        cpLayoutParams.gravity = Gravity.CENTER;

        for (int i = 0; i < pButtonsLength + 1; i++) {
            patternButtons[i] = new ImageButton(getApplicationContext().getApplicationContext());
            patternButtons[i].setLayoutParams(cpLayoutParams);
            patternButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            patternButtons[i].setBackgroundColor(Color.TRANSPARENT);
            patternButtons[i].setTag(i);
            patternButtons[i].setId(i);
            patternButtons[i].setPadding(8, 8, 8, 8);
            patternButtons[i].setOnClickListener(patternClickListener);
            patternsLayout.addView(patternButtons[i]);
            if (i == 0) {
                selectedPatternButton = patternButtons[i];
                patternButtons[i].setImageResource(R.drawable.default_bg);
            } else {
                // patternResId is a field reused here only as scratch. createShapesLayout
                // overwrites it the same way.
                patternResId = getResources().getIdentifier("app_pattern" + i, "drawable", getPackageName());
                patternButtons[i].setImageResource(patternResId);
            }
        }
        patternsScrollView.addView(patternsLayout);
    }

    /**
     * Builds the shapes grid as rows of three. The counter advances inside the loop body, so each
     * pass covers three indices. With 65 images that is 22 rows, the last holding indices 63 and
     * 64. Button i shows the drawable named image plus (i + 1), so "shapes" gives shapes1 to
     * shapes65. Each cell is screenWidth/3 wide and screenWidth/4 tall: 360x270 on a 1080 px
     * screen.
     */
    public void createShapesLayout(String image, int numberOfImages) {
        LinearLayout mainLayout = new LinearLayout(getApplicationContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        LinearLayout.LayoutParams layoutMain = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(layoutMain);

        shapeButtons = new ImageButton[numberOfImages];


        // three shape buttons per row
        for (int i = 0; i < numberOfImages; i++) {

            LinearLayout newLayout = new LinearLayout(getApplicationContext());
            newLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    screenWidth / 3, screenWidth / 4);

            System.out.println("$$$$$$$$ i value " + i);
            // This first check always passes, since the loop condition already tested i. The two
            // later checks are what stop the last row when the count is not a multiple of three.
            if (i < numberOfImages) {
                shapeButtons[i] = new ImageButton(getApplicationContext().getApplicationContext());
                shapeButtons[i].setLayoutParams(lp);
                shapeButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                shapeButtons[i].setBackgroundColor(Color.TRANSPARENT);
                shapeButtons[i].setTag(i);
                shapeButtons[i].setId(i);
                patternResId = getResources().getIdentifier(image + (i + 1), "drawable", getPackageName());
                shapeButtons[i].setImageResource(patternResId);
                shapeButtons[i].setOnClickListener(shapeClickListener);
                newLayout.addView(shapeButtons[i]);
            }

            // Together with the second increment and the loop's own increment, each pass moves i
            // forward by exactly three.
            i++;
            System.out.println("$$$$$$$$ i value " + i);
            if (i < numberOfImages) {
                shapeButtons[i] = new ImageButton(getApplicationContext().getApplicationContext());

                shapeButtons[i].setLayoutParams(lp);
                shapeButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                shapeButtons[i].setBackgroundColor(Color.TRANSPARENT);
                shapeButtons[i].setTag(i);
                shapeButtons[i].setId(i);
                patternResId = getResources().getIdentifier(image + (i + 1), "drawable", getPackageName());
                shapeButtons[i].setImageResource(patternResId);
                shapeButtons[i].setOnClickListener(shapeClickListener);
                newLayout.addView(shapeButtons[i]);
            }

            i++;
            System.out.println("$$$$$$$$ i value " + i);
            if (i < numberOfImages) {
                shapeButtons[i] = new ImageButton(getApplicationContext().getApplicationContext());

                shapeButtons[i].setLayoutParams(lp);
                shapeButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                shapeButtons[i].setBackgroundColor(Color.TRANSPARENT);
                shapeButtons[i].setTag(i);
                shapeButtons[i].setId(i);
                patternResId = getResources().getIdentifier(image + (i + 1), "drawable", getPackageName());
                shapeButtons[i].setImageResource(patternResId);
                shapeButtons[i].setOnClickListener(shapeClickListener);
                newLayout.addView(shapeButtons[i]);
            }

            mainLayout.addView(newLayout);
        }
        // Both scroll calls leave the grid showing its first row each time it is built.
        shapesScrollView.addView(mainLayout);
        shapesScrollView.fullScroll(View.FOCUS_UP);
        shapesScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Mode values that flip compares against. performAction passes only these two fields.
     */
    int flipVerticalMode = 1;// flip mode vertical

    int flipHorizontalMode = 2;

    // method to flip bitmap
    public Bitmap flip(Bitmap bitmap, int mode) {
        // Builds a mirror matrix. Mode 1 negates y, swapping top and bottom; mode 2 negates x,
        // swapping left and right. Any other mode returns null instead of a bitmap. The result
        // keeps the source's width and height.
        Matrix matrix = new Matrix();

        if (mode == flipVerticalMode) { // if flip vertical
            matrix.preScale(1.0f, -1.0f);
        } else if (mode == flipHorizontalMode) { // if flip horizontal
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }
        // return flipped bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Captures the background image view as it is drawn, whether it shows a bitmap or a pattern
     * set as its background. The drawing cache is used only to learn the size; the view is then
     * drawn onto a fresh ARGB_8888 bitmap of that size, which outlives the cache once it is
     * disabled.
     */
    public Bitmap getScreenShot() {
        ImageView imageView = findViewById(R.id.img);
        imageView.setDrawingCacheEnabled(true);
        Bitmap tmp = Bitmap.createBitmap(imageView.getDrawingCache());
        imageView.setDrawingCacheEnabled(false);

        Bitmap rtmp = Bitmap.createBitmap(tmp.getWidth(), tmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rtmp);
        imageView.draw(canvas);

        return rtmp;
    }

    /**
     * Same capture for the root layout. Root holds every layer at screenWidth square, so the
     * result is the composite as displayed, including gesture transforms and the bottom view's
     * rotation.
     */
    public Bitmap getFinalScreenShot() {
        // this is the view from which we need the screenshot
        View v1 = findViewById(R.id.root);
        // this will enable cache for this view
        v1.setDrawingCacheEnabled(true);
        Bitmap tmp = Bitmap.createBitmap(v1.getDrawingCache());
        // disable cache for this view
        v1.setDrawingCacheEnabled(false);

        Bitmap rtmp = Bitmap.createBitmap(tmp.getWidth(), tmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rtmp);
        v1.draw(canvas);

        return rtmp;
    }

    /**
     * Returns true when this app's process is no longer the foreground one, as when another app
     * is in front. Any exception counts as foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills the passed object with the calling process's state. Any
            // importance other than IMPORTANCE_FOREGROUND, such as visible or cached, is reported
            // as sent to background.
            ActivityManager.getMyMemoryState(process);
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        InputStream input = null;
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            Uri selectedUri = data.getData();//The uri with the location of the file
            if (selectedUri != null) {
                try {
                    try {
                        input = getContentResolver().openInputStream(selectedUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Decoding happens before the null check on originalBitmap below, so a stream
                    // that could not be opened falls to the close call and on to the outer catch.
                    originalBitmap = BitmapFactory.decodeStream(input);
                    input.close();

                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int d_width = displayMetrics.widthPixels;
                    int d_height = displayMetrics.heightPixels;

                    float scale = getResources().getDisplayMetrics().density;
                    // Keeps 50 dp for the crop controls: on a 1080x2160 screen at density 3 the
                    // image must fit 1080x2010.
                    int cropControlsHeight = (int) (50 * scale);

                    // Pictures that fail to decode or that are 10 px or less on either side get
                    // the same toast as a read failure, and the crop overlay stays closed.
                    if (originalBitmap != null && originalBitmap.getWidth() > 10 && originalBitmap.getHeight() > 10) {
                        cropLayout.setVisibility(View.VISIBLE);
                        originalBitmap = resizeImageToNewSize(originalBitmap, d_width, d_height - cropControlsHeight);
                        cropImageView.getLayoutParams().width = originalBitmap.getWidth();
                        cropImageView.getLayoutParams().height = originalBitmap.getHeight();
                        cropImageView.setImageBitmap(originalBitmap);

                        // Marks the pending crop as a gallery pick, so the condition just below is
                        // always true here. done_crop uses this mark only in shape mode, where it
                        // turns the crop into the new blurred background.
                        cropMode = "gallery";
                        cropImageView.setAspectRatio(5, 5);
                        if (cropMode.equals("gallery")) {
                            squareButton.setVisibility(View.GONE);
                            freeSizeButton.setVisibility(View.GONE);
                            cropImageView.setFixedAspectRatio(true);

                        }
                        squareButton.setTextColor(getResources().getColor(R.color.defalut_color));
                        freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
                    } else {
                        Toast.makeText(context, "Incompatible image", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any exception, including closing a stream that was never opened, ends here
                    // with the toast and no change to the views.
                    Toast.makeText(context, "Incompatible image", Toast.LENGTH_SHORT).show();
                }

            }

        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            String effects_imageUri = data.getStringExtra("effects_imageUri");
            Uri uri = Uri.parse(effects_imageUri);
            try {
                input = getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            originalBitmap = BitmapFactory.decodeStream(input);
            originalBitmap = resizeImageToNewSize(originalBitmap, screenWidth, screenHeight);
            editImageView.setImageBitmap(originalBitmap);

        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        selectedImageUri = savedInstanceState.getParcelable("picUri");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putParcelable("picUri", selectedImageUri);
    }

    /**
     * Back is handled in layers: an open crop overlay closes first, then an open shape tool bar
     * returns to the main bar, and only then does the exit prompt appear. super is never called,
     * so only the prompt's yes button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (cropLayout.getVisibility() == View.VISIBLE) {
            cropLayout.setVisibility(View.INVISIBLE);

        } else if (bottomScrollLayout.getVisibility() == View.VISIBLE) {
            bottomScrollLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            resetScrollBottomColor();
            resetColor();
            resetBackgroundToolsColor();
            isIdle = true;
        } else {
            // Resets the application-wide border color to white whenever the exit prompt is shown;
            // the done flow does the same after saving.
            SlideApplication.borderColor = Color.WHITE;

            exitLayout.setVisibility(View.VISIBLE);
        }
    }


    ImageButton selectedPatternButton;

    int cropRotation = 0;
    boolean flipVEnabled = true, flipHEnabled = true;

    /**
     * Opens the system image picker on the external images collection. The chosen Uri arrives in
     * onActivityResult under pickRequestCode.
     */
    public void openGallery(View v) {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, pickRequestCode);
    }

    /**
     * Handler for the shape-mode edit tools. Crop opens the overlay on workingBitmap with a free
     * ratio. Rotations and flips each replace workingBitmap with a new bitmap and show it on
     * editImageView, so repeated presses compound: two right turns give 180 degrees, and two flips
     * of the same kind restore the original.
     */
    public void performAction(View v) {
        resetScrollBottomColor();

        switch (v.getId()) {
            case R.id.crop:
                cropButton.setColorFilter(getResources().getColor(R.color.selected_color));
                cropLabel.setTextColor(getResources().getColor(R.color.selected_color));
                squareButton.setVisibility(View.VISIBLE);
                freeSizeButton.setVisibility(View.VISIBLE);

                // Clearing the mode routes a shape-mode crop result into workingBitmap and
                // editedBitmap instead of the background.
                cropMode = "empty";
                cropLayout.setVisibility(View.VISIBLE);
                // The bitmap is fitted to the screen before it is shown, and the crop view takes
                // its exact size, so the crop window maps one to one onto the shown pixels.
                workingBitmap = resizeImageToNewSize(workingBitmap, screenWidth, screenHeight);
                cropImageView.getLayoutParams().width = workingBitmap.getWidth();
                cropImageView.getLayoutParams().height = workingBitmap.getHeight();
                cropImageView.clearImage();
                cropImageView.setImageBitmap(workingBitmap);
                cropImageView.setAspectRatio(5, 5);
                cropImageView.setFixedAspectRatio(false);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        cropButton.setColorFilter(getResources().getColor(R.color.white));
                        cropLabel.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 200);
                squareButton.setTextColor(getResources().getColor(R.color.white));
                freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));

                break;

            case R.id.rotate_right:
                rotateRightButton.setColorFilter(getResources().getColor(R.color.selected_color));
                rotateRightLabel.setTextColor(getResources().getColor(R.color.selected_color));

                workingBitmap = rotateBitmap(workingBitmap, 90);
                editImageView.setImageBitmap(workingBitmap);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        rotateRightButton.setColorFilter(getResources().getColor(R.color.white));
                        rotateRightLabel.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 200);
                break;
            case R.id.rotate_left:
                rotateLeftButton.setColorFilter(getResources().getColor(R.color.selected_color));
                rotateLeftLabel.setTextColor(getResources().getColor(R.color.selected_color));
                workingBitmap = rotateBitmap(workingBitmap, -90);
                editImageView.setImageBitmap(workingBitmap);
                // A fresh Handler on the main looper replaces the field, as in onClick's rotate
                // case; earlier posts still run.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        rotateLeftButton.setColorFilter(getResources().getColor(R.color.white));
                        rotateLeftLabel.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 200);
                break;

            case R.id.flip_h:
                flipHLabel.setTextColor(getResources().getColor(R.color.selected_color));

                // The flag only picks which icon the delayed Runnable shows. The flip itself
                // happens on every tap regardless of the flag.
                if (flipHEnabled)
                    flipHEnabled = false;
                else
                    flipHEnabled = true;

                // The white filter is overwritten at once by the highlight; only the highlight
                // stays until the Runnable turns it white again.
                flipHButton.setColorFilter(getResources().getColor(R.color.white));
                flipHButton.setColorFilter(getResources().getColor(R.color.selected_color));
                workingBitmap = flip(workingBitmap, flipHorizontalMode);
                editImageView.setImageBitmap(workingBitmap);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        flipHButton.setImageResource(flipHEnabled ? R.drawable.flip_vertical : R.drawable.flip_vertical_2);
                        flipHButton.setColorFilter(getResources().getColor(R.color.white));
                        flipHLabel.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 200);

                break;

            case R.id.flip_v:
                flipVLabel.setTextColor(getResources().getColor(R.color.selected_color));

                if (flipVEnabled)
                    flipVEnabled = false;
                else
                    flipVEnabled = true;

                flipVButton.setColorFilter(getResources().getColor(R.color.white));
                flipVButton.setColorFilter(getResources().getColor(R.color.selected_color));
                workingBitmap = flip(workingBitmap, flipVerticalMode);
                editImageView.setImageBitmap(workingBitmap);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        flipVButton.setImageResource(flipVEnabled ? R.drawable.flip_horizontal : R.drawable.flip_horizontal_2);
                        flipVButton.setColorFilter(getResources().getColor(R.color.white));
                        flipVLabel.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 200);
                break;

            default:
                break;
        }
    }

    /**
     * Turns the five shape-mode edit tools and their labels back to white. onClick, back press and
     * the back arrow call it before setting any new highlight.
     */
    public void resetScrollBottomColor() {
        cropButton.setColorFilter(getResources().getColor(R.color.white));
        rotateLeftButton.setColorFilter(getResources().getColor(R.color.white));
        rotateRightButton.setColorFilter(getResources().getColor(R.color.white));
        flipVButton.setColorFilter(getResources().getColor(R.color.white));
        flipHButton.setColorFilter(getResources().getColor(R.color.white));

        cropLabel.setTextColor(getResources().getColor(R.color.white));
        rotateLeftLabel.setTextColor(getResources().getColor(R.color.white));
        rotateRightLabel.setTextColor(getResources().getColor(R.color.white));
        flipVLabel.setTextColor(getResources().getColor(R.color.white));
        flipHLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Turns the shape-tools bar icons and labels back to white; onClick calls it first so that
     * only the tool just tapped ends up highlighted.
     */
    public void resetColor() {
        effectsButton.setColorFilter(getResources().getColor(R.color.white));
        effectsLabel.setTextColor(getResources().getColor(R.color.white));
        borderColorButton.setColorFilter(getResources().getColor(R.color.white));
        backgroundsButton.setColorFilter(getResources().getColor(R.color.white));
        shapesButton.setColorFilter(getResources().getColor(R.color.white));

        backgroundsLabel.setTextColor(getResources().getColor(R.color.white));
        shapeLabel.setTextColor(getResources().getColor(R.color.white));
        borderColorLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Turns the gallery, pattern and color chooser buttons and labels back to white; each of those
     * buttons calls it before highlighting itself.
     */
    public void resetBackgroundToolsColor() {
        galleryButton.setColorFilter(getResources().getColor(R.color.white));
        patternButton.setColorFilter(getResources().getColor(R.color.white));
        colorButton.setColorFilter(getResources().getColor(R.color.white));

        galleryLabel.setTextColor(getResources().getColor(R.color.white));
        patternLabel.setTextColor(getResources().getColor(R.color.white));
        colorLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Sets up the editor. It may schedule an interstitial ad, loads and fits the input picture,
     * sizes all layers to a screenWidth square, builds the tool panels and wires every listener.
     * It also posts a delayed capture that creates the first TutorialView once the background has
     * been drawn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden and the window made fullscreen before setContentView, so the
        // layout is measured against the full display height.
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);


        // An interstitial that is already loaded is shown after a 2.5 s wait behind a progress
        // dialog. Otherwise a FullScreenAds is constructed for this activity straight away.
        if (FullScreenAds.interstitialAd_admob != null) {
            adDialog = ProgressDialog.show(this, "Please wait", "Ad is loading");

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The ad appears only if the process is still in the foreground when the wait
                    // ends, so leaving during the wait skips it.
                    if (!isApplicationSentToBackground(getApplicationContext())) {
                        System.out.println("########### fourground share ----------- ");

                        try{
                            if (FullScreenAds.interstitialAd_admob != null) {
                                FullScreenAds.interstitialAd_admob.show(EditActivity.this);
                            } else {
                                new FullScreenAds(EditActivity.this);
                            }
                            // When the shown ad is dismissed, a new FullScreenAds is constructed
                            // for this activity. Any exception in this block is dropped and the
                            // dialog below is still dismissed.
                            FullScreenAds.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    new FullScreenAds(EditActivity.this);

                                }

                            });
                        } catch (Exception e){}

                    }
                    // The dialog is dismissed whether or not the ad was shown, so it never blocks
                    // the editor on return.
                    adDialog.dismiss();
                }
            }, 2500);

        } else
        {
            new FullScreenAds(EditActivity.this);
        }


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;


        System.out.println("@@@@@@@@@@@ d_width " + screenWidth + "@@@@@@@@ d_height " + screenHeight);

        // The launching Intent must carry a non-null String extra imageUri, because Uri.parse
        // rejects null.
        String imageUriStr = getIntent().getStringExtra("imageUri");
        System.out.println("iiiiiiiiiiiiddddddddddasasass image[" + imageUriStr);
        imageUri = Uri.parse(imageUriStr);
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        originalBitmap = BitmapFactory.decodeStream(inputStream);
        // A picture that cannot be opened or read closes the editor with no result.
        if (originalBitmap == null) {
            finish();
            return;
        }
        // Closing and fitting share one try. If either throws, the error is dropped and
        // originalBitmap keeps its decoded size.
        try {
            inputStream.close();
            originalBitmap = resizeImageToNewSize(originalBitmap, screenWidth, screenHeight);
        } catch (Exception e) {
        }


        rootLayout = findViewById(R.id.root);
        editImageView = findViewById(R.id.bot_img);
        bottomImageView = findViewById(R.id.bottomimage);
        backgroundImageView = findViewById(R.id.img);
        canvasLayout = findViewById(R.id.rel);
        doneButton = findViewById(R.id.done);


        // Root, both image views, the background view and the canvas layout are all screenWidth
        // square, so every layer lines up and the final capture of root is square too.
        rootLayout.getLayoutParams().width = screenWidth;
        rootLayout.getLayoutParams().height = screenWidth;

        bottomImageView.getLayoutParams().width = screenWidth;
        bottomImageView.getLayoutParams().height = screenWidth;
        // All four names refer to one bitmap until a crop, rotate, flip or effect replaces one of
        // them. Recycling originalBitmap in onDestroy therefore also frees whichever of them still
        // shares it.
        baseBitmap = bottomBaseBitmap = editedBitmap = workingBitmap = originalBitmap;

        bottomImageView.setImageBitmap(originalBitmap);

        editImageView.getLayoutParams().width = screenWidth;
        editImageView.getLayoutParams().height = screenWidth;

        backgroundImageView.getLayoutParams().width = screenWidth;
        backgroundImageView.getLayoutParams().height = screenWidth;
        // A radius-40 stack blur of the input becomes the backdrop. The result is kept in
        // blurredBitmap so onDestroy can recycle it.
        blurredBitmap = NativeStackBlur.process(originalBitmap, 40);
        editImageView.setImageBitmap(originalBitmap);

        backgroundImageView.setImageBitmap(blurredBitmap);


        canvasLayout.getLayoutParams().width = screenWidth;
        canvasLayout.getLayoutParams().height = screenWidth;

        shapesButton = findViewById(R.id.shapes);
        selectedEffectButton = findViewById(R.id.effectimage1);

        backgroundsButton = findViewById(R.id.backgrounds);
        borderColorButton = findViewById(R.id.border_color);
        downButton = findViewById(R.id.down);
        galleryButton = findViewById(R.id.gallery);
        patternButton = findViewById(R.id.pattern);

        shapeLayout = findViewById(R.id.shape_rel);
        // The shape layout is made visible at start; shapeClickListener sets it visible again when
        // a shape is chosen.
        shapeLayout.setVisibility(View.VISIBLE);

        normalCropLayout = findViewById(R.id.normal_crop);
        normalRotateLayout = findViewById(R.id.normal_rotate);
        shapeBorderLayout = findViewById(R.id.shape_border);
        shapeBackgroundLayout = findViewById(R.id.shape_background);

        rotateLabel = findViewById(R.id.rotate_text);
        rotateNormalButton = findViewById(R.id.rotate_normal);

        cropBackButton = findViewById(R.id.cropback);
        cropBackLabel = findViewById(R.id.cropback_text);

        // The normal crop tools start visible and are hidden when a shape is chosen. The second
        // call repeats the first and changes nothing.
        normalCropLayout.setVisibility(View.VISIBLE);
        normalCropLayout.setVisibility(View.VISIBLE);

        // The shape-only border and background tools stay hidden until shapeClickListener reveals
        // them.
        shapeBorderLayout.setVisibility(View.GONE);
        shapeBackgroundLayout.setVisibility(View.GONE);

        patternButton.setColorFilter(getResources().getColor(R.color.white));
        colorButton = findViewById(R.id.color);
        colorButton.setColorFilter(getResources().getColor(R.color.white));
        bottomLayout = findViewById(R.id.linear_bottom);
        backgroundsLayout = findViewById(R.id.linear_bg);
        patternColorLayout = findViewById(R.id.linear_pc);
        patternsLayout = findViewById(R.id.linear_patterns);
        colorsLayout = findViewById(R.id.linear_colors);
        borderColorLayout = findViewById(R.id.linear_borderColor);

        colorsScrollView = findViewById(R.id.scrollView_colors);
        patternsScrollView = findViewById(R.id.scrollview_patterns);
        borderColorScrollView = findViewById(R.id.scrollview_borderColor);
        effectsScrollView = findViewById(R.id.effectsscroll);

        shapeLabel = findViewById(R.id.shape_text);
        backgroundsLabel = findViewById(R.id.backgrounds_text);
        borderColorLabel = findViewById(R.id.border_color_text);
        doneLabel = findViewById(R.id.done_text);
        galleryLabel = findViewById(R.id.gallery_text);
        patternLabel = findViewById(R.id.pattern_text);
        colorLabel = findViewById(R.id.color_text);
        shapesScrollView = findViewById(R.id.shapes_scrollView);

        effectsButton = findViewById(R.id.effects);
        cropButton = findViewById(R.id.crop);
        rotateRightButton = findViewById(R.id.rotate_right);
        rotateLeftButton = findViewById(R.id.rotate_left);
        flipVButton = findViewById(R.id.flip_v);
        flipHButton = findViewById(R.id.flip_h);

        effectsLabel = findViewById(R.id.effects_text);
        cropLabel = findViewById(R.id.crop_text);
        rotateLeftLabel = findViewById(R.id.rotate_left_text);
        rotateRightLabel = findViewById(R.id.rotate_right_text);
        flipVLabel = findViewById(R.id.flip_v_text);
        flipHLabel = findViewById(R.id.flip_h_text);
        backArrowButton = findViewById(R.id.back_arrow);
        cropLayout = findViewById(R.id.Crop_Activity);
        // The crop overlay starts hidden; the crop tools and the gallery result open it.
        cropLayout.setVisibility(View.INVISIBLE);
        cropImageView = findViewById(R.id.CropImageView);
        freeSizeButton = findViewById(R.id.free_size);
        squareButton = findViewById(R.id.square);
        rotateCropButton = findViewById(R.id.rotate);
        doneCropButton = findViewById(R.id.done_crop);
        bottomScrollLayout = findViewById(R.id.linear_scrollviewBottom);

        backButton = findViewById(R.id.back);
        backLabel = findViewById(R.id.back_text);

        // The on-screen back button goes straight to the exit prompt and highlights itself. The no
        // button below removes the highlight.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                exitLayout.setVisibility(View.VISIBLE);
                backButton.setColorFilter(getResources().getColor(R.color.selected_color));
                backLabel.setTextColor(getResources().getColor(R.color.selected_color));
            }
        });

        exitLayout = findViewById(R.id.exit_layout);

        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);

        // Yes finishes without setting a result, so the caller receives RESULT_CANCELED.
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // No hides the prompt and turns the back button white, leaving the editing state
        // unchanged.
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                exitLayout.setVisibility(View.INVISIBLE);
                backButton.setColorFilter(getResources().getColor(R.color.white));
                backLabel.setTextColor(getResources().getColor(R.color.white));
            }
        });


        shapesButton.setColorFilter(getResources().getColor(R.color.white));
        backButton.setColorFilter(getResources().getColor(R.color.white));
        borderColorButton.setColorFilter(getResources().getColor(R.color.white));
        doneButton.setColorFilter(getResources().getColor(R.color.white));
        galleryButton.setColorFilter(getResources().getColor(R.color.white));
        rotateNormalButton.setColorFilter(getResources().getColor(R.color.white));
        cropBackButton.setColorFilter(getResources().getColor(R.color.white));

        downButton.setColorFilter(getResources().getColor(R.color.white));
        rotateLeftButton.setColorFilter(getResources().getColor(R.color.white));
        rotateRightButton.setColorFilter(getResources().getColor(R.color.white));
        flipVButton.setColorFilter(getResources().getColor(R.color.white));
        flipHButton.setColorFilter(getResources().getColor(R.color.white));

        cropButton.setColorFilter(getResources().getColor(R.color.white));
        effectsButton.setColorFilter(getResources().getColor(R.color.white));
        backButton.setColorFilter(getResources().getColor(R.color.white));
        backgroundsButton.setColorFilter(getResources().getColor(R.color.white));

        backArrowButton.setColorFilter(getResources().getColor(R.color.white));

        // Waits one second so the background view has been laid out and drawn with the blurred
        // image before capture. The capture becomes both the restore target, initialScreenshot,
        // and the current background for the first TutorialView.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                screenshotBitmap = getScreenShot();
                initialScreenshot = screenshotBitmap;

                if (initialScreenshot == null) {
                    System.out.println("################## null");
                } else {
                    // Clearing the canvas, building a TutorialView, calling init and adding it is
                    // the same four-step sequence repeated by the shape, pattern, color and crop
                    // handlers whenever screenshotBitmap or shapeType changes.
                    canvasLayout.removeAllViews();
                    tutorialView = new TutorialView(EditActivity.this);
                    tutorialView.init(EditActivity.this, screenshotBitmap, shapeType);
                    canvasLayout.addView(tutorialView);
                }
            }
        }, 1000);

        // Reads the canvas size after its first layout pass. The listener removes itself first, so
        // it runs only once; the removal method was renamed in Jelly Bean, hence the two calls.
        canvasLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // layout is finally done and the width/height now have a value
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    canvasLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    canvasLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                canvasWidth = canvasLayout.getMeasuredWidth();
                canvasHeight = canvasLayout.getMeasuredHeight();
            }
        });

        // The focus starts at the image centre, so the first matrix places the image unmoved at
        // its own size.
        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();
        mFocusX = imageWidth / 2.0f;
        mFocusY = imageHeight / 2.0f;
        editImageView.setOnTouchListener(mTouchListener);


        // At scale 1 a 1080x810 image has its scaled centre at (540, 405). With the focus there,
        // newX and newY come out as 0.
        float scaledImageCenterX = (imageWidth * mScaleFactor) / 2;

        float scaledImageCenterY = (imageHeight * mScaleFactor) / 2;


        mMatrix.postScale(mScaleFactor, mScaleFactor);


        float newX = mFocusX - scaledImageCenterX;

        float newY = mFocusY - scaledImageCenterY;

        System.out.println(" newX " + newX + " newY " + newY);
        // Only newX is tested. When it falls outside 0..screenWidth, both coordinates move to the
        // screen centre and are saved as the new focus, so the next touch starts from the same
        // place.
        if (newX < 0 || newX > screenWidth) {
            newX = screenWidth / 2.0f;
            newY = screenHeight / 2.0f;
            mFocusX = newX;
            mFocusY = newY;
        }

        mMatrix.postTranslate(newX, newY);

        editImageView.setImageMatrix(mMatrix);
        // Three separate detectors. The touch listener feeds each of them every event, and each
        // updates its own field, so pinch, drag and twist can act in one gesture.
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());

        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());

        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());


        // Used only by MatrixScaleListener, which replaces the edit view's matrix with a plain
        // scale.
        scaleMatrix = new Matrix();
        new ScaleGestureDetector(this, new MatrixScaleListener());


        // A ScrollView takes a single direct child, so each scroll view is emptied before its
        // builder adds a freshly filled layout.
        shapesScrollView.removeAllViews();
        // Requests 65 shape buttons named from the shapes drawables; their ids run from 0 to 64.
        createShapesLayout("shapes", 65);

        patternsScrollView.removeAllViews();
        // Requests 40 patterns; the builder adds the default button in front, 41 in all.
        createPatternLayout(40);

        // Twenty-one palette colors plus the restore button give 22 color buttons.
        patternCount = colorPalette.length + 1;

        colorsScrollView.removeAllViews();
        createColorLayout(patternCount);

        // The border row's layout was found in the inflated tree. It must be detached by this
        // removeAllViews, because a view that still has a parent cannot be added again.
        borderColorScrollView.removeAllViews();
        createBorderColorLayout(colorPalette.length);

        shapesButton.setColorFilter(getResources().getColor(R.color.white));

        // Leaves the shape tool bar: it hides the bar, shows the main bar, whitens every tool and
        // marks the editor idle, just as the second level of back press does.
        backArrowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                bottomScrollLayout.setVisibility(View.INVISIBLE);
                bottomPanelOpen = false;
                bottomLayout.setVisibility(View.VISIBLE);
                resetScrollBottomColor();
                resetColor();
                resetBackgroundToolsColor();
                isIdle = true;
            }
        });

        doneButton.setClickable(true);
        // The done flow saves the composite and returns it to the caller after an 800 ms wait
        // shown as a progress dialog.
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning off clicks keeps a second tap from starting another save while this one
                // is pending.
                doneButton.setClickable(false);
                doneButton.setColorFilter(getResources().getColor(R.color.selected_color));
                doneLabel.setTextColor(getResources().getColor(R.color.selected_color));

                processingDialog = ProgressDialog.show(EditActivity.this, "Please wait", "Image is processing");

                // The capture happens before the panels below are hidden, and saveBitmap runs at
                // once on the main thread, so the file exists before the delayed result is sent.
                Bitmap finalImageBitmap = getFinalScreenShot();
                saveBitmap(finalImageBitmap);

                effectsScrollView.setVisibility(View.INVISIBLE);
                shapesScrollView.setVisibility(View.INVISIBLE);
                patternColorLayout.setVisibility(View.INVISIBLE);
                backgroundsLayout.setVisibility(View.INVISIBLE);
                borderColorScrollView.setVisibility(View.INVISIBLE);
                bottomScrollLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);

                // If the app is still in the foreground after 800 ms, the activity returns
                // RESULT_OK with savedImageUri as the string extra imageUri1 and finishes.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!isApplicationSentToBackground(getApplicationContext())) {

                            Intent intent = new Intent();
                            intent.putExtra("imageUri1", savedImageUri.toString());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                        processingDialog.dismiss();
                        // A user who left during the wait can tap done again on return.
                        doneButton.setClickable(true);

                        doneButton.setColorFilter(getResources().getColor(R.color.white));
                        doneLabel.setTextColor(getResources().getColor(R.color.white));
                        SlideApplication.borderColor = Color.WHITE;

                    }
                }, 800);

            }
        });

        // Steps back from the pattern/color row to the background chooser row and whitens the
        // three chooser buttons.
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patternColorLayout.setVisibility(View.INVISIBLE);
                backgroundsLayout.setVisibility(View.VISIBLE);
                resetBackgroundToolsColor();
            }
        });

        // Highlights the gallery button for 200 ms and opens the picker. The picked image comes
        // back through onActivityResult as a gallery crop.
        galleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resetBackgroundToolsColor();
                galleryButton.setColorFilter(getResources().getColor(R.color.selected_color));
                galleryLabel.setTextColor(getResources().getColor(R.color.selected_color));
                openGallery(v);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        galleryButton.setColorFilter(getResources().getColor(R.color.white));
                        galleryLabel.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 200);

            }
        });
        // Swaps the chooser row for the pattern/color row with only the patterns visible, so
        // patterns and colors share one slot on screen.
        patternButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resetBackgroundToolsColor();
                patternButton.setColorFilter(getResources().getColor(R.color.selected_color));
                patternLabel.setTextColor(getResources().getColor(R.color.selected_color));

                backgroundsLayout.setVisibility(View.INVISIBLE);

                patternColorLayout.setVisibility(View.VISIBLE);
                colorsScrollView.setVisibility(View.INVISIBLE);
                patternsScrollView.setVisibility(View.VISIBLE);

            }
        });
        // Same swap as the pattern button, but shows the colors and hides the patterns.
        colorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resetBackgroundToolsColor();
                colorButton.setColorFilter(getResources().getColor(R.color.selected_color));
                colorLabel.setTextColor(getResources().getColor(R.color.selected_color));
                backgroundsLayout.setVisibility(View.INVISIBLE);
                patternColorLayout.setVisibility(View.VISIBLE);
                colorsScrollView.setVisibility(View.VISIBLE);
                patternsScrollView.setVisibility(View.INVISIBLE);

            }
        });

        freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
        // Free size and square only toggle the crop view's fixed-ratio flag; the 1:1 ratio set
        // earlier is what square enforces.
        findViewById(R.id.free_size).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                cropImageView.setFixedAspectRatio(false);
                squareButton.setTextColor(getResources().getColor(R.color.white));
                freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
            }
        });

        findViewById(R.id.square).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                cropImageView.setFixedAspectRatio(true);
                squareButton.setTextColor(getResources().getColor(R.color.selected_color));
                freeSizeButton.setTextColor(getResources().getColor(R.color.white));
            }
        });

        // Each tap passes cropRotation + 90 to the crop view. cropRotation stays 0 in this class,
        // so every tap asks for another 90 degrees.
        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rotateCropButton.setTextColor(getResources().getColor(R.color.selected_color));

                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        rotateCropButton.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 200);
                int rotate = cropRotation + 90;

                if (cropRotation == 360) {

                    cropRotation = 0;
                }

                cropImageView.rotateImage(rotate);
            }
        });

        // After a 250 ms highlight, the crop is routed by shapeMode first and cropMode second,
        // then the overlay closes.
        findViewById(R.id.done_crop).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doneCropButton.setTextColor(getResources().getColor(R.color.selected_color));


                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        // Outside shape mode every crop, including a gallery pick, replaces the
                        // bottom image.
                        if (!shapeMode) {
                            Bitmap cropped = cropImageView.getCroppedImage();
                            cropped = resizeImageToNewSize(cropped, screenWidth, screenHeight);
                            // The crop becomes both baseBitmap and bottomBaseBitmap, so later
                            // effects and the crop-back tool start from it.
                            baseBitmap = bottomBaseBitmap = cropped;
                            bottomImageView.setImageBitmap(cropped);

                        } else if (cropMode.equals("gallery")) {

                            // In shape mode a gallery crop becomes a radius-40 blur that serves as
                            // both the background view's image and the TutorialView source. The
                            // mode then returns to "empty" so the next crop is not treated as a
                            // gallery pick.
                            Bitmap finalCropBitmap = cropImageView.getCroppedImage();
                            finalCropBitmap = resizeImageToNewSize(finalCropBitmap, screenWidth, screenHeight);
                            blurredCropBitmap = NativeStackBlur.process(finalCropBitmap, 40);
                            screenshotBitmap = blurredCropBitmap;

                            backgroundImageView.setImageBitmap(screenshotBitmap);
                            backgroundImageView.setBackgroundResource(0);
                            canvasLayout.removeAllViews();

                            tutorialView = new TutorialView(context);
                            tutorialView.init(EditActivity.this, screenshotBitmap, shapeType);
                            canvasLayout.addView(tutorialView);
                            cropMode = "empty";

                        } else {
                            // In shape mode a non-gallery crop replaces workingBitmap and also
                            // editedBitmap, the unfiltered source that effects restore from.
                            workingBitmap = cropImageView.getCroppedImage();

                            workingBitmap = resizeImageToNewSize(workingBitmap, screenWidth, screenHeight);

                            editedBitmap = workingBitmap;
                            editImageView.setImageBitmap(workingBitmap);
                        }
                        cropLayout.setVisibility(View.INVISIBLE);
                        doneCropButton.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 250);

            }

        });

    }


    /**
     * Applies one preset filter per effect button. Each case calls getOriginalImage for an
     * unfiltered copy and runs a single photofilters Filter with one subfilter over it. It shows
     * the result on bottomImageView and stores it in baseBitmap outside shape mode, or on
     * editImageView and in workingBitmap in shape mode, then moves the highlight to the tapped
     * button.
     */
    public void setEffect(View view) {
        switch (view.getId()) {

            case R.id.noeffect:
                // The view goes back to the unfiltered source, but baseBitmap and workingBitmap
                // keep the last filtered bitmap.
                getOriginalImage();
                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.noeffect);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;

            case R.id.effectimage1:

                getOriginalImage();

                if (!shapeMode) {
                    Filter saturation = new Filter();
                    // Saturation level 2.3; effectimage19 uses the same filter at 4.3.
                    saturation.addSubFilter(new SaturationSubfilter(2.3f));
                    filteredBitmap = saturation.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter saturation = new Filter();
                    saturation.addSubFilter(new SaturationSubfilter(2.3f));
                    filteredBitmap = saturation.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage1);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;
            case R.id.effectimage2:

                getOriginalImage();

                if (!shapeMode) {
                    Filter blue = new Filter();
                    // Color overlay with depth 100 and red, green and blue weights 0.7, 0 and 1.
                    // The other overlay presets differ only in these three weights.
                    blue.addSubFilter(new ColorOverlaySubfilter(100, .7f, .0f, 1f));

                    filteredBitmap = blue.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter blue = new Filter();
                    blue.addSubFilter(new ColorOverlaySubfilter(100, .7f, .0f, 1f));

                    filteredBitmap = blue.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage2);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;
            case R.id.effectimage3:
                getOriginalImage();

                if (!shapeMode) {
                    Filter yellow = new Filter();
                    yellow.addSubFilter(new ColorOverlaySubfilter(100, .2f, .2f, .0f));
                    filteredBitmap = yellow.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter yellow = new Filter();
                    yellow.addSubFilter(new ColorOverlaySubfilter(100, .2f, .2f, .0f));
                    filteredBitmap = yellow.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage3);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;

            case R.id.effectimage4:
                getOriginalImage();
                if (!shapeMode) {
                    Filter contrast = new Filter();
                    // Contrast factor 1.2.
                    contrast.addSubFilter(new ContrastSubfilter(1.2f));
                    filteredBitmap = contrast.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter contrast = new Filter();
                    contrast.addSubFilter(new ContrastSubfilter(1.2f));
                    filteredBitmap = contrast.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage4);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;
            case R.id.effectimage5:
                getOriginalImage();

                if (!shapeMode) {
                    Filter brightness = new Filter();
                    // Brightness offset 30.
                    brightness.addSubFilter(new BrightnessSubfilter(30));
                    filteredBitmap = brightness.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter brightness = new Filter();
                    brightness.addSubFilter(new BrightnessSubfilter(30));
                    filteredBitmap = brightness.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }
                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage5);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;
            case R.id.effectimage6:
                getOriginalImage();

                if (!shapeMode) {
                    Filter rBlue = new Filter();
                    // Overlay weights 0, 0.4 and 1.
                    rBlue.addSubFilter(new ColorOverlaySubfilter(100, .0f, .4f, 1f));
                    filteredBitmap = rBlue.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter rBlue = new Filter();
                    rBlue.addSubFilter(new ColorOverlaySubfilter(100, .0f, .4f, 1f));
                    filteredBitmap = rBlue.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage6);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;
            case R.id.effectimage7:
                getOriginalImage();

                if (!shapeMode) {
                    Filter rGrey = new Filter();
                    // Equal weights of 0.5 on all three channels.
                    rGrey.addSubFilter(new ColorOverlaySubfilter(100, .5f, .5f, .5f));
                    filteredBitmap = rGrey.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter rGrey = new Filter();
                    rGrey.addSubFilter(new ColorOverlaySubfilter(100, .5f, .5f, .5f));
                    filteredBitmap = rGrey.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage7);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;
            case R.id.effectimage8:
                getOriginalImage();

                if (!shapeMode) {
                    Filter rGreen = new Filter();
                    // Overlay weights 0.1, 1 and 0.8.
                    rGreen.addSubFilter(new ColorOverlaySubfilter(100, .1f, 1f, .8f));
                    filteredBitmap = rGreen.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter rGreen = new Filter();
                    rGreen.addSubFilter(new ColorOverlaySubfilter(100, .1f, 1f, .8f));
                    filteredBitmap = rGreen.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage8);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;
            case R.id.effectimage9:
                getOriginalImage();

                if (!shapeMode) {
                    Filter rYellow = new Filter();
                    // Overlay weights 0.3, 0.5 and 0.
                    rYellow.addSubFilter(new ColorOverlaySubfilter(100, .3f, .5f, .0f));
                    filteredBitmap = rYellow.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter rYellow = new Filter();
                    rYellow.addSubFilter(new ColorOverlaySubfilter(100, .3f, .5f, .0f));
                    filteredBitmap = rYellow.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage9);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;
            case R.id.effectimage10:
                getOriginalImage();

                if (!shapeMode) {
                    Filter pink = new Filter();
                    // Overlay weights 0.8, 0 and 0.5.
                    pink.addSubFilter(new ColorOverlaySubfilter(100, .8f, .0f, .5f));
                    filteredBitmap = pink.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter pink = new Filter();
                    pink.addSubFilter(new ColorOverlaySubfilter(100, .8f, .0f, .5f));
                    filteredBitmap = pink.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage10);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;
            case R.id.effectimage11:
                getOriginalImage();

                if (!shapeMode) {
                    Filter orange = new Filter();
                    // Overlay weights 1, 0.5 and 0.
                    orange.addSubFilter(new ColorOverlaySubfilter(100, 1f, .5f, .0f));
                    filteredBitmap = orange.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter orange = new Filter();
                    orange.addSubFilter(new ColorOverlaySubfilter(100, 1f, .5f, .0f));
                    filteredBitmap = orange.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage11);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;

            case R.id.effectimage12:
                getOriginalImage();

                if (!shapeMode) {
                    Filter blue = new Filter();
                    // Overlay weights 0, 0 and 1.
                    blue.addSubFilter(new ColorOverlaySubfilter(100, .0f, .0f, 1f));
                    filteredBitmap = blue.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter blue = new Filter();
                    blue.addSubFilter(new ColorOverlaySubfilter(100, .0f, .0f, 1f));
                    filteredBitmap = blue.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage12);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;

            case R.id.effectimage13:
                getOriginalImage();

                if (!shapeMode) {
                    Filter orange = new Filter();
                    // Same overlay weights as effectimage11, so both buttons give the same
                    // picture.
                    orange.addSubFilter(new ColorOverlaySubfilter(100, 1f, .5f, .0f));
                    filteredBitmap = orange.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter orange = new Filter();
                    orange.addSubFilter(new ColorOverlaySubfilter(100, 1f, .5f, .0f));
                    filteredBitmap = orange.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage13);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;

            case R.id.effectimage14:
                getOriginalImage();

                if (!shapeMode) {
                    Filter purple = new Filter();
                    // Overlay weights 0.3, 0 and 0.8.
                    purple.addSubFilter(new ColorOverlaySubfilter(100, .3f, .0f, .8f));
                    filteredBitmap = purple.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter purple = new Filter();
                    purple.addSubFilter(new ColorOverlaySubfilter(100, .3f, .0f, .8f));
                    filteredBitmap = purple.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage14);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;

            case R.id.effectimage15:
                getOriginalImage();

                if (!shapeMode) {
                    Filter toneCurve = new Filter();
                    Point p1 = new Point(0, 0);
                    // Tone curve through (0,0), (100,159) and (255,255), given only as the
                    // combined RGB curve: an input level of 100 comes out as 159, while black and
                    // white stay fixed.
                    Point p2 = new Point(100, 159);
                    Point p3 = new Point(255, 255);
                    Point[] rgb = {p1, p2, p3};
                    toneCurve.addSubFilter(new ToneCurveSubfilter(rgb, null, null, null));
                    filteredBitmap = toneCurve.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter toneCurve = new Filter();
                    Point p1 = new Point(0, 0);
                    Point p2 = new Point(100, 159);
                    Point p3 = new Point(255, 255);
                    Point[] rgb = {p1, p2, p3};
                    toneCurve.addSubFilter(new ToneCurveSubfilter(rgb, null, null, null));
                    filteredBitmap = toneCurve.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage15);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;

            case R.id.effectimage16:
                getOriginalImage();

                if (!shapeMode) {
                    Filter red = new Filter();
                    // Overlay weights 0.8, 0 and 0.
                    red.addSubFilter(new ColorOverlaySubfilter(100, .8f, .0f, .0f));
                    filteredBitmap = red.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter red = new Filter();
                    red.addSubFilter(new ColorOverlaySubfilter(100, .8f, .0f, .0f));
                    filteredBitmap = red.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage16);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;

            case R.id.effectimage17:
                getOriginalImage();

                if (!shapeMode) {
                    Filter rGreen = new Filter();
                    // Overlay weights 0, 0.6 and 0.
                    rGreen.addSubFilter(new ColorOverlaySubfilter(100, .0f, .6f, .0f));
                    filteredBitmap = rGreen.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter rGreen = new Filter();
                    rGreen.addSubFilter(new ColorOverlaySubfilter(100, .0f, .6f, .0f));
                    filteredBitmap = rGreen.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage17);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;
            case R.id.effectimage18:
                getOriginalImage();

                if (!shapeMode) {
                    Filter toneCurve = new Filter();
                    Point p1 = new Point(0, 0);
                    // The same curve shape as effectimage15 but steeper: input 100 comes out as
                    // 200.
                    Point p2 = new Point(100, 200);
                    Point p3 = new Point(255, 255);
                    Point[] rgb = {p1, p2, p3};
                    toneCurve.addSubFilter(new ToneCurveSubfilter(rgb, null, null, null));
                    filteredBitmap = toneCurve.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter toneCurve = new Filter();
                    Point p1 = new Point(0, 0);
                    Point p2 = new Point(100, 200);
                    Point p3 = new Point(255, 255);
                    Point[] rgb = {p1, p2, p3};
                    toneCurve.addSubFilter(new ToneCurveSubfilter(rgb, null, null, null));
                    filteredBitmap = toneCurve.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage18);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;

            case R.id.effectimage19:

                getOriginalImage();

                if (!shapeMode) {
                    Filter saturation = new Filter();
                    // Saturation level 4.3, stronger than effectimage1's 2.3.
                    saturation.addSubFilter(new SaturationSubfilter(4.3f));

                    filteredBitmap = saturation.processFilter(drawnOriginalBitmap);
                    bottomImageView.setImageBitmap(filteredBitmap);
                    baseBitmap = filteredBitmap;
                } else {
                    Filter saturation = new Filter();
                    saturation.addSubFilter(new SaturationSubfilter(4.3f));

                    filteredBitmap = saturation.processFilter(drawnOriginalBitmap);
                    editImageView.setImageBitmap(filteredBitmap);
                    workingBitmap = filteredBitmap;
                }

                selectedEffectButton.setBackgroundColor(Color.TRANSPARENT);
                selectedEffectButton = findViewById(R.id.effectimage19);
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);

                break;

            default:
                // An unknown id leaves the image alone and only re-applies the highlight to the
                // current selection.
                selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);
                break;
        }

    }

    /**
     * Builds one vertical LinearGradient from y 0 to y 20 px in three colors. CLAMP extends the
     * edge colors beyond that span. The same shader object is then set on the paints of the listed
     * labels and crop buttons.
     */
    public void setGradientToText() {
        LinearGradient gradient = new LinearGradient(0, 0, 0, 20,
                new int[]{Color.parseColor("#6F16FA"), Color.parseColor("#864DF4"), Color.parseColor("#8C6EE2")},
                new float[]{0, 1, 2}, Shader.TileMode.CLAMP);
        shapeLabel.getPaint().setShader(gradient);
        backgroundsLabel.getPaint().setShader(gradient);
        doneLabel.getPaint().setShader(gradient);
        galleryLabel.getPaint().setShader(gradient);
        patternLabel.getPaint().setShader(gradient);
        colorLabel.getPaint().setShader(gradient);
        effectsLabel.getPaint().setShader(gradient);
        cropLabel.getPaint().setShader(gradient);
        rotateLeftLabel.getPaint().setShader(gradient);
        rotateRightLabel.getPaint().setShader(gradient);
        flipVLabel.getPaint().setShader(gradient);
        flipHLabel.getPaint().setShader(gradient);
        freeSizeButton.getPaint().setShader(gradient);
        squareButton.getPaint().setShader(gradient);
        rotateCropButton.getPaint().setShader(gradient);
        doneCropButton.getPaint().setShader(gradient);
    }

    /**
     * Runs at the start of every touch on the edit image and marks the editor busy until a tool
     * bar is closed.
     */
    public void startAnim() {
        isIdle = false;
    }

    /**
     * Created by the done button and dismissed by its delayed Runnable, whether or not the result
     * is sent.
     */
    ProgressDialog processingDialog;

    /**
     * Set once by the global layout listener in onCreate from the canvas's measured size.
     */
    int canvasWidth, canvasHeight;

    /**
     * Fits a bitmap inside a newWidth x newHeight box while keeping its aspect ratio. The smaller
     * of the two scale factors wins, so the image can shrink or grow. 4000x3000 into 1080x2160
     * uses 0.27 and gives 1080x810; 500x500 into the same box uses 2.16 and gives 1080x1080.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float newHeightF = newHeight;
        float newWidthF = newWidth;
        // Only an exact match on both sides skips the scaling. The bitmap is still passed through
        // createScaledBitmap at its own size.
        if (height != newHeight || width != newWidth) {
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            if (scaleWidth < scaleHeight) {
                newHeightF = scaleWidth * height;
                newWidthF = scaleWidth * width;
            } else {
                newHeightF = scaleHeight * height;
                newWidthF = scaleHeight * width;
            }
        }
        // The casts truncate, so a computed 809.99 becomes 809 px.
        return Bitmap.createScaledBitmap(bitmap, (int) newWidthF, (int) newHeightF, true);
    }


    /**
     * Becomes true on the first shape choice, and nothing in this class sets it back to false.
     */
    boolean shapeMode = false;

    /**
     * Records the tapped shape as shapeType and rebuilds the TutorialView with the current
     * background. It then switches the editor into shape mode: bottomImageView is hidden, the
     * normal crop and rotate tools give way to the shape border and background tools, and the
     * effect highlight moves to noeffect without refiltering the image.
     */
    View.OnClickListener shapeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ImageButton myCurrentButton = (ImageButton) v;
            int index = myCurrentButton.getId();
            shapeType = index + 1;
            shapesScrollView.setVisibility(View.INVISIBLE);

            shapesButton.setImageResource(R.drawable.shapes1);
            shapesButton.setColorFilter(getResources().getColor(R.color.white));
            shapeLabel.setTextColor(getResources().getColor(R.color.white));

            canvasLayout.removeAllViews();
            tutorialView = new TutorialView(context);
            tutorialView.init(EditActivity.this, screenshotBitmap, shapeType);
            canvasLayout.addView(tutorialView);

            shapeMode = true;
            bottomImageView.setVisibility(View.GONE);
            shapeLayout.setVisibility(View.VISIBLE);
            normalCropLayout.setVisibility(View.GONE);
            normalRotateLayout.setVisibility(View.GONE);

            shapeBorderLayout.setVisibility(View.VISIBLE);
            shapeBackgroundLayout.setVisibility(View.VISIBLE);
            selectedEffectButton.setBackgroundResource(0);
            selectedEffectButton = findViewById(R.id.noeffect);

            selectedEffectButton.setBackgroundResource(R.drawable.buttonshape);

        }


    };

    /**
     * Patterns and colors form one selection, so both highlights are cleared before the tapped
     * pattern is marked. Index 0 restores the first blurred capture. Any other index sets the
     * app_pattern drawable as the background view's background, with no image on top, and captures
     * the view so the pattern becomes a bitmap for TutorialView.
     */
    View.OnClickListener patternClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ImageButton myCurrentButton = (ImageButton) v;
            int index = myCurrentButton.getId();
            if (selectedColorButton != null) {
                selectedColorButton.setBackgroundResource(0);
            }
            if (selectedPatternButton != null) {
                selectedPatternButton.setBackgroundResource(0);
            }
            selectedPatternButton = myCurrentButton;
            myCurrentButton.setBackgroundResource(R.drawable.select_bg);

            // the first button restores the initial blurred background
            if (index == 0) {
                backgroundImageView.setImageBitmap(initialScreenshot);
                backgroundImageView.setBackgroundResource(0);
                screenshotBitmap = initialScreenshot;
            } else {
                int patternId = getResources().getIdentifier("app_pattern" + index, "drawable", getPackageName());
                backgroundImageView.setImageBitmap(null);
                backgroundImageView.setBackgroundResource(patternId);
                screenshotBitmap = getScreenShot();
            }
            // getScreenShot always returns a bitmap, so this stop is reached only from index 0
            // before the delayed first capture in onCreate has stored initialScreenshot.
            if (screenshotBitmap == null) {
                System.out.println("################## null");
                return;
            }
            canvasLayout.removeAllViews();
            tutorialView = new TutorialView(EditActivity.this);
            tutorialView.init(EditActivity.this, screenshotBitmap, shapeType);
            canvasLayout.addView(tutorialView);
        }
    };

    /**
     * Clears both highlights and marks the tapped circle. Index 0 restores the first blurred
     * capture. Any other index builds a solid square from colorPalette[index - 1], so button 1
     * uses entry 0. The bitmap is shown on the background view, whose pattern background is
     * removed, and handed to a new TutorialView.
     */
    View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CircleButton myCurrentButton = (CircleButton) v;
            int index = myCurrentButton.getId();
            if (selectedPatternButton != null) {
                selectedPatternButton.setBackgroundResource(0);
            }
            if (selectedColorButton != null) {
                selectedColorButton.setBackgroundResource(0);
            }
            selectedColorButton = myCurrentButton;
            myCurrentButton.setBackgroundResource(R.drawable.circle_select_bg);

            // the first button restores the initial blurred background, the others are palette colors shifted by one
            if (index == 0) {
                screenshotBitmap = initialScreenshot;
            } else {
                selectedColorHex = colorPalette[index - 1];
                screenshotBitmap = createColorBitmap(Color.parseColor(selectedColorHex));
            }
            backgroundImageView.setImageBitmap(screenshotBitmap);
            backgroundImageView.setBackgroundResource(0);
            canvasLayout.removeAllViews();
            tutorialView = new TutorialView(EditActivity.this);
            tutorialView.init(EditActivity.this, screenshotBitmap, shapeType);
            canvasLayout.addView(tutorialView);
        }
    };

    /**
     * Moves the highlight to the tapped circle and passes colorPalette[index] to the current
     * TutorialView. Index 0 uses entry 0, matching the white image that the first button shows.
     */
    View.OnClickListener borderColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CircleButton myCurrentButton = (CircleButton) v;
            int index = myCurrentButton.getId();
            if (selectedBorderColorButton != null) {
                selectedBorderColorButton.setBackgroundResource(0);
            }
            selectedBorderColorButton = myCurrentButton;
            myCurrentButton.setBackgroundResource(R.drawable.circle_select_bg);
            tutorialView.changeBorderColor(Color.parseColor(colorPalette[index]));
        }
    };

    /**
     * Scales the edit view's image by the detector's step factor alone, clamped to 0.1..0.5, so a
     * step of 0.8 becomes 0.5. The local variable shadows the field, so ScaleListener's running
     * factor is left alone. setScale replaces scaleMatrix, so steps do not accumulate.
     */
    public class MatrixScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 0.5f));

            scaleMatrix.setScale(mScaleFactor, mScaleFactor);


            editImageView.setImageMatrix(scaleMatrix);


            return true;
        }
    }

    /**
     * Handles every touch on the edit image. It closes the background, pattern/color, shapes and
     * border panels, passes the event to all three detectors, then rebuilds the image matrix from
     * the accumulated scale, angle and focus.
     */
    public View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        @SuppressLint("LongLogTag")

        public boolean onTouch(View view, MotionEvent motionEvent) {
            startAnim();
            backgroundsLayout.setVisibility(View.INVISIBLE);
            patternColorLayout.setVisibility(View.INVISIBLE);
            shapesScrollView.setVisibility(View.INVISIBLE);
            borderColorScrollView.setVisibility(View.INVISIBLE);
            // In shape mode the first touch swaps the main tool bar for the edit tools bar.
            if (shapeMode) {
                bottomScrollLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.INVISIBLE);
            }

            // Every event goes to all three detectors in this order, and each writes its own field
            // through its listener before the matrix is rebuilt below.
            mScaleDetector.onTouchEvent(motionEvent);

            mMoveDetector.onTouchEvent(motionEvent);

            mRotateDetector.onTouchEvent(motionEvent);


            // Centre of the scaled image in its own coordinates: a 1080x810 image at scale 2 gives
            // (1080, 810).
            float scaledImageCenterX = (imageWidth * mScaleFactor) / 2;

            float scaledImageCenterY = (imageHeight * mScaleFactor) / 2;


            // Reset first so the matrix is built only from the current totals and never compounds
            // earlier ones. Order matters: scale, then rotate about the scaled centre so the image
            // turns in place, then translate.
            mMatrix.reset();

            mMatrix.postScale(mScaleFactor, mScaleFactor);

            mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);

            // Moves the scaled centre onto the focus point: with focus (540, 405) and centre
            // (1080, 810), the translation is (-540, -405).
            float newX = mFocusX - scaledImageCenterX;

            float newY = mFocusY - scaledImageCenterY;

            mMatrix.postTranslate(newX, newY);

            ImageView imageView = (ImageView) view;

            imageView.setImageMatrix(mMatrix);
            // Re-applies the fixed alpha on every event, so the image stays fully opaque.
            imageView.setAlpha(alpha);

            // Returning true claims the gesture, so the view keeps receiving its later move and up
            // events.
            return true;

        }

    };


    /**
     * Recycles the bitmaps held in four fields. originalBitmap may still be the same object as
     * baseBitmap, bottomBaseBitmap, editedBitmap or workingBitmap, and screenshotBitmap may be the
     * same object as initialScreenshot, so one call can free a bitmap that several fields name.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (originalBitmap != null)
            originalBitmap.recycle();
        if (initialScreenshot != null)
            initialScreenshot.recycle();
        if (blurredBitmap != null)
            blurredBitmap.recycle();
        if (screenshotBitmap != null)
            screenshotBitmap.recycle();
    }

}

/*
 * Lets the user square-crop and rotate an image passed in by URI, then saves the crop and returns
 * its location to the caller. onCreate decodes the image, scales it to fit the screen and sizes
 * the CropImageView to the scaled bitmap. The rotate button turns the image on each tap. The done
 * button waits 400 ms, takes the crop, fits it into a screen-wide square, writes it through
 * saveBitmap and finishes with RESULT_OK and an "imageUri1" extra. The bitmap field first holds
 * the scaled source and is later replaced by the cropped result.
 */
package com.dalladex.picmerger;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class RotateImage extends AppCompatActivity {

    CropImageView cropImageView;
    Uri imageUri;
    Bitmap bitmap;
    /**
     * Starts at 0 and is only compared with 360 in the rotate handler, so the value passed to
     * rotateImage is always 90.
     */
    int rotation = 0;
    DisplayMetrics displayMetrics;
    /**
     * Screen size in pixels, read once in onCreate; screenWidth is also reused as both bounds of
     * the final crop.
     */
    int screenWidth;
    int screenHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Below API 16 the fullscreen flag is set before the layout is inflated; on every version
        // it is added again after setContentView.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN); }
        setContentView(R.layout.activity_rotate_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // The caller must pass the image location as a string extra named "imageUri"; onCreate has
        // no path for a missing extra.
        imageUri = Uri.parse(getIntent().getStringExtra("imageUri"));

        InputStream inputStream = null;
        try {
            // If the URI cannot be opened, the exception is printed and inputStream stays null.
            inputStream = getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        bitmap = BitmapFactory.decodeStream(inputStream);
        // A picture that cannot be opened or read closes the screen with no result.
        if (bitmap == null) {
            finish();
            return;
        }
        try {
            inputStream.close();
            // When this call succeeds, the result already matches one bound, so the repeat below
            // computes a scale of about 1. When it throws, the exception is dropped and the repeat
            // does the fitting.
            bitmap = resizeImageToNewSize(bitmap, screenWidth, screenHeight);
        } catch (Exception e) {
        }

        bitmap = resizeImageToNewSize(bitmap, screenWidth, screenHeight);


        cropImageView = findViewById(R.id.CropImageView);

        // The view is laid out at the scaled bitmap's pixel size. For example, a 2000x1000 image
        // on a 1080x1920 screen gives ratios 0.54 and 1.92, so the view is 1080x540.
        cropImageView.getLayoutParams().width = bitmap.getWidth();
        cropImageView.getLayoutParams().height = bitmap.getHeight();

        // A 5:5 ratio with the fixed flag keeps the crop window square.
        cropImageView.setAspectRatio(5, 5);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setImageBitmap(bitmap);

        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new Handler().postDelayed(new Runnable() {
                    public void run() {

                    }
                }, 200);

                // rotation itself is never advanced, so each tap turns the image by a further 90 degrees
                int degrees = rotation + 90;
                if (rotation == 360) {
                    rotation = 0;
                }

                cropImageView.rotateImage(degrees);


            }
        });

        findViewById(R.id.done_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The crop, save and finish run 400 ms after the tap, through a Handler created on
                // the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        bitmap = cropImageView.getCroppedImage();
                        // Both bounds are screenWidth, so the crop is fitted into a square. A
                        // 700x700 crop on a 1080-wide screen scales up to 1080x1080.
                        bitmap = resizeImageToNewSize(bitmap, screenWidth, screenWidth);

                        // saveBitmap yields null when the bitmap is null or recycled, or the file
                        // cannot be written; the screen then closes with no result.
                        Uri myUri1 = saveBitmap(bitmap);
                        if (myUri1 != null) {
                            Intent intent = new Intent();
                            // The calling activity reads the result from the "imageUri1" extra.
                            intent.putExtra("imageUri1", myUri1.toString());
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }
                }, 400);
            }
        });
    }

    /**
     * Scales bitmap to fit inside maxWidth x maxHeight while keeping its aspect ratio, and it
     * enlarges as well as shrinks. For example, 400x300 into 1080x1920 gives ratios 2.7 and 6.4,
     * so the scale is 2.7 and the result is 1080x810. Sizes are truncated by the int cast. A
     * bitmap that is already exactly maxWidth x maxHeight is passed to createScaledBitmap at its
     * own size.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float finalWidth = maxWidth;
        float finalHeight = maxHeight;

        if (height != maxHeight || width != maxWidth) {
            // scale by the smaller ratio so the image fits inside the bounds
            float widthRatio = finalWidth / (float) width;
            float heightRatio = finalHeight / (float) height;
            float scale = widthRatio < heightRatio ? widthRatio : heightRatio;
            finalHeight = (float) height * scale;
            finalWidth = (float) width * scale;
        }

        return Bitmap.createScaledBitmap(bitmap, (int) finalWidth, (int) finalHeight, true);
    }

    /**
     * Writes bitmap as a PNG to a Temp folder under external storage, records it in MediaStore and
     * returns a file URI to it. The name is always Temp_100.png, so each save overwrites the
     * previous one. Returns null when the bitmap is null or recycled, or the file cannot be
     * written.
     */
    public Uri saveBitmap(Bitmap bitmap) {
        System.out.println("Uri" + bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            File dir = new File(Environment.getExternalStorageDirectory() + "/Pic Merger/Temp");
            dir.mkdirs();

            File file = new File(dir, String.format("%s_%d.png", "Temp", 100));
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // The quality argument of 100 has no effect on PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (Exception e) {
                return null;
            }

        // The MediaStore row points at the file through the DATA column. The content URI returned
        // by insert is discarded, and the caller gets the plain file URI instead.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.TITLE,  "Temp");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

        Uri uri = Uri.fromFile(file.getAbsoluteFile());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri;

    }
        return null;
    }
}

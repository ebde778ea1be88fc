/*
 * Draws a source bitmap, erases a shape-shaped area from it, and draws a tinted icon over that
 * area. init must run before the first draw: it stores the source, loads the shape bitmap, renders
 * the icon for the given shape number and builds the icon tint from SlideApplication.borderColor.
 * Each onDraw then rebuilds the layers, offsetting shape and icon by a fraction of the source
 * size. changeBorderColor swaps the tint, saves the color to SlideApplication and redraws.
 */
package com.dalladex.picmerger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class TutorialView extends View {

    /**
     * Static, so shared by every instance and overwritten by each onDraw.
     */
    static int canvasWidth;
    static int canvasHeight;
    int shapeResId, iconResId, borderColor, screenWidth, screenHeight;

    Bitmap shapeBitmap, sourceBitmap, iconBitmap;
    Paint shapePaint, iconPaint;
    private float mScaleFactor;
    private float mPosX;
    private float mPosY;
    boolean ready;
    private static final float RADIUS = 150.0f;
    private Paint mBackgroundPaint;

    public TutorialView(Context context) {
        super(context);
        new Canvas();
        mBackgroundPaint = new Paint();
        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        new Matrix();
        mPosX = 0.0f;
        mPosY = 0.0f;
        mScaleFactor = 1.0f;
        iconPaint = new Paint();
        ready = true;
    }

    /**
     * SRC_ATOP keeps the icon's alpha and replaces its colors with the new one; invalidate makes
     * onDraw draw the icon again with it.
     */
    public void changeBorderColor(int color) {
        borderColor = color;
        SlideApplication.borderColor = borderColor;

        PorterDuffColorFilter filter = new PorterDuffColorFilter(borderColor, PorterDuff.Mode.SRC_ATOP);

        iconPaint.setColorFilter(filter);
        invalidate();
    }

    /**
     * Renders a drawable at its intrinsic size into a new ARGB_8888 bitmap. Below API 21 the
     * drawable comes through AppCompatDrawableManager and is mutated so the bounds set here stay
     * out of shared state.
     */
    public Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable;
        Bitmap bitmap;
        Canvas canvas1;
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(AppCompatDrawableManager.get().getDrawable(context, drawableId)).mutate();
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas1 = new Canvas(bitmap);

        } else {
            drawable = ContextCompat.getDrawable(context, drawableId);
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas1 = new Canvas(bitmap);
        }

        drawable.setBounds(0, 0, canvas1.getWidth(), canvas1.getHeight());
        drawable.draw(canvas1);
        return bitmap;
    }

    public void init(Context context, Bitmap original, int shapeId) {
        setWillNotDraw(false);
        // A software layer gives the view its own offscreen bitmap, so the CLEAR draw in onDraw
        // erases this view's pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        sourceBitmap = original;
        borderColor = SlideApplication.borderColor;
        mBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mBackgroundPaint.setAntiAlias(false);

        PorterDuffColorFilter filter;
        if (borderColor != 0)
            filter = new PorterDuffColorFilter(borderColor, PorterDuff.Mode.SRC_ATOP);
        else
            filter = new PorterDuffColorFilter(Color.parseColor("#00000000"), PorterDuff.Mode.SRC_ATOP);

        iconPaint.setColorFilter(filter);

        // Drawables named shapes_N and ic_shapes_N must exist for shapeId N; for example, shapeId
        // 3 loads shapes_3 as the mask and ic_shapes_3 as the icon.
        shapeResId = getResources().getIdentifier("shapes_" + shapeId, "drawable", context.getPackageName());
        iconResId = getResources().getIdentifier("ic_shapes_" + shapeId, "drawable", context.getPackageName());

        //shape on which base original bitmap converts on
        shapeBitmap = BitmapFactory.decodeResource(getResources(), shapeResId);

        //icon drawn on top of the shape
        iconBitmap = getBitmapFromVectorDrawable(getContext(), iconResId);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap base = this.sourceBitmap,
                shape = Bitmap.createBitmap(shapeBitmap.getWidth(), shapeBitmap.getHeight(), Bitmap.Config.ALPHA_8),
                alpha = Bitmap.createBitmap(iconBitmap.getWidth(), iconBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // The source's size converted to the canvas density sets the scale pivot and the offset
        // below.
        canvasWidth = this.sourceBitmap.getScaledWidth(canvas);
        canvasHeight = this.sourceBitmap.getScaledHeight(canvas);

        System.out.println("@@@@@ canvas width " + canvasWidth + "@@@@@@@ canvas height " + canvasHeight);
        System.out.println("@@@@@ bitmap width " + sourceBitmap.getWidth() + "@@@@@@@ bitmap height " + sourceBitmap.getHeight());

        canvas.drawBitmap(sourceBitmap, 0, 0, null);

        // With mScaleFactor left at the constructor's 1.0, this scale leaves the canvas unchanged.
        canvas.scale(mScaleFactor, mScaleFactor, canvasWidth / 2, canvasHeight / 2);

        // Screens of at least 1200 by 1820 pixels offset shape and icon by a quarter of the source
        // size, others by a tenth, with integer division; an 800 by 1000 source moves them to
        // (200, 250) or (80, 100).
        if (screenWidth >= 1200 && screenHeight >= 1820)
            canvas.translate(canvasWidth / 4, canvasHeight / 4);
        else
            canvas.translate(canvasWidth / 10, canvasHeight / 10);

        Canvas temp = new Canvas(shape); // alpha mask of the shape
        // Only alpha survives in the ALPHA_8 bitmap, and DST_ATOP takes the result's alpha from
        // the shape, so the mask gets the shape's outline.
        shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        temp.drawBitmap(base, 0, 0, null);
        temp.drawBitmap(shapeBitmap, 0, 0, shapePaint); // mask the base bitmap with the shape

        shapePaint.setXfermode(null); // reset

        // clears the shape's area on the view canvas
        canvas.drawBitmap(shape, 0, 0, mBackgroundPaint);

        // The icon is tinted into a fresh bitmap on each draw and drawn from the same origin as
        // the cleared shape.
        Canvas cvx = new Canvas(alpha);
        cvx.drawBitmap(iconBitmap, 0, 0, iconPaint); // icon with the border color filter
        ready = true;
        System.out.println("Value " + ready);
        canvas.drawBitmap(alpha, 0, 0, null);

    }

}

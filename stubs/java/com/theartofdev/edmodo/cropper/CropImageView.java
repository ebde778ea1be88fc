/*
 * Stand-in for the image-cropper library's CropImageView: a view that shows a bitmap fitted
 * (aspect kept, centred) inside itself with a crop window over it. Outside the window the image is
 * dimmed and the window has a white border. Dragging inside the window moves it, dragging near one
 * of its corners resizes it, and a fixed aspect ratio can be kept. The image can be turned, and
 * getCroppedImage returns the window's pixels at the bitmap's own resolution.
 *
 * The window is kept in pixels of the shown (turned) image, not in view coordinates, so it is
 * valid before the view has been laid out. The view's size only sets the scale used to draw it
 * and to map touches.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private static final int DIM_COLOR = 0x99000000;
    private static final int BORDER_COLOR = 0xffffffff;
    private static final float BORDER_WIDTH_DP = 2f;
    /** A touch this close to a window corner, on screen, grabs that corner. */
    private static final float CORNER_REACH_DP = 24f;
    /** Smallest window side on screen, unless the shown image is smaller. */
    private static final float MIN_WINDOW_DP = 48f;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_CORNER = 2;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    /** The bitmap as given to setImageBitmap. */
    private Bitmap sourceBitmap;
    /** sourceBitmap turned by rotationDegrees; the same object when the rotation is 0. */
    private Bitmap shownBitmap;
    /** Total clockwise rotation, 0..359. */
    private int rotationDegrees;
    /** The crop window in pixels of shownBitmap; empty when there is no image. */
    private final RectF window = new RectF();
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixedAspectRatio;

    /** Where shownBitmap is drawn, in view coordinates, and its view pixels per image pixel. */
    private final RectF imageBounds = new RectF();
    private float scale;

    private int dragMode = DRAG_NONE;
    private boolean dragRight;
    private boolean dragBottom;
    /** Dragged window edge or corner minus the touch point, in image pixels. */
    private float grabOffsetX;
    private float grabOffsetY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(DIM_COLOR);
        dimPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(BORDER_WIDTH_DP * density);
    }

    /**
     * Shows bitmap unturned, with the window reset: the whole image, or while the ratio is fixed
     * the largest centred window of that ratio. A null bitmap empties the view.
     */
    public void setImageBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        shownBitmap = bitmap;
        rotationDegrees = 0;
        dragMode = DRAG_NONE;
        resetWindow();
        // a new image may come with a new size set on the layout params
        requestLayout();
        invalidate();
    }

    /** Removes the image; getCroppedImage then returns null. */
    public void clearImage() {
        setImageBitmap(null);
    }

    /**
     * Sets the ratio of window width to height used while the ratio is fixed. While fixed, the
     * window is reshaped to it at once.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        if (fixedAspectRatio) {
            fitWindowToRatio();
            invalidate();
        }
    }

    /**
     * true keeps the window at the aspect ratio and reshapes it now to the largest centred window
     * of that ratio; false lets the window take any shape and leaves it as it is.
     */
    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        if (fixedAspectRatio) {
            fitWindowToRatio();
        }
        invalidate();
    }

    /**
     * Turns the shown image a further degrees clockwise (negative turns back) and resets the
     * window to fit the turned image. Does nothing when there is no image.
     */
    public void rotateImage(int degrees) {
        if (sourceBitmap == null) {
            return;
        }
        rotationDegrees = ((rotationDegrees + degrees) % 360 + 360) % 360;
        shownBitmap = turn(sourceBitmap, rotationDegrees);
        dragMode = DRAG_NONE;
        resetWindow();
        // a new image may come with a new size set on the layout params
        requestLayout();
        invalidate();
    }

    /**
     * Returns a new ARGB_8888 bitmap with the pixels of the turned image under the window, its
     * edges rounded to whole pixels; null when there is no image.
     */
    public Bitmap getCroppedImage() {
        if (shownBitmap == null) {
            return null;
        }
        int imageWidth = shownBitmap.getWidth();
        int imageHeight = shownBitmap.getHeight();
        int left = Math.max(0, Math.min(imageWidth - 1, Math.round(window.left)));
        int top = Math.max(0, Math.min(imageHeight - 1, Math.round(window.top)));
        int right = Math.max(left + 1, Math.min(imageWidth, Math.round(window.right)));
        int bottom = Math.max(top + 1, Math.min(imageHeight, Math.round(window.bottom)));
        int width = right - left;
        int height = bottom - top;
        int[] pixels = new int[width * height];
        shownBitmap.getPixels(pixels, 0, width, left, top, width, height);
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cropped.setPixels(pixels, 0, width, 0, 0, width, height);
        return cropped;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The window is in image pixels, so only the drawing scale changes with the size.
        layoutImage();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!layoutImage()) {
            return;
        }
        canvas.drawBitmap(shownBitmap, null, imageBounds, bitmapPaint);

        float left = imageBounds.left + window.left * scale;
        float top = imageBounds.top + window.top * scale;
        float right = imageBounds.left + window.right * scale;
        float bottom = imageBounds.top + window.bottom * scale;

        canvas.drawRect(imageBounds.left, imageBounds.top, imageBounds.right, top, dimPaint);
        canvas.drawRect(imageBounds.left, bottom, imageBounds.right, imageBounds.bottom, dimPaint);
        canvas.drawRect(imageBounds.left, top, left, bottom, dimPaint);
        canvas.drawRect(right, top, imageBounds.right, bottom, dimPaint);

        // The border is drawn just inside the window so it is not cut off at the view's edges.
        float inset = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(left + inset, top + inset, right - inset, bottom - inset, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return startDrag(event.getX(), event.getY());
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) {
                    return false;
                }
                continueDrag(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragMode != DRAG_NONE;
                dragMode = DRAG_NONE;
                return wasDragging;
            default:
                return dragMode != DRAG_NONE;
        }
    }

    /** Grabs a corner near the touch, or else the window when the touch is inside it. */
    private boolean startDrag(float viewX, float viewY) {
        if (!layoutImage() || window.isEmpty()) {
            return false;
        }
        float x = (viewX - imageBounds.left) / scale;
        float y = (viewY - imageBounds.top) / scale;

        float reach = CORNER_REACH_DP * density / scale;
        float best = reach * reach;
        boolean cornerFound = false;
        for (int corner = 0; corner < 4; corner++) {
            boolean right = (corner & 1) != 0;
            boolean bottom = (corner & 2) != 0;
            float dx = (right ? window.right : window.left) - x;
            float dy = (bottom ? window.bottom : window.top) - y;
            float distance = dx * dx + dy * dy;
            if (distance <= best) {
                best = distance;
                cornerFound = true;
                dragRight = right;
                dragBottom = bottom;
            }
        }

        if (cornerFound) {
            dragMode = DRAG_CORNER;
            grabOffsetX = (dragRight ? window.right : window.left) - x;
            grabOffsetY = (dragBottom ? window.bottom : window.top) - y;
        } else if (window.contains(x, y)) {
            dragMode = DRAG_MOVE;
            grabOffsetX = window.left - x;
            grabOffsetY = window.top - y;
        } else {
            return false;
        }
        return true;
    }

    private void continueDrag(float viewX, float viewY) {
        if (!layoutImage()) {
            return;
        }
        float x = (viewX - imageBounds.left) / scale;
        float y = (viewY - imageBounds.top) / scale;
        float imageWidth = shownBitmap.getWidth();
        float imageHeight = shownBitmap.getHeight();

        if (dragMode == DRAG_MOVE) {
            float width = window.width();
            float height = window.height();
            float left = clamp(x + grabOffsetX, 0, imageWidth - width);
            float top = clamp(y + grabOffsetY, 0, imageHeight - height);
            window.set(left, top, left + width, top + height);
        } else {
            // The corner opposite the dragged one stays put.
            float anchorX = dragRight ? window.left : window.right;
            float anchorY = dragBottom ? window.top : window.bottom;
            float targetX = x + grabOffsetX;
            float targetY = y + grabOffsetY;
            float width = dragRight ? targetX - anchorX : anchorX - targetX;
            float height = dragBottom ? targetY - anchorY : anchorY - targetY;
            float maxWidth = dragRight ? imageWidth - anchorX : anchorX;
            float maxHeight = dragBottom ? imageHeight - anchorY : anchorY;
            float minSide = Math.min(MIN_WINDOW_DP * density / scale,
                    Math.min(imageWidth, imageHeight));
            float minWidth = Math.min(minSide, maxWidth);
            float minHeight = Math.min(minSide, maxHeight);

            if (fixedAspectRatio) {
                float ratio = (float) aspectRatioX / aspectRatioY;
                // The side pulled further decides the size; the other follows the ratio.
                width = Math.max(width, height * ratio);
                float largest = Math.min(maxWidth, maxHeight * ratio);
                float smallest = Math.min(Math.max(minWidth, minHeight * ratio), largest);
                width = clamp(width, smallest, largest);
                height = width / ratio;
            } else {
                width = clamp(width, minWidth, maxWidth);
                height = clamp(height, minHeight, maxHeight);
            }

            float left = dragRight ? anchorX : anchorX - width;
            float top = dragBottom ? anchorY : anchorY - height;
            window.set(left, top, left + width, top + height);
        }
        invalidate();
    }

    /**
     * Works out where the image is drawn: fitted inside the padded view, aspect kept, centred.
     * Returns false when there is no image or the view has no room yet.
     */
    private boolean layoutImage() {
        if (shownBitmap == null) {
            return false;
        }
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int imageWidth = shownBitmap.getWidth();
        int imageHeight = shownBitmap.getHeight();
        if (availableWidth <= 0 || availableHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return false;
        }
        scale = Math.min(availableWidth / imageWidth, availableHeight / imageHeight);
        float drawnWidth = imageWidth * scale;
        float drawnHeight = imageHeight * scale;
        float left = getPaddingLeft() + (availableWidth - drawnWidth) / 2;
        float top = getPaddingTop() + (availableHeight - drawnHeight) / 2;
        imageBounds.set(left, top, left + drawnWidth, top + drawnHeight);
        return true;
    }

    /** The whole image, or the largest centred window of the ratio while it is fixed. */
    private void resetWindow() {
        if (shownBitmap == null) {
            window.setEmpty();
        } else if (fixedAspectRatio) {
            fitWindowToRatio();
        } else {
            window.set(0, 0, shownBitmap.getWidth(), shownBitmap.getHeight());
        }
    }

    private void fitWindowToRatio() {
        if (shownBitmap == null) {
            return;
        }
        float imageWidth = shownBitmap.getWidth();
        float imageHeight = shownBitmap.getHeight();
        float ratio = (float) aspectRatioX / aspectRatioY;
        float width;
        float height;
        if (imageWidth / imageHeight > ratio) {
            height = imageHeight;
            width = imageHeight * ratio;
        } else {
            width = imageWidth;
            height = imageWidth / ratio;
        }
        float left = (imageWidth - width) / 2;
        float top = (imageHeight - height) / 2;
        window.set(left, top, left + width, top + height);
    }

    /** source turned degrees clockwise. */
    private static Bitmap turn(Bitmap source, int degrees) {
        if (degrees == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }
}

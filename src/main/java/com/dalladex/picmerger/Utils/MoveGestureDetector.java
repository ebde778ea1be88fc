package com.dalladex.picmerger.Utils;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus of the fingers on the view (the mean of their positions) and reports, on
 * every move, how far it went since the last event. A finger going down or up only moves the
 * reference point, so the picture does not jump.
 */
public class MoveGestureDetector {

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();
    private PointF lastFocus;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                lastFocus = focus(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastFocus = focus(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastFocus != null) {
                    PointF focus = focus(event, -1);
                    focusDelta.set(focus.x - lastFocus.x, focus.y - lastFocus.y);
                    lastFocus = focus;
                    listener.onMove(this);
                }
                break;
            default:
                lastFocus = null;
                break;
        }
        return true;
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }

    // The mean position of the fingers, leaving out the one at skipIndex (a finger going up).
    private static PointF focus(MotionEvent event, int skipIndex) {
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        return new PointF(x / count, y / count);
    }
}

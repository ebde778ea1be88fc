package com.dalladex.picmerger.Utils;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the line between the first two fingers on the view and reports, on every move, how
 * many degrees it turned since the last event: previous angle less current angle, so a turn
 * that is clockwise on screen gives a negative delta.
 */
public class RotateGestureDetector {

    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnRotateGestureListener listener;
    private float rotationDegreesDelta;
    private Float lastAngle;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() >= 2) {
            float angle = angle(event);
            if (lastAngle != null) {
                float delta = lastAngle - angle;
                // the shorter way round, so crossing the +-180 line is no jump
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                rotationDegreesDelta = delta;
                listener.onRotate(this);
            }
            lastAngle = angle;
        } else if (action != MotionEvent.ACTION_MOVE) {
            // a finger went down or up: the line starts again from the fingers now on the view
            lastAngle = null;
        }
        return true;
    }

    public float getRotationDegreesDelta() {
        return rotationDegreesDelta;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}

/*
 * Gives pinch zoom one interface over two detectors. FroyoDetector forwards to the platform
 * ScaleGestureDetector. LegacyDetector measures the distance between the first two pointers
 * itself. Both report through the shared listener field, which must be set before touch events
 * arrive, because neither checks it for null.
 */
package com.mivorio.dev612866.app666909;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection: tells the listener the scale factor since the last event and the focus point.
 */
public abstract class ScaleDetectorCompat {

    public interface OnScaleListener {
        boolean onScale(float scale, float focusX, float focusY);
    }

    OnScaleListener listener;

    public abstract boolean isInProgress();

    public abstract boolean onTouchEvent(MotionEvent event);

    /** API 8 and later: the platform's ScaleGestureDetector. */
    static class FroyoDetector extends ScaleDetectorCompat {

        private final ScaleGestureDetector detector;

        FroyoDetector(Context context) {
            detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector scaleDetector) {
                    // getScaleFactor is the ratio to the previous event, not to the gesture's
                    // start, so the listener must multiply it into its running scale.
                    return listener.onScale(scaleDetector.getScaleFactor(), scaleDetector.getFocusX(),
                            scaleDetector.getFocusY());
                }
            });
        }

        @Override
        public boolean isInProgress() {
            return detector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return detector.onTouchEvent(event);
        }
    }

    /** Below API 8: the distance between the first two fingers, measured event by event. */
    static class LegacyDetector extends ScaleDetectorCompat {

        private float lastSpan;

        LegacyDetector(Context context) {
        }

        @Override
        public boolean isInProgress() {
            // A positive lastSpan means two pointers were measured on the previous event.
            return lastSpan > 0;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Fewer than two pointers, or a pointer lifting, ends the gesture. The next two-finger
            // event then starts a fresh baseline instead of jumping from the old span.
            if (event.getPointerCount() < 2 || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
                lastSpan = 0;
                return false;
            }
            float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            // The first two-pointer event only records the span. From the next one on, a span
            // going from 100 to 120 pixels reports 1.2 about the midpoint of the two fingers.
            if (lastSpan > 0 && span > 0) {
                listener.onScale(span / lastSpan, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            }
            lastSpan = span;
            return true;
        }
    }
}

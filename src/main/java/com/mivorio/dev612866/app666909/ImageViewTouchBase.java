/*
 * Draws a drawable through two matrices: baseMatrix scales and centres it to fit the view, and
 * zoomMatrix adds the user's zoom and pan on top. Their product is set as the image matrix. Every
 * change to zoomMatrix, from zoomTo, scrollBy or a fling, goes through keepInView. keepInView
 * shifts the image so it is centred when smaller than the view and leaves no gap at an edge when
 * larger. getScale reads zoomMatrix alone, so 1 means the fitted size. Subclasses hook
 * onBaseScaleChanged and onImageChanged.
 */
package com.mivorio.dev612866.app666909;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * An ImageView that fits its image in the view (the base matrix) and zooms and pans it on top of
 * that (the zoom matrix), keeping the zoomed image over the view.
 */
public class ImageViewTouchBase extends ImageView {

    private static final float MAX_ZOOM = 3f;
    private static final long FLING_DURATION_MS = 300;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    /**
     * A reused buffer, so reading the scale allocates nothing.
     */
    private final float[] matrixValues = new float[9];
    private ValueAnimator zoomAnimator;
    private ValueAnimator flingAnimator;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // setImageMatrix takes effect only under the MATRIX scale type; any other type would let
        // ImageView place the image itself.
        setScaleType(ScaleType.MATRIX);
    }

    protected void onBaseScaleChanged(float scale) {
    }

    protected void onImageChanged(ImageSource imageSource, boolean reset) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts unzoomed, because the old zoom and pan were measured against the
        // previous image's size.
        zoomMatrix.reset();
        fitImage();
        onImageChanged(new ImageSource(drawable), true);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The fit depends on the view's size, which is 0 before the first layout; fitImage skips
        // scaling while the width is 0.
        fitImage();
    }

    public float getScale() {
        zoomMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public void zoomTo(float scale, long durationMs) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        // The target scale is absolute, so it is turned into a factor relative to the current
        // zoom: going from 1.5 to 3 posts a factor of 2 about the centre.
        float factor = scale / getScale();
        zoomMatrix.postScale(factor, factor, centerX, centerY);
        keepInView();
    }

    public void zoomTo(float scale, final float centerX, final float centerY, long durationMs) {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        // Cancelling first keeps two animators from writing zoomMatrix at once. Each frame's
        // animated value is an absolute scale that the three-argument zoomTo turns into a relative
        // step.
        zoomAnimator = ValueAnimator.ofFloat(getScale(), scale).setDuration(durationMs);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomTo((Float) animation.getAnimatedValue(), centerX, centerY);
            }
        });
        zoomAnimator.start();
    }

    public void scrollBy(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
        keepInView();
    }

    /** Pans by the velocity (pixels a second) over the fling's time, slowing to a stop. */
    public void fling(final float velocityX, final float velocityY) {
        if (flingAnimator != null) {
            flingAnimator.cancel();
        }
        // The total pan is the velocity times 0.3 seconds: a fling at 1000 pixels a second moves
        // 300 pixels.
        final float seconds = FLING_DURATION_MS / 1000f;
        flingAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(FLING_DURATION_MS);
        flingAnimator.setInterpolator(new DecelerateInterpolator());
        flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float done;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // scrollBy adds to the current translation, so each frame applies only the
                // fraction gained since the last one. The steps sum to velocity × seconds, and the
                // decelerating interpolator puts most of the movement early.
                scrollBy(velocityX * seconds * (fraction - done), velocityY * seconds * (fraction - done));
                done = fraction;
            }
        });
        flingAnimator.start();
    }

    /** A zoomed image scrolls before a parent, such as a pager, takes the drag. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF bounds = imageBounds();
        if (bounds == null) {
            return false;
        }
        // The one-pixel margin keeps rounding from holding a drag that should pass to the parent.
        // A negative direction asks about panning toward the image's left edge, which is possible
        // while that edge lies left of the view.
        return direction < 0 ? bounds.left < -1 : bounds.right > getWidth() + 1;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // Without a drawable, a laid-out view or a positive intrinsic width, baseMatrix stays the
        // identity.
        if (drawable != null && getWidth() > 0 && drawable.getIntrinsicWidth() > 0) {
            float imageWidth = drawable.getIntrinsicWidth();
            float imageHeight = drawable.getIntrinsicHeight();
            // Fits the whole image. A 1000×500 image in a 500×500 view scales by min(0.5, 1) = 0.5
            // to 500×250, and the next line moves it down by (500 − 250) / 2 = 125.
            float scale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((getWidth() - imageWidth * scale) / 2, (getHeight() - imageHeight * scale) / 2);
        }
        keepInView();
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's rectangle through base then zoom, which gives where it is drawn in
        // view coordinates.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(zoomMatrix);
        displayMatrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Centres the image on an axis where it is smaller than the view, else closes any gap at an
     * edge; then shows it and reports the scale.
     */
    private void keepInView() {
        RectF bounds = imageBounds();
        if (bounds != null) {
            // The correction goes into zoomMatrix so baseMatrix stays the pure fit, and
            // displayMatrix is rebuilt from both afterwards.
            zoomMatrix.postTranslate(offsetIntoView(bounds.left, bounds.right, getWidth()),
                    offsetIntoView(bounds.top, bounds.bottom, getHeight()));
            displayMatrix.set(baseMatrix);
            displayMatrix.postConcat(zoomMatrix);
        }
        setImageMatrix(displayMatrix);
        onBaseScaleChanged(getScale());
    }

    private static float offsetIntoView(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            // Centres the image on this axis. An image 200 wide starting at 50 in a 300 view moves
            // by (300 − 200) / 2 − 50 = 0; starting at 10, it moves by 40.
            return (viewSize - (end - start)) / 2 - start;
        }
        // Larger than the view with a gap at the start: pulled back by −start so the edge meets 0.
        if (start > 0) {
            return -start;
        }
        // A gap at the far end is closed by viewSize − end; otherwise the image already covers the
        // view and stays put.
        return end < viewSize ? viewSize - end : 0;
    }
}

/*
 * Image view that adds pinch zoom, double-tap zoom steps, panning and flinging on top of
 * ImageViewTouchBase. onTouchEvent feeds every event to the scale detector first, and to the
 * gesture detector only while no pinch is running. currentZoom is the shared scale state that
 * pinches, double taps and base scale changes all update. On finger lift the scale is pulled back
 * into the range 1 to the maximum zoom.
 */
package com.mivorio.dev612866.app666909;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
	
	private ScaleDetectorCompat scaleDetector;
	protected float currentZoom;
	protected float zoomStep;
	protected GestureListener gestureListener;
	protected int touchSlop;
	protected boolean wasScaled; //set once a pinch zoom happened in the current gesture
	protected ScaleListener scaleListener;
	protected GestureDetector gestureDetector;
	protected int zoomDirection;
	
	public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	protected final void init() {
		super.init();
		
		// getTouchSlop() is the static ViewConfiguration variant, not scaled to the display
		// density.
		touchSlop = ViewConfiguration.getTouchSlop();
		gestureListener = new GestureListener();
		this.scaleListener = new ScaleListener();

		//pick the scale detector implementation by api level
		Context context = getContext();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			scaleDetector = new ScaleDetectorCompat.LegacyDetector(context);
		} else {
			scaleDetector = new ScaleDetectorCompat.FroyoDetector(context);
		}
		scaleDetector.listener = scaleListener;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			gestureDetector = new GestureDetector(getContext(), gestureListener);
		} else {
			// The four-argument constructor sets ignoreMultitouch, so the gesture detector skips
			// multi-finger events.
			gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
		}
		
		currentZoom = 1;
		zoomDirection = 1;
	}
	
	@Override
	protected void onBaseScaleChanged(float scale) {
		super.onBaseScaleChanged(scale);		
		// During a pinch, onScale maintains currentZoom itself, so base changes are taken only
		// between pinches.
		if (!scaleDetector.isInProgress()) {
			currentZoom = scale;
		}
	}
	
	@Override
	public final void onImageChanged(ImageSource imageSource, boolean reset) {
		super.onImageChanged(imageSource, reset);		
		// Three steps to maximum zoom, e.g. maxZoom 3 gives zoomStep 1.
		zoomStep = getMaxZoom() / 3;
	}
	
	/**
	 * With zoomStep 1 and baseScale 3, repeated double taps cycle through these results: 1 gives
	 * 2, 2 flips direction and returns 3, then the reset returns 1.
	 */
	protected final float nextZoomLevel(float currentScale, float baseScale) {
		if (zoomDirection == 1) {
			if (currentScale + 2 * zoomStep <= baseScale) {
				baseScale = currentScale + zoomStep;
			} else {
				zoomDirection = -1;
			}
		} else {
			zoomDirection = 1;
			baseScale = 1;
		}
		return baseScale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		scaleDetector.onTouchEvent(event);

		// Keeps taps, scrolls and flings from firing in the middle of a pinch.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			wasScaled = false;
			break;
		// A pinch may end below 1 (down to 0.90); that snaps back to 1 in 50 ms, while overshoot
		// above maximum eases back over 500 ms.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			float scale = getScale();
			if (scale < 1f) {
				zoomTo(1f, 50);
			}
			
			if (getScale() > getMaxZoom()) {
				zoomTo(getMaxZoom(), 500);
			}
			
			break;
		}

		// Always consumes the event so the view keeps receiving the rest of the gesture.
		return true;
	}

	private final class ScaleListener implements ScaleDetectorCompat.OnScaleListener {
		@Override
		public boolean onScale(float scale, float focusX, float focusY) {
			wasScaled = true;
			// Multiplies the zoom from before the pinch, e.g. currentZoom 2 with factor 1.5
			// targets 3, which is then clamped.
			float targetScale = currentZoom * scale;
			targetScale = Math.min(getMaxZoom(), Math.max(targetScale, 0.90f));
			zoomTo(targetScale, focusX, focusY);
			currentZoom = Math.min(getMaxZoom(), Math.max(targetScale, 0.90f));
			// Resets the double-tap cycle so the next double tap zooms in.
			zoomDirection = 1;
			invalidate();
			return true;			
		}
	}	

	
	
	final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public final boolean onSingleTapConfirmed(MotionEvent e) {
			return performClick() || super.onSingleTapConfirmed(e);
		}

		@Override
		public final boolean onDoubleTap(MotionEvent e) {
			float scale = getScale();  
        	float maxZoom = getMaxZoom();
			float targetScale = nextZoomLevel(scale, maxZoom);
			targetScale = Math.min(getMaxZoom(), Math.max(targetScale, 0.90f));

			currentZoom = targetScale;
			
			zoomTo(targetScale, e.getX(), e.getY(), 200);
			
			invalidate();
			return super.onDoubleTap(e);
		}

		@Override
		public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean retValue = false;
			if (e1 != null && e2 != null) {
				boolean singleFinger = true;

				//only single finger scrolls pan the image
				if (e1.getPointerCount() > 1) {
					singleFinger = false;
				}
				if (e2.getPointerCount() > 1) {
					singleFinger = false;
				}
				if (!scaleDetector.isInProgress()) {
					if (singleFinger) {
                        // At exactly scale 1 a scroll does nothing, so the unzoomed image cannot
                        // be panned.
                        boolean unzoomed = getScale() == 1f;
						if (!unzoomed) {
							scrollBy(-distanceX, -distanceY);
							invalidate();
							retValue = super.onScroll(e1, e2, distanceX, distanceY);
						} 
					}
				}
			}
			return retValue;
		}

		@Override
		public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean retValue = false;

			boolean singleFinger = true;
			//only single finger flings pan the image
			if (e1.getPointerCount() > 1) {
				singleFinger = false;
			}
			if (e2.getPointerCount() > 1) {
				singleFinger = false;
			}
			if (!scaleDetector.isInProgress()) {
				if (singleFinger) {
					// Velocity is cut to a third, e.g. 900 px/s flings at 300 px/s.
					fling(velocityX / 3, velocityY / 3);
					invalidate();
					retValue = super.onFling(e1, e2, velocityX, velocityY);
				}
			}
			return retValue;
		}

		@Override
		public final void onLongPress(MotionEvent e) {
			super.onLongPress(e);

			// wasScaled is reset on each finger down, so a long press after a pinch in the same
			// gesture is ignored.
			if (! wasScaled) {
				performLongClick();
			}
		}

	}

}

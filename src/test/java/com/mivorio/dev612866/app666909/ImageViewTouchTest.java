/*
 * Robolectric tests of ImageViewTouch zoom, pan and fling on the first page of the
 * Gallery102886_Content viewer. Setup resets image loading, builds the viewer, runs queued work,
 * pulls page 0's photo from the pager and waits until its image has loaded, in that order.
 * Gestures are synthetic MotionEvents passed straight to onTouchEvent, and wait advances the
 * paused main looper so double-tap timeouts and zoom or fling animations can run before scale or
 * matrix are checked.
 */
package com.mivorio.dev612866.app666909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The zoom rules of a viewer's photo, through the view's own touch handling. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewTouchTest {

    /**
     * Set afresh in showAPhoto before each test.
     */
    private ImageViewTouch photo;

    @Before
    public void showAPhoto() throws Exception {
        GalleryTest.startImageLoadingAnew();
        Gallery102886_Content viewer = Robolectric.buildActivity(Gallery102886_Content.class).setup().get();
        GalleryTest.idle();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        photo = (ImageViewTouch) page.getView().findViewById(R.id.photo);
        GalleryTest.loaded(photo);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due, including
     * animation frames.
     */
    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * xy holds x,y pairs, one per finger: four floats give two pointers with ids 0 and 1.
     */
    private void touch(int action, float... xy) {
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The trailing arguments are meta state, button state, x and y precision of 1, device id,
        // edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        photo.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Two taps 100 ms apart at the same point count as a double tap; the 400 ms after let the zoom
     * animation end.
     */
    private void doubleTap() {
        touch(MotionEvent.ACTION_DOWN, 160, 200);
        touch(MotionEvent.ACTION_UP, 160, 200);
        wait(100);
        touch(MotionEvent.ACTION_DOWN, 160, 200);
        touch(MotionEvent.ACTION_UP, 160, 200);
        wait(400);
    }

    /** Two fingers at the given span apart, then moved to the other span, still down. */
    private void pinch(float fromSpan, float toSpan) {
        touch(MotionEvent.ACTION_DOWN, 160 - fromSpan / 2, 200);
        // The pointer index 1 shifted into the action marks the second finger going down; both
        // fingers sit on y 200, centred on x 160.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - fromSpan / 2, 200, 160 + fromSpan / 2, 200);
        for (int step = 1; step <= 10; step++) {
            // Ten equal steps, e.g. 300 to 200 gives spans 290, 280 and so on down to 200, 10 ms
            // apart.
            float span = fromSpan + (toSpan - fromSpan) * step / 10;
            wait(10);
            touch(MotionEvent.ACTION_MOVE, 160 - span / 2, 200, 160 + span / 2, 200);
        }
    }

    /**
     * The second finger lifts before the first; the 600 ms let any snap-back animation finish.
     */
    private void lift(float span) {
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - span / 2, 200, 160 + span / 2, 200);
        touch(MotionEvent.ACTION_UP, 160 - span / 2, 200);
        wait(600);
    }

    @Test
    public void doubleTapsStepThroughTheZoomLevels() {
        // Each double tap moves on one level, 1 to 2 to 3, and the third returns to 1.
        assertEquals(1f, photo.getScale(), 0.01f);
        doubleTap();
        assertEquals(2f, photo.getScale(), 0.01f);
        doubleTap();
        assertEquals(3f, photo.getScale(), 0.01f);
        doubleTap();
        assertEquals(1f, photo.getScale(), 0.01f);
    }

    @Test
    public void pinchZoomsWithinItsBoundsAndSnapsBackToOne() {
        // The span ratio 200/300 would be about 0.67, but scale holds at 0.9 while pinched and
        // springs back to 1 once lifted.
        pinch(300, 200);
        assertEquals(0.9f, photo.getScale(), 0.01f);
        lift(200);
        assertEquals(1f, photo.getScale(), 0.01f);

        // The detector starts once the fingers have moved apart by its slop.
        pinch(180, 310);
        // Part of the span change is lost to the slop, so scale lands above 1.3 but under 310/180,
        // about 1.72.
        assertTrue(photo.getScale() > 1.3f && photo.getScale() < 310f / 180);
        lift(310);
        assertTrue(photo.getScale() > 1.3f);
        // Going from above 1.3 by a further 600/180 would pass 3, so scale is capped at 3 and
        // stays there after the lift.
        pinch(180, 600);
        assertEquals(3f, photo.getScale(), 0.01f);
        lift(600);
        assertEquals(3f, photo.getScale(), 0.01f);
    }

    @Test
    public void onlyAZoomedPhotoPansAndFlings() {
        // Unzoomed, a drag leaves the image matrix unchanged and the photo refuses horizontal
        // scrolling, so the pager would get the swipe.
        Matrix fitted = new Matrix(photo.getImageMatrix());
        drag(60);
        touch(MotionEvent.ACTION_UP, 160, 200);
        wait(400);
        assertEquals(fitted, photo.getImageMatrix());
        assertFalse(photo.canScrollHorizontally(1) || photo.canScrollHorizontally(-1));

        // Zoomed, the photo takes a sideways drag before the pager does.
        doubleTap();
        assertTrue(photo.canScrollHorizontally(1) && photo.canScrollHorizontally(-1));
        Matrix zoomed = new Matrix(photo.getImageMatrix());
        drag(60);
        // A copy is taken because getImageMatrix returns the view's live matrix, which the fling
        // keeps changing.
        Matrix panned = new Matrix(photo.getImageMatrix());
        assertNotEquals(zoomed, panned);
        touch(MotionEvent.ACTION_UP, 160, 200);
        wait(400);
        // The matrix keeps moving after the finger lifts, which shows a fling.
        assertNotEquals(panned, photo.getImageMatrix());
    }

    /** A finger down and moved right by dx in a quick stroke, still down. */
    private void drag(float dx) {
        // Five moves 10 ms apart, e.g. dx 60 moves 12 px per step over 50 ms, fast enough to count
        // as a fling.
        touch(MotionEvent.ACTION_DOWN, 160 - dx, 200);
        for (int step = 1; step <= 5; step++) {
            wait(10);
            touch(MotionEvent.ACTION_MOVE, 160 - dx + dx * step / 5, 200);
        }
    }
}

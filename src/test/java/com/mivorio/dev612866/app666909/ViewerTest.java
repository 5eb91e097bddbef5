package com.mivorio.dev612866.app666909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** The jobs of both photo viewers, whose code is written twice. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ViewerTest {

    /**
     * The "{0}" pattern names each run after the row's first element, which is why the constructor
     * takes a name it never stores.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> viewers() {
        return Arrays.asList(new Object[][] {
                { "Gallery102886_Content", Gallery102886_Content.class, "Photo Gallery", GalleryTest.PHOTOS[0],
                        new String[] { "red_square.jpg", "green_circle.jpg", "blue_triangle.jpg" }, "Red square", "A red square on white." },
                { "Gallery102888_Content", Gallery102888_Content.class, "More Photos", GalleryTest.PHOTOS[1],
                        new String[] { "orange_diamond.jpg", "purple_circle.jpg", "teal_square.jpg" }, "Orange diamond", "An orange diamond on white." } });
    }

    private final Class<? extends AppCompatActivity> viewerClass;
    private final String galleryTitle;
    private final String folder;
    private final String[] photos;
    private final String firstTitle;
    private final String firstCaption;
    private ActivityController<? extends AppCompatActivity> controller;
    private AppCompatActivity viewer;

    /**
     * Receives one row from viewers, its values in the same order as each array.
     */
    public ViewerTest(String name, Class<? extends AppCompatActivity> viewerClass, String galleryTitle, String folder,
                      String[] photos, String firstTitle, String firstCaption) {
        this.viewerClass = viewerClass;
        this.galleryTitle = galleryTitle;
        this.folder = folder;
        this.photos = photos;
        this.firstTitle = firstTitle;
        this.firstCaption = firstCaption;
    }

    @Before
    public void openAtTheSecondPhoto() {
        GalleryTest.startImageLoadingAnew();
        GalleryTest.LegacyMediaStore.install();
        // index_position 1 asks the viewer to open on the second photo.
        controller = Robolectric.buildActivity(viewerClass, new Intent().putExtra("index_position", 1)).setup();
        viewer = controller.get();
        GalleryTest.idle();
    }

    private ViewPager pager() {
        return (ViewPager) viewer.findViewById(R.id.pager);
    }

    /** The page at that position, shown first. */
    private View page(int position) {
        // Making the position current without smooth scrolling, then running queued work, ensures
        // the page's fragment exists with a view before instantiateItem is asked for it.
        pager().setCurrentItem(position, false);
        GalleryTest.idle();
        PagerAdapter adapter = pager().getAdapter();
        return ((Fragment) adapter.instantiateItem(pager(), position)).getView();
    }

    private void select(int itemId) {
        // The menu item carries only its id; the viewer must report it handled, and queued work is
        // run after.
        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(itemId)));
        GalleryTest.idle();
    }

    @Test
    public void opensAtTheTappedPhotoAndPagesThroughAllWithTitlesAndCaptions() throws Exception {
        assertEquals(1, pager().getCurrentItem());
        assertEquals(galleryTitle, viewer.getSupportActionBar().getTitle());
        assertEquals(photos.length, pager().getAdapter().getCount());
        // Pages are visited from the last back to the first, so each one is made current in turn,
        // and each photo must decode to 480 pixels wide.
        for (int i = photos.length - 1; i >= 0; i--) {
            ImageViewTouch photo = (ImageViewTouch) page(i).findViewById(R.id.photo);
            assertEquals(480, GalleryTest.loaded(photo).getBitmap().getWidth());
        }
        assertEquals(firstTitle, ((TextView) page(0).findViewById(R.id.title)).getText().toString());
        assertEquals(firstCaption, ((TextView) page(0).findViewById(R.id.caption)).getText().toString());

        // The home button finishes the viewer.
        select(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void captionsItemHidesAndShowsCaptionsOnEveryPageAndSurvivesRecreation() {
        // One toggle hides the captions on every page; after recreation they are still hidden, so
        // the setting is saved with the instance state, and a second toggle shows them again.
        select(R.id.captions);
        for (int i = 0; i < photos.length; i++) {
            assertEquals(View.GONE, page(i).findViewById(R.id.captions).getVisibility());
        }

        controller.recreate();
        viewer = controller.get();
        GalleryTest.idle();
        for (int i = 0; i < photos.length; i++) {
            assertEquals(View.GONE, page(i).findViewById(R.id.captions).getVisibility());
        }

        select(R.id.captions);
        for (int i = 0; i < photos.length; i++) {
            assertEquals(View.VISIBLE, page(i).findViewById(R.id.captions).getVisibility());
        }
    }

    @Test
    public void wallpaperFromTheMenuAndTheLongPressCopiesTheCurrentPhoto() throws IOException {
        // Before the permission is granted, the wallpaper item only asks for storage; once the
        // grant is passed back, photos[1] is offered as wallpaper.jpg.
        select(R.id.set_as_wallpaper);
        GalleryTest.assertAskedForStorageOnly(viewer);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        GalleryTest.assertOffersWallpaper(viewer, folder + photos[1], "wallpaper.jpg", 1);

        // A long press on page 2 offers the third photo, whose copy gets the next name,
        // wallpaper1.jpg.
        GalleryTest.longPress(page(2).findViewById(R.id.photo), "Set as wallpaper");
        GalleryTest.assertOffersWallpaper(viewer, folder + photos[2], "wallpaper1.jpg", 2);
    }

    @Test
    public void wallpaperExplainsWhyItAsksAndFallsBackWithoutAChooser() {
        GalleryTest.assertRationaleAsks(viewer, () -> select(R.id.set_as_wallpaper));
        GalleryTest.assertFallsBack(viewer, () -> select(R.id.set_as_wallpaper));
    }

    @Test
    public void shareFromTheBarIconAndTheLongPressSendsTheCurrentPhoto() throws IOException {
        // Inflating into a RoboMenu shows the captions and wallpaper items exist and that share
        // carries an icon for the bar.
        RoboMenu menu = new RoboMenu(viewer);
        viewer.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share).getIcon());

        select(R.id.share);
        GalleryTest.assertSharesPhoto(viewer, folder + photos[1]);
        GalleryTest.longPress(page(0).findViewById(R.id.photo), "Share");
        GalleryTest.assertSharesPhoto(viewer, folder + photos[0]);
    }

    @Test
    public void anEmptyPhotoEntryIsNoPhotoToShareOrSetAsWallpaper() {
        // The viewer name without "_Content", e.g. "Gallery102886", picks which gallery's entry at
        // position 1 is emptied, after which neither share nor wallpaper starts anything.
        GalleryTest.emptyPhotoEntry(viewer, viewerClass.getSimpleName().replace("_Content", ""), 1);
        select(R.id.share);
        select(R.id.set_as_wallpaper);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }
}

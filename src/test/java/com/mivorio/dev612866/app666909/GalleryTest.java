/*
 * Runs every test twice, once per gallery. The parameters are the gallery's activity class, its
 * viewer class, its asset folder and three photo names. Before each test, it resets Glide's and
 * PhotoInfoProvider's singletons, installs a MediaStore provider that matches rows by file path,
 * and opens the gallery with the main looper idled. Static helpers drive the long-press context
 * menu and check the share chooser, the wallpaper copy with its ATTACH_DATA chooser, the
 * storage-permission rationale and the fallback when no app takes the chooser. Photos are read
 * back through a content resolver and compared byte for byte with the assets.
 */
package com.mivorio.dev612866.app666909;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs of both photo galleries, whose code is written twice, and of FileAssetProvider. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Share URIs are this authority followed by the asset path, as assertSharesPhoto and the
     * provider test build them.
     */
    static final String PROVIDER = "content://com.mivorio.dev612866.app666909.provider.FileAssetProvider/";
    /**
     * Each folder ends in a slash, so a photo name can be appended directly.
     */
    static final String[] PHOTOS = { "Gallery102886/gallery_666909_612866_102886/", "Gallery102888/gallery_666909_612866_102888/" };

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        // The first value of each row only names the run in the report.
        return Arrays.asList(new Object[][] {
                { "Gallery102886", Gallery102886.class, Gallery102886_Content.class, PHOTOS[0], new String[] { "red_square.jpg", "green_circle.jpg", "blue_triangle.jpg" } },
                { "Gallery102888", Gallery102888.class, Gallery102888_Content.class, PHOTOS[1], new String[] { "orange_diamond.jpg", "purple_circle.jpg", "teal_square.jpg" } } });
    }

    private final Class<? extends AppCompatActivity> galleryClass;
    private final Class<?> viewerClass;
    private final String folder;
    private final String[] photos;
    private AppCompatActivity gallery;
    private RecyclerView grid;

    public GalleryTest(String name, Class<? extends AppCompatActivity> galleryClass, Class<?> viewerClass, String folder, String[] photos) {
        this.galleryClass = galleryClass;
        this.viewerClass = viewerClass;
        this.folder = folder;
        this.photos = photos;
    }

    /**
     * The MediaStore of a device where this app, targeting SDK 28, has legacy storage: rows found
     * and inserted by file path (Robolectric's own refuses file paths).
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Row IDs are a path's list index plus one, so the first stored path has ID 1.
         */
        final List<String> paths = new ArrayList<String>();

        static LegacyMediaStore install() {
            return Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media._ID });
            // Takes the first selection argument as the file path. It returns one row with that
            // path's ID, or an empty cursor, after which the gallery inserts the path.
            if (paths.contains(selectionArgs[0])) {
                rows.addRow(new Object[] { paths.indexOf(selectionArgs[0]) + 1 });
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The new row's ID is the list size after adding, which matches the index + 1 that
            // query reports for the same path.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private LegacyMediaStore mediaStore;

    /**
     * Each test gets the app's image loading new, as a new process would: Robolectric drops what
     * an earlier test left queued on the main looper, where Glide finishes its loads.
     */
    static void startImageLoadingAnew() {
        // Clearing these fields makes the next Glide.with build a new Glide and application
        // request manager, and the next getInstance a new, empty cache. Otherwise a test could
        // receive a bitmap cached by an earlier one, or wait on a request whose result never
        // arrives.
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
        ReflectionHelpers.setStaticField(PhotoInfoProvider.class, "instance", null);
    }

    @Before
    public void openGallery() {
        startImageLoadingAnew();
        // Installed before the activity is built, so any MediaStore query or insert in the test
        // reaches this provider.
        mediaStore = LegacyMediaStore.install();
        gallery = Robolectric.buildActivity(galleryClass).setup().get();
        // Runs pending main-looper work, such as the grid's first layout, so its children exist
        // when the test reads them.
        idle();
        grid = (RecyclerView) gallery.findViewById(R.id.recycler);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the view shows an image that Glide has loaded. */
    static BitmapDrawable loaded(ImageView view) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart, about five seconds in all, because Glide decodes off
        // the main thread and posts the result back to it. Returns null if nothing arrives.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        return (BitmapDrawable) view.getDrawable();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies until read returns −1 at the end of the stream; each read may fill less than the
        // buffer.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Long-presses the view and picks the entry of the context menu with that title. */
    static void longPress(View view, String entry) {
        assertTrue(view.performLongClick());
        // The context menu shows as an alert dialog whose items are MenuItems, so the entry's
        // index among their titles is the item clicked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(contextMenu().indexOf(entry));
        idle();
    }

    /** The titles of the context menu shown last. */
    static List<String> contextMenu() {
        android.widget.Adapter entries = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter();
        List<String> titles = new java.util.ArrayList<String>();
        for (int i = 0; i < entries.getCount(); i++) {
            titles.add(((android.view.MenuItem) entries.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    private ImageView thumbnail(int position) {
        // Relies on child order matching adapter position, which holds while all three items are
        // laid out from the top of the grid.
        return (ImageView) grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    @Test
    public void showsEveryThumbnailInAGridSizedFromTheDisplay() throws Exception {
        // The default display is 320 wide: thumbnails of 320 / 3 = 106 need 4 columns, of 80.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(1, grid.getItemDecorationCount());
        assertEquals(photos.length, grid.getChildCount());
        for (int i = 0; i < photos.length; i++) {
            assertEquals(80, thumbnail(i).getLayoutParams().width);
            // Waits for each thumbnail's Glide load, then pins the decoded bitmap's config and
            // width.
            Bitmap bitmap = loaded(thumbnail(i)).getBitmap();
            assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
            assertEquals(120, bitmap.getWidth());
        }

        // Bound again, a thumbnail comes from the cache at once.
        thumbnail(0).setImageDrawable(null);
        // Rebinding asks the provider again. The earlier load cached the drawable, so the bind
        // sets it at once without idling the looper.
        grid.getAdapter().bindViewHolder(grid.getChildViewHolder(grid.getChildAt(0)), 0);
        assertNotNull(thumbnail(0).getDrawable());
        // A null tag means no load is pending for the view.
        assertNull(thumbnail(0).getTag());
    }

    @Test
    public void tappingAThumbnailOpensItsPhotoInTheViewer() {
        grid.getChildAt(2).performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(viewerClass.getName(), opened.getComponent().getClassName());
        // index_position carries the tapped adapter position; the default −1 would mean the extra
        // is absent.
        assertEquals(2, opened.getIntExtra("index_position", -1));
    }

    /** Checks the share chooser for the photo and reads the photo back as another app would. */
    static void assertSharesPhoto(Activity activity, String assetPath) throws IOException {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse(PROVIDER + assetPath), stream);

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        byte[] photo = read(activity.getAssets().open(assetPath));
        // The stream is read through the resolver and so through FileAssetProvider; matching the
        // asset bytes shows the file is served unchanged.
        assertArrayEquals(photo, read(resolver.openInputStream(stream)));
        Cursor row = resolver.query(stream, null, null, null, null);
        assertTrue(row.moveToFirst());
        // DISPLAY_NAME must be the URI's last segment, the bare file name, and SIZE must be the
        // asset's byte count.
        assertEquals(stream.getLastPathSegment(), row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(photo.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        row.close();
    }

    @Test
    public void longPressSharesThePhotoThroughTheProvider() throws IOException {
        longPress(grid.getChildAt(1), "Share");
        assertSharesPhoto(gallery, folder + photos[1]);
    }

    static File picture(String name) {
        // Copies go into a folder named after the app's title in the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Kunci Gitar Lagu Lengkap/" + name);
    }

    /** Checks the copy of the photo and the ATTACH_DATA chooser for its MediaStore row. */
    static void assertOffersWallpaper(Activity activity, String assetPath, String copyName, int row) throws IOException {
        File copy = picture(copyName);
        assertArrayEquals(read(activity.getAssets().open(assetPath)), read(new FileInputStream(copy)));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked: it must ask the media scanner to scan the copy's
        // path.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getAbsolutePath(), scan.getData().getPath());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The chooser's data must be the MediaStore row for the copy, found or inserted by
        // LegacyMediaStore, so row is that row's ID.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), attach.getData());
    }

    @Test
    public void wallpaperAsksForStorageThenCopiesThePhotoForTheSetAsChooser() throws IOException {
        longPress(grid.getChildAt(0), "Set as wallpaper");
        // The request must carry code 2, the code the result below is delivered with.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertAskedForStorageOnly(gallery);

        // The scanner has already listed the first copy; the second one is inserted.
        mediaStore.paths.add(picture("wallpaper.jpg").getAbsolutePath());
        // The permission is granted before the result is delivered, as the system does once the
        // user allows. The gallery then goes on with the wallpaper it was asked to set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        // Row 1 is the path added above, so the gallery finds it by query instead of inserting.
        assertOffersWallpaper(gallery, folder + photos[0], "wallpaper.jpg", 1);

        longPress(grid.getChildAt(1), "Set as wallpaper");
        // With the permission held, the second request skips the prompt. The copy gets a numbered
        // name because wallpaper.jpg exists, and a fresh insert gives row 2.
        assertOffersWallpaper(gallery, folder + photos[1], "wallpaper1.jpg", 2);
    }

    /** The permission request is the only screen started. */
    static void assertAskedForStorageOnly(Activity activity) {
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // Nothing else may have started: the chooser has to wait for the permission result.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** With a rationale to show, the dialog's negative button does nothing and its positive one asks. */
    static void assertRationaleAsks(Activity activity, Runnable askForWallpaper) {
        // Makes the gallery show its explanation dialog instead of requesting straight away.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        askForWallpaper.run();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Dismissing with the negative button must leave no permission request behind.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        askForWallpaper.run();
        dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /**
     * Gives the activity the named photo list with an empty entry at that index, and grants
     * storage so that a wallpaper action goes on past the permission prompt. Read from the
     * resources, an empty entry is a string of its own, not the literal "".
     */
    static void emptyPhotoEntry(AppCompatActivity activity, String gallery, final int index) {
        final Resources base = activity.getResources();
        final int files = base.getIdentifier(gallery + "_photo_files", "array", activity.getPackageName());
        // Swaps the activity's Resources field for one that edits the photo file list as it is
        // read, so the gallery sees the empty entry while every other resource reads as before.
        ReflectionHelpers.setField(activity, "mResources", new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                // Edits the array that base returned, in place, before handing it back.
                String[] entries = base.getStringArray(id);
                if (id == files) {
                    entries[index] = new String();
                }
                return entries;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void anEmptyPhotoEntryIsNoPhotoToShareOrSetAsWallpaper() {
        emptyPhotoEntry(gallery, galleryClass.getSimpleName(), 0);
        longPress(grid.getChildAt(0), "Share");
        longPress(grid.getChildAt(0), "Set as wallpaper");
        // Neither action may start a chooser or a permission screen, and no wallpaper copy may be
        // written.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(picture("wallpaper.jpg").exists());
    }

    @Test
    public void wallpaperExplainsWhyItAsksWhenAndroidSaysTo() {
        assertRationaleAsks(gallery, () -> longPress(grid.getChildAt(0), "Set as wallpaper"));
    }

    /**
     * With no app for the chooser: the system picker where there is one, else the wallpaper is
     * set from the asset and the change is toasted.
     */
    static void assertFallsBack(Activity activity, Runnable setWallpaper) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes startActivity throw when no activity matches, so starting the
        // chooser fails as it would with no app to take it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        setWallpaper.run();
        // With no picker registered, the gallery sets the wallpaper from the asset, and the shadow
        // records the bitmap for the system wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The test sends ACTION_WALLPAPER_CHANGED itself and then expects the gallery's success
        // toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        ComponentName picker = new ComponentName("com.example.wallpaper", "com.example.wallpaper.Picker");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // An implicit startActivity matches only activities whose filter has CATEGORY_DEFAULT, so
        // without it the picker would not resolve.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);
        setWallpaper.run();
        // Once a picker resolves, the gallery starts ACTION_SET_WALLPAPER instead of setting the
        // bitmap itself.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void wallpaperFallsBackWhenNoAppTakesTheChooser() {
        assertFallsBack(gallery, () -> longPress(grid.getChildAt(0), "Set as wallpaper"));
    }

    @Test
    public void restrictedDeviceOffersNoWallpaper() {
        // The restriction is set before a new gallery is built, so that gallery sees it; its menu
        // must then offer only Share.
        shadowOf(WallpaperManager.getInstance(gallery)).setIsWallpaperSupported(false);
        AppCompatActivity restricted = Robolectric.buildActivity(galleryClass).setup().get();
        idle();
        ((RecyclerView) restricted.findViewById(R.id.recycler)).getChildAt(0).performLongClick();
        assertEquals(Arrays.asList("Share"), contextMenu());
    }

    @Test
    public void providerServesAssetsAndRefusesMissingOnes() throws IOException {
        ContentResolver resolver = gallery.getContentResolver();
        Uri photo = Uri.parse(PROVIDER + folder + photos[2]);
        // getType, the streamed bytes and the MIME_TYPE column must all agree with the asset.
        assertEquals("image/jpeg", resolver.getType(photo));
        byte[] bytes = read(gallery.getAssets().open(folder + photos[2]));
        assertArrayEquals(bytes, read(resolver.openTypedAssetFileDescriptor(photo, "image/*", null).createInputStream()));
        Cursor row = resolver.query(photo, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        row.close();

        Uri missing = Uri.parse(PROVIDER + folder + "missing.jpg");
        try {
            resolver.openInputStream(missing);
            throw new AssertionError("opened a missing asset");
        } catch (FileNotFoundException e) {
            // A missing asset must fail with FileNotFoundException carrying exactly this message.
            assertEquals("Unable to open " + missing, e.getMessage());
        }
        row = resolver.query(missing, null, null, null, null);
        assertTrue(row.moveToFirst());
        // For a missing asset the query still returns a row with a display name, but with no SIZE
        // column.
        assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
        assertFalse(row.isNull(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        row.close();
    }
}

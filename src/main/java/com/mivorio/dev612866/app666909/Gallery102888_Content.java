/*
 * Full-screen photo viewer that pages through the images listed in the gallery's string arrays and
 * lets the user toggle captions, share a photo or set it as wallpaper. A PhotoViewPager shows one
 * PhotoViewerFragment per array entry, built by the nested PhotoPagerAdapter, which also keeps
 * weak references to live fragments so a caption toggle reaches every page. Sharing hands the
 * asset path to other apps through a content URI. Setting a wallpaper first asks for
 * external-storage write permission, then either streams the asset into WallpaperManager or copies
 * it into the public Pictures folder, registers it in the MediaStore and offers it through an
 * ACTION_ATTACH_DATA chooser. The captionsVisible flag survives recreation through the
 * saved-instance bundle, and the wallpaperPending flag links a direct wallpaper write to the
 * receiver that confirms it with a toast.
 */
package com.mivorio.dev612866.app666909;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery102888_Content extends MivorioActivity
    implements ViewPager.OnPageChangeListener {

    // Instance persistence
    private static final String VIEW_STATE_KEY = "CaptionState";
    // Configuration toggles
    private boolean useIntentPosition = true;
    /**
     * Decided once per instance from DeviceChecks; when false the wallpaper entries are left out
     * of both menus and setWallpaperFromAsset does nothing.
     */
    private boolean wallpaperEnabled = !DeviceChecks.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * Initial caption visibility; when false, onCreateOptionsMenu also removes the captions
     * toggle.
     */
    private boolean captionsDefault = true;
    // End Configuration

    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private ViewState viewState = null;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or when the change
     * broadcast arrives, so the success toast shows only for wallpapers set from here.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption state shared by all pages; toggled from the options menu and passed to each new
     * fragment by getItem.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    private PhotoInfoProvider photoInfoProvider = null;

    int selectedIndex = -1;

    private Uri copyPhotoToPictures(int index, boolean isWallpaper) {
        String photoUriString = this.getPhotoPath(index);
        Uri photoUri = null;

        // getPhotoPath yields "" when the index has no photo, which leaves photoUri null and
        // returns early.
        if (photoUriString != "") {
            photoUri = Uri.parse(photoUriString);
        }

        if (photoUri == null) {
            return null;
        }

        // The last segment is the file name with its extension, e.g. "a.jpg" gives name "a.jpg"
        // and type ".jpg".
        String photoName = photoUri.getLastPathSegment();
        String photoType = photoName.substring(photoName.lastIndexOf("."));

        if (isWallpaper) {
            if (photoName != null && !"".equals(photoName)) {
                photoType = photoName.substring(photoName.lastIndexOf("."));
                photoName = "wallpaper";
            }
            else {
                photoName = "wallpaper";
                photoType = ".jpg";
            }
        }
        else {
            if (photoName == null || "".equals(photoName)) {
                photoName = "image";
                photoType = ".jpg";
            }
        }

        File directory = null;

        // API 8 and later expose a public Pictures directory; older releases build the same path
        // under the storage root by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Kunci Gitar Lagu Lengkap");
        }
        else {
            directory = new File(Environment.getExternalStorageDirectory() +
                    File.separator + "Pictures" + File.separator + "Kunci Gitar Lagu Lengkap");
        }

        if (!directory.exists())
        {
            // mkdirs also creates missing parent folders; its result is not checked, so a failure
            // only shows when the copy opens the file.
            directory.mkdirs();
        }

        String uriString = directory.getAbsolutePath();

        if (uriString != null) {
            uriString = uniqueFileUri(uriString, photoName, photoType);
        }

        File destinationFile = null;
        Uri destinationUri = null;

        if (uriString != null) {
            destinationUri = Uri.parse(uriString);
            if (destinationUri != null) {
                destinationFile = new File(destinationUri.getPath());
            }
        }

        if (destinationFile != null) {
            try {
                // The asset path from getPhotoPath is also the key into the APK's assets.
                AssetFileDescriptor photoFd = getResources().getAssets().openFd(photoUriString);
                copyStream(photoFd, destinationFile);
                // Inform the media scanner of the new file so it and pickers can detect it.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
                this.sendBroadcast(scanIntent);
            } catch (IOException e) {
                e.printStackTrace();
                destinationFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return destinationUri;
    }

    // This will loop until it finds a unique non-existing filename by appending a counter.
    private static String uniqueFileUri(String directory, String baseName, String extension) {
        String filename = baseName + extension;
        File file = new File(directory, filename);
        int attempt = 0;

        while (file.exists()) {
            ++attempt;
            filename = baseName + attempt + extension;
            file = new File(directory, filename);
        }

        return "file://" + directory + File.separator + filename;
    }

    private int permissionRequestCode;

    /**
     * Starts the wallpaper flow behind the WRITE_EXTERNAL_STORAGE runtime permission. If it is
     * granted, the current page is set at once; otherwise the permission is requested, after an
     * explanation dialog when the system says a rationale is due, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestWritePermission()
    {
        // Request code 2 is what onRequestPermissionsResult matches to resume
        // setWallpaperFromAsset.
        permissionRequestCode = 2;
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result != PackageManager.PERMISSION_GRANTED)
        {
            boolean shouldShowExplanation = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (shouldShowExplanation) {
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only OK triggers the request; Cancel just closes the dialog and no
                        // wallpaper is set.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery102888_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            default:
                                // do nothing
                        }
                    }
                };

                String explanation = getString(R.string.file_save_permission_request);

                new AlertDialog.Builder(this)
                        .setMessage(explanation)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener).create().show();

            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        else {
            // Permission already held: go straight to setting the current page.
            int position = viewPager.getCurrentItem();
            setWallpaperFromAsset(position);
        }
    }

    // Toggle photo captions
    private void setPhotoCaptions(int position, boolean visible, boolean enableTransition) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (f != null) {
                f.setCaptionsVisible(visible, enableTransition);
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" key.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe the current page and the one to its right are both on screen, so both get
        // the current caption state without animation.
        setPhotoCaptions(position, captionsVisible, false);
        setPhotoCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's pageState whenever a new page settles.
        viewPager.pageState = null;
        setPhotoCaptions(position, captionsVisible, false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int position = viewPager.getCurrentItem();

        if (position != -1) {
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share;
            // group 2 is consumed without action, and any other group goes to the superclass.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        requestWritePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent share = createShareIntent(position);
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else
            result = super.onContextItemSelected(item);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery102888_activity_title);

        if (savedInstanceState != null) {
            // Falls back to true when the bundle lacks the key, whatever captionsDefault is.
            captionsVisible = savedInstanceState.getBoolean(VIEW_STATE_KEY, true);
        }
        else {
            captionsVisible = captionsDefault;
        }

        // Passed to every fragment the pager adapter builds.
        photoInfoProvider = PhotoInfoProvider.getInstance(this);

        // Register broadcast receiver so we know when wallpaper is changed by another app or the system.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Lets WallpaperChangeReceiver confirm a wallpaper set from this screen with a toast.
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts a 20 dp gap between pages into pixels for the current density, e.g. 40 px at
        // density 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics()));

        viewPager.setAdapter(pagerAdapter);
        // Page callbacks keep the caption state in step while swiping.
        viewPager.setOnPageChangeListener(this);

        if (useIntentPosition) {
            Bundle extra = getIntent().getExtras();
            int position = -1;
            if (extra != null) {
                // -1 means no start page was given, leaving the pager at page 0.
                position = extra.getInt("index_position", -1);
            }

            if (position != -1) {
                // false jumps to the page without the scroll animation.
                this.viewPager.setCurrentItem(position, false);
            }
        }

        LinearLayout box = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        // Loads the content-placement ad into the layout's ad box.
        AdLoader.loadAd(this, box, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group id 1 is what onContextItemSelected treats as set-as-wallpaper; group 3 below
            // is share.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The captions toggle only appears when captions start visible.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Share is added in code rather than from the menu resource and pinned to the toolbar
            // with its icon.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a chooser that sends the photo at position as image/jpeg through a content URI made
     * of the app's FileAssetProvider authority plus the asset path. Returns null when sharing is
     * off or the position has no photo.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String photoFilename = getPhotoPath(position);
            if (photoFilename != "") {
                // E.g. the asset path "Gallery102888/gallery_666909_612866_102888/x.jpg" follows
                // the authority, so the URI path is exactly the asset path.
                Uri photoUri = Uri.parse("content://com.mivorio.dev612866.app666909.provider.FileAssetProvider/" + photoFilename);
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            } else {
                shareIntent = null;
            }

            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared flag, animates the change on the current page, then updates
                // every other live fragment without animation.
                captionsVisible = !captionsVisible;
                int position = viewPager.getCurrentItem();
                setPhotoCaptions(position, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    // Pages whose reference was cleared or collected are skipped; they pick up the
                    // flag from getItem when rebuilt.
                    WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
                    Fragment fragment = fragRef != null ? fragRef.get() : null;
                    if (i != position && fragment != null) {
                        ((PhotoViewerFragment) fragment).setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;

            case R.id.set_as_wallpaper:
                // The wallpaperEnabled check happens inside setWallpaperFromAsset on this path.
                requestWritePermission();
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty grantResults array means the request was interrupted; only a grant
                // resumes the wallpaper flow.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int position = viewPager.getCurrentItem();
                    setWallpaperFromAsset(position);
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the flag before the superclass restores views and fragments.
            captionsVisible = savedInstanceState.getBoolean(VIEW_STATE_KEY, true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle instance) {
        super.onSaveInstanceState(instance);
        if (instance != null) {
            // Lets onCreate and onRestoreInstanceState reinstate the caption state after
            // recreation.
            instance.putBoolean(VIEW_STATE_KEY, captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Use explicit copy loop to make sure to close streams properly and handle errors.
     */
    private static void copyStream(AssetFileDescriptor fd, File destinationFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        IOException err = null;

        try {
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int count;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            err = e;
        } finally {
            // Both streams are closed even after a failed copy; an error while closing replaces
            // any earlier one.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                err = e;
            }
        }
        // The stored error is rethrown only after both streams are closed.
        if (err != null) {
            throw (err);
        }
    }

    /**
     * Shows the success toast only for wallpaper changes this activity started, then clears the
     * pending flag so later changes by other apps stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }

    // Returns the asset path of the photo at the given index, or an empty string if there is none
    private String getPhotoPath(int index) {
        String photoFn = "";
        // E.g. an entry "b.jpg" gives "Gallery102888/gallery_666909_612866_102888/b.jpg"; an
        // out-of-range index or an empty entry leaves "".
        String[] photoNames = getResources().getStringArray(R.array.Gallery102888_photo_files);
        if (index >= 0 && index < photoNames.length && !"".equals(photoNames[index])) {
            photoFn = "Gallery102888/gallery_666909_612866_102888/" + photoNames[index];
        }
        return photoFn;
    }

    /**
     * Sets the photo at position as wallpaper by one of two routes. Below API 9, unless
     * PermissionHelper asks for the attach-data intent, it streams the asset straight into
     * WallpaperManager. Otherwise it copies the photo to public storage, finds or creates its
     * MediaStore row and lets the user pick a handling app through an ACTION_ATTACH_DATA chooser.
     * Nothing happens when wallpaper support is off or the position has no photo.
     */
    private void setWallpaperFromAsset(int position) {

        String photoPath;
        Uri imageUri;

        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.useAttachDataIntent()) {
                // Set the wallpaper directly from the asset stream.
                photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Set before writing so the WALLPAPER_CHANGED broadcast that follows finds
                        // it true and shows the success toast.
                        wallpaperPending = true;
                        InputStream wallpaperStream = getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        wallpaperStream.close();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (wallpaperEnabled) {
                // Copy the photo to external storage and hand it to other apps through the media store.
                photoPath = getPhotoPath(position);

                if (photoPath != "") {
                    Uri fileUri = copyPhotoToPictures(position, wallpaperEnabled);

                    File newFile = new File(fileUri.getPath());
                    String filePath = newFile.getAbsolutePath();
                    ContentResolver cr = getContentResolver();

                    // Looks for an existing MediaStore row whose DATA column equals the copied
                    // file's absolute path.
                    Cursor imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);


                    if (imageCursor != null && imageCursor.moveToFirst()) {
                        int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        imageUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                    } else {
                        // When the file has no row yet, one is inserted directly with just its
                        // path.
                        if (newFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);

                            imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            imageUri = null;
                        }
                    }
                    if (imageCursor != null) {
                        imageCursor.close();
                    }

                    // Without a media URI there is nothing to hand over, so the flow stops without
                    // a message.
                    if (imageUri == null) {
                        return;
                    }

                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(imageUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // When no app handles the chooser, a PermissionHelper fallback is used if
                        // available; otherwise the asset is streamed into WallpaperManager as on
                        // older releases.
                        if (PermissionHelper.hasWallpaperFallback()) {
                            PermissionHelper.startWallpaperFallback(this);
                        }
                        else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream wallpaperStream = getResources().getAssets().open(photoPath);
                                        WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                        wallpaperStream.close();
                                    } catch (IOException ex) {
                                        wallpaperPending = false;
                                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }
                            } catch (NullPointerException ignored) {
                            }
                        }
                    }
                }
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Position-to-fragment map of weak references, so the activity can reach live pages
         * without holding destroyed fragments in memory.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference on destroy keeps onOptionsItemSelected from touching a
            // fragment the state adapter has let go.
            WeakReference<Fragment> fragRef = fragmentRefs.get(position);
            if (fragRef != null) {
                fragRef.clear();
            }
        }

        @Override
        public int getCount() {
            // Re-reads the array on each call; its length is the page count and must not exceed
            // the titles and captions arrays used in getItem.
            return getResources().getStringArray(R.array.Gallery102888_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            PhotoViewerFragment frag = null;
            Resources res = getResources();
            if (res != null) {
                String[] photoNames = res.getStringArray(R.array.Gallery102888_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery102888_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery102888_photo_captions);

                if (photoNames != null && photoTitles != null && photoCaptions != null) {
                    // The three arrays are indexed in parallel by position, and each fragment
                    // starts with the current caption state.
                    frag = PhotoViewerFragment.newInstance("Gallery102888/gallery_666909_612866_102888/" + photoNames[position], photoTitles[position],
                            photoCaptions[position], captionsVisible, photoInfoProvider);
                }
            }
            return frag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment restored from saved state instead of calling
            // getItem, so the reference is recorded here in both cases.
            Object o = super.instantiateItem(container, position);
            if (o != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)o;
                WeakReference<Fragment> fragRef = fragmentRefs.get(position);
                if (fragRef != null) {
                    fragRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return o;
        }

    }
}

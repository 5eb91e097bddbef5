/*
 * Shows a swipeable, full-screen viewer over photos packed as app assets, with a title and caption
 * per photo, and lets the user share the current photo or set it as wallpaper. The pager adapter
 * reads three parallel string-array resources and builds one viewer fragment per page. Page-change
 * callbacks and the captions menu item push the caption visibility flag into those fragments, and
 * the flag survives recreation through the saved-state bundle. Setting wallpaper first makes sure
 * external-storage write permission is held, then copies the asset into the public Pictures
 * folder, registers it with the media store and offers an attach-data chooser, with fallbacks that
 * include writing the asset stream straight to WallpaperManager. A receiver registered for the
 * activity's whole lifetime shows a success message when the system reports a wallpaper change
 * after a direct write.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as its own pager's page-change listener, so the caption state is applied to
 * each page as it comes into view.
 */
public class Gallery102886_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this screen shares it; it is used only to answer
     * isParentReachable.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    /**
     * Final, so the object registered in onCreate is the same one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private ViewState viewState = null;
	int selectedIndex = -1;
	PhotoPagerAdapter adapter;
    
	PhotoViewPager pager;

	/**
	 * Always true as shown, so onCreate always honours the index_position extra.
	 */
	private boolean restorePosition = true;
	/**
	 * Starting caption state for a fresh instance; when it is false, onCreateOptionsMenu also
	 * removes the captions toggle.
	 */
	private boolean captionsDefault = true; 
    private boolean captionsVisible = captionsDefault;
    
    private PhotoInfoProvider photoInfoProvider = null;

    private int permissionRequestCode;
    /**
     * Fixed at construction. When the device check reports wallpaper as restricted, the wallpaper
     * entries are left out of both menus and setAsWallpaper does nothing.
     */
    private boolean canSetWallpaper = !DeviceChecks.isWallpaperRestricted();
    private boolean canShare = true;
    /**
     * Set just before a direct WallpaperManager write, and cleared on failure or by
     * WallpaperChangeReceiver once the change broadcast arrives. The chooser route never sets it,
     * so the success toast appears only for wallpaper written here.
     */
    private boolean wallpaperPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {      
    	super.onCreate(savedInstanceState); // init superclass first.
        
        setToolbarTitle(R.string.Gallery102886_activity_title);
        
        // Need a saved value for whether captions should be visible for a new instance or when the activity
        // is recreated.
        if (savedInstanceState != null) {
            // The default of true matches captionsDefault when the key is absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsVisible = captionsDefault;
        }

        photoInfoProvider = PhotoInfoProvider.getInstance(this);

        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. The pair must stay balanced, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

    	adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts the 20dp gap between pages to pixels for this display and truncates it; for
        // example, density 2.0 gives 40 px and density 1.5 gives 30 px.
        pager.setPageMargin( (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        
        if (restorePosition) {
        	// Use Bundle saved as part of Intent to get the photo gallery thumbnail position.
            int position = -1;
        	Bundle extras = getIntent().getExtras();
        	// A missing extras bundle and a missing key both leave -1, which keeps the pager on
        	// page 0. Any other value jumps to that page without a scroll animation.
        	if (extras != null) { position = extras.getInt("index_position", -1); }
        	if (position != -1) { pager.setCurrentItem(position, false); }
        }

        AdLoader.loadAd(this,
                   (LinearLayout) findViewById(R.id.contentAdLayout),
                   AdConfig.Placement.CONTENT);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
 
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (! captionsDefault) { menu.removeItem(R.id.captions); }
            if (! canSetWallpaper) { menu.removeItem(R.id.set_as_wallpaper); }
        }

        if (canShare) {
            // Show the share icon in the action bar.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
    	switch (item.getItemId()) {
	        // The current page is toggled with animation through setFragmentCaptions, and every
	        // other page that still has a live fragment switches at once. Pages never created, or
	        // whose weak reference was cleared, are skipped; they pick up captionsVisible when
	        // getItem builds them.
	        case R.id.captions: {
	            captionsVisible = !captionsVisible; // save new value.
	            int position = pager.getCurrentItem();
	    		setFragmentCaptions(position, captionsVisible, true);
	    		for (int i = 0; i < adapter.getCount(); i++) {
	    			WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
	    			PhotoViewerFragment fragment = (ref != null) ? (PhotoViewerFragment) ref.get() : null;
	    			if ((i != position) && (fragment != null)) fragment.setCaptionsVisible(captionsVisible, false);
	    		}
	    		break;
	    	}
	    	case R.id.set_as_wallpaper: {
                // Runs the permission check first; the wallpaper work itself happens in
                // setAsWallpaper only once write access is held.
                savePhotoWithPermission();
	    		break;
	    	}
            case R.id.share: {
                // Null when sharing is off or the current index has no file entry; in that case
                // nothing starts.
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            }
	    	default:
	    		retVal = super.onOptionsItemSelected(item);
	    }
	    return retVal;
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
       super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float arg1, int positionOffsetPixels) {
    	// Position is the current page before scrolling and the next most immediate position while it's not complete.
    	setFragmentCaptions(position, captionsVisible, false);
   		// On the last page, position + 1 equals getCount(), and the range check in
   		// setFragmentCaptions drops it. For example, with 5 photos, scrolling on page 4 asks for
   		// page 5 and nothing happens.
   		setFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
    	// Clears the pager's pageState before applying captions to the newly selected page.
    	pager.pageState = null;
    	setFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Positions outside 0 to getCount()-1 are ignored. instantiateItem on a
     * FragmentStatePagerAdapter returns the fragment already held for that position or builds one
     * through getItem, so this call can create a page that has not been shown. It also refreshes
     * that page's entry in fragmentRefs.
     */
    private void setFragmentCaptions(int position, boolean visible, boolean captionAnimation) {
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, captionAnimation);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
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
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState); // standard call to save activity state
        if (outState != null) {
        	// Remember whether the captions are visible when the activity is restored.
        	outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Runs after onStart and reads the same CaptionState key that onCreate used, with the same
    	// default of true.
    	if (savedInstanceState != null) {
        	// restore boolean for whether the captions are visible.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    	}
    	super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Builds pages lazily from resources. FragmentStatePagerAdapter keeps only the saved state of
     * pages that scroll away, so the weak references in fragmentRefs let the activity reach
     * whichever fragments still exist without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    	/**
    	 * Keyed by page position. Entries are cleared but never removed, so a lookup can return a
    	 * reference whose get() is null.
    	 */
    	Map<Integer, WeakReference<Fragment> > fragmentRefs = new HashMap<Integer, WeakReference<Fragment> >();
    	
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			Fragment fragment = null;
			
			Resources res = getResources();
			if (res != null) {
				// getCount counts the file array, so the title and caption arrays need at least as
				// many entries; index i in each array describes the same photo. The asset path is
				// the fixed gallery folder plus the file name, the same form getPhotoPath builds.
				// Returns null when resources are unavailable.
				String[] fileNames = res.getStringArray(R.array.Gallery102886_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery102886_photo_titles);
				String[] descriptions = res.getStringArray(R.array.Gallery102886_photo_captions);
				
				if (fileNames != null && titles != null && descriptions != null) {
					String file = "Gallery102886/gallery_666909_612866_102886/" + fileNames[position];
					// Passes the current captionsVisible so that pages built after a toggle start
					// in the right state.
					fragment = PhotoViewerFragment.newInstance(file, titles[position], descriptions[position], captionsVisible, photoInfoProvider);
				}
			}
			
			return fragment;
		}
		
   	 @Override
	    public final int getCount() {
		 // Reads the resource on every call; the photo count is the length of the file-name array.
		 return getResources().getStringArray(R.array.Gallery102886_photo_files).length;
	    }
   	 
    	@Override
    	public final Object instantiateItem(ViewGroup container, int position) {
    		Object itemObject = super.instantiateItem(container, position);
    		if (itemObject != null) {
    			// The cast relies on every page being a PhotoViewerFragment, which is what getItem
    			// creates.
    			Fragment fragment = (PhotoViewerFragment) itemObject;
    			WeakReference<Fragment> ref = fragmentRefs.get(position);
    			// Any older reference for this position is cleared before the new one replaces it.
    			if (ref != null) ref.clear();
    			fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
    		}
            return itemObject;
    	}
    	
    	@Override
    	public final void destroyItem(ViewGroup container, int position, Object object) {
    		super.destroyItem(container, position, object);
    		// The map entry stays with a cleared reference, so the captions loop sees null for
    		// destroyed pages.
    		WeakReference<Fragment> ref = fragmentRefs.get(position);
    		if (ref != null) ref.clear();
    	}
   	 
	 } // end PhotoPagerAdapter
    
    // Context menu for photos in this gallery.
    private static final int PHOTO_MENU_WALLPAPER = 0;
    /**
     * Both item IDs are 0. onContextItemSelected tells the entries apart by group ID, so the item
     * IDs play no part there.
     */
    private static final int PHOTO_MENU_SHARE = 0;

    private static final int MENU_GROUP_WALLPAPER= 1;
    /**
     * No entry with this group is added in onCreateContextMenu; onContextItemSelected consumes it
     * without doing anything.
     */
    private static final int MENU_GROUP_SAVE = 2;
    private static final int MENU_GROUP_SHARE = 3;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Each entry appears only when its capability flag is on, matching the options menu.
        if (canSetWallpaper) {
            menu.add(MENU_GROUP_WALLPAPER, PHOTO_MENU_WALLPAPER, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(MENU_GROUP_SHARE, PHOTO_MENU_SHARE, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean handled = false;
        int currentPhotoIndex = pager.getCurrentItem();

        // Each known group counts as handled even when its action is skipped because its flag is
        // off, so only unknown groups reach the superclass.
        if (currentPhotoIndex != -1) {
            switch (item.getGroupId()) {
                case MENU_GROUP_WALLPAPER:
                    if (canSetWallpaper) {
                        savePhotoWithPermission();
                    }
                    handled = true;
                    break;
                case MENU_GROUP_SAVE:
                    handled = true;
                    break;
                case MENU_GROUP_SHARE:
                    if (canShare) {
                        Intent shareIntent = createShareIntent(currentPhotoIndex);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                default:
                    break;
            }
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    /**
     * Takes one of two routes. On Gingerbread or later, or when
     * PermissionHelper.useAttachDataIntent() is true, it copies the asset to public storage, finds
     * or creates its media-store row and lets the user pick an app through an attach-data chooser.
     * Otherwise it streams the asset straight into WallpaperManager. It is called only when write
     * permission is already held or has just been granted.
     */
    private void setAsWallpaper(int index) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || PermissionHelper.useAttachDataIntent()) {
                if (canSetWallpaper) {
                    String photoPath = getPhotoPath(index);
                    // An empty path means the index is out of range or its entry is blank, and
                    // then nothing happens.
                    if ("" != photoPath) {
                        Uri uri = null;
                        // With the wallpaper flag on, the copy is named wallpaper plus the source
                        // extension, with a number appended if that name is taken.
                        Uri fileUri = copyPhotoToGallery(index, canSetWallpaper);
                        File file = new File(fileUri.getPath());
                        String absPath = file.getAbsolutePath();
                        // Find
                        String[] projection = new String[]{MediaStore.Images.Media._ID};
                        // Match on the file path
                        String selection = MediaStore.Images.Media.DATA + "=? ";
                        // Searches the media store for a row whose DATA column equals the copy's
                        // absolute path, so the attach intent can carry a content URI instead of a
                        // file path.
                        String[] selectionArgs = new String[]{absPath};
                        // Query for the ID of the media matching the file path
                        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        ContentResolver contentResolver = getContentResolver();
                        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                        if (c != null && c.moveToFirst()) {
                            // We found the ID.
                            int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                            // For example, _ID 42 gives the external images URI with /42 appended.
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else {
                            // With no matching row, a row holding only the path is inserted, and
                            // only if the copy exists on disk. Otherwise uri stays null and no
                            // chooser opens.
                            if (file.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, absPath);
                                uri =  getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (c != null) {
                            c.close();
                        }

                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            // The MIME type is sent both as the intent type and as a mimeType
                            // extra.
                            intent.putExtra("mimeType", "image/*");
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException exception) {
                                // Try android default if chooser not found.
                                if (PermissionHelper.hasWallpaperFallback()) {
                                    PermissionHelper.startWallpaperFallback(this);
                                }
                                else {
                                    try {
                                        String photoLoc = getPhotoPath(index);
                                        if (photoLoc != "") {
                                            try {
                                                // The flag is set before the write so that the
                                                // change broadcast can raise the success toast. An
                                                // IOException clears it again and shows a failure
                                                // toast.
                                                wallpaperPending = true;
                                                InputStream is = getResources().getAssets().open(photoLoc);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                wallpaperManager.setStream(is);
                                                is.close();
                                            } catch (IOException e2) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e2) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Direct route with no storage copy and no media-store entry: the asset stream
                // goes straight to WallpaperManager.
                String photoLoc = getPhotoPath(index);
                if (photoLoc != "") {
                    try {
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(photoLoc);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(is);
                        is.close();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Request code 2 ties this request to the matching case in onRequestPermissionsResult; both
     * request paths use that value. If permission is already granted, it goes straight to
     * setAsWallpaper for the current page. Otherwise the system asks, after an explanatory dialog
     * when the platform says a rationale should be shown.
     */
    private void savePhotoWithPermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only OK requests the permission. Cancel falls through to the
                                // default case, so no wallpaper is set.
                                ActivityCompat.requestPermissions(Gallery102886_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };

                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, dialogListener)
                        .setNegativeButton(android.R.string.cancel, dialogListener)
                        .create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted!
                    setAsWallpaper(pager.getCurrentItem());

                }
                return;
            }

            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Builds an ACTION_SEND intent whose stream extra is a content URI ending in the asset path,
     * so the receiving app reads the photo without a storage copy, then wraps it in a chooser.
     * Returns null when sharing is off or getPhotoPath gives an empty path.
     */
    private Intent createShareIntent(int currentPhotoIndex) {

        Intent shareIntent = null;
        if (canShare) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            // The type is fixed to JPEG, whatever the file's extension.
            shareIntent.setType("image/jpeg");
            String path = getPhotoPath(currentPhotoIndex);
            if ("" != path) {
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.mivorio.dev612866.app666909.provider.FileAssetProvider/" + path));
            } else {
                shareIntent = null;
            }
        }
        if (shareIntent != null) {
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return shareIntent;
    }


    private Uri copyPhotoToGallery(int currentPhotoIndex, boolean wallpaper) {
        Uri uri = null;
        String infile = getPhotoPath(currentPhotoIndex);
        if ("" != infile) {
            Uri intermediateFile = Uri.parse(infile);
            if (intermediateFile != null) {

                File photoFile = null;
                String fileTitle = intermediateFile.getLastPathSegment();
                String fileName = fileTitle;
                // The asset name must contain a dot, because the extension is taken from the last
                // one; for example, sea.jpg gives .jpg.
                String fileExtension = fileTitle.substring(fileTitle.lastIndexOf("."));
                // For wallpaper the base name becomes wallpaper and the extension is kept, so
                // sea.jpg is saved as wallpaper.jpg, or wallpaper1.jpg if that exists.
                if (wallpaper) {
                    // Create a unique filename...
                    if (fileTitle != null && !"".equals(fileTitle)) {
                        fileExtension = fileTitle.substring(fileTitle.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else if (fileTitle == null || "".equals(fileTitle)) {
                    fileName = "image";
                    fileExtension = ".jpg";
                }

                File pictureDir = null;
                // getExternalStoragePublicDirectory exists from Froyo on; older versions build the
                // same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Kunci Gitar Lagu Lengkap");

                } else {
                    pictureDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Kunci Gitar Lagu Lengkap");
                }
                if (!pictureDir.exists()) {
                    // Creates the folder and any missing parents before a name is picked in it. If
                    // the folder cannot be made, opening the output file throws, and the catch
                    // below handles it.
                    pictureDir.mkdirs();
                }
                String path = pictureDir.getAbsolutePath();

                if (path != null) {
                    String photoFileUri = uniqueFileUri(path, fileName, fileExtension);
                    if (photoFileUri != null) {
                        uri = Uri.parse(photoFileUri);
                        if (uri != null) {
                            photoFile = new File(uri.getPath());
                        }
                    }
                }

                // Copy the image to the standard picture dir
                if (photoFile != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package;
                        // otherwise it throws an IOException, which the catch below handles.
                        copyAssetToFile(this.getResources().getAssets().openFd(infile), photoFile);

                        // Ask media scanner to list the new image
                        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                        this.sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes any partly written file before showing the failure toast.
                        photoFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return uri;
    }

    private static String uniqueFileUri(String parent, String name, String extension) {
        String fileName = name + extension;
        File file = new File(parent, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = name + i + extension;
            file = new File(parent, fileName);
        }
        return "file://" + parent + File.separator + fileName;
    }


    /**
     * Streams the asset into file through an 8192-byte buffer until read returns -1. Both streams
     * are closed in finally, and an exception from close replaces any earlier one. Each exception
     * is printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File file) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            byte[] buffer = new byte[8192];

            inStream = new BufferedInputStream(src.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(file));

            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns the asset path for photoIndex, or an empty string when the index is outside the file
     * array or its entry is blank. For example, index 0 with entry a.jpg gives the gallery asset
     * folder followed by /a.jpg. Sharing and both wallpaper routes get their path here.
     */
    private String getPhotoPath (int photoIndex) {
        String path = "";
        String[] files = getResources().getStringArray(R.array.Gallery102886_photo_files);
        if (photoIndex >= 0 && photoIndex < files.length) {
            if (!"".equals(files[photoIndex])) {
                path = "Gallery102886/gallery_666909_612866_102886/" + files[photoIndex];
            }
        }
        return path;
    }

    /**
     * An inner class, so it can read and clear the activity's wallpaperPending flag. Any wallpaper
     * change that arrives while the flag is set, whatever app made it, produces the success toast
     * once.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}

/*
 * Shows a grid of bundled photo assets as thumbnails, opens a detail screen on tap, and offers
 * "set as wallpaper" and "share" from a long-press context menu. onCreate sizes the grid from the
 * display and attaches PhotoAdapter, whose ThumbnailHolder builds the context menu with group 1
 * for wallpaper, group 3 for share and the adapter position as item id; onContextItemSelected
 * reads those back. Wallpaper requests first pass a WRITE_EXTERNAL_STORAGE check, and
 * pendingItemId carries the chosen position across the permission dialog to
 * onRequestPermissionsResult. setAsWallpaper either streams the asset into WallpaperManager or
 * copies it to a picture file, registers it with MediaStore and offers an ACTION_ATTACH_DATA
 * chooser. wallpaperPending is shared with the receiver registered in onCreate and unregistered in
 * onDestroy, and decides whether a wallpaper-changed broadcast shows a success toast.
 */
package com.mivorio.dev612866.app666909;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery102888 extends MivorioActivity {
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult;
	 * onContextItemSelected also copies it into pendingPermissionRequestCode.
	 */
	private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_AS_WALLPAPER = 2;
	private static MivorioActivity.ActivityHelper navigationHelper = new MivorioActivity.ActivityHelper();
	/**
	 * -1 means the id has not been fetched yet; onCreate fills it from AppConfig only in that
	 * case.
	 */
	int adId = -1;
	private int currentPosition = -1;
	/**
	 * Evaluated once when the activity object is built; when false, the wallpaper menu entry is
	 * not added and setAsWallpaper does nothing.
	 */
	private boolean wallpaperEnabled = !DeviceChecks.isWallpaperRestricted();
	private boolean shareEnabled = true;
	/**
	 * Set to true just before a stream is handed to WallpaperManager and cleared on failure or
	 * when the receiver reports a change, so only wallpaper changes started here produce the
	 * success toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
	/**
	 * Adapter position of the photo awaiting wallpaper, kept in a field because the permission
	 * result arrives later in a separate callback.
	 */
	private int pendingItemId;
	int pendingPermissionRequestCode;
    protected RecyclerView recyclerView;
    /**
     * Edge length in pixels of each square thumbnail; ThumbnailHolder reads it when sizing views,
     * so holders must be created only after onCreate has set it.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * 1 selects a GridLayoutManager plus spacing decoration; any other value gives a vertical
     * LinearLayoutManager without decoration.
     */
    private int layoutType = 1;
    PhotoAdapter photoAdapter;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position stored by onCreateContextMenu and the group id picks
        // the action; -1 equals RecyclerView.NO_POSITION, which getAdapterPosition returns for an
        // unresolved holder, so such items go to the superclass.
        int i = item.getItemId();
        if (i != -1) {
            switch (item.getGroupId()) {
                case 1: // Wallpaper
                    if (wallpaperEnabled) {
                        // Both values are stored before any branch so the rationale dialog's OK
                        // button and the later permission callback can reuse them.
                        pendingPermissionRequestCode = WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_AS_WALLPAPER;
                        pendingItemId = i;
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Rationale path: explain first and request only if the user
                                // presses OK; Cancel leaves the wallpaper untouched and no request
                                // is made.
                                final String message = getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery102888.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingPermissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // Do nothing
                                                break;
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_AS_WALLPAPER);
                            }
                        } else {
                            // Permission is already held, so the wallpaper is set at once without
                            // a request round trip.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                // Group 2 is consumed and reported as handled without doing anything;
                // onCreateContextMenu never adds items in this group.
                case 2:
                    break;
                case 3:
                    // Share
                    if (shareEnabled) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        final String assetPath = getAssetPath(i);
                        if (assetPath != "") {
                            String uriStr = "content://com.mivorio.dev612866.app666909.provider.FileAssetProvider/" + assetPath;
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriStr));
                            sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        } else {
                            // An empty asset path means the array entry is blank; the intent is
                            // dropped and nothing is launched.
                            sendIntent = null;
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Groups 1 to 3 return true even when their feature flag is off, so the event stops
            // here either way.
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy; keeping the pair on these two lifecycle
		// calls keeps registration balanced for the activity's lifetime.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		if (adId == -1) {
			adId = AppConfig.getAdId(this);
		}
		setToolbarTitle(R.string.Gallery102888_activity_title);

        // recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Without a recycler in the layout no adapter is created, but the ad below still loads.
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Worked example: a 1080x1920 display gives min(360, 640) = 360 and 1080 / 360 = 3
            // columns exactly; a 1920x1080 display gives min(640, 360) = 360 and 1920 / 360 = 5.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width is not an exact multiple, e.g. 1920 /
            // 360.0 = 5.33 > 5, so 6 columns.
            if (columnCount < (double) display.getWidth() / (double) thumbnailSize) {
                columnCount++;
            }
            // Recomputes the edge from the rounded count so the columns fit the width, e.g. 1920 /
            // 6 = 320; columnCount times thumbnailSize never exceeds the display width.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            // Created after thumbnailSize is final, because each ThumbnailHolder copies that value
            // into its layout params.
            photoAdapter = new PhotoAdapter(this);
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(photoAdapter);

        }

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.DEFAULT);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_AS_WALLPAPER:
				// grantResults can be empty when the request is interrupted; then, as on denial,
				// nothing is done and no message is shown.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// pendingItemId was set in onContextItemSelected before the request was
					// issued.
					setAsWallpaper(pendingItemId);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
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

	/**
	 * pos is the adapter position, used as an index into the photo file array by getAssetPath.
	 */
	private void setAsWallpaper(int pos) {
        Uri contentUri = null;
		if (wallpaperEnabled) {
			// Below API 9, unless the attach-data path is available, set the wallpaper
			// directly from the picture asset.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.useAttachDataIntent()) {
				final String assetPath = getAssetPath(pos);
				if (assetPath != "") {
					InputStream is = null;
					try {
						// The flag is raised before setStream so the wallpaper-changed broadcast
						// that follows finds it true and shows the success toast.
						wallpaperPending = true;
						is = getResources().getAssets().open(assetPath);
						WallpaperManager wm = WallpaperManager.getInstance(this);
						wm.setStream(is);
						is.close();
					} catch (IOException e) {
						// Clearing on failure keeps a later wallpaper change from elsewhere from
						// triggering the success toast.
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			// Otherwise copy the picture to a file and use ACTION_ATTACH_DATA intent.
			else if (wallpaperEnabled) {
				final String assetPath = getAssetPath(pos);
				if (assetPath != "") {
					Uri uri = prepareWallpaperUri(pos, wallpaperEnabled);
					File file = new File(uri.getPath());
					// Looking up the DATA column reuses an existing MediaStore row for this exact
					// path instead of inserting a duplicate.
					String filePath = file.getAbsolutePath();
					// Check if we have already added this file to MediaStore earlier
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[]{MediaStore.Images.Media._ID},
							MediaStore.Images.Media.DATA + "=? ",
							new String[]{filePath}, null);
					// If we have the file in MediaStore, use existing content uri
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						// Builds the content uri from the row id, e.g. id 42 gives
						// EXTERNAL_CONTENT_URI followed by "/42".
						contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					// If file is not in media store but exists on SD card, add it there
					else if (file.exists()) {
						// Only the DATA path is supplied; the insert returns the new row's content
						// uri or null.
						ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DATA, filePath);
						contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}

					// contentUri stays null when the file is neither indexed nor on disk, and then
					// no chooser is shown.
					if (contentUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(contentUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The chooser lets the user pick which app applies the image;
						// FLAG_ACTIVITY_NEW_TASK launches it as a new task.
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException e) {
							// Fallback order when no app handles the chooser: the PermissionHelper
							// fallback if it reports one, otherwise streaming the asset directly
							// into WallpaperManager.
							if (PermissionHelper.hasWallpaperFallback()) {
								PermissionHelper.startWallpaperFallback(this);
							} else {
								// If there is no picker app for image/* mime type,
								// as a fallback try setting wallpaper directly from picture asset
								try {
									if (assetPath != "") {
										InputStream is = null;
										try {
											// Same flag handling as the direct path above, so a
											// successful setStream still produces the success
											// toast.
											wallpaperPending = true;
											is = getResources().getAssets().open(assetPath);
											WallpaperManager wm = WallpaperManager.getInstance(this);
											wm.setStream(is);
											is.close();
										} catch (IOException e1) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException ee) {
								}
							}
						}
					}
				}
			}
		}
	}

    /**
     * Gets photo asset file path based on photo index
     *
     * @param index Position
     * @return Asset file path
     */
    private String getAssetPath(int index) {
        // Index must be within the array, otherwise ArrayIndexOutOfBoundsException is thrown; e.g.
        // an entry "a.jpg" yields "Gallery102888/gallery_666909_612866_102888/a.jpg", a blank
        // entry yields "".
        String[] photoFiles = getResources().getStringArray(R.array.Gallery102888_photo_files);
        return !"".equals(photoFiles[index]) ? "Gallery102888/gallery_666909_612866_102888/" + photoFiles[index] : "";
    }


	/**
	 * Copies picture asset to file and requests a media scan for it
	 *
	 * @param pos Picture position
	 * @return Uri to prepared file
	 */
	private Uri prepareWallpaperUri(int pos, boolean wallpaperEnabled) {
		Uri destUri = null;
		final String assetPath = getAssetPath(pos);
		if (assetPath != "") {
			// The asset path is parsed as a Uri only to take its last path segment, the bare file
			// name.
			destUri = Uri.parse(assetPath);
			if (destUri != null) {
				String filename = destUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "photo.png" gives ".png"; names must contain a
                // dot, since lastIndexOf returns -1 otherwise and substring(-1) throws.
                String ext = filename.substring(filename.lastIndexOf("."));
				// In the wallpaper case the saved file is always named "wallpaper" with the
				// asset's extension, e.g. "photo.png" becomes "wallpaper.png".
				if (wallpaperEnabled) {
                    if (filename != null && !"".equals(filename)) {
                        ext = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        ext = ".jpg";
                    }
				} else {
                    if (filename != null && !"".equals(filename)) {
                    } else {
                        filename = "image";
                        ext = ".jpg";
                    }
				}

                File dir;
                // API 8 and later use the public Pictures directory API; older versions build the
                // same Pictures path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Kunci Gitar Lagu Lengkap");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator
                            + "Kunci Gitar Lagu Lengkap");
                }
                // Creates the whole directory chain on first use so the copy below has a place to
                // write.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String path = dir.getAbsolutePath();
                String destFilePath = null;
                File file = null;
				if (path != null) {
                    destFilePath = uniqueFileUri(path, filename, ext);
                }
				if (destFilePath != null) {
                    destUri = Uri.parse(destFilePath);
                    if (destUri != null)
                    {
                        file = new File(destUri.getPath());
                    }
                } else {
                    destUri = null;
                }

				if (file != null) {
					AssetFileDescriptor assetFd;
					try {
						// openFd only works for assets stored uncompressed in the APK; otherwise
						// it throws an IOException, handled below.
						assetFd = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(assetFd, file);

						// Scan the file so that it appears in gallery
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						// Removes the partly written file on failure; destUri is still returned
						// and points at the deleted path.
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return destUri;
	}

	/**
	 * Checks file name uniqueness and generates proper file uri
	 *
	 * @param mediaDir Directory of the file
	 * @param filename File name without extension
	 * @param ext File extension including the dot
	 * @return file:// uri of a file name not yet taken
	 */
	private static String uniqueFileUri(String mediaDir, String filename, String ext) {
		// Tries name+ext first, then inserts 1, 2, 3 and so on before the extension until no file
		// of that name exists: wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg.
		String filenameExt = filename + ext;
		File tempFile = new File(mediaDir, filenameExt);
		int count = 0;
		while (tempFile.exists()) {
			count++;
			filenameExt = filename + count + ext;
			tempFile = new File(mediaDir, filenameExt);
		}
		return "file://" + mediaDir + File.separator + filenameExt;
	}

	/**
	 * Copies asset to file
	 *
	 * @param assetFd Descriptor of the asset to copy
	 * @param file Destination file
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {
		InputStream assetStream = null;
		OutputStream os = null;
		try {
			// Copies in 8 KB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[8192];
			int length;

			assetStream = new BufferedInputStream(assetFd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(file));

			while ((length = assetStream.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown after logging so prepareWallpaperUri's catch can delete the file and show
			// the failure toast.
			throw e;
		} finally {
			// Both streams are closed in finally; closing the buffered output stream flushes its
			// last bytes to the file.
			try {
				if (assetStream != null) {
					assetStream.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private final class WallpaperResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast arrives for every wallpaper change on the device, so the flag limits
			// the toast to changes this activity started.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

    /**
     * Reads the thumbnail file-name array once at construction; its length is the item count and
     * each position indexes it directly.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private PhotoInfoProvider imageLoader = null;
        private final LayoutInflater inflater;
        private Context context;
        /**
         * A different array from the one getAssetPath reads, while menu positions come from this
         * adapter, so both arrays must list the same photos in the same order.
         */
        int photoFilesArrayId = R.array.Gallery102888_photo_index_files;
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(photoFilesArrayId);

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        public PhotoAdapter(Context ctx) {
            context = ctx;
            inflater = LayoutInflater.from(context);
            imageLoader = PhotoInfoProvider.getInstance(context);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder)viewHolder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null)
            {
                // Uses the same asset folder prefix as getAssetPath.
                final String assetPath = "Gallery102888/gallery_666909_612866_102888/" + fileNames[i];
                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, assetPath);
                // The tag holds the expected asset path while the image is still pending, and is
                // reset to null once load hands back a drawable right away.
                thumbnailHolder.thumbnail.setTag(assetPath);
                // When load returns null the view is not changed here; the ImageLoadTask built
                // above receives the same view and path.
                final BitmapDrawable bmpDrawable = imageLoader.load(assetPath, task);
                if (bmpDrawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(bmpDrawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailHolder(view);
        }

        public final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                // The long-press menu listener is attached only when at least one of its two
                // actions is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square thumbnail of the size computed in onCreate.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View view) {
                // The position is passed to the detail screen as the "index_position" extra.
                int position = getAdapterPosition();
                try {
                    // The target activity is loaded by name; if the class is absent, the click
                    // does nothing.
                    Class activityClass = Class.forName("com.mivorio.dev612866.app666909.Gallery102888_Content");
                    Intent intent = new Intent(Gallery102888.this, activityClass);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target in the
                    // task and clears activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    Navigator.navigate(Gallery102888.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // Each item's id is the adapter position, and group ids 1 and 3 match the cases
                // handled in onContextItemSelected.
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}

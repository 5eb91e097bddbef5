/*
 * Shows the gallery's photos as a grid of square thumbnails read from app assets, and lets a
 * long-press set a photo as wallpaper or share it. onCreate sizes the thumbnails from the display,
 * builds PhotoAdapter, and registers WallpaperReceiver, which onDestroy unregisters. Each holder
 * turns a tap into navigation to the content activity, and a long-press into menu items whose id
 * is the adapter position. The wallpaper action may wait on the storage permission: selectedItemId
 * keeps the position until onRequestPermissionsResult calls applyWallpaper. applyWallpaper exports
 * the asset to public storage and offers a Set As chooser, or sets the stream directly;
 * wallpaperPending links that direct path to the receiver's success toast.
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

public class Gallery102886 extends MivorioActivity
{
	/**
	 * Static, so every instance of this activity shares one helper; only isParentReachable uses
	 * it.
	 */
	private final static MivorioActivity.ActivityHelper navigationHelper = new MivorioActivity.ActivityHelper();

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
	/**
	 * -1 means no ad id yet, so onCreate fetches it from AppConfig only when nothing has set it
	 * before.
	 */
	int adId = -1;
	private int currentPosition = -1;
	/**
	 * Request code used by the rationale dialog's permission request; onContextItemSelected sets
	 * it to 2, the code that onRequestPermissionsResult handles.
	 */
	int storagePermissionRequest;
	private boolean wallpaperSupported = false;
	private boolean shareSupported = true;
	/**
	 * Adapter position chosen in the context menu, kept here because the permission result arrives
	 * later in a separate callback.
	 */
	private int selectedItemId;
	/**
	 * Pixel width of one square cell, set in onCreate and read by every ThumbnailHolder; it stays
	 * 0 until onCreate runs.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 and any other value give a plain vertical list.
	 */
	private int layoutType = 1;


	public Gallery102886()
	{
		// Decided once per instance; it gates the wallpaper menu entry, the wallpaper action and
		// both branches of applyWallpaper.
		wallpaperSupported = !DeviceChecks.isWallpaperRestricted();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Every wallpaper change broadcast reaches WallpaperReceiver while this activity lives;
        // the matching unregister is in onDestroy.
        registerReceiver(wallpaperReceiver, intentFilter);

		if(adId == -1)
		{
			adId = AppConfig.getAdId(this);
		}

		setToolbarTitle(R.string.Gallery102886_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if(recyclerView != null)
		{
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			//a thumbnail is a third of the smaller screen dimension
			thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
			// Example on 1000x1600: thumbnailSize = min(333, 533) = 333, integer span = 1000/333 =
			// 3, and 1000/333.0 = 3.003 exceeds 3, so span becomes 4 and the size below becomes
			// 1000/4 = 250. On 1080x1920 the span is exactly 3 and cells stay 360.
			spanCount = display.getWidth() / thumbnailSize;
			if((double) spanCount < (double) display.getWidth() / (double) thumbnailSize)
			{
				//the spanCount is less than the raw result implies. we'll increment by one to handle leftovers of less than a full spot
				spanCount++;
			}
			//Now that we've got the span count, we'll recalculate the thumbnail size so it matches the device width exactly.
			thumbnailSize = display.getWidth() / spanCount;
			// The item count comes from a fixed resource array, so content changes never need to
			// resize the list itself.
			recyclerView.setHasFixedSize(true);

			switch (layoutType)
			{
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoAdapter(this);

			if (layoutType == 1)
			{
				// Spacing is added only in grid mode, where cells sit side by side.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}

			recyclerView.setAdapter(adapter);
		}

        // The ad loads even when the layout has no recycler.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.DEFAULT);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected boolean isParentReachable()
	{
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// The activities this one may treat as parents are listed in a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The menu item id carries the adapter position set in onCreateContextMenu, and the group
		// id picks the action: 1 wallpaper, 3 share. Group 2 is consumed with no action.
		boolean result = true;
		int menuItemIndex = item.getItemId();

		if(menuItemIndex != -1)
		{
			switch (item.getGroupId())
			{
				case 1:
				{
					if (wallpaperSupported)
					{
						// 2 is the code that onRequestPermissionsResult answers by calling
						// applyWallpaper.
						storagePermissionRequest = 2;
						selectedItemId = menuItemIndex;
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						{
							// When a rationale is due, a dialog explains the need first; OK
							// requests the permission and Cancel leaves the selection unused.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								String message = getString(R.string.file_save_permission_request);

								DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										switch (which)
										{
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery102886.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, storagePermissionRequest);
												break;

											case DialogInterface.BUTTON_NEGATIVE:
											default:
												//DO NOTHING
												break;
										}
									}
								};

								new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
							}
							else
							{
								// Same code 2 as storagePermissionRequest, so both request routes
								// end in the same result branch.
								ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
							}
						}
						else
						{
							applyWallpaper(selectedItemId);
						}
					}

					break;
				}
				case 2:
				{
					break;
				}
				case 3:
				{
					Intent sendIntent = null;

					if(shareSupported)
					{
						sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/jpeg");

						// An empty entry in the photo array yields an empty path, and then no
						// share intent is started.
						String assetPath = getAssetPath(menuItemIndex);

						if(assetPath != "")
						{
							// The stream is the provider authority followed by the asset-relative
							// path, so the receiving app reads the image through that content
							// provider rather than from a file.
							sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev612866.app666909.provider.FileAssetProvider/" + assetPath));
							// The chooser lets the user pick the target app each time, with a
							// localized title.
							sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
						}
						else
						{
							sendIntent = null;
						}
					}

					if(sendIntent != null)
					{
						startActivity(sendIntent);
					}

					break;
				}
				default:
				{
					result = super.onContextItemSelected(item);
					break;
				}
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Holds one item per thumbnail file name and binds each position to a thumbnail asset under
	 * the gallery folder.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter
	{
		private final LayoutInflater inflater;
		private PhotoInfoProvider imageLoader = null;
		//Context to pass into new image loader
		private Context context;
		//An array of image file names to use when creating our list.
		String[] photoNames = null;
		//This is the id of the resource array holding the thumbnail file names
		int photoArrayId = R.array.Gallery102886_photo_index_files;
		Resources resources = getResources();

		public PhotoAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);

			// This thumbnail array and the full-size array read by getAssetPath are indexed by the
			// same position, so their entries must stay in the same order.
			photoNames = resources.getStringArray(photoArrayId);

			// The loader is fetched by context as a shared instance, not created per adapter.
			imageLoader = PhotoInfoProvider.getInstance(context);
		}

		@Override
		public final int getItemCount()
		{
			return photoNames.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
			if(holder != null && holder.thumbnail != null)
			{
				String assetPath = "Gallery102886/gallery_666909_612866_102886/" + photoNames[position];

				ImageLoadTask loadTask = new ImageLoadTask(holder.thumbnail, assetPath);
				// The tag records which asset this view now expects. If load returns a drawable at
				// once it is shown and the tag cleared; otherwise the image is left to loadTask,
				// which was given the view.
				holder.thumbnail.setTag(assetPath);
				BitmapDrawable drawable = imageLoader.load(assetPath, loadTask);

				if (drawable != null)
				{
					holder.thumbnail.setImageDrawable(drawable);
					holder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Inflates from the parent's context; the adapter's own inflater field is not used
			// here.
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view);
		}

		/**
		 * A tap opens the photo's detail screen, and a long-press builds the wallpaper/share menu.
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;

			public ThumbnailHolder(View itemView)
			{
				super(itemView);

				itemView.setOnClickListener(this);

				// The context menu is attached only when at least one of its actions is available.
				if(wallpaperSupported || shareSupported)
				{
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

				if(thumbnail != null)
				{
					// Cells are squares of the size computed in onCreate, so spanCount of them
					// span the display width.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public void onClick(View view)
			{
				int index = getAdapterPosition();

				try
				{
					// The content activity is looked up by name; if the class is absent the tap
					// does nothing.
					Class contentActivityClass = Class.forName("com.mivorio.dev612866.app666909.Gallery102886_Content");
					Intent intent = new Intent(Gallery102886.this, contentActivityClass);
					// CLEAR_TOP reuses an existing content activity in the task, and the position
					// travels under the key index_position.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", index);
					Navigator.navigate(Gallery102886.this, intent);
				}
				catch (ClassNotFoundException e)
				{
					//without the content activity there is nothing to open
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				// The position becomes the menu item id, which onContextItemSelected reads back as
				// the asset index.
				int index = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperSupported)
				{
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareSupported)
				{
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}

		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
        // Pairs with the registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
	}

	private Uri exportImage(int assetIndex, boolean isForWallpaper)
	{
		Uri assetUri = null;
		String assetPath = getAssetPath(assetIndex);

		if (assetPath != "")
		{
			Uri sourceUri = Uri.parse(assetPath);

			if (sourceUri != null)
			{
				String fileExtension = null;
				String fileName = sourceUri.getLastPathSegment();
				// The extension keeps its dot, e.g. "beach.png" gives ".png".
				fileExtension = fileName.substring(fileName.lastIndexOf("."));

				// Wallpaper exports reuse the base name "wallpaper" with the source extension, so
				// "beach.png" becomes wallpaper.png, then wallpaper1.png, and so on.
				if(isForWallpaper)
				{

					if(fileName == null || "".equals(fileName))
					{
						fileName = "wallpaper";
						fileExtension = ".jpg";
					}
					else
					{
						fileExtension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				}
				else
				{
					if(fileName == null || "".equals(fileName))
					{
						fileName = "image";
						fileExtension = ".jpg";
					}
				}

				File externalDir;

				// From Froyo on, the platform supplies the public Pictures directory; before that,
				// the path is built under external storage by hand.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					externalDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Kunci Gitar Lagu Lengkap");
				} else {
					externalDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Kunci Gitar Lagu Lengkap");
				}

				// The folder is created on first export.
				if (!externalDir.exists()) {
					externalDir.mkdirs();
				}

				String newImagePath = externalDir.getAbsolutePath();

				if (newImagePath != null)
				{
					newImagePath = uniqueFilePath(newImagePath, fileName, fileExtension);
				}

				File exportedImageFile = null;
				if (newImagePath != null)
				{
					assetUri = Uri.parse(newImagePath);

					if (assetUri != null)
					{
						exportedImageFile = new File(assetUri.getPath());
					}
				}

				if (exportedImageFile != null)
				{
					try
					{
						// openFd only opens assets stored uncompressed. Otherwise it throws an
						// IOException, which is logged and shown here and leaves no scan broadcast.
						copyAsset(getResources().getAssets().openFd(assetPath), exportedImageFile);
						// The scan broadcast lets the media store index the new file, which the
						// MediaStore lookup in applyWallpaper relies on.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, assetUri);
						sendBroadcast(mediaScanIntent);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						exportedImageFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return assetUri;
	}

	private String getAssetPath(int index)
	{
		// Indexes the full-size photo array by adapter position; an empty entry means that photo
		// has no exportable file and yields "".
		String[] resourceFilePaths = getResources().getStringArray(R.array.Gallery102886_photo_files);

		return !"".equals(resourceFilePaths[index]) ? "Gallery102886/gallery_666909_612866_102886/" + resourceFilePaths[index] : "";
	}

	private static String uniqueFilePath(String directory, String fileNameBase, String fileNameExtension)
	{
		int fileNumber = 0;
		String filePath = "file://";
		String fileName = fileNameBase + fileNameExtension;
		File newFile = new File(directory, fileName);

		while (newFile.exists())
		{
			fileNumber++;
			fileName = fileNameBase + fileNumber + fileNameExtension;
			newFile = new File(directory, fileName);
		}

		return filePath + directory + File.separator + fileName;
	}

	/**
	 * Streams the asset in 8192-byte chunks into the file. Errors are logged and rethrown so
	 * exportImage can delete the file, and both streams are closed in finally.
	 */
	private static void copyAsset(AssetFileDescriptor assetSource, File exportedFile) throws IOException
	{
		InputStream assetStream = null;
		OutputStream destinationStream = null;

		try
		{
			final byte[] buffer = new byte[8192];
			assetStream = new BufferedInputStream(assetSource.createInputStream());
			destinationStream = new BufferedOutputStream(new FileOutputStream(exportedFile));
			int length;

			// read returns -1 at the end of the asset, and length may be less than the buffer on
			// the last chunk.
			while ((length = assetStream.read(buffer)) != -1)
			{
				destinationStream.write(buffer, 0, length);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (assetStream != null)
				{
					assetStream.close();
				}

				if (destinationStream != null)
				{
					destinationStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Sets the photo at this index as wallpaper. On Gingerbread and later, or when
	 * PermissionHelper asks for it, the photo is exported and offered through a Set As chooser;
	 * otherwise WallpaperManager is fed the asset stream directly.
	 */
	private void applyWallpaper(int assetIndex)
	{
		Intent wallpaperIntent = null;
		InputStream inputStream = null;

		if (wallpaperSupported)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || PermissionHelper.useAttachDataIntent())
			{
				if (wallpaperSupported)
				{
					String assetPath = getAssetPath(assetIndex);

					if (assetPath != "")
					{
						// wallpaperSupported is true on this path, so the export is named
						// wallpaper with the source extension.
						Uri assetUri = exportImage(assetIndex, wallpaperSupported);
						File source = new File(assetUri.getPath());
						String sourcePath = source.getAbsolutePath();
						Uri contentUri = null;

						// Looks for an existing media store row with this file path so its id can
						// be reused; if there is none and the file exists, a row is inserted
						// instead.
						Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
								new String[] { sourcePath }, null);

						if (c != null && c.moveToFirst())
						{
							int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
							// Example: row id 42 gives the external images content URI with "/42"
							// appended.
							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else
						{
							if (source.exists())
							{
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, sourcePath);
								contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}

						if (c != null)
						{
							c.close();
						}

						if (contentUri != null)
						{
							// ATTACH_DATA with an image type lists the apps that can use the
							// image, including wallpaper setters.
							Intent editIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							editIntent.setDataAndType(contentUri, "image/*");
							editIntent.putExtra("mimeType", "image/*");

							// Build the Intent used by the chooser to
							// display the Set As option.
							wallpaperIntent = Intent.createChooser(editIntent, getString(R.string.set_as_chooser_title));

							// NEW_TASK lets the chooser start as a separate task.
							wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
					}
				}
			}
			else
			{
				String assetPath = getAssetPath(assetIndex);
				if (assetPath != "")
				{
					try
					{
						// Set before setStream so the change broadcast that follows shows the
						// success toast; a failure clears it again.
						wallpaperPending = true;
						inputStream = getResources().getAssets().open(assetPath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						wallpaperManager.setStream(inputStream);
						inputStream.close();
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast failToast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
						failToast.show();
					}
				}
			}
		}

		// If nothing handles the chooser, a system wallpaper picker is opened when
		// PermissionHelper reports one, or else the asset is set directly as above.
		if (wallpaperIntent != null)
		{
			try
			{
				startActivity(wallpaperIntent);
			}
			catch (ActivityNotFoundException e)
			{
				// If nothing can handle the chooser, open the system wallpaper picker where there
				// is one. Otherwise set the wallpaper directly from the asset.
				if (PermissionHelper.hasWallpaperFallback())
				{
					PermissionHelper.startWallpaperFallback(this);
				}
				else
				{
					try
					{
						String assetPath = getAssetPath(assetIndex);
						if (assetPath != "")
						{
							try
							{
								wallpaperPending = true;
								inputStream = getResources().getAssets().open(assetPath);
								WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
								wallpaperManager.setStream(inputStream);
								inputStream.close();
							}
							catch (IOException ex)
							{
								wallpaperPending = false;
								Toast failToast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
								failToast.show();
							}
						}
					}
					catch (NullPointerException ex)
					{
					}
				}
			}
		}
	}

	/**
	 * Shared by applyWallpaper and WallpaperReceiver. Only the direct setStream paths set it, so
	 * the chooser path never produces the success toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	private final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Shows success once per pending direct set, then clears the flag so later wallpaper
			// changes stay silent.
			if(wallpaperPending)
			{
				Toast wallpaperToast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				wallpaperToast.show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Code 2 is the storage request made for the wallpaper action; on a grant the stored
		// selection is applied, and a denial does nothing.
		switch (requestCode)
		{
			case 2: //WRITE_EXTERNAL_STORAGE
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					applyWallpaper(selectedItemId);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

}

/*
 * Serves files bundled in the app's assets as content URIs, mapping the URI path minus its leading
 * slash to an asset name. Both open methods hand back a descriptor from the shared AssetManager
 * set up in onCreate, turning any open failure into a FileNotFoundException with a localized
 * message. query answers metadata lookups with a one-row cursor, while getType reports every URI
 * as JPEG and the write operations change nothing.
 */
package com.mivorio.dev612866.app666909;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Content provider for static JPG images in the assets folder.
 */
public class FileAssetProvider extends ContentProvider {
    /**
     * Filled in onCreate; every open and query call reads assets through it.
     */
    private AssetManager assets;

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // For a path such as "/images/a.jpg" this yields the asset name "images/a.jpg".
        String filename = uri.getPath().substring(1);

        if (filename == null) {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }

        try {
            return assets.openFd(filename);
        } catch (IOException e) {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }
    }

    /**
     * Behaves exactly like openAssetFile: the MIME filter and options are not consulted.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
                                                  Bundle opts) throws FileNotFoundException {
        String filename = uri.getPath().substring(1);

        if (filename == null) {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }

        try {
            return assets.openFd(filename);
        } catch (IOException e) {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Reads go through the asset descriptor methods instead of this one.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // A length of zero stands for both an unopenable asset and an empty one, and either way
        // the SIZE column is left out.
        long assetLength = 0;
        String filename = uri.getPath().substring(1);

        if (filename != null) {
            try {
                AssetFileDescriptor afd = assets.openFd(filename);

                if (afd != null) {
                    assetLength = afd.getLength();
                    // The descriptor is opened only to read its length, so it is closed at once.
                    afd.close();
                }
            } catch (IOException ignored) {
            }
        }

        // DATA carries the last path segment, the same text as DISPLAY_NAME, not a file system
        // path.
        String columns[] = { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA };

        if (assetLength != 0) {
            columns = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        }

        MatrixCursor cursor = new MatrixCursor(columns);

        // The row values must follow the column order chosen above: for "/images/a.jpg" of 2048
        // bytes the row is "a.jpg", 2048, "image/jpeg", "a.jpg".
        if (assetLength == 0) {
            cursor.addRow(new Object[]{ uri.getLastPathSegment(), "image/jpeg",
                    uri.getLastPathSegment() });
        } else {
            cursor.addRow(new Object[]{ uri.getLastPathSegment(), assetLength, "image/jpeg",
                    uri.getLastPathSegment() });
        }

        return cursor;
    }

    private static String fileNotFoundMessage(Uri uri) {
        // Builds the exception text from a string resource through the application singleton, with
        // the URI filled in.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

}

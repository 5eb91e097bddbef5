/*
 * Builds one viewer page from its arguments: it loads the photo through PhotoInfoProvider, sets
 * the title and caption text, and shows or hides the caption block. While a load is pending, the
 * photo's tag holds its asset path, and ImageLoadTask checks the tag before setting the bitmap. A
 * cached hit is set at once. Caption visibility is written back into the arguments, so a recreated
 * view starts as last shown.
 */
package com.mivorio.dev612866.app666909;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo, which zooms, with its title and caption over it.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";
    private static final long CAPTION_FADE_MS = 300;

    private PhotoInfoProvider provider;
    private View captions;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, PhotoInfoProvider provider) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ASSET_PATH, assetPath);
        arguments.putString(TITLE, title);
        arguments.putString(CAPTION, caption);
        arguments.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(arguments);
        fragment.provider = provider;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        ImageViewTouch photo = (ImageViewTouch) view.findViewById(R.id.photo);
        // A long press opens the activity's context menu.
        getActivity().registerForContextMenu(photo);

        // A fragment recreated by the system has lost its provider: it is the app's one.
        if (provider == null) {
            provider = PhotoInfoProvider.getInstance(getActivity());
        }
        String assetPath = arguments.getString(ASSET_PATH);
        // The tag is set before the load starts, so a task that completes later finds this asset
        // named and sets its bitmap.
        photo.setTag(assetPath);
        BitmapDrawable drawable = provider.load(assetPath, new ImageLoadTask(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // A cleared tag marks the image as shown, the same state ImageLoadTask leaves after
            // setting its own bitmap.
            photo.setTag(null);
        }

        ((TextView) view.findViewById(R.id.title)).setText(arguments.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(arguments.getString(CAPTION));
        captions = view.findViewById(R.id.captions);
        setCaptionsVisible(arguments.getBoolean(CAPTIONS_VISIBLE), false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view, so a later setCaptionsVisible on this page only records the
        // state.
        captions = null;
    }

    /** Shows or hides the title and caption, fading them when animate is set. */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Recorded before the null check, so the next onCreateView restores the last requested
        // visibility even while no view exists.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (captions == null) {
            return;
        }
        if (animate) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(CAPTION_FADE_MS);
            captions.startAnimation(fade);
        }
        // Visibility changes at once; the fade only animates alpha over CAPTION_FADE_MS when
        // animate is set.
        captions.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

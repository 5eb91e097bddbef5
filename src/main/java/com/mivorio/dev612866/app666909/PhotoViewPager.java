package com.mivorio.dev612866.app666909;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewers' pager.
 */
public class PhotoViewPager extends ViewPager {

    /** Cleared by the viewers on every page change. */
    public Object n;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

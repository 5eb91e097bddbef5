package com.mivorio.dev612866.app666909;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewers' pager.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * What the pager keeps for the page on show: the viewers clear it whenever another page is
     * selected.
     */
    public Object pageState;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Adds no behaviour of its own: each of the three constructors passes straight to MyListView, so
 * this class only gives that list a name in this package.
 */
package com.galtavex.dealer.View;

import android.content.Context;
import android.util.AttributeSet;

import com.galtavex.dealer.utils.MyListView;

/**
 * 不滚动的 ListView，放在 ScrollView 里展开全部条目；实现见 MyListView。
 */
public class DisScrollListView extends MyListView {

    public DisScrollListView(Context context) {
        super(context);
    }

    public DisScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

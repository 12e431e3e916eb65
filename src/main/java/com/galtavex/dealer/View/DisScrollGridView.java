/*
 * Adds no behaviour of its own: each of the three constructors passes straight to MyGridView1, so
 * this class only gives that grid a name in this package.
 */
package com.galtavex.dealer.View;

import android.content.Context;
import android.util.AttributeSet;

import com.galtavex.dealer.utils.MyGridView1;

/**
 * 不滚动的 GridView，放在列表条目里展开全部内容；实现见 MyGridView1。
 */
public class DisScrollGridView extends MyGridView1 {

    public DisScrollGridView(Context context) {
        super(context);
    }

    public DisScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * A TextView subclass with only the inflation constructor, so it is used by name in layouts.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Banner title of the user centre.
 */
public class TitleView extends TextView {

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

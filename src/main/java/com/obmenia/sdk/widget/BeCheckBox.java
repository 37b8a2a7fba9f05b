/*
 * A plain CheckBox subclass with only the layout-inflation constructor. It can be named in XML but
 * cannot be built in code from a Context alone.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Agreement check box of the login screens.
 */
public class BeCheckBox extends CheckBox {

    public BeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

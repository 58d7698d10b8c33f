package com.pelrelio.widget.editview;

import android.text.InputFilter;

/**
 * Caps an input at a number of characters; typing beyond it is dropped.
 */
public class MaxLengthInputFilter extends InputFilter.LengthFilter {

    public MaxLengthInputFilter(int max) {
        super(max);
    }
}

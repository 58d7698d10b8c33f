package com.pelrelio.widget.checkBox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.List;

import options.OptionWrapper;

/**
 * A list of check rows showing an OptionWrapper's options. A tap checks the row (in single-choice
 * mode unchecking the others) or, in multiple-choice mode, flips it; the wrapper is updated and
 * the listener told the tapped position.
 */
public class CheckGroup extends ListView {

    public interface OnChangeListener {
        void onChange(AdapterView<?> parent, View view, int position);
    }

    private OptionWrapper wrapper;
    private OnChangeListener changeListener;

    public CheckGroup(Context context) {
        this(context, null);
    }

    public CheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener((parent, view, position, id) -> {
            if (wrapper == null) {
                return;
            }
            if (wrapper.isSingleChoice() || !wrapper.isChecked(position)) {
                wrapper.check(position);
            } else {
                wrapper.uncheck(position);
            }
            showChecks();
            if (changeListener != null) {
                changeListener.onChange(parent, view, position);
            }
        });
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }

    /** Shows wrapper's options and checks; call again after changing the wrapper. */
    public void setOptionWrapper(OptionWrapper wrapper) {
        this.wrapper = wrapper;
        setChoiceMode(wrapper.isSingleChoice() ? CHOICE_MODE_SINGLE : CHOICE_MODE_MULTIPLE);
        List<CharSequence> options = wrapper.getOptions();
        setAdapter(new ArrayAdapter<CharSequence>(getContext(),
                android.R.layout.simple_list_item_multiple_choice, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
                if (wrapper.isSingleChoice()) {
                    row.setCheckMarkDrawable(android.R.drawable.btn_radio);
                }
                return row;
            }
        });
        showChecks();
    }

    private void showChecks() {
        for (int i = 0; i < getCount(); i++) {
            setItemChecked(i, wrapper.isChecked(i));
        }
    }
}

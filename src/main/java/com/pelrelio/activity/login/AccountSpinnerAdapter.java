package com.pelrelio.activity.login;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrelio.R;

import java.util.List;

public class AccountSpinnerAdapter extends ArrayAdapter<String> {
    private Context context;
    private List<String> accounts;
    private OnDeleteClickListener deleteListener;

    public interface OnDeleteClickListener {
        void onDeleteClick(View v, int position);
    }

    public AccountSpinnerAdapter(Context context, List<String> accounts, OnDeleteClickListener deleteListener) {
        super(context, R.layout.spinner_item, R.id.tv_account, accounts);
        this.context = context;
        this.accounts = accounts;
        this.deleteListener = deleteListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            final RelativeLayout deleteBtn = (RelativeLayout) view.findViewById(R.id.btn_delete);
            final ImageView delImgBtn = (ImageView) view.findViewById(R.id.iv_delete);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDeleteClick(v, position);
                    }
                }
            });
            deleteBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        delImgBtn.setImageResource(R.drawable.error_press);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        delImgBtn.setImageResource(R.drawable.error);
                    }
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        delImgBtn.setImageResource(R.drawable.error);
                    }
                    return false;
                }
            });
        }
        return view;
    }
}

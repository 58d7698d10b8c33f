/*
 * Base class for the popup dialogs. Subclasses call setLayoutArguments from their factories,
 * onCreate reads the layout id and gravity back, and onCreateDialog inflates that layout into a
 * title-less dialog. The dialog window has a transparent background, full width, wrapped height
 * and the stored gravity. The inflated root stays in contentView, so subclasses can find their
 * views in it after calling super.onCreateDialog.
 */
package com.pelrelio.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;

public class PopupDialogFragment extends DialogFragment{

    int gravity = Gravity.CENTER;
    int layoutRes;
    protected View contentView;

    public void setLayoutArguments(int layout,int gravity){
        // Any existing arguments are replaced with a fresh Bundle, so extra keys have to be added
        // afterwards, as the subclass factories do.
        Bundle args = new Bundle();
        args.putInt("arg_layout",layout);
        args.putInt("arg_gravity",gravity);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!= null){
            layoutRes = getArguments().getInt("arg_layout",0);
            // If the Bundle lacks these keys, both fall back to 0, and a gravity of 0
            // (Gravity.NO_GRAVITY) replaces the CENTER default.
            gravity = getArguments().getInt("arg_gravity",0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // With a null parent, the root is inflated without parent layout params, so the window
        // attributes below decide its size.
        contentView = inflater.inflate(layoutRes,null);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if(window!=null){
            window.setBackgroundDrawableResource(R.color.color_transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = gravity;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

}

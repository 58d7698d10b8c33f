/*
 * Shows a centered dialog listing the weekdays, lets the user toggle days in an int bitmask and
 * passes the mask to the host activity when OK is pressed. newWeekOptInstance seeds the mask
 * through the "weekOpt" argument, and onCreateDialog reads it into selectedDays and wires the list
 * and buttons. Each row click flips one bit of the shared mask and redraws the list. The host is
 * reached through RepeatSelectListener, taken from the context in onAttach.
 */
package com.pelrelio.activity.iot;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.widget.PopupDialogFragment;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;

import java.util.ArrayList;

/*
 * 选择自定义重复
 */
public class CustomDayListDialogFragment extends PopupDialogFragment {

    /**
     * Bitmask of selected days: list position 0 uses bit 6 and positions 1 to 6 use bits 0 to 5.
     * Starts at 0 unless weekOpt is given.
     */
    int selectedDays = 0;
    RepeatSelectListener weekSelectListener;

    public static DialogFragment newInstance() {
        CustomDayListDialogFragment fragment = new CustomDayListDialogFragment();
        fragment.setLayoutArguments(R.layout.common_dialog_list_two_button, Gravity.CENTER);
        return fragment;
    }

    /**
     * Reuses any arguments Bundle already set on the fragment so its entries are kept alongside
     * weekOpt.
     */
    public static DialogFragment newWeekOptInstance(int repeatOpt) {
        CustomDayListDialogFragment fragment = new CustomDayListDialogFragment();
        fragment.setLayoutArguments(R.layout.common_dialog_list_two_button, Gravity.CENTER);
        Bundle arg = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        arg.putInt("weekOpt", repeatOpt);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host context does not implement RepeatSelectListener, the cast failure is
        // swallowed and the listener stays null.
        try {
            weekSelectListener = (RepeatSelectListener) context;
        } catch (Exception ignored) {
        }
    }

    DialogViews views;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        if (getArguments() != null) {
            // The current value is the fallback, so a missing weekOpt leaves the mask at 0.
            selectedDays = getArguments().getInt("weekOpt", selectedDays);
        }

        // The views are looked up in contentView after super.onCreateDialog has run.
        views = new DialogViews(contentView);
        views.dayList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows are labelled from the string resource ids that RepeatUtil.getWeekdayResIds returns.
        CommonListAdapter adapter = new CommonListAdapter(getContext(), RepeatUtil.getWeekdayResIds());
        views.dayList.setAdapter(adapter);
        views.dayList.setItemAnimator(new DefaultItemAnimator());
        views.dayList.addItemDecoration(new CustomDividerItemDecoration(getContext(), 1));

        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only OK reports the mask; cancel dismisses and discards any toggles made in this
                // dialog.
                weekSelectListener.onRepeatSelected(selectedDays);
                dismiss();
            }
        });

        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return dialog;
    }

    class CommonListAdapter extends RecyclerView.Adapter<ItemViewHolder>{

        ArrayList<Integer> dayLabels;
        Context context;

        public CommonListAdapter(Context context,ArrayList<Integer> dayLabels) {
            this.context = context;
            this.dayLabels = dayLabels;
            // A null label list becomes empty, so the list shows no rows and getItemCount does not
            // fail.
            if(this.dayLabels == null){
                this.dayLabels = new ArrayList<>();
            }
        }


        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            Resources res = AppContextHolder.getInstance().getApplication().getResources();
            holder.text.setText(res.getString(dayLabels.get(position)));
            // 第0项对应bit 6，其余项依次对应bit 0~5
            int dayIndex = (position + 6) % 7;
            if((selectedDays & (1 << dayIndex)) > 0){
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.INVISIBLE);
            }
            holder.itemAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the bit if set, otherwise sets it; tapping row 1 with a mask of 65
                    // gives 64. The whole list is then rebound so every row reads the new mask.
                    if((selectedDays & (1 << dayIndex)) > 0){
                        selectedDays &= ~(1 << dayIndex);
                    } else {
                        selectedDays |= (1 << dayIndex);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.common_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return dayLabels.size();
        }
    }

    /**
     * Holds the row container that takes clicks, the day label and the marker shown for selected
     * days.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemAll;
        private TextView text;
        private ImageView arrow;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemAll = (LinearLayout) itemView.findViewById(R.id.vItemAll);
            text = (TextView) itemView.findViewById(R.id.vText);
            arrow = (ImageView) itemView.findViewById(R.id.vArrow);
        }
    }


    /**
     * Finds the day list and the two buttons in the dialog's content view once per onCreateDialog.
     */
    private static class DialogViews{

        private LinearLayout container;
        private RecyclerView dayList;
        private Button cancelButton;
        private Button okButton;

        public DialogViews(View contentView) {
            container = (LinearLayout)contentView.findViewById(R.id.vAll);
            dayList = (RecyclerView) contentView.findViewById(R.id.vRecyclerView);
            cancelButton = (Button) contentView.findViewById(R.id.vCancel);
            okButton = (Button) contentView.findViewById(R.id.vOk);
        }
    }
}

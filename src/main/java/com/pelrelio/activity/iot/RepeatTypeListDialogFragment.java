/*
 * Shows the repeat types in a recycler view inside a dialog, checks the row at the position passed
 * in, and reports the picked type to the hosting context as a repeat mask. The row labels are
 * RepeatUtil's string resource ids. Every row except the last maps its position to a mask through
 * RepeatUtil.toRepeatMask and then closes the dialog. The last row instead opens a
 * CustomDayListDialogFragment and closes this one. onAttach takes the listener from the context
 * and onCreate reads the selected position, both before onCreateDialog builds the list.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.widget.PopupDialogFragment;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;

import java.util.ArrayList;

public class RepeatTypeListDialogFragment extends PopupDialogFragment {

	/**
	 * -1 matches no row index, so no check icon shows until onCreate replaces it.
	 */
	int selectedPosition = -1;
	ListDialogViews views;
	/**
	 * Stays null when the context does not implement RepeatSelectListener, because the failed cast
	 * is ignored.
	 */
	RepeatSelectListener listener;
	
	public RepeatTypeListDialogFragment() {
	}
	
	public static DialogFragment newInstance(int selectedPosition) {
        RepeatTypeListDialogFragment frag = new RepeatTypeListDialogFragment();
        frag.setLayoutArguments(R.layout.common_dialog_list, Gravity.CENTER);
        frag.getArguments().putInt("arg_pos", selectedPosition);
        return frag;
    }
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		try {
			listener = (RepeatSelectListener) context;
		} catch (Exception ex) {
		
		}
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Bundle.getInt returns 0 for a missing key, which would check the first row.
		selectedPosition = getArguments().getInt("arg_pos");
		
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog ret = super.onCreateDialog(savedInstanceState);
		
		// Builds the list from the inherited contentView after super.onCreateDialog, as a vertical
		// linear list.
		views = new ListDialogViews(contentView);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
		views.recyclerView.setLayoutManager(layoutManager);
		
		// The adapter receives RepeatUtil's shared list, so its order fixes which position means
		// which repeat type.
		CommonListAdapter adapter = new CommonListAdapter(getContext(), RepeatUtil.getRepeatTypeResIds());
		views.recyclerView.setAdapter(adapter);
		views.recyclerView.setItemAnimator(new DefaultItemAnimator());
		views.recyclerView.addItemDecoration(new CustomDividerItemDecoration(getContext(), 1));
		
		// Cancel closes the dialog without calling the listener.
		views.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return ret;
	}
	
	private static class ListDialogViews {
		private LinearLayout rootLayout;
		private TextView titleView;
		private RecyclerView recyclerView;
		private Button cancelButton;
		
		public ListDialogViews(View contentView) {
			rootLayout = (LinearLayout) contentView.findViewById(R.id.vAll);
			titleView = (TextView) contentView.findViewById(R.id.tv_title);
			recyclerView = (RecyclerView) contentView.findViewById(R.id.vRecyclerView);
			cancelButton = (Button) contentView.findViewById(R.id.vCancel);
		}
	}
	
	/**
	 * Binds each string resource id to a row and chooses the row's click behaviour by its
	 * position.
	 */
	class CommonListAdapter extends RecyclerView.Adapter<ItemViewHolder> {
		
		Context context;
		ArrayList<Integer> items;
		
		public CommonListAdapter(Context context, ArrayList<Integer> items) {
			super();
			this.context = context;
			this.items = items;
			if (this.items == null) {
				this.items = new ArrayList<>();
			}
		}
		
		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			// The last item is the custom entry, which is position 4 with RepeatUtil's five ids.
			// It gets an arrow icon instead of a check.
			if (position == items.size() - 1) {
				// 自定义
				holder.checkIcon.setImageResource(R.drawable.arrow_right);
				holder.checkIcon.setVisibility(View.VISIBLE);
				
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogFragment fragment = CustomDayListDialogFragment.newInstance();
	                    // The custom dialog is shown through the host activity's fragment manager
	                    // with a fade, and this dialog is then dismissed.
	                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
	                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	                    fragment.show(transaction, "custom");
						dismiss();
					}
				});
			} else {
				// 默认类型
				holder.checkIcon.setImageResource(R.drawable.check);
				// Both the image and the visibility are set on every bind because holders are
				// recycled. INVISIBLE keeps the icon's space so row text stays aligned.
				if (position == selectedPosition) {
					holder.checkIcon.setVisibility(View.VISIBLE);
				} else {
					holder.checkIcon.setVisibility(View.INVISIBLE);
				}
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Position 2, for example, maps to mask 31 before it is sent to the
						// listener.
						int mask = RepeatUtil.toRepeatMask(position);
						listener.onRepeatSelected(mask);
						dismiss();
					}
				});
				
			}
			
			// Labels are resolved through the application context's resources rather than the
			// adapter's context.
			Resources resources = AppContextHolder.getInstance().getContext().getResources();
			String text = resources.getString(items.get(position));
			holder.titleText.setText(text);
		}
		
		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflating with the parent but without attaching lets the row take the parent's
			// layout params while RecyclerView adds it itself.
			View view = LayoutInflater.from(context).inflate(R.layout.common_list_item, parent, false);
			ItemViewHolder holder = new ItemViewHolder(view);
			return holder;
		}
		
		@Override
		public int getItemCount() {
			return items.size();
		}
	}
	
	private static class ItemViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout itemLayout;
		private TextView titleText;
		private ImageView checkIcon;
		
		public ItemViewHolder(View itemView) {
			super(itemView);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.vItemAll);
			titleText = (TextView) itemView.findViewById(R.id.vText);
			checkIcon = (ImageView) itemView.findViewById(R.id.vArrow);
		}
	}
	
}

/*
 * Shows a grid of alarm types, with each icon and label chosen from a fixed type value and the
 * items sized to fill the grid. After the view is created, bindViews finds the grid and setupGrid
 * attaches the adapter. setupGrid then waits for the first global layout to learn the grid's real
 * size, derives the item width, height and spacing, and passes the size to the adapter. The
 * adapter applies that size to rows as it inflates them and reports icon taps as the tapped type
 * value.
 */
package com.pelrelio.activity.alarm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelrelio.R;
import com.pelrelio.myutil.AppContextHolder;

public class CloudAlarmFragment extends Fragment {
    private String mParam1;
    private String mParam2;

    /**
     * Type values shown in the grid. getView maps 1 and 2 to an icon and a label, and the row
     * count below is this length divided by 2.
     */
    private final int[] typeValues = new int[]{1,2};
    private GridView gridView;
    private AlarmTypeAdapter typeAdapter;

    /**
     * This must run after bindViews, because it uses gridView.
     */
    private void setupGrid(){
        typeAdapter=new AlarmTypeAdapter(getActivity(),typeValues);
        typeAdapter.setOnTypeSelectedListener(new AlarmTypeAdapter.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(int type) {

            }
        });
        gridView.setAdapter(typeAdapter);
        // The grid's width and height are zero before layout, so sizing waits for the first global
        // layout pass.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int space = AppContextHolder.getInstance().getContext().getResources().
                        getDimensionPixelOffset(R.dimen.space_size);
                int width = gridView.getWidth();
                int height = gridView.getHeight();
                // There are two columns, with two gaps of space taken off the width; for example,
                // a width of 400 and a space of 10 give (400-20)/2 = 190 pixels per item.
                int itemWidth = (width - 2*space) / 2;
                // Rows are the length divided by 2, so with two values the divisor is 1: a
                // 600-pixel-high grid with a space of 10 gives items 580 pixels high. An odd
                // length rounds the row count down, and a length below 2 would divide by zero.
                int itemHeight = (height - 2*space) / (typeValues.length / 2);
                gridView.setHorizontalSpacing(space);
                gridView.setVerticalSpacing(space);
                typeAdapter.setItemSize(itemWidth, itemHeight);
                // The listener is removed after the first pass, so the sizes are computed once and
                // not on every later layout.
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void bindViews(View view){
        gridView=(GridView)view.findViewById(R.id.alarm_type_grid);
    }

    public CloudAlarmFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them, both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cloud_alarm, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupGrid();
    }

    /**
     * Grid adapter over the type values. The item width and height stay 0 until setItemSize is
     * called.
     */
    private static class AlarmTypeAdapter extends BaseAdapter{
        AlarmTypeAdapter(Context context,int[] types){
            this.context=context;
            this.types=types;
        }

        private Context context;
        private int itemWidth;
        private int itemHeight;
        private int[] types;
        private OnTypeSelectedListener typeListener;
        /**
         * Holder of the view most recently bound in getView; it is reassigned on every call.
         */
        private GridItemHolder currentHolder;

        public void setOnTypeSelectedListener(OnTypeSelectedListener listener){
            typeListener=listener;
        }

        /**
         * The size only reaches item views inflated after this call; views that already exist keep
         * the layout parameters they were given.
         */
        public void setItemSize(int width,int height){
            itemWidth=width;
            itemHeight=height;
        }

        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public Object getItem(int position) {
            return types[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            if(convertView==null){
                // Inflating against the parent without attaching produces
                // AbsListView.LayoutParams, which the cast below relies on.
                convertView= LayoutInflater.from(context).inflate(R.layout.alarm_type_grid_item,parent,false);
                // The holder's constructor stores itself as the view's tag, so the else branch can
                // read it back.
                currentHolder=new GridItemHolder(convertView);
                AbsListView.LayoutParams layoutParams=(AbsListView.LayoutParams)convertView.getLayoutParams();
                layoutParams.width=itemWidth;
                layoutParams.height=itemHeight;
                convertView.setLayoutParams(layoutParams);
            }else{
                currentHolder=(GridItemHolder)convertView.getTag();
            }

            // The handler is reset on every bind because a recycled view may now stand for another
            // position; a tap reports that position's type value.
            currentHolder.iconButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(typeListener!=null){
                        typeListener.onTypeSelected(types[position]);
                    }
                }
            });

            int value=types[position];
            // Values other than 1 and 2 leave the icon and label unchanged, which on a recycled
            // view means the previous item's content.
            switch (value){
                case 1:
                    currentHolder.iconButton.setImageResource(R.drawable.alarm_move);
                    currentHolder.labelText.setText("移动侦测");
                    break;
                case 2:
                    currentHolder.iconButton.setImageResource(R.drawable.alarm_call);
                    currentHolder.labelText.setText("反向呼叫");
                    break;
                default:
                    break;
            }

            return convertView;
        }

        class GridItemHolder{
            ImageButton iconButton;
            TextView labelText;

            GridItemHolder(View view){
                iconButton=(ImageButton)view.findViewById(R.id.iv_btn);
                labelText=(TextView)view.findViewById(R.id.tv_alarm);

                view.setTag(this);
            }
        }

        /**
         * Receives the type value of the tapped item.
         */
        public interface OnTypeSelectedListener{
            void onTypeSelected(int value);
        }
    }

}

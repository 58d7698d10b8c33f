/*
 * Settings screen for a base station that lists setting entries in a vertical RecyclerView.
 * onCreate leaves at once when no account is current. Otherwise it sets the shared setting layout,
 * binds the title bar and list views, and calls setupList. setupList builds the entries from
 * buildItems and binds a multi-type adapter that picks each entry's view holder by its view type.
 */
package com.pelrelio.activity.basestation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.main.device.ViewHolderIpc;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ActivitySettingBaseStation extends BaseActivity {
    BaseStationViews views;

    /**
     * Builds the entry list, which holds a single entry made with the device_rename icon, a fixed
     * label and the key "name".
     */
    private ArrayList<MultiItemEntity> buildItems() {
        ArrayList<MultiItemEntity> list = new ArrayList<>();
        BaseStationItem item;
        item = new BaseStationItem(0,
                R.drawable.device_rename, "重命名", "name");
        list.add(item);
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a current account the activity finishes and returns before any layout is set, so
        // views and settingAdapter stay null.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        setContentView(R.layout.layout_common_setting);
        // Views are looked up from the decor view, so setContentView has to come first.
        views = new BaseStationViews(this.getWindow().getDecorView());
        setupList();
    }

    AdapterSetting settingAdapter;

    /**
     * This needs views to be bound already, since it reads views.list.
     */
    public void setupList() {
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(activityInstance);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        views.list.setLayoutManager(gridLayoutManager);
        ArrayList<MultiItemEntity> items = buildItems();
        settingAdapter = new ActivitySettingBaseStation.AdapterSetting(items);
        // Attaches the adapter to the list; the item animator is set after that.
        settingAdapter.bindToRecyclerView(views.list);
        views.list.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * For BaseMultiItemQuickAdapter, the view type of each row is its entity's item type, and
     * onCreateDefViewHolder turns that type into a holder.
     */
    private static class AdapterSetting extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        public AdapterSetting(List<MultiItemEntity> data) {
            super(data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

            BaseViewHolder holder = null;

            // View type 0 gets a ViewHolderIpc over the item layout with an LED. Any other type
            // leaves holder null and falls back to the library's default holder.
            switch (viewType) {
                case 0:
                    holder = new ViewHolderIpc(
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.layout_item_device_with_led,
                                            parent, false));
                    break;
            }
            if (holder == null) {
                return super.onCreateDefViewHolder(parent, viewType);
            }
            return holder;
        }
    }

    /**
     * Title bar and list views of the shared setting layout, each looked up once by id.
     */
    private static class BaseStationViews {
        RelativeLayout titleBar;
        ImageButton leftButton;
        AutoFitTextView middleTitle;
        SuperSwipeRefreshLayout refreshLayout;
        RecyclerView list;

        public BaseStationViews(View view) {
            titleBar = (RelativeLayout) view.findViewById(R.id.vTitle);
            leftButton = (ImageButton) view.findViewById(R.id.vLeft);
            middleTitle = (AutoFitTextView) view.findViewById(R.id.vMiddle);
            refreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.vRefreshLayout);
            list = (RecyclerView) view.findViewById(R.id.vList);
        }
    }
}

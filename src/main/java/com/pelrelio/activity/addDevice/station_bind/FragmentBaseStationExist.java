/*
 * Lists the online base stations passed in by the selection activity, followed by one add row, in
 * a RecyclerView. The device list travels through the fragment arguments: newInstance stores it in
 * a Bundle via ExistArguments, onCreate reads it back, and onViewCreated turns it into adapter
 * items. Clicks on a device row or the add row reach the adapter's AdapterListener. That listener
 * forwards them to the host as onDeviceSelected or onAddBaseStation when the host implements
 * BaseStationListener.
 */
package com.pelrelio.activity.addDevice.station_bind;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;
import com.pelrelio.widget.quick_recycle_adapter.AdapterBaseMultiType;

import navigation.BundleProvider;

import click.ClickListener;

import recycler.RecyclerSetup;

import java.util.ArrayList;
import java.util.List;

public class FragmentBaseStationExist extends BaseFragment {

    /**
     * Multi-type adapter in which each item's getItemType selects the holder layout. For the casts
     * in convert to hold, type 0 must map to ViewHolder and type 1 to ViewHolderContent, as
     * onCreateDefViewHolder does.
     */
    private static class AdapterBaseStation extends AdapterBaseMultiType<MultiItemEntity, BaseViewHolder> {

        public interface AdapterListener {
            void onDeviceClick(MdXmDevice device);
            void onAddClick();
        }


        AdapterListener listener;

        public AdapterBaseStation(List<MultiItemEntity> data, AdapterListener listener) {
            super(data);
            this.listener = listener;
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case DeviceItem.ITEM_TYPE: {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(ViewHolder.layoutResId, parent, false);
                    view.setTag(DeviceItem.ITEM_TYPE);
                    return new ViewHolder(view);
                }
                case AddItem.ITEM_TYPE: {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(ViewHolderContent.layoutResId, parent, false);
                    view.setTag(AddItem.ITEM_TYPE);
                    return new ViewHolderContent(view);
                }
                default: {
                }
            }
            return null;
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            // Dispatch uses the holder's view type, fixed when the holder was created, so each
            // cast matches the layout inflated for that type.
            switch (helper.getItemViewType()) {
                case DeviceItem.ITEM_TYPE: {
                    bindDevice((ViewHolder) helper, (DeviceItem) item);
                    break;
                }
                case AddItem.ITEM_TYPE: {
                    bindAddContent((ViewHolderContent) helper, (AddItem) item);
                    break;
                }
                default: {

                }
            }
        }


        /**
         * Each bind installs a fresh click listener capturing the current device, so a recycled
         * row reports the device it now shows rather than an earlier one.
         */
        private void bindDevice(ViewHolder holder, DeviceItem item) {
            MdXmDevice device = item.device;
            holder.nameView.setText(device.getDevInfo().getmName());
            holder.rootLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    listener.onDeviceClick(device);
                }
            });
        }

        private void bindAddContent(ViewHolderContent holder, AddItem item) {
            holder.addButton.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    listener.onAddClick();
                }
            });
        }

        /**
         * Row for one base station; ITEM_TYPE 0 selects the device layout.
         */
        public static class DeviceItem implements MultiItemEntity {
            public static final int ITEM_TYPE = 0;

            MdXmDevice device;

            public DeviceItem(MdXmDevice device) {
                this.device = device;
            }

            @Override
            public int getItemType() {
                return ITEM_TYPE;
            }
        }

        /**
         * Trailing row with no data; ITEM_TYPE 1 selects the add-link layout.
         */
        public static class AddItem implements MultiItemEntity {
            public static final int ITEM_TYPE = 1;
            @Override
            public int getItemType() {
                return ITEM_TYPE;
            }
        }

        public static class ViewHolder extends BaseViewHolder {
            public static final int layoutResId = R.layout.layout_item_base_station;

            private LinearLayout rootLayout;
            private ImageView iconView;
            private TextView nameView;

            public ViewHolder(View view) {
                super(view);
                rootLayout = (LinearLayout) view.findViewById(R.id.vAll);
                iconView = (ImageView) view.findViewById(R.id.vIcon);
                nameView = (TextView) view.findViewById(R.id.vName);
            }
        }

        public static class ViewHolderContent extends BaseViewHolder {
            public static final int layoutResId = R.layout.layout_item_add_base_content;

            private TextView addButton;

            public ViewHolderContent(View view) {
                super(view);
                addButton = (TextView) view.findViewById(R.id.vAddBase);
                // setFlags replaces all paint flags with underline only, so anti-aliasing must be
                // turned on afterwards; swapping these two lines would drop it.
                addButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                addButton.getPaint().setAntiAlias(true);
            }
        }
    }


    private static class ExistViews {

        public static final int layoutResId = R.layout.layout_page_select_base_station_exist;

        private RecyclerView recyclerView;

        public ExistViews(View root) {
            recyclerView = (RecyclerView) root.findViewById(R.id.vList);
        }
    }

    //view
    ExistViews views;
    //data
    BaseStationListener listener;
    ExistArguments arguments;


    /**
     * Bridges adapter clicks to the host activity; the null checks make clicks do nothing when the
     * host does not implement BaseStationListener.
     */
    AdapterBaseStation.AdapterListener adapterListener = new AdapterBaseStation.AdapterListener() {
        @Override
        public void onDeviceClick(MdXmDevice device) {
            if(listener!=null){
                listener.onDeviceSelected(device);
            }
        }

        @Override
        public void onAddClick() {
            if(listener!=null){
                listener.onAddBaseStation();
            }
        }
    };


    private void initListeners(){
    }


    public static FragmentBaseStationExist newInstance(ExistArguments t) {
        FragmentBaseStationExist fragment = new FragmentBaseStationExist();
        // The list goes into the arguments Bundle rather than a field, so the fragment manager can
        // rebuild the fragment from it.
        fragment.setArguments(t.toBundle());
        return fragment;
    }

    public FragmentBaseStationExist() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a BaseStationListener makes the cast fail; the exception is swallowed
        // and listener stays null.
        try {
            listener = (BaseStationListener) activity;
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get arguments
        arguments = new ExistArguments();
        if(getArguments()!=null){
            Bundle b = getArguments();
            arguments.readFrom(b);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ExistViews.layoutResId, container, false);
    }

    /**
     * 构建基站列表子项
     */
    private List<MultiItemEntity> buildItems(){
        // An empty or missing device list yields no rows at all, not even the add row. Otherwise,
        // two stations for example produce three items: two DeviceItems in list order and one
        // AddItem last.
        List<MultiItemEntity>  items = new ArrayList<>();
        ArrayList<MdXmDevice> devices =  arguments.devices;
        if(devices ==null || devices.isEmpty()){
            return items;
        }
        for(MdXmDevice d:devices){
           items.add(new AdapterBaseStation.DeviceItem(d));
        }
        items.add(new AdapterBaseStation.AddItem());
        return items;
    }

    private void setupList(){
        List<MultiItemEntity> e = buildItems();
        AdapterBaseStation adapter = new AdapterBaseStation(e, adapterListener);
        // The adapter is handed to RecyclerSetup together with the fragment's activity; the
        // vertical divider decoration is added afterwards to separate rows.
        RecyclerSetup.setup(activity, views.recyclerView, adapter);
        views.recyclerView.addItemDecoration(new CustomDividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are looked up before setupList, which needs the RecyclerView.
        views = new ExistViews(view);
        setupList();
        initListeners();
    }


    /**
     * Carries the station list under the key "deviceBaseStation". toBundle and readFrom use the
     * same key, so the list written by newInstance is the one read back in onCreate.
     */
    public static class ExistArguments implements BundleProvider {
        ArrayList<MdXmDevice> devices;

        public ExistArguments() {

        }

        public ExistArguments(ArrayList<MdXmDevice> devices) {
            this.devices = devices;
        }


        public void readFrom(Bundle args) {
            devices = (ArrayList<MdXmDevice>) args.getSerializable("deviceBaseStation");
        }

        @Override
        public Bundle toBundle() {
            Bundle b = new Bundle();
            b.putSerializable("deviceBaseStation", devices);
            return b;
        }
    }
}

/*
 * Shows step-by-step manual binding instructions for a device, driven by a RequestBindBase read
 * from the launching intent's extras. onCreate picks a title and an optional summary line from the
 * request's deviceType and bindWay. It then asks buildStepItems for the list rows and hands them
 * to AdapterManualDetail, which inflates a step holder or a button holder per item type. Tapping
 * the trailing Next row sets a result code and finishes the activity, while the title bar's left
 * button only finishes. The request must be parsed and the content view set before the widgets are
 * looked up and the list is built.
 */
package com.pelrelio.activity.addDevice.bind_manual;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.quick_recycle_adapter.AdapterBaseMultiType;

import java.util.ArrayList;
import java.util.List;

import drawable.DeviceItem;
import result.ResultCode;
import click.ClickListener;
import navigation.ActivityNavigator;
import recycler.RecyclerSetup;

public class BindManualDetailActivity extends BaseActivity
{
    /**
     * Holds the screen's widgets, looked up once right after setContentView so later code can
     * reach them without repeated findViewById calls.
     */
    private static class DetailViews {
        public static final int layoutId = R.layout.iot_bind_manual_detail;
        private RelativeLayout titleLayout;
        private ImageButton leftButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private TextView rightText, sumText;
        private RecyclerView stepList;

        /**
         * Each cast assumes the id exists in the inflated layout with exactly that widget type; a
         * wrong type throws ClassCastException, and a missing id leaves the field null.
         */
        public DetailViews(View view) {
            titleLayout = (RelativeLayout) view.findViewById(R.id.vTitleAll);
            leftButton = (ImageButton) view.findViewById(R.id.vLeft);
            titleIcon = (ImageView) view.findViewById(R.id.vTitleIron);
            titleText = (AutoFitTextView) view.findViewById(R.id.vTitle);
            rightText = (TextView) view.findViewById(R.id.vRight);
            sumText = (TextView) view.findViewById(R.id.vSum);
            stepList = (RecyclerView) view.findViewById(R.id.vSteps);
        }
    }

    /**
     * Set in onCreate and read by the title, the summary and buildStepItems, so it is null until
     * onCreate runs.
     */
    RequestBindBase request;
    DetailViews views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parsed first because every later branch (title, summary, rows, Next button) reads
        // deviceType, bindWay or needNext from it.
        request = new RequestBindBase(getIntent().getExtras());

        // Must come before DetailViews is built, otherwise the decor view has no content and every
        // lookup returns null.
        setContentView(R.layout.iot_bind_manual_detail);

        views = new DetailViews(getWindow().getDecorView());

        // A non-positive result is treated as "no title" and clears the text, so a previous or
        // default title text never stays visible.
        int titleRes = BindManualTitle.getTitleRes(request.deviceType, request.bindWay);
        if (titleRes > 0) {
            views.titleText.setText(titleRes);
        }
        else {
            views.titleText.setText("");
        }

        // The summary line is shown only for deviceType 0 with bindWay 1 or 6, both with the same
        // text; every other combination, including unknown types, hides it with GONE.
        if (request.deviceType == 0) {
            switch (request.bindWay) {
                case 0:
                    views.sumText.setVisibility(View.GONE);
                    break;
                case 1:
                    views.sumText.setText(R.string.ipc_manual_detail_ap_title);
                    views.sumText.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    views.sumText.setText(R.string.ipc_manual_detail_ap_title);
                    views.sumText.setVisibility(View.VISIBLE);
                    break;
                default:
                    views.sumText.setVisibility(View.GONE);
                    break;
            }
        }
        else if(request.deviceType == 2){
            views.sumText.setVisibility(View.GONE);
        }
        else if(request.deviceType == 5)
        {
            views.sumText.setVisibility(View.GONE);
        }
        else{
            views.sumText.setVisibility(View.GONE);
        }

        // The list is built after views exists because setupStepList needs views.stepList, and
        // bindCloseClick needs views.leftButton.
        setupStepList();
        bindCloseClick();
    }

    /**
     * Builds the rows top to bottom for the current deviceType and bindWay, then appends a Next
     * button row when needNext is set. For example, deviceType 1 with bindWay 1 gives four step
     * rows labelled with the step text followed by 1 to 4, and with needNext true the list has
     * five entries. Combinations that match no branch, such as deviceType 0 with bindWay 4, add no
     * step rows.
     */
    private List<MultiItemEntity> buildStepItems(){
        List<MultiItemEntity> itemEntities = new ArrayList<>();

        Resources res = getResources();
        // The numbers are appended directly to this text with no separator, so a label reads as
        // the step string immediately followed by "1", "2" and so on.
        String stepStr = res.getString(R.string.step);

        //摄像机类型
        if(request.deviceType == 0)
        {
            // Four rows here: the first is labelled with the R.string.ready text instead of a
            // number, so the numbered labels run from 1 to 3.
            if (request.bindWay == 0||request.bindWay == 3)
            {
                AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem(res.getString(R.string.ready), res.getString(R.string.ipc_manual_detail_step1));
                // Rows two and four use the same two frames; the final argument to loadAnimation
                // is 1500 here and 250 in other branches, so steps can differ only by that value.
                AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem(stepStr+"1", res.getString(R.string.ipc_manual_detail_step2),
                        DeviceItem.loadAnimation(activityInstance, new int[]{R.drawable.camera_reset_3, R.drawable.camera_reset_3_off}, 1500));
                AdapterManualDetail.StepItem step3 = new AdapterManualDetail.StepItem(stepStr+"2", res.getString(R.string.ipc_manual_detail_step3),
                        DeviceItem.loadDrawable(activityInstance, R.drawable.camera_reset_2));
                AdapterManualDetail.StepItem step4 = new AdapterManualDetail.StepItem(stepStr+"3", res.getString(R.string.ipc_manual_detail_step4),
                        DeviceItem.loadAnimation(activityInstance, new int[]{R.drawable.camera_reset_3, R.drawable.camera_reset_3_off}, 1500));
                itemEntities.add(step1);
                itemEntities.add(step2);
                itemEntities.add(step3);
                itemEntities.add(step4);

            } else if(request.bindWay == 1||request.bindWay == 6)
            {
                // Both labels are empty strings, which makes bindStep hide the step number view,
                // so these two rows show only text and an image.
                AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem("", res.getString(R.string.ipc_manual_detail_step5),
                        DeviceItem.loadAnimation(activityInstance, new int[]{R.drawable.camera_reset_3, R.drawable.camera_reset_3_off},250));
                AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem("", res.getString(R.string.iot_manual_switch_step),
                        DeviceItem.loadDrawable(activityInstance, R.drawable.ipc_bind_manual_switch));
                itemEntities.add(step1);
                itemEntities.add(step2);
            } else if(request.bindWay == 2)
            {
                AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem(stepStr+"1", res.getString(R.string.lan_adddevice_step1),
                        DeviceItem.loadDrawable(activityInstance, R.drawable.wired_tip1));
                AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem(stepStr+"2", res.getString(R.string.lan_adddevice_step2),
                        DeviceItem.loadDrawable(activityInstance, R.drawable.wired_tip2));
                // Built with the two-argument constructor, so image stays null and bindStep hides
                // the image view for this row.
                AdapterManualDetail.StepItem step3 = new AdapterManualDetail.StepItem("", res.getString(R.string.make_sure_dev_phone_same_wifi));
                itemEntities.add(step1);
                itemEntities.add(step2);
                itemEntities.add(step3);
            }
        }
        else if(request.deviceType == 1) {
            AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem(stepStr+"1", res.getString(R.string.iot_bind_step1),
                    DeviceItem.loadDrawable(activityInstance, R.drawable.iot_bind_manual_step1));
            AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem(stepStr+"2", res.getString(R.string.iot_bind_step2),
                    DeviceItem.loadDrawable(activityInstance, R.drawable.iot_bind_manual_step2));
            AdapterManualDetail.StepItem step3 = new AdapterManualDetail.StepItem(stepStr+"3", res.getString(R.string.iot_smart_bind_step3),
                    DeviceItem.loadAnimation(activityInstance, new int[]{R.drawable.iot_bind_manual_step3, R.drawable.lamp_reset_3_off}, 1500));
            AdapterManualDetail.StepItem step4 = new AdapterManualDetail.StepItem(stepStr+"4", res.getString(R.string.iot_ap_bind_step4),
                    DeviceItem.loadAnimation(activityInstance, new int[]{R.drawable.iot_bind_manual_step3, R.drawable.lamp_reset_3_off},250));
            AdapterManualDetail.StepItem step1_smart_ap = new AdapterManualDetail.StepItem(stepStr+"1", res.getString(R.string.iot_bind_step1_smartap),
                    DeviceItem.loadDrawable(activityInstance, R.drawable.iot_bind_manual_step1));
            AdapterManualDetail.StepItem step2_smart_ap = new AdapterManualDetail.StepItem(stepStr+"2", res.getString(R.string.iot_bind_step2_smartap),
                    DeviceItem.loadDrawable(activityInstance, R.drawable.iot_bind_manual_step2));
            // All six rows are created above, but which ones are added depends on bindWay: 4 adds
            // the first three, 1 adds all four numbered rows, 6 adds only the two smart_ap rows,
            // and any other value adds none.
            if (request.bindWay == 4) {
                itemEntities.add(step1);
                itemEntities.add(step2);
                itemEntities.add(step3);
            } else if(request.bindWay == 1) {
                itemEntities.add(step1);
                itemEntities.add(step2);
                itemEntities.add(step3);
                itemEntities.add(step4);
            } else if(request.bindWay == 6) {
                itemEntities.add(step1_smart_ap);
                itemEntities.add(step2_smart_ap);
            }
        } else if(request.deviceType == 2) {
            AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem(stepStr+"1", res.getString(R.string.iot_socket_bind_step1),
                    DeviceItem.loadDrawable(activityInstance, R.drawable.socket_reset_1));
            AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem(stepStr+"2", res.getString(R.string.iot_socket_bind_step2),
                    DeviceItem.loadDrawable(activityInstance, R.drawable.socket_reset_2));
            AdapterManualDetail.StepItem step3 = new AdapterManualDetail.StepItem(stepStr+"3", res.getString(R.string.iot_socket_bind_step3),
                    DeviceItem.loadAnimation(activityInstance, new int[]{R.drawable.socket_reset_3, R.drawable.socket_reset_3_off}, 1500));
            AdapterManualDetail.StepItem step4 = new AdapterManualDetail.StepItem(stepStr+"4", res.getString(R.string.iot_socket_bind_step4),
                    DeviceItem.loadAnimation(activityInstance, new int[]{R.drawable.socket_reset_3, R.drawable.socket_reset_3_off},250));

            // These smart_ap rows reuse the socket_reset images from the numbered steps but take
            // different description strings.
            AdapterManualDetail.StepItem step1_smart_ap = new AdapterManualDetail.StepItem(stepStr+"1", res.getString(R.string.iot_bind_step1_smartap),
                    DeviceItem.loadDrawable(activityInstance, R.drawable.socket_reset_1));
            AdapterManualDetail.StepItem step2_smart_ap = new AdapterManualDetail.StepItem(stepStr+"2", res.getString(R.string.iot_socket_bind_step2_smartap),
                    DeviceItem.loadDrawable(activityInstance, R.drawable.socket_reset_2));

            // Same selection as for deviceType 1: bindWay 4 adds three rows, 1 adds four, 6 adds
            // the two smart_ap rows, and any other value adds nothing.
            if (request.bindWay == 4) {
                itemEntities.add(step1);
                itemEntities.add(step2);
                itemEntities.add(step3);
            } else if(request.bindWay == 1) {
                itemEntities.add(step1);
                itemEntities.add(step2);
                itemEntities.add(step3);
                itemEntities.add(step4);
            } else if(request.bindWay == 6) {
                itemEntities.add(step1_smart_ap);
                itemEntities.add(step2_smart_ap);
            }
        } else if(request.deviceType == 3) {
            // bindWay 6 and 2 use the same two description strings but different first images and
            // a different last loadAnimation argument (250 versus 1500); other bindWay values add
            // no rows.
            if(request.bindWay == 6) {
                AdapterManualDetail.StepItem step1_scan = new AdapterManualDetail.StepItem(stepStr+"1", res.getString(R.string.bs_bind_step1),
                        DeviceItem.loadDrawable(activityInstance, R.drawable.base_station_back));
                AdapterManualDetail.StepItem step2_scan = new AdapterManualDetail.StepItem(stepStr+"2", res.getString(R.string.bs_bind_step2),
                        DeviceItem.loadAnimation(activityInstance, new int[]{R.drawable.bs_reset_2, R.drawable.bs_reset_2_red},250));
                itemEntities.add(step1_scan);
                itemEntities.add(step2_scan);
            } else if(request.bindWay == 2) {
                AdapterManualDetail.StepItem step1_normal = new AdapterManualDetail.StepItem(stepStr+"1", res.getString(R.string.bs_bind_step1),
                        DeviceItem.loadDrawable(activityInstance, R.drawable.bs_reset_1));
                AdapterManualDetail.StepItem step2_normal = new AdapterManualDetail.StepItem(stepStr+"2", res.getString(R.string.bs_bind_step2),
                        DeviceItem.loadAnimation(activityInstance, new int[]{R.drawable.bs_reset_2, R.drawable.bs_reset_2_red}, 1500));
                itemEntities.add(step1_normal);
                itemEntities.add(step2_normal);
            }
        } else if(request.deviceType == 4) {
            // deviceType 4 ignores bindWay and always adds the same three rows.
            AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem(stepStr+"1", res.getString(R.string.battery_bind_step1),
                    DeviceItem.loadAnimation(activityInstance, new int[]{R.drawable.pair_maual_1, R.drawable.pair_maual_1_off},250));

            AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem(stepStr+"2", res.getString(R.string.battery_bind_step2),
                    DeviceItem.loadDrawable(activityInstance, R.drawable.pair_maual_2));

            AdapterManualDetail.StepItem step3 = new AdapterManualDetail.StepItem(stepStr+"3", res.getString(R.string.battery_bind_step3),
                    DeviceItem.loadDrawable(activityInstance, R.drawable.pair_maual_3));

            itemEntities.add(step1);
            itemEntities.add(step2);
            itemEntities.add(step3);
        } else if(request.deviceType == 5) {
            // Matches the deviceType 0 bindWay 2 rows except for the second image; the last row is
            // again unlabelled and has no image.
            AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem(stepStr+"1", res.getString(R.string.lan_adddevice_step1),
                    DeviceItem.loadDrawable(activityInstance, R.drawable.wired_tip1));
            AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem(stepStr+"2", res.getString(R.string.lan_adddevice_step2),
                    DeviceItem.loadDrawable(activityInstance, R.drawable.network_4g_connect));
            AdapterManualDetail.StepItem step3 = new AdapterManualDetail.StepItem("", res.getString(R.string.make_sure_dev_phone_same_wifi));

            itemEntities.add(step1);
            itemEntities.add(step2);
            itemEntities.add(step3);
        }

        // The button row always goes last, after every step row; without needNext the list has no
        // Next row, and the screen can then only be left through the title bar's close button.
        if (request.needNext) {
            AdapterManualDetail.ButtonItem item = new AdapterManualDetail.ButtonItem(res.getString(R.string.next));
            itemEntities.add(item);
        }

        // May be empty, for example with an unmatched deviceType and needNext false, in which case
        // the RecyclerView shows nothing.
        return itemEntities;
    }

    private void setupStepList() {
        List<MultiItemEntity> data = buildStepItems();
        // nextListener is a field initializer, so it is already set when onCreate reaches this
        // call and the adapter never receives a null listener from here.
        AdapterManualDetail adapter = new AdapterManualDetail(data, nextListener);
        RecyclerSetup.setup(activityInstance, views.stepList, adapter);
    }

    /**
     * Reached only through the Next button row, which buildStepItems adds only when
     * request.needNext is true.
     */
    AdapterManualDetail.NextClickListener nextListener = new AdapterManualDetail.NextClickListener() {
        @Override
        public void onNextClick() {
            // The result code is produced by ActivityNavigator.ordinalOf for
            // RESULT_BIND_MANUAL_NEXT, which lets the caller tell this exit apart from the close
            // button, since that path does not call setResult.
            setResult(ActivityNavigator.ordinalOf(ResultCode.RESULT_BIND_MANUAL_NEXT));
            finish();
        }
    };

    private void bindCloseClick() {
        // Closing from the title bar finishes without calling setResult here, unlike the Next
        // path.
        views.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Renders two row kinds from one list: StepItem rows (type 0) use ViewHolder, ButtonItem rows
     * (type 1) use ViewHolderButton. The numbers returned by getItemType must match the switch
     * cases in onCreateDefViewHolder and convert, because convert casts the holder and item on the
     * strength of that number.
     */
    private static class AdapterManualDetail extends AdapterBaseMultiType<MultiItemEntity, BaseViewHolder> {
        NextClickListener listener;
        public static interface NextClickListener {
            void onNextClick();
        }

        /**
         * Type 1 selects the button layout in onCreateDefViewHolder and bindButton in convert.
         */
        public static class ButtonItem implements MultiItemEntity {
            String label;

            public ButtonItem(String label) {
                this.label = label;
            }

            @Override
            public int getItemType() {
                return 1;
            }
        }


        /**
         * Type 0 row; stepLabel, description and image may each be empty or null, and bindStep
         * hides the matching view in that case.
         */
        public static class StepItem implements MultiItemEntity {
            String stepLabel, description;
            Drawable image;


            /**
             * Leaves image null, so the row is drawn without an image.
             */
            public StepItem(String stepLabel, String description) {
                this.stepLabel = stepLabel;
                this.description = description;
            }

            public StepItem(String stepLabel, String description, Drawable image) {
                this.stepLabel = stepLabel;
                this.description = description;
                this.image = image;
            }

            @Override
            public int getItemType() {
                return 0;
            }
        }

        public AdapterManualDetail(List<MultiItemEntity> data, NextClickListener listener) {
            super(data);
            this.listener = listener;
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Each case inflates the layout declared by the matching holder class, attaching to
            // parent only for layout parameters (attachToRoot is false, as RecyclerView requires).
            switch (viewType) {
                case 0:
                    View viewStep = LayoutInflater.from(parent.getContext()).inflate(ViewHolder.layoutId, parent, false);
                    return new ViewHolder(viewStep);
                case 1:
                    View viewButton = LayoutInflater.from(parent.getContext()).inflate(ViewHolderButton.layoutId, parent, false);
                    return new ViewHolderButton(viewButton);
            }
            return null;
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            // The casts hold only while StepItem reports 0 and ButtonItem reports 1; changing
            // either number without updating these cases causes a ClassCastException at bind time.
            switch (helper.getItemViewType()) {
                case 0:
                    bindStep((ViewHolder) helper, (StepItem) item);
                    break;
                case 1:
                    bindButton((ViewHolderButton) helper, (ButtonItem) item);
                    break;
            }
        }

        private void bindButton(ViewHolderButton holder, ButtonItem item) {
            holder.button.setText(item.label);

            // Uses the listener given to the constructor; the activity passes nextListener, so a
            // tap sets the result and finishes the activity.
            holder.button.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    listener.onNextClick();
                }
            });
        }

        private void bindStep(ViewHolder holder, StepItem item) {
            // Visibility is set in both branches because holders are recycled: a row bound after a
            // labelled row would otherwise keep the old label visible.
            if (TextUtils.isEmpty(item.stepLabel)) {
                holder.stepNumView.setVisibility(View.GONE);
            } else {
                holder.stepNumView.setVisibility(View.VISIBLE);
                holder.stepNumView.setText(item.stepLabel);
            }
            if (TextUtils.isEmpty(item.description)) {
                holder.descriptionView.setVisibility(View.GONE);
            } else {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(item.description);
            }
            // A null image hides the view instead of leaving the previous row's drawable in a
            // recycled holder.
            if (item.image == null) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageDrawable(item.image);
                // The drawable object lives in the item, not the holder, so the same
                // AnimationDrawable is started again whenever its row is rebound; static drawables
                // are set without starting anything.
                if (item.image instanceof AnimationDrawable) {
                    AnimationDrawable animation = (AnimationDrawable) item.image;
                    animation.start();
                }
            }
        }


        /**
         * Holder for step rows; its fields are filled once at creation and reused on every bind.
         */
        public static class ViewHolder extends BaseViewHolder {
            public static final int layoutId = R.layout.layout_item_bind_manual;
            private LinearLayout itemLayout;
            private TextView stepNumView, descriptionView;
            private ImageView imageView;

            /**
             * Same lookup rule as DetailViews: each id must exist in layout_item_bind_manual with
             * the cast type.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                itemLayout = (LinearLayout) itemView.findViewById(R.id.vItemAll);
                stepNumView = (TextView) itemView.findViewById(R.id.vStepNum);
                descriptionView = (TextView) itemView.findViewById(R.id.vText);
                imageView = (ImageView) itemView.findViewById(R.id.vImg);
            }
        }

        /**
         * Holder for the single Next row; button is the only widget bindButton touches.
         */
        public static class ViewHolderButton extends BaseViewHolder {
            public static final int layoutId = R.layout.layout_item_button;
            private CommonButton button;

            public ViewHolderButton(View itemView) {
                super(itemView);

                button = (CommonButton) itemView.findViewById(R.id.vButton);
            }
        }
    }
}

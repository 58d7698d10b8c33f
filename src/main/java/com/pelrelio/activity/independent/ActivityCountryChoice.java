/*
 * Lets the user pick a country from a searchable list and either returns its code to the caller
 * or, when the launch extras ask for confirmation, stores it in preferences after a dialog.
 * onCreate reads the confirmation flag, loadCountries fills allCountryDatas and showCountryDatas
 * from three parallel lists, and initViews hands showCountryDatas to the adapter. Each edit of the
 * filter field rebuilds showCountryDatas in place from allCountryDatas and tells the adapter to
 * redraw. A tap on a row either finishes with a result or opens the confirmation dialog.
 */
package com.pelrelio.activity.independent;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.login.CountryAdapter;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.CountryInfo;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;

import java.util.ArrayList;
import java.util.List;

import params.CountryListParams;
import prefs.PrefsStore;
import country.CountryDataSource;

/*
 * 选择国家或城市界面
 */
public class ActivityCountryChoice extends BaseActivity {
    private EditText etFilter;
    private ListView lvCountry;
    private CountryAdapter mCountryAdapter;
    /**
     * When true, tapping a country opens a confirmation dialog and saves the code to preferences
     * instead of returning it; set from the launch extras in onCreate.
     */
    private boolean confirmSelection = false;//是否选择提示
    //国家列表数据
    List<CountryInfo> allCountryDatas = new ArrayList<>();//所有国家数据
    /**
     * Rows currently listed; this is the list given to the adapter, cleared and refilled on every
     * filter change.
     */
    List<CountryInfo> showCountryDatas = new ArrayList<>();//page显示的数据
    private PwInfoDialog confirmDialog = null;

    private void initViews(){
        etFilter  = findViewById(R.id.filter_edit);
        lvCountry = findViewById(R.id.country_lvcountry);
        CountryAdapter countryAdapter = new CountryAdapter(this, showCountryDatas);
        mCountryAdapter = countryAdapter;
        lvCountry.setAdapter(countryAdapter);
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //根据筛选值更新列表
                showCountryDatas.clear();
                // Matching ignores case on both names. Entries whose name or local name starts
                // with the filter are collected separately, other entries containing it go
                // straight into showCountryDatas, and the prefix group is then inserted at the
                // front. For filter "an", a name starting with "An" is listed before one that only
                // contains "an" later, each group keeping master order. An empty filter is a
                // prefix of every name, so the full list returns in its original order.
                String filterStr = charSequence.toString().toLowerCase();
                List<CountryInfo> filterResultStartWith = new ArrayList<>();
                for(CountryInfo countryInfo : allCountryDatas){
                    String countryName = countryInfo.getCountryName().toLowerCase();
                    String countryLocalName = countryInfo.getLocalName().toLowerCase();
                    if((countryName.indexOf(filterStr) == 0) || (countryLocalName.indexOf(filterStr) == 0)){
                        filterResultStartWith.add(countryInfo);
                        continue;
                    }
                    if(countryName.contains(filterStr) || countryLocalName.contains(filterStr)){
                        showCountryDatas.add(countryInfo);
                        continue;
                    }
                }
                if(filterResultStartWith.size() > 0){
                    showCountryDatas.addAll(0, filterResultStartWith);
                }
                // Needed so the ListView redraws from the rebuilt list.
                mCountryAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The click work is posted to handler instead of running inside the ListView callback; i
        // is the row's position in the filtered list as shown at click time.
        lvCountry.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l) ->
                handler.post(() -> {
                    // With confirmation on, nothing is returned here: the dialog decides, and the
                    // activity stays open if it is cancelled.
                    if(confirmSelection){
                        //选择提示
                        CountryInfo countryInfo = showCountryDatas.get(i);
                        String countryName = countryInfo.getCountryName();
                        String countryCode = countryInfo.getCode();
                        handler.post(() -> showConfirmDialog(countryCode, countryName));
                        return;
                    }
                    //直接选择，不提示
                    int position = i;
                    Intent data = new Intent();
                    CountryInfo selectCountry = ((CountryInfo) mCountryAdapter.getItem(position));
                    data.putExtra("countryCode", selectCountry.getCode());
                    // The caller receives the code under the extra key "countryCode" with result
                    // code 101.
                    setResult(101, data);
                    finish();
                    applyEnterTransition();
                }));
        setTitleResWithBack(R.string.iot_region_label);
        findViewByIdWithClick(R.id.btn_bar_back);
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. Confirming saves the code under
     * the preference key "curkeyCountryPolitical" and closes the activity without setting a
     * result; cancelling only closes the dialog so another country can be picked.
     */
    private void showConfirmDialog(String countryCode, String countryName) {
        confirmDialog = new PwInfoDialog(this);
        confirmDialog.setCancelable(false);
        confirmDialog.setDialogTitle(R.string.dialog_title)
                .setMessage(String.format(getString(R.string.choice_country_confirm), countryName))
                .setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        PrefsStore.saveString(activityInstance, "curkeyCountryPolitical", countryCode);
                        finish();
                        applyEnterTransition();
                    }})
                .setCancelButton(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }


    /**
     * Index i of each of the three lists describes the same country. If any list is null or empty,
     * or their sizes differ, nothing is added and the screen shows an empty list. Otherwise each
     * index becomes one CountryInfo, and the visible list starts as the full list.
     */
    private void loadCountries() {
        List<String> countryNames = CountryDataSource.getCountryNames(activityInstance);
        List<String> countryCodes = CountryDataSource.getCountryCodes(activityInstance);
        List<String> countryLocalNames = CountryDataSource.getLocalNames(activityInstance);
        if( (countryNames==null) || (countryCodes==null) || (countryLocalNames==null)
                || ( countryNames.isEmpty() || countryCodes.isEmpty() || countryLocalNames.isEmpty() )
                || ( (countryNames.size() != countryCodes.size()) || (countryNames.size() != countryLocalNames.size()) )){return;}
        for(int i = 0; i < countryNames.size(); i++){
            CountryInfo mCountry = new CountryInfo(countryNames.get(i), countryCodes.get(i),countryLocalNames.get(i));
            allCountryDatas.add(mCountry);
        }
        showCountryDatas.addAll(allCountryDatas);

    }


    @Override
    protected void setTitleResWithBack(int textResId) {
        TextView tvTitle = findViewById(R.id.tv_bar_title);
        tvTitle.setText(textResId);
        findViewByIdWithClick(R.id.btn_bar_back);
    }

    @Override
    public void onClick(View view) {
        // The back button closes the screen without setting a result.
        if( view.getId() == R.id.btn_bar_back ){
            finish();
            applyEnterTransition();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choise_country);
        if (getIntent().getExtras() != null) {
            CountryListParams params = new CountryListParams(getIntent().getExtras());
            confirmSelection = params.confirmSelection;
        }
        // Countries are loaded before initViews so showCountryDatas already holds the full list
        // when it is given to the adapter.
        loadCountries();
        initViews();
    }

}

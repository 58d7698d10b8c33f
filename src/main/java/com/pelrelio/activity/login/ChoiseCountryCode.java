/*
 * Deprecated screen that lists countries loaded from countryMap.xml and lets the user pick one.
 * onCreate reads the isNeedToLocation extra, loads the mapping, then builds the list and a search
 * box that reorders matches. When location is not needed, a tap returns the chosen name to the
 * caller with result code 101. When it is needed, a tap asks for confirmation first and stores the
 * matching code in the "SHAREDPERENCES_NAME" preferences under "curkeyCountryPolitical".
 */
package com.pelrelio.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.CountryInfo;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;

import geo.LegacyCountryCode;
import logging.Logger;
import com.nordaren.utils.xml.XmlParser;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ChoiseCountryCode extends BaseActivity {

    private ListView listView;
    private EditText filterEdit;

    private List<LegacyCountryCode> countryMaps;
    private List<CountryInfo> allCountries;

    private CountryAdapter adapter;
    private List<CountryInfo> countryList;

    private List<CountryInfo> filteredList;

    private int selectedIndex;

    private SharedPreferences prefs2;

    private boolean needLocation = false;

    private PwInfoDialog dialog = null;

    @Override
    protected void setTitleResWithBack(int titleRid) {
        TextView tv = (TextView) this.findViewById(R.id.tv_bar_title);
        tv.setText(titleRid);
        findViewByIdWithClick(R.id.btn_bar_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choise_countrycode);

        if(null != getIntent().getExtras()){
            // Missing extras or a missing key leave needLocation false.
            needLocation = getIntent().getExtras().getBoolean("isNeedToLocation", false);
        }

        Logger.debug("AAAAAAAAAA","isNeedToLoation:" + needLocation);

        prefs2 = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);

        loadCountryMap();
        initViews();
    }

    private void loadCountryMap() {
        // countryMaps is read by every later step, so it must be loaded before initViews runs.
        countryMaps = null;
        allCountries = new ArrayList<CountryInfo>();
        try {
            countryMaps = XmlParser.parseList(this, "countryMap.xml", LegacyCountryCode.class, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // allCountries is still empty at this point, and the locale's country code is what is
        // looked up.
        String defaultName = countryNameFromCode(getResources().getConfiguration().locale.getCountry());

        // Each entry whose value equals defaultName is moved to the front, and selectedIndex keeps
        // its original position. For [A,B,C] with C matching, the list becomes [C,A,B] and
        // selectedIndex is 2. Moving to index 0 shifts only earlier entries, so the scan continues
        // without skipping any.
        for (int i = 0; i < countryMaps.size(); i++) {
            if (countryMaps.get(i).getValue().equals(defaultName)) {
                selectedIndex = i;
                LegacyCountryCode cc = countryMaps.remove(i);
                countryMaps.add(0, cc);
            }
        }
        for (LegacyCountryCode cc : countryMaps) {
        }
    }

    private String countryNameFromCode(String code)
    {

        for (LegacyCountryCode cc : countryMaps) {

            if (code.equals(cc.getCode())) {
                for (CountryInfo countryInfo : allCountries){
                }
            }
        }
        return "中国";
    }

    private String countryCodeFromName(String name)
    {
        for (CountryInfo cc : allCountries) {
            if (name.equals(cc.getCountryName())) {
                for (LegacyCountryCode cn : countryMaps) {
                }
            }
        }
        return "CN";
    }

    private void initViews() {
        filterEdit = (EditText) this.findViewById(R.id.filter_edit);
        listView = (ListView) findViewById(R.id.country_lvcountry);

        countryList = buildCountryList();
        filteredList = new ArrayList<>();

        adapter = new CountryAdapter(this, countryList);
        listView.setAdapter(adapter);


        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Matching is case-insensitive. Names that start with the typed text come first
                // and names containing it elsewhere follow, each group in countryList order.
                // Typing "an" over [Japan, Andorra] gives [Andorra, Japan], and empty text matches
                // every name as a prefix, giving the full list. The same filteredList instance is
                // cleared and handed to the adapter each time.
                filteredList.clear();
                List<CountryInfo> prefix = new ArrayList<>();
                for (CountryInfo cc : countryList) {
                    if (cc.getCountryName().toLowerCase().indexOf(s.toString().toLowerCase()) == 0) {
                        prefix.add(cc);
                    } else if (cc.getCountryName().toLowerCase().indexOf(s.toString().toLowerCase()) != -1) {
                        filteredList.add(cc);
                    }
                }
                if (prefix.size() > 0) {
                    filteredList.addAll(0, prefix);
                }
                adapter.setCountries(filteredList);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {

                // The choice is handled in a posted runnable, after the click dispatch has
                // finished.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        if(needLocation){
                            final String countryName = ((CountryInfo)adapter.getItem(position)).getCountryName();
                            // The confirmation dialog receives the name-to-code lookup result, and
                            // that code is what gets stored on confirm.
                            final String code = countryCodeFromName(countryName);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showConfirmDialog(code, countryName);
                                }
                            });


                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("countryname", ((CountryInfo) adapter.getItem(position)).getCountryName());
                            // The caller receives the chosen display name under "countryname" with
                            // result code 101.
                            setResult(101, intent);
                            finish();
                            ChoiseCountryCode.this.applyEnterTransition();
                        }

                    }
                });
            }
        });

        if(needLocation){
            setTitleResWithBack(R.string.iot_region_label);
        }else {
            setTitleResWithBack(R.string.iot_region_label);
        }
        findViewByIdWithClick(R.id.btn_bar_back);
    }

    private void showConfirmDialog(final String countryCode, String countryName) {
        // Not cancelable, so only the two buttons close the dialog. Confirm stores the code
        // synchronously with commit and then finishes. Cancel only dismisses the dialog and leaves
        // the list open for another pick.
        dialog = new PwInfoDialog(ChoiseCountryCode.this);
        dialog.setCancelable(false);
        dialog.setTitleRes(R.string.dialog_title)
                .setMessage(String.format(ChoiseCountryCode.this
                        .getString(R.string.choice_country_confirm), countryName))
                .setConfirmButton(R.string.confirm,
                        new DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                                prefs2.edit().putString("curkeyCountryPolitical", countryCode).commit();
                                Logger.info("AAAAAAAAAA", "countryCode:" + countryCode);
                                finish();
                                ChoiseCountryCode.this.applyEnterTransition();
                            }
                        })
                .setCancelButton(R.string.cancel,
                        new DialogCancelListener() {
                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }

                        });
        dialog.show();
    }

    private List<CountryInfo> buildCountryList()
    {
        List<CountryInfo> countries = new ArrayList<>() ;

        for (LegacyCountryCode maps : countryMaps) {
        }

        return countries;
    }

    @Override
    public void onClick(View v) {
        // Leaves without setting a result, with the same transition used after a selection.
        switch (v.getId()) {
            case R.id.btn_bar_back:
                this.finish();
                ChoiseCountryCode.this.applyEnterTransition();
                break;
        }
    }

}

package com.pelrelio.activity.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.model.CountryInfo;

import java.util.List;

/**
 * 选择国家 适配器（国家名、本地名）
 */

public class CountryAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CountryInfo> countryList;

    public CountryAdapter(Context context, List<CountryInfo> countries) {
        countryList = countries;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCountries(List<CountryInfo> countries) {
        this.countryList = countries;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countryList.size();
    }

    @Override
    public Object getItem(int i) {
        return countryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.list_simple_item, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        CountryInfo countryInfo = countryList.get(i);
        holder.nameText.setText(countryInfo.getCountryName());
        holder.localNameText.setText(countryInfo.getLocalName());
        // 最后一项不显示分隔线
        if (i == countryList.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        return v;
    }


    private static class ViewHolder {
        private LinearLayout root;
        private TextView nameText;
        private TextView localNameText;
        private TextView lineView;

        public ViewHolder(View v) {
            root = (LinearLayout) v.findViewById(R.id.vAll);
            nameText = (TextView) v.findViewById(R.id.vName);
            localNameText = (TextView) v.findViewById(R.id.vLocalName);
            lineView = (TextView) v.findViewById(R.id.vLine);
        }
    }
}

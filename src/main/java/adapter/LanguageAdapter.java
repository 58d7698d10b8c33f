package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;

import java.util.List;

/**
 * One row per name (a language or a time zone); the row whose flag in selected is true shows the
 * check mark. The caller changes the flags and calls notifyDataSetChanged.
 */
public class LanguageAdapter extends BaseAdapter {
    private final String[] names;
    private final List<Boolean> selected;
    private final Context context;

    public LanguageAdapter(String[] names, List<Boolean> selected, Context context) {
        this.names = names;
        this.selected = selected;
        this.context = context;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_language, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_language_name)).setText(names[position]);
        boolean checked = position < selected.size() && selected.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_language_check))
                .setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}

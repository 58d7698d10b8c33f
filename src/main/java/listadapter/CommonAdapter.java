package listadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A ListView adapter over a list the caller keeps: after changing that list, call
 * notifyDataSetChanged. Rows keep their looked-up child views in a ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected final List<T> data;
    private Context context;

    protected CommonAdapter(List<T> data) {
        this.data = data;
    }

    /** The context of the list the rows are shown in; null until the first row is made. */
    public Context getContext() {
        return context;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The child views of one row, found by id once and then reused.
     */
    public static class ViewHolder {
        private final View root;
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View root) {
            this.root = root;
            root.setTag(this);
        }

        public View getRoot() {
            return root;
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = root.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}

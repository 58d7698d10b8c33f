package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.model.MdMediaInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The grid of the phone's photos and videos of one user: a thumbnail per item, a play mark on
 * videos, and in select mode a check mark per item. Mode 0 browses (no check marks), mode 1 is
 * select mode, mode 2 select mode after items were checked.
 */
public class MediaGridAdapter extends BaseAdapter {
    public static final int MODE_BROWSE = 0;
    public static final int MODE_SELECT = 1;
    public static final int MODE_CHECKED = 2;
    static final int THUMB_SIZE = 256;

    private final Context context;
    private final int userId;
    private final List<MdMediaInfo> items;
    private final Set<MdMediaInfo> checked = new HashSet<>();
    private final LruCache<String, Bitmap> thumbs = new LruCache<>(60);
    private int mode = MODE_BROWSE;

    /** items may be null, which shows an empty grid. */
    public MediaGridAdapter(Context context, int userId, List<MdMediaInfo> items) {
        this.context = context;
        this.userId = userId;
        this.items = items != null ? items : new ArrayList<MdMediaInfo>();
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /** Checks an unchecked item, unchecks a checked one. */
    public void toggleChecked(MdMediaInfo item) {
        if (!checked.remove(item)) {
            checked.add(item);
        }
        notifyDataSetChanged();
    }

    public void clearChecked() {
        checked.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_media_grid, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MdMediaInfo item = items.get(position);
        holder.thumbView.setImageBitmap(loadThumbnail(item));
        holder.videoMark.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        if (mode == MODE_BROWSE) {
            holder.checkMark.setVisibility(View.GONE);
        } else {
            holder.checkMark.setVisibility(View.VISIBLE);
            holder.checkMark.setImageResource(checked.contains(item)
                    ? R.drawable.media_checked : R.drawable.media_unchecked);
        }
        return convertView;
    }

    /** The item's thumbnail from the media store, cached; null when it cannot be read. */
    private Bitmap loadThumbnail(MdMediaInfo item) {
        if (item.getUri() == null) {
            return null;
        }
        String key = userId + ":" + item.getUri();
        Bitmap bitmap = thumbs.get(key);
        if (bitmap == null) {
            try {
                bitmap = context.getContentResolver().loadThumbnail(item.getUri(), new Size(THUMB_SIZE, THUMB_SIZE), null);
            } catch (IOException | RuntimeException e) {
                return null;
            }
            if (bitmap != null) {
                thumbs.put(key, bitmap);
            }
        }
        return bitmap;
    }

    static class ViewHolder {
        final ImageView thumbView;
        final ImageView videoMark;
        final ImageView checkMark;

        ViewHolder(View itemView) {
            thumbView = (ImageView) itemView.findViewById(R.id.iv_media_thumb);
            videoMark = (ImageView) itemView.findViewById(R.id.iv_media_video);
            checkMark = (ImageView) itemView.findViewById(R.id.iv_media_check);
            itemView.setTag(this);
        }
    }
}

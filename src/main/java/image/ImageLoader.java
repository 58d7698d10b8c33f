package image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point of the screens' image loading (Glide): {@code ImageLoader.with(context).load(x)
 * .into(view)}. Requests follow the lifecycle of the context's activity.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}

package image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A bitmap transformation for ImageLoader requests written as transform(src): src is a copy the
 * subclass owns (it may recycle it); key() names the transformation for Glide's caches.
 */
public abstract class ImageTransform extends BitmapTransformation {

    public abstract String key();

    public abstract Bitmap transform(Bitmap src);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        return transform(toTransform.copy(config, false));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + key()).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && key().equals(((ImageTransform) o).key());
    }

    @Override
    public int hashCode() {
        return (getClass().getName() + key()).hashCode();
    }
}

package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image into an ImageView: {@code ImageLoader.with(context).loadFile(file)
 * .placeholder(res).centerCrop().into(view)}. Urls, files and resources go through Glide; a
 * {@link BitmapLoader} is run on a worker thread and its bitmap set on the main thread.
 */
public final class ImageLoader {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public Request loadUrl(String url) {
        return new Request(Glide.with(context).load(url));
    }

    public Request loadFile(File file) {
        return new Request(Glide.with(context).load(file));
    }

    public Request loadResource(int resId) {
        return new Request(Glide.with(context).load(resId));
    }

    /**
     * Loads through the given loader with these parameters; the key names the image. The loader
     * is held weakly, so a loader that is gone by then loads nothing.
     */
    public Request loadWithLoader(WeakReference<? extends BitmapLoader> loader, String key, Object... params) {
        return new Request(loader, key, params);
    }

    /** One image request; set its options, then call {@link #into}. */
    public static final class Request {
        private final RequestBuilder<Drawable> glideRequest;
        private final WeakReference<? extends BitmapLoader> loader;
        private final String key;
        private final Object[] params;
        private int placeholderRes;
        private Drawable placeholderDrawable;
        private boolean centerCrop;

        Request(RequestBuilder<Drawable> glideRequest) {
            this.glideRequest = glideRequest;
            this.loader = null;
            this.key = null;
            this.params = null;
        }

        Request(WeakReference<? extends BitmapLoader> loader, String key, Object[] params) {
            this.glideRequest = null;
            this.loader = loader;
            this.key = key;
            this.params = params;
        }

        public Request placeholder(int resId) {
            this.placeholderRes = resId;
            this.placeholderDrawable = null;
            return this;
        }

        public Request placeholderDrawable(Drawable drawable) {
            this.placeholderDrawable = drawable;
            this.placeholderRes = 0;
            return this;
        }

        public Request centerCrop() {
            this.centerCrop = true;
            return this;
        }

        public void into(final ImageView view) {
            if (glideRequest != null) {
                // A loader request still running for this view no longer matches its key.
                view.setTag(null);
                RequestBuilder<Drawable> request = glideRequest;
                if (placeholderDrawable != null) {
                    request = request.placeholder(placeholderDrawable);
                } else if (placeholderRes != 0) {
                    request = request.placeholder(placeholderRes);
                }
                if (centerCrop) {
                    request = request.centerCrop();
                }
                request.into(view);
                return;
            }
            if (centerCrop) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (placeholderDrawable != null) {
                view.setImageDrawable(placeholderDrawable);
            } else if (placeholderRes != 0) {
                view.setImageResource(placeholderRes);
            }
            // The view remembers the key, so a recycled view shows only its latest request.
            view.setTag(key);
            final WeakReference<ImageView> viewRef = new WeakReference<>(view);
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    BitmapLoader bitmapLoader = loader.get();
                    if (bitmapLoader == null) {
                        return;
                    }
                    final Bitmap bitmap = bitmapLoader.createBitmap(params);
                    if (bitmap == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageView target = viewRef.get();
                            if (target != null && key != null && key.equals(target.getTag())) {
                                target.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }
}

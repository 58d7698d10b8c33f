/*
 * Narrows Glide's request manager so the builders it returns are typed as GlideRequestBuilder and
 * its stored default options are GlideOptions. as(Class) is the one place here that constructs
 * builders. The asX, download and load overrides only narrow the static type of the base call,
 * because Glide's RequestManager obtains those builders through as(Class). setRequestOptions wraps
 * plain RequestOptions, and the fluent default-option methods return this manager so call chains
 * keep the AppGlideManager type.
 */
package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class AppGlideManager extends RequestManager {
    /**
     * Takes the same collaborators as RequestManager and adds no state of its own. Glide uses the
     * lifecycle and tree node to pause, resume and clear this manager's requests.
     */
    public AppGlideManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    public AppGlideManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        // The base method returns this manager itself, so the cast cannot fail. The override only
        // keeps the subclass type in a call chain.
        return (AppGlideManager) super.addDefaultRequestListener(requestListener);
    }

    @NonNull
    @Override
    public synchronized AppGlideManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Keeps the base method's synchronized modifier. It merges the given options into the
        // current defaults and returns this manager.
        return (AppGlideManager) super.applyDefaultRequestOptions(requestOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull final Class<ResourceType> resourceClass) {
        // Passing this manager as the owner ties the builder's requests to this manager's
        // lifecycle. The casts in the overrides below hold only because the base class routes its
        // builders through this method.
        return new GlideRequestBuilder<ResourceType>(this.glide, this, resourceClass, this.context);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The base asBitmap gets its builder from as(Bitmap.class), so the object already is a
        // GlideRequestBuilder and only its declared type changes.
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<File> asFile() {
        return (GlideRequestBuilder<File>) super.asFile();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<GifDrawable> asGif() {
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<File> download(@Nullable Object object) {
        // download and downloadOnly build a File request through as(), so the same narrowing cast
        // applies. The model object is passed on unchanged, including null.
        return (GlideRequestBuilder<File>) super.download(object);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<File> downloadOnly() {
        return (GlideRequestBuilder<File>) super.downloadOnly();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        // Each load overload builds through asDrawable(), which is why every one returns a
        // Drawable builder. A null model is handed to Glide unchanged.
        return (GlideRequestBuilder<Drawable>) super.load(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<Drawable>) super.load(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@DrawableRes @RawRes @Nullable Integer id) {
        // The Integer is treated as a drawable or raw resource id, as its annotations declare.
        return (GlideRequestBuilder<Drawable>) super.load(id);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Object object) {
        return (GlideRequestBuilder<Drawable>) super.load(object);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @CheckResult
    @Deprecated
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable URL url) {
        // Deprecated like the base overload it narrows, so URL models still get the subclass
        // builder.
        return (GlideRequestBuilder<Drawable>) super.load(url);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable byte[] bytes) {
        return (GlideRequestBuilder<Drawable>) super.load(bytes);
    }

    @NonNull
    @Override
    public synchronized AppGlideManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Replaces the defaults instead of merging them, unlike applyDefaultRequestOptions. The
        // result is this manager.
        return (AppGlideManager) super.setDefaultRequestOptions(requestOptions);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Stores defaults as GlideOptions. A plain RequestOptions is copied onto a fresh
        // GlideOptions through apply, while an instance that already is GlideOptions is stored as
        // it is.
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }
}

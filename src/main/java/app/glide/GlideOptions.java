package app.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type {@link AppGlideManager} keeps as its defaults, so they are always of
 * the app's own options class.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}

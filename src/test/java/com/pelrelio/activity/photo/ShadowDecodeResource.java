package com.pelrelio.activity.photo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Robolectric's bitmap factory with the framework's decodeResource, which answers null for a
 * resource that is no image (e.g. a colour) instead of throwing. The panorama grid decodes a colour
 * resource this way for its blank cells.
 */
@Implements(BitmapFactory.class)
public class ShadowDecodeResource extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
        try {
            return ShadowBitmapFactory.decodeResource(res, id, options);
        } catch (Exception e) {
            return null;
        }
    }
}

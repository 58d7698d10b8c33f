package com.nordaren.core.view.decoderView;

import android.graphics.SurfaceTexture;

/**
 * The SurfaceTexture of a stream texture slot. Frames the hardware decoder renders into its
 * Surface are latched into the GL_TEXTURE_EXTERNAL_OES texture texName by updateTexImage.
 */
public class ExternalTexture extends SurfaceTexture {

    public ExternalTexture(int texName) {
        super(texName);
    }
}

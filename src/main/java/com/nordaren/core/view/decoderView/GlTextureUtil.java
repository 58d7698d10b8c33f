package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.nordaren.core.sys.SdkRegistry;

import java.nio.ByteBuffer;

/**
 * Uploads images into the renderer's 2D textures. Every method must run on the GL thread with the
 * renderer's context current. A picture that cannot be decoded leaves the texture as it was.
 */
public class GlTextureUtil {

    private GlTextureUtil() {
    }

    /**
     * Logs every pending GL error, tagged with op.
     */
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            SdkRegistry.getSystemInterface().getLogger().log("==glError " + op + ": 0x" + Integer.toHexString(error));
        }
    }

    public static void loadResourceImage(Context context, int textureId, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        loadAndRecycle(textureId, bitmap);
    }

    public static void loadImagePath(Context context, int textureId, String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        loadAndRecycle(textureId, BitmapFactory.decodeFile(path));
    }

    public static void loadImageBytes(Context context, int textureId, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        loadAndRecycle(textureId, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    /**
     * Uploads bitmap into texture textureId. The bitmap stays owned by the caller.
     */
    public static void loadBitmap(int textureId, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        bindForUpload(textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkGlError("loadBitmap");
    }

    /**
     * Replaces the texture's image with a single transparent pixel.
     */
    public static void clearTexture(int textureId) {
        bindForUpload(textureId);
        ByteBuffer pixel = ByteBuffer.allocateDirect(4);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 1, 1, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixel);
        checkGlError("clearTexture");
    }

    private static void loadAndRecycle(int textureId, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        loadBitmap(textureId, bitmap);
        bitmap.recycle();
    }

    private static void bindForUpload(int textureId) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}

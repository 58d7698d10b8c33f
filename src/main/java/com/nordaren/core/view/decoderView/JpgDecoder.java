/*
 * Hands JPEG stills from a stream info record to a PlaybackRenderer. When streamCategory is 4 the
 * image comes from the bytes in buff, otherwise from the file at jpgFilename. decodeJpg decodes a
 * Bitmap itself and gives the renderer that bitmap, while renderJpg passes the raw bytes or path
 * for the renderer to handle. The capability queries all return true.
 */
package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordaren.core.model.XmSysDataDef;

import logging.Logger;

public class JpgDecoder implements JpgDecodeHandler {
    private PlaybackRenderer renderer;

    public JpgDecoder(PlaybackRenderer renderer2) {
        this.renderer = renderer2;
    }

    @Override
    public boolean acceptsFrames(boolean flag) {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public Bitmap decodeJpg(XmSysDataDef.XmPlayStreamInfo streamInfo) {
        int streamCategory = streamInfo.streamCategory;
        Bitmap bitmap = null;
        // An exception is logged rather than thrown; bitmap then stays null and is passed on and
        // returned as is.
        try {
            if (streamCategory == 4) {
                bitmap = BitmapFactory.decodeByteArray(streamInfo.buff, 0, streamInfo.buff.length, new BitmapFactory.Options());
            } else {
                bitmap = BitmapFactory.decodeFile(streamInfo.jpgFilename, new BitmapFactory.Options());
            }
        } catch (Exception e) {
            Logger.d("JpgDecode", "decodeJpg failed: " + e);
        }
        this.renderer.playJpg(bitmap);
        return bitmap;
    }

    @Override
    public boolean renderJpg(XmSysDataDef.XmPlayStreamInfo streamInfo) {
        Logger.d("JpgDecode", "--JpgDecode------" + streamInfo.streamCategory);
        if (streamInfo.streamCategory == 4) {
            this.renderer.playJpg(streamInfo.buff);
        } else {
            this.renderer.playJpg(streamInfo.jpgFilename);
        }
        return true;
    }

    @Override
    public boolean reset() {
        this.renderer = null;
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}

package com.pelrelio.myutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws verification codes as images: as plain text on a light card, or as a QR code. The helper
 * keeps its paint and QR writer until release() drops them; bitmaps already handed out stay valid.
 */
public final class QrCodeHelper {
    static final int TEXT_WIDTH = 240;
    static final int TEXT_HEIGHT = 80;
    static final int QR_SIZE = 240;

    private static QrCodeHelper instance;

    private final Paint textPaint;
    private final QRCodeWriter qrWriter = new QRCodeWriter();

    private QrCodeHelper() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(40f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public static synchronized QrCodeHelper getInstance() {
        if (instance == null) {
            instance = new QrCodeHelper();
        }
        return instance;
    }

    /** The code as centred text on a light-grey image; an empty code gives an empty card. */
    public Bitmap createBitmap(String code) {
        Bitmap bitmap = Bitmap.createBitmap(TEXT_WIDTH, TEXT_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
        if (code != null && !code.isEmpty()) {
            float y = TEXT_HEIGHT / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(code, TEXT_WIDTH / 2f, y, textPaint);
        }
        return bitmap;
    }

    /** The code as a black-on-white QR code, or null for an empty code or one that cannot be encoded. */
    public Bitmap createQrBitmap(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        BitMatrix matrix;
        try {
            matrix = qrWriter.encode(code, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Drops the shared helper; the next getInstance builds a new one. */
    public void release() {
        synchronized (QrCodeHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}

// Replacement of the app's QR encoding helper, written from its calls: real QR bitmaps through zxing core's QRCodeWriter.
package com.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public final class EncodingHandler {

	private EncodingHandler() {
	}

	/**
	 * A square QR code of text, widthAndHeight pixels a side (at least the code's own size),
	 * black modules on backgroundColor.
	 */
	public static Bitmap createQRCode(String text, int widthAndHeight, int backgroundColor) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, 1);
		// Negative sizes become 0, which QRCodeWriter accepts though it throws on negatives; at 0
		// the bitmap takes the code's own size.
		int size = Math.max(widthAndHeight, 0);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : backgroundColor;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}

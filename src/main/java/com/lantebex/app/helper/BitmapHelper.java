/*
 * Loads photos downsampled to about 480x800, reads their EXIF rotation, rotates bitmaps, and draws
 * rounded corners. The angle from getBitmapDegree for a file can be passed to rotateBitmapByDegree
 * together with the bitmap decoded from that file. rotateBitmapByDegree recycles its input when it
 * makes a new bitmap, so callers must use only the returned bitmap after the call.
 */
package com.lantebex.app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片处理
 */
public class BitmapHelper {

	/** 缩小后的最大边长 */
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;
	/** 圆角半径占短边的比例 */
	private static final float CORNER_RATIO = 0.05f;

	/** 按 480x800 以内解码文件，读不到返回 null */
	public static Bitmap getSmallBitmap(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight without allocating pixels. The second
		// pass decodes with the sample size. If the file cannot be read, both sizes stay 0, the
		// sample size becomes 1, and the second decode returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// The factor doubles while half the current size still meets either required edge. For a
		// 2000x3000 image: the factor becomes 2 because 1500 ≥ 800, then 4 because 500 ≥ 480, then
		// it stops because 375 and 250 are both too small. The decoded image is 500x750.
		while (height / (inSampleSize * 2) >= reqHeight || width / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** 读取照片 EXIF 中的旋转角度（0/90/180/270） */
	public static int getBitmapDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag counts as normal, and any orientation other than the three rotations,
			// such as a flipped one, returns 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// An unreadable file gives 0, so the caller skips rotation instead of getting an
			// exception.
			return 0;
		}
	}

	/** 按角度旋转；null 或 0 度原样返回 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// degree % 360 == 0 also covers 360 and -360, which return the same object unchanged.
		if (bm == null || degree % 360 == 0) {
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		// The input is recycled only when a new bitmap came back, so a returned bm is never
		// already recycled.
		if (result != bm) {
			bm.recycle();
		}
		return result;
	}

	/** 先切圆角再旋转（卡面横图竖着显示） */
	public static Bitmap getRoundedCornerAndRotateBitmap(Bitmap bitmap, int degree) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, w, h);
		// The radius is 5% of the shorter side; a 400x600 bitmap gets 20px corners.
		float radius = Math.min(w, h) * CORNER_RATIO;
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners of
		// the ARGB_8888 output stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		if (degree % 360 == 0) {
			return output;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The rotation makes a further bitmap; neither the input nor the intermediate output is
		// recycled here, unlike in rotateBitmapByDegree.
		return Bitmap.createBitmap(output, 0, 0, w, h, matrix, true);
	}
}

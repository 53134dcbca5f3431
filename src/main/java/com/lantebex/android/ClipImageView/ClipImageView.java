/*
 * Shows a bitmap under a fixed, centred square frame, lets the user drag and pinch it, and cuts
 * out the part of the original bitmap that lies under the frame. setImageBitmap and onSizeChanged
 * both rebuild the frame and the matrix through initMatrix, which only succeeds once there is both
 * a bitmap and a non-zero size; matrixReady records that. Dragging and the scale listener change
 * the shared matrix, and keepFrameCovered moves the image back over the frame before the matrix is
 * applied. clip uses the inverse of that same matrix to map the frame back to bitmap pixels.
 */
package com.lantebex.android.ClipImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 裁剪图片控件：图片铺在控件中，中间是一个正方形裁剪框，框外半透明遮住。
 * 单指拖动移动图片，双指缩放；图片始终盖满裁剪框。clip() 返回框内的那部分原图。
 */
public class ClipImageView extends ImageView {

	/** 裁剪框与控件边缘的距离(dp) */
	private static final int FRAME_MARGIN_DP = 16;
	/** 最大放大倍数(相对于刚好盖满裁剪框) */
	private static final float MAX_SCALE = 4f;

	private Bitmap bitmap;
	/**
	 * Holds only a uniform scale plus a translation, which currentScale and clip rely on.
	 */
	private final Matrix matrix = new Matrix();
	private final RectF frame = new RectF();
	private final Paint maskPaint = new Paint();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Scale at which the bitmap just covers the frame; pinch zoom stays between this and MAX_SCALE
	 * times it.
	 */
	private float minScale = 1f;
	/**
	 * False until initMatrix has succeeded. Until then, touches go to ImageView, the mask is not
	 * drawn, and clip takes the bitmap's centre square.
	 */
	private boolean matrixReady = false;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		maskPaint.setColor(Color.argb(0x99, 0, 0, 0));
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float current = currentScale();
				float factor = detector.getScaleFactor();
				// Clamps the new scale, then recomputes factor so the matrix lands exactly on it.
				// For example, minScale 0.5, current 1.8 and gesture 1.5 give 2.7, which is
				// clamped to 2.0, so factor becomes 2.0/1.8 ≈ 1.11.
				float target = Math.max(minScale, Math.min(minScale * MAX_SCALE, current * factor));
				factor = target / current;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepFrameCovered();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		// Cleared first so that, if the view has no size yet, the old matrix is not treated as
		// valid for the new bitmap.
		matrixReady = false;
		initMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		matrixReady = false;
		initMatrix();
	}

	/** 计算裁剪框，并把图片缩放到刚好盖满裁剪框、居中显示 */
	private void initMatrix() {
		int w = getWidth();
		int h = getHeight();
		if (bitmap == null || w == 0 || h == 0) {
			return;
		}
		float margin = FRAME_MARGIN_DP * getResources().getDisplayMetrics().density;
		// Example: a 1080×1920 view at density 3 has margin 48 and side 984, so the frame is (48,
		// 468, 1032, 1452); the minimum of 1 keeps the side positive in tiny views.
		float side = Math.max(1, Math.min(w, h) - 2 * margin);
		frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);

		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		// The larger ratio makes both bitmap edges reach the frame side. A 2000×1000 bitmap gives
		// max(0.492, 0.984) = 0.984, so it shows at 1968×984.
		minScale = Math.max(side / bw, side / bh);
		matrix.reset();
		matrix.postScale(minScale, minScale);
		// Centring in the view also centres over the frame; in the example the offset is (-444,
		// 468).
		matrix.postTranslate((w - bw * minScale) / 2, (h - bh * minScale) / 2);
		setImageMatrix(matrix);
		matrixReady = true;
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 移动图片，使裁剪框始终落在图片内 */
	private void keepFrameCovered() {
		// Because the scale never drops below minScale, the image is at least as large as the
		// frame, so at most one edge per axis can fall inside it. Needs a non-null bitmap, which
		// holds because callers only run once matrixReady is true.
		RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(image);
		float dx = 0, dy = 0;
		if (image.left > frame.left) {
			dx = frame.left - image.left;
		} else if (image.right < frame.right) {
			dx = frame.right - image.right;
		}
		if (image.top > frame.top) {
			dy = frame.top - image.top;
		} else if (image.bottom < frame.bottom) {
			dy = frame.bottom - image.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!matrixReady) {
			return super.onTouchEvent(event);
		}
		// The detector is fed first so that isInProgress below already reflects this event.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a single finger outside a pinch pans. The position is still recorded
			// afterwards, so a drag after a pinch starts from where the finger is now.
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepFrameCovered();
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后以剩下的手指为起点，避免图片跳动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!matrixReady) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		// The four rectangles surround the frame without overlapping, so the mask has the same
		// shade everywhere.
		canvas.drawRect(0, 0, w, frame.top, maskPaint);
		canvas.drawRect(0, frame.bottom, w, h, maskPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
		canvas.drawRect(frame, borderPaint);
	}

	/**
	 * 裁剪：返回裁剪框内的原图部分(正方形)。控件还没有布局时取原图中间的正方形。
	 */
	public Bitmap clip() {
		if (bitmap == null) {
			return null;
		}
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		int x, y, size;
		if (matrixReady) {
			Matrix inverse = new Matrix();
			// Maps view coordinates back to bitmap pixels; in the example the frame becomes left
			// (48+444)/0.984 = 500, top 0, side 1000.
			matrix.invert(inverse);
			RectF src = new RectF(frame);
			inverse.mapRect(src);
			size = Math.round(Math.min(src.width(), src.height()));
			// Size is kept between 1 and the bitmap's shorter edge, and x and y are clamped so the
			// square stays inside the bitmap after rounding.
			size = Math.max(1, Math.min(size, Math.min(bw, bh)));
			x = Math.max(0, Math.min(Math.round(src.left), bw - size));
			y = Math.max(0, Math.min(Math.round(src.top), bh - size));
		} else {
			// A 2000×1000 bitmap gives a 1000 square at (500, 0).
			size = Math.min(bw, bh);
			x = (bw - size) / 2;
			y = (bh - size) / 2;
		}
		return Bitmap.createBitmap(bitmap, x, y, size, size);
	}
}

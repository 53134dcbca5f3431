/*
 * Shows one image full screen and lets the user zoom and pan it. The intent extra is loaded
 * through the shared ImageLoader, and a bare path is turned into a file URI first. One touch
 * listener on the root view sends every event to a ScaleGestureDetector. A GestureDetector gets
 * the event only when no pinch is in progress. Both listeners share the scale field and the image
 * view's translation: pinching sets the scale, dragging moves the image within bounds that depend
 * on that scale, and a single tap leaves the screen.
 */
package com.lantebex.zhb.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏查看图片：图片地址(网络地址或本地路径)放在 "imageurl" 里。双指缩放，放大后可拖动，
 * 单击关闭。
 */
public class ImageViewZoomActivity extends BaseActivity {

	/**
	 * Upper zoom bound. The lower bound is 1, so the image never shrinks below its laid-out size.
	 */
	private static final float MAX_SCALE = 4f;

	private ImageView iv_zoom;
	/**
	 * Current zoom factor. Both gesture listeners read it, so panning is limited by whatever the
	 * last pinch left.
	 */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder)
			.showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view_zoom_activity);
		iv_zoom = (ImageView) findViewById(R.id.iv_zoom);

		String imageurl = getIntent().getStringExtra("imageurl");
		if (imageurl != null) {
			// 本地路径按文件地址加载
			if (imageurl.startsWith("/")) {
				imageurl = "file://" + imageurl;
			}
			ImageLoader.getInstance().displayImage(imageurl, iv_zoom, options);
		}

		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Multiplies by this step's factor and clamps to 1..4. For example, 3.5 × 1.3 =
				// 4.55 becomes 4, and 1.2 × 0.7 = 0.84 becomes 1.
				scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				iv_zoom.setScaleX(scale);
				iv_zoom.setScaleY(scale);
				// Back at full-out zoom, any pan offset is cleared so the image sits in place
				// again.
				if (scale == 1f) {
					iv_zoom.setTranslationX(0);
					iv_zoom.setTranslationY(0);
				}
				return true;
			}
		});
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onBackPressed();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// When the scale is 1 there is nothing hidden to reveal, so drags are ignored.
				if (scale > 1f) {
					// 放大后拖动，不超出放大的部分
					float maxX = iv_zoom.getWidth() * (scale - 1) / 2;
					float maxY = iv_zoom.getHeight() * (scale - 1) / 2;
					// distanceX is the old position minus the new one, so subtracting it moves the
					// image with the finger.
					iv_zoom.setTranslationX(Math.max(-maxX, Math.min(maxX, iv_zoom.getTranslationX() - distanceX)));
					iv_zoom.setTranslationY(Math.max(-maxY, Math.min(maxY, iv_zoom.getTranslationY() - distanceY)));
				}
				return true;
			}
		});
		View root = findViewById(R.id.rl_zoom);
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scaleDetector.onTouchEvent(event);
				// Skipping the gesture detector during a pinch keeps two-finger movement from also
				// panning or counting as a tap.
				if (!scaleDetector.isInProgress()) {
					gestureDetector.onTouchEvent(event);
				}
				// Returning true consumes every event so the detectors keep receiving the rest of
				// each gesture.
				return true;
			}
		});
	}

	@Override
	void backClicked() {
		// Only sets isBackAllowed; this screen hands nothing back.
		isBackAllowed = true;
	}
}

/*
 * Lets the user crop a photo and returns the crop as a saved JPEG file path. The source path
 * arrives as the "bitmap" extra, is loaded through BitmapHelper and rotated by the degree it
 * reports, then shown in a ClipImageView; submit clips, encodes and saves the image and returns
 * the path.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lantebex.android.ClipImageView.ClipImageView;
import com.lantebex.app.helper.BitmapHelper;
import com.lantebex.app.helper.FileUtil;
import com.lantebex.app.helper.ToastHelper;

import java.io.ByteArrayOutputStream;

public class ClipingActivity extends BaseActivity implements View.OnClickListener {

	private Button btnBack;
	private Button btnSubmit;
	private ClipImageView imageView;
	private Bitmap bitmap;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cliping_activity);
		// initDate must run first, because findViewById only sets the image when bitmap is already
		// loaded.
		initDate();
		findViewById();
	}

	private void initDate() {
		url = getIntent().getStringExtra("bitmap");
		if (url != null) {
			bitmap = BitmapHelper.getSmallBitmap(url);
			bitmap = BitmapHelper.rotateBitmapByDegree(bitmap, BitmapHelper.getBitmapDegree(url));
		}
	}

	/**
	 * A no-argument overload, separate from the Activity.findViewById(int) it calls.
	 */
	protected void findViewById() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		imageView = (ClipImageView) findViewById(R.id.src_pic);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
	}

	@Override
	public void backClicked() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			Bitmap bitmap = imageView.clip();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 is the least lossy JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bitmapByte = baos.toByteArray();

			String path = FileUtil.saveFile(getResources().getString(R.string.app_name),
					FileUtil.getPhotoFileName(), bitmapByte);
			// A null path is treated as no storage card: a toast is shown and the activity
			// finishes without setting a result.
			if (path != null) {
				Intent intent = new Intent();
				intent.putExtra("data", path);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				ToastHelper.showMsg(getApplicationContext(), "该手机没有内存卡,暂时不支持更改图片", false);
				finish();
			}
			break;
		}
	}

}

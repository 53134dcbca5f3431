/*
 * Lets a screen pick an image from the camera or the gallery and turns it into a resized,
 * rotation-corrected JPEG for upload. popupSectionDialog starts either intent with request code 2,
 * records the source in isAlbum and sets selectPhoto. The caller's onActivityResult then calls
 * sendImage for the camera or onImagePicked with a gallery cursor. Both paths go through prepare,
 * which clears savePath first.
 */
package com.lantebex.app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.lantebex.zhb.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选择图片：拍照或从相册选取，结果以请求码 2 回到调用界面的 onActivityResult。
 * 拍照存到构造时给的路径；取回的图片缩小、摆正后另存为待上传文件（getSavePath）。
 */
public class ImageDialogHelper {

	/**
	 * Both intents use this code, so the caller's onActivityResult must compare against it.
	 */
	public static final int REQUEST_CODE_PICTURE = 2;
	private static final int JPEG_QUALITY = 80;

	private final Activity activity;
	private final String photoPath;
	private String savePath;
	private boolean isAlbum = false;
	private boolean selectPhoto = false;
	private boolean cropPhoto = false;

	public ImageDialogHelper(Activity activity, String photoPath) {
		this.activity = activity;
		this.photoPath = photoPath;
	}

	/** 弹出 拍照/相册 选择框 */
	public void popupSectionDialog() {
		String[] items = { activity.getString(R.string.image_dialog_camera),
				activity.getString(R.string.image_dialog_album) };
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.image_dialog_title))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							takePhoto();
						} else {
							pickFromAlbum();
						}
					}
				})
				.setNegativeButton(activity.getString(R.string.btn_Cancel), null)
				.show();
	}

	private void takePhoto() {
		isAlbum = false;
		File file = new File(photoPath);
		// The camera app writes to photoPath through EXTRA_OUTPUT, so the parent directory is
		// created first; a bare file name has no parent and skips this.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		selectPhoto = true;
		activity.startActivityForResult(intent, REQUEST_CODE_PICTURE);
	}

	private void pickFromAlbum() {
		isAlbum = true;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		selectPhoto = true;
		activity.startActivityForResult(intent, REQUEST_CODE_PICTURE);
	}

	/** 相册返回：从查询结果取文件路径并处理，cursor 由此关闭 */
	public Bitmap onImagePicked(Cursor cursor, String[] filePathColumn) {
		String path = null;
		try {
			// Only the first row is read. An empty cursor leaves path null, so prepare returns
			// null and getSavePath stays null.
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
			}
		} finally {
			cursor.close();
		}
		return prepare(path);
	}

	/** 拍照返回：处理保存在拍照路径的照片 */
	public Bitmap sendImage() {
		return prepare(photoPath);
	}

	/** 缩小、按 EXIF 摆正并另存为 JPEG，读不到图片时返回 null 且无上传文件 */
	private Bitmap prepare(String path) {
		// Clearing savePath first means a failed read or write never leaves the path of an earlier
		// image behind.
		savePath = null;
		Bitmap bitmap = BitmapHelper.getSmallBitmap(path);
		if (bitmap == null) {
			return null;
		}
		bitmap = BitmapHelper.rotateBitmapByDegree(bitmap, BitmapHelper.getBitmapDegree(path));
		File dir = activity.getExternalCacheDir();
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		// The file goes to the external cache, or to the internal cache when external storage
		// gives none; the millisecond timestamp keeps each call's file separate from earlier ones.
		File out = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
			savePath = out.getAbsolutePath();
		} catch (IOException e) {
			savePath = null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		// The bitmap is returned even when writing the JPEG failed, so callers check getSavePath
		// for null before uploading.
		return bitmap;
	}

	public String getSavePath() {
		return savePath;
	}

	public boolean isAlbum() {
		return isAlbum;
	}

	public boolean isSelectPhoto() {
		return selectPhoto;
	}

	public void setSelectPhoto(boolean selectPhoto) {
		this.selectPhoto = selectPhoto;
	}

	public boolean isCropPhoto() {
		return cropPhoto;
	}

	public void setCropPhoto(boolean cropPhoto) {
		this.cropPhoto = cropPhoto;
	}
}

package com.lantebex.app.helper;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

	private final static String TAG = FileUtil.class.getSimpleName();
	/** The Constant BUFFER_SIZE. */
	public static final int BUFFER_SIZE = 10240;

	/**
	 * copy file
	 * 
	 * @param ssourceString
	 * @param targetString
	 * @return the size
	 */
	public static long copyFile(String ssourceString, String targetString) {
		// Stays 0 when opening or transferring fails, so 0 also means failure.
		long size = 0;
		FileChannel src = null;
		FileChannel dst = null;
		try {
			src = new FileInputStream(ssourceString).getChannel();
			// Opening the output truncates any existing target file.
			dst = new FileOutputStream(targetString).getChannel();
			size = src.transferTo(0, src.size(), dst);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			try {
				if (src != null)
					src.close();
				if (dst != null)
					dst.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	/**
	 * 保存文件
	 * 
	 * @param filename
	 * @param content
	 * @return 保存成功的完整路径
	 */
	public static String saveFile(String targetString, String filename,
			byte[] content) {
		isExist(Environment.getExternalStorageDirectory() + "/" + targetString
				+ "/");
		// Example: targetString "a" and filename "b.jpg" give external-storage path + "/a/b.jpg".
		String fullPath = Environment.getExternalStorageDirectory() + "/"
				+ targetString + "/" + filename;
		String rtnStr = null;
		OutputStream os = null;
		try {

			File file = new File(targetString);
			if (!file.exists()) {

				file.mkdirs();
			}
			os = new BufferedOutputStream(new FileOutputStream(fullPath));
			os.write(content);
			os.flush();
			// This is set only after write and flush succeed, so a null return means failure.
			rtnStr = fullPath;
		} catch (IOException e) {
			// 写入失败时返回 null
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
		return rtnStr;
	}

	/**
	 * Save file.
	 * 
	 * @param targetString
	 *            the directory
	 * @param filename
	 *            the filename
	 * @param in
	 *            the in
	 * 
	 * @return the string
	 */
	public static String saveFile(String targetString, String filename,
			InputStream in) {
		// A null stream returns null before any directory or file is created.
		if (in == null)
			return null;
		// A stream that fails midway gives null, and no truncated file is saved.
		byte[] content = readInputStream(in);
		return content == null ? null : saveFile(targetString, filename, content);
	}

	/**
	 * Save file.
	 * 
	 * 
	 * @param targetString
	 *            the directory
	 * @param imageurl
	 *            the imageurl
	 * 
	 * @return the string
	 */
	public static String saveFile(String targetString, String imageurl) {
		// Takes the text after the last '/'. For example, ".../img/x.png" gives "x.png", and a URL
		// without '/' is used whole, since -1 + 1 = 0.
		String filename = imageurl.substring(imageurl.lastIndexOf("/") + 1);
		String fullPath = Environment.getExternalStorageDirectory() + "/"
				+ targetString + "/" + filename;
		File file = new File(fullPath);
		// An existing file is reused without downloading, and the path built here is returned as
		// is.
		if (!file.exists()) {
			// If the download or the write fails, this becomes null.
			InputStream in = DownLoadUtil.inputStreamFromURL(imageurl);
			try {
				fullPath = saveFile(targetString, filename, in);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage());
					}
				}
			}
		}
		return fullPath;
	}

	/**
	 * Input stream2 string.
	 * 
	 * @param in
	 *            the in
	 * 
	 * @return the string
	 */
	public static String inputStreamToString(InputStream in) {
		String rtnStr = null;
		try {
			byte[] b = readInputStream(in);
			// Bytes are decoded as UTF-8. A read error gives null.
			rtnStr = b == null ? null : new String(b, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
		}
		return rtnStr;
	}

	/**
	 * Read bytes from an input stream.
	 * 
	 * @param stream
	 *            the stream
	 * 
	 * @return the byte[], or null when the stream fails before its end
	 */
	public static byte[] readInputStream(InputStream stream) {
		ByteArrayOutputStream outstream = null;
		try {
			outstream = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len = -1;
			// read returns -1 at end of stream. The stream is not closed here, so closing it stays
			// with the caller.
			while ((len = stream.read(buffer)) != -1) {
				outstream.write(buffer, 0, len);
			}
			outstream.flush();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
		return outstream.toByteArray();
	}

	/**
	 * Save bitmap2file.
	 * 
	 * @param bmp
	 *            the bmp
	 * @param targetString
	 *            the directory
	 * @param filename
	 *            the filename
	 * @return the image file path
	 */
	public static String saveBitmap2file(Bitmap bmp, String targetString,
			String filename) {
		// The directory is created before the arguments are validated.
		isExist(Environment.getExternalStorageDirectory() + "/" + targetString);
		// Failure and invalid input both return "" rather than null.
		String rtnStr = "";
		if (bmp == null || !StringUtils.isNotEmpty(targetString)
				|| !StringUtils.isImageUrl(filename))
			return rtnStr;

		StringBuilder builder = new StringBuilder();
		// Without an SD card the path starts at File.separator.
		if (SDCardUtil.isSDCardExisted()) {
			builder.append(Environment.getExternalStorageDirectory().getPath());
		}
		builder.append(File.separator);
		builder.append(targetString);
		builder.append(File.separator);
		builder.append(filename);
		String fullPath = builder.toString();
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		// JPEG quality ranges from 0 to 100, and 100 is the highest.
		int quality = 100;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(fullPath);
			if (bmp.compress(format, quality, stream))
				rtnStr = fullPath;
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (stream != null) {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
		return rtnStr;
	}

	public static void isExist(String targetString) {
		File file = new File(targetString);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 将bitmap转换未jpg文件到制定目录
	 * 
	 * @param bmp
	 * @param fullPath
	 * @return 文件路径
	 */
	public static String saveBitmap2file(Bitmap bmp, String fullPath) {
		// DCIM/Camera is created on every call, whatever fullPath points to.
		isExist(Environment.getExternalStorageDirectory() + "/DCIM/Camera/");
		String rtnStr = "";
		// fullPath must pass isImageUrl, otherwise "" is returned.
		if (bmp == null || !StringUtils.isImageUrl(fullPath))
			return rtnStr;
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(fullPath);
			if (bmp.compress(format, quality, stream))
				rtnStr = fullPath;
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			// Flush and close run even when compress returns false.
			if (stream != null) {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
		return rtnStr;
	}

	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// 'IMG' is a quoted literal, so names look like IMG_yyyyMMdd_HHmmss.jpg. With one-second
		// resolution, two calls in the same second return the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

}

// Stand-in for the app's copy of a QR scanner screen: the camera is a device, so the scanned text comes from the starting intent, the system property weitown.scan, a picture decoded by zxing core, or typing; the text is then handed to the ScanResult screen it names.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.zhb.activity.ScanResultCouponActivity;
import com.lantebex.zhb.activity.ScanResultDoorOpenActivity;
import com.lantebex.zhb.activity.ScanResultTempActivity;
import com.lantebex.zhb.activity.ScanResultTransactionActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The scanned text is a URL or a bare query whose parameters are named as the result screens'
 * extras: tnum=... (a transaction; ptnum=... for a points one), Code=... (a QR-mode
 * transaction), bid=...&tcid=... (a temporary member card), qrcode=...[&qrBle=1] (a door),
 * coupon=... (a coupon). The result screen's answer is handed back to the caller, so RESULT_OK
 * reloads the home card list.
 */
public class CaptureActivity extends Activity {

	private static final String TAG = "CaptureActivity";
	/** Intent extra or system property holding the scanned text. */
	public static final String EXTRA_TEXT = "weitown.scan";
	/** Intent extra or system property holding the path of a picture to decode. */
	public static final String EXTRA_IMAGE = "weitown.scan.image";
	private static final int REQUEST_SCAN_RESULT = 1;

	private EditText et_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(24, 24, 24, 24);
		TextView title = new TextView(this);
		title.setText("扫一扫");
		title.setTextSize(20);
		root.addView(title);
		et_code = new EditText(this);
		et_code.setHint("二维码内容");
		root.addView(et_code);
		Button btnOk = new Button(this);
		btnOk.setText("确定");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleText(et_code.getText().toString().trim());
			}
		});
		root.addView(btnOk);
		Button btnBack = new Button(this);
		btnBack.setText("返回");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		root.addView(btnBack);
		setContentView(root);

		if (savedInstanceState == null) {
			String text = scannedText();
			if (text != null && text.length() > 0)
				handleText(text);
		}
	}

	/** The text from the intent, else from the settings; a picture is decoded when no text is given. */
	private String scannedText() {
		Intent intent = getIntent();
		String text = intent.getStringExtra(EXTRA_TEXT);
		if (isEmpty(text) && !isEmpty(intent.getStringExtra(EXTRA_IMAGE)))
			text = decodePicture(intent.getStringExtra(EXTRA_IMAGE));
		if (isEmpty(text))
			text = System.getProperty(EXTRA_TEXT);
		if (isEmpty(text) && !isEmpty(System.getProperty(EXTRA_IMAGE)))
			text = decodePicture(System.getProperty(EXTRA_IMAGE));
		return text == null ? null : text.trim();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Reads a QR code from a picture file through zxing core; null when none is found. */
	private String decodePicture(String path) {
		Bitmap bitmap = null;
		try {
			byte[] bytes = readFile(path);
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		if (bitmap == null) {
			Log.e(TAG, "no picture at " + path);
			return null;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
					.getText();
		} catch (Exception e) {
			Log.e(TAG, "no QR code in " + path + ": " + e);
			return null;
		}
	}

	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private void handleText(String text) {
		et_code.setText(text);
		Intent intent = routeFor(text);
		if (intent == null) {
			ToastHelper.showMsg(this, "无法识别的二维码：" + text, true);
			return;
		}
		startActivityForResult(intent, REQUEST_SCAN_RESULT);
	}

	/** The result screen that the scanned text names, with its extras; null when it names none. */
	private Intent routeFor(String text) {
		Map<String, String> p = queryParams(text);
		Intent intent;
		if (p.containsKey("tnum") || p.containsKey("ptnum")) {
			intent = new Intent(this, ScanResultTransactionActivity.class);
			boolean money = p.containsKey("tnum");
			intent.putExtra("tnum", money ? p.get("tnum") : p.get("ptnum"));
			intent.putExtra("isTransaction", money);
		} else if (p.containsKey("Code")) {
			intent = new Intent(this, ScanResultTransactionActivity.class);
			intent.putExtra("Code", p.get("Code"));
		} else if (p.containsKey("bid") && p.containsKey("tcid")) {
			intent = new Intent(this, ScanResultTempActivity.class);
			intent.putExtra("bid", p.get("bid"));
			intent.putExtra("tcid", p.get("tcid"));
		} else if (p.containsKey("qrcode")) {
			intent = new Intent(this, ScanResultDoorOpenActivity.class);
			intent.putExtra("qrcode", p.get("qrcode"));
			intent.putExtra("doorCache", true);
			try {
				intent.putExtra("qrBle", Integer.parseInt(p.containsKey("qrBle") ? p.get("qrBle") : "0"));
			} catch (NumberFormatException e) {
				intent.putExtra("qrBle", 0);
			}
		} else if (p.containsKey("coupon")) {
			intent = new Intent(this, ScanResultCouponActivity.class);
			intent.putExtra("coupon", p.get("coupon"));
		} else {
			return null;
		}
		return intent;
	}

	/** The query's parameters: the part after '?', or the whole text when it has '=' but no '?'. */
	private static Map<String, String> queryParams(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null)
			return map;
		int q = text.indexOf('?');
		String query = q >= 0 ? text.substring(q + 1) : (text.contains("=") ? text : "");
		int hash = query.indexOf('#');
		if (hash >= 0)
			query = query.substring(0, hash);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			try {
				String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				if (value.length() > 0)
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), value);
			} catch (Exception e) {
				Log.e(TAG, "bad parameter " + pair);
			}
		}
		return map;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN_RESULT) {
			setResult(resultCode, data);
			finish();
		}
	}
}

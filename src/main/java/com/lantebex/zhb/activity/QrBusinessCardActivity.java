/*
 * Shows a QR code whose content is two string resources joined together. It is drawn only when
 * SharePreferenceHelper returns a saved account.
 */
package com.lantebex.zhb.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.lantebex.app.entity.Account;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.zxing.encoding.EncodingHandler;

public class QrBusinessCardActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnBack;
	private TextView txt_title;
	private Account account;
	private ImageView iv_mycard_qrcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qr_businesscard_activity);

		prepareView();
		prepareData();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("二维码名片");
		iv_mycard_qrcode = (ImageView) findViewById(R.id.iv_mycard_qrcode);
	}

	private void prepareData() {
		account = SharePreferenceHelper
				.GetAccount(getApplicationContext());
		if (account != null) {

			// The account only decides whether the code is drawn; none of its data goes into the
			// encoded text.
			generateCode(getString(R.string.kakatool_download_url)
					+ getString(R.string.kakatool_app_id));
		}
	}

	private void generateCode(String newQRInfo) {
		Bitmap qrBitmap = null;
		try {
			// Encodes at size 250 with Color.WHITE. On WriterException the bitmap stays null, and
			// the image view keeps whatever the layout gave it.
			qrBitmap = EncodingHandler.createQRCode(newQRInfo, 250, Color.WHITE);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		if (qrBitmap != null) {
			iv_mycard_qrcode.setImageBitmap(qrBitmap);
		}
	}

	@Override
	void backClicked() {
		// The back key is allowed right away, because this screen has no loading state to dismiss.
		isBackAllowed = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// The on-screen back button finishes directly, without going through backClicked.
			finish();
			break;
		default:
			break;
		}
	}
}

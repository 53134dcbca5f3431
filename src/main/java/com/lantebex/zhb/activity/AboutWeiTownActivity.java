/*
 * Shows the about screen with the app's version name and a support phone row, and tapping the
 * phone text places a call. The row is hidden when its text in the layout equals a fixed literal.
 * The call goes to the number in R.string.txt_server_tel, not the text shown on screen. A flag set
 * before the call is cleared in onResume, together with the inherited isBackIntoTheFrontDesk.
 */
package com.lantebex.zhb.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.helper.PhoneCallHelper;

public class AboutWeiTownActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnBack;
	private TextView txt_title,txt_versionsnum;
	private RelativeLayout rl_tel; 
	private TextView txt_tel;

	// 记录当前是否跳转到了第三方app上了
	private boolean isJumpOutOfThirdApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_weitown_activity);
		prepareView();
	}

	private void prepareView() {

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.txt_about_title));

		txt_tel = (TextView) findViewById(R.id.txt_tel);
		txt_tel.setOnClickListener(this);
		// 隐藏电话
		rl_tel = (RelativeLayout)findViewById(R.id.rl_tel);
		// The row is shown unless the layout's phone text equals exactly this literal.
		if ("400-000-0000".equals(txt_tel.getText().toString())) {
			rl_tel.setVisibility(View.GONE);
		}else{
			rl_tel.setVisibility(View.VISIBLE);
		}
		
		//显示版本号
		txt_versionsnum = (TextView)findViewById(R.id.txt_versionsnum);
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			txt_versionsnum.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_tel:
			isJumpOutOfThirdApp = true;
			PhoneCallHelper.makePhoneCall(getString(R.string.txt_server_tel),
					this);
			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		// Both flags are cleared before super.onResume() runs, and only when this screen opened
		// the dialer.
		if (isJumpOutOfThirdApp) {
			isJumpOutOfThirdApp = false;
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	void backClicked() {
		if (isShowingLoading()) {
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}
}

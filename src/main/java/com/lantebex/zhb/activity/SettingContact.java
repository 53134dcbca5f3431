/*
 * A feedback screen: the user types text into a field inside a ScrollView and submits it through
 * CommentService, but only if an account is stored in shared preferences. Two touch listeners
 * share scrolling between the text field and the surrounding ScrollView. A loading dialog covers
 * the request until the listener reports success or failure.
 */
package com.lantebex.zhb.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantebex.app.entity.Account;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CommentService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

public class SettingContact extends BaseActivity implements View.OnClickListener {
	private final String TAG = "ModificationCardActivity";
	private TextView txt_title;
	private ScrollView scrollView;
	@SuppressWarnings("unused")
	private Button btnBack, btnSubmit;
	private EditText txtContent;
	private CommentService commentService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_contact);
		prepareView();
	}

	/**
	 * 初始化视图控件
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("意见反馈");

		scrollView = (ScrollView) findViewById(R.id.scrollview);

		txtContent = (EditText) findViewById(R.id.txt_content);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "PARENT TOUCH");
				// A touch on the ScrollView itself turns interception back on, undoing what the
				// text field's listener set, so dragging outside the field scrolls the page again.
				// Returning false lets the touch be handled as usual.
				scrollView.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		txtContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "CHILD TOUCH");
				// Disallow the touch request for parent scroll on touch of
				// child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false keeps the field's own handling, such as cursor placement and its
				// internal scrolling, while the parent is told not to intercept.
				return false;
			}
		});
	}

	/**
	 * 提交数据函数
	 */
	private void submitData() {
		final Account admin = SharePreferenceHelper
				.GetAccount(getApplicationContext());
		// With no stored account, nothing happens and no message is shown.
		if (admin != null) {
			final String content = txtContent.getText().toString();
			if (StringUtils.isEmpty(content)) {
				ToastHelper.showMsg(this, getResources().getString(R.string.setting_feedback_insert_content), false);
				return;
			} else {
				MobclickAgent.onEvent(getApplicationContext(), "contactUsSubmit");

				// The service is created on the first submit and reused for every later submit
				// from this screen.
				if (commentService == null) {
					commentService = new CommentService(
							getApplicationContext());
				}
				showLoading(getResources().getString(R.string.submitting));
				commentService.addComment(content,
						new PostRecordResponseListener() {

							@Override
							public void onFinish(String succString) {
								hideLoading();
								ToastHelper.showMsg(SettingContact.this,
										succString, false);
								// On success the screen leaves through the same back path as the
								// back button, which passes because hideLoading ran first.
								onBackPressed();
							}

							@Override
							public void onFailed(String failString) {
								// On failure the typed text stays in place, so the user can submit
								// again.
								hideLoading();
								ToastHelper
										.showMsg(SettingContact.this, failString, true);
							}
						});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnSubmit:
			submitData();
			break;
		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// While the loading dialog is showing, back only hides it and stays on the screen; the
		// next back press then leaves.
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}

}

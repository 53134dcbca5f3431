/*
 * Shows one promotional message, either fetched by the id in the "tid" extra through
 * MessagePopularizeService or read from the serialized "resp" extra. The views are bound first,
 * and then the message fills the image, content, sender name and date. A fetch that returns data
 * sets isread. Both back paths then hand the id and read flag back to the caller as a result.
 * Tapping the name opens card details when a cardid was passed, and tapping the image opens a zoom
 * view.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.MessagePopularizeService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MsgDetailActivity";

	private TextView txt_title;// 标题
	private Button btnBack;

	private TextView txt_date;// 时间
	private ImageView imageView;// 图片
	private TextView textView;// 内容
	/**
	 * Message being shown; when opened by id it stays null until the fetch returns data.
	 */
	private SalesPromotionListResp msgResp;
	private MessagePopularizeService service;
	private MessageCenterService messageCenterService;
	private ImageLoader imageLoader = ImageLoader.getInstance();// 网络加载图片
	/**
	 * One placeholder covers loading, empty URL and failed loads; images are cached in memory and
	 * on disk, and EXIF orientation is applied.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder2)
			.showImageForEmptyUri(R.drawable.placeholder2)
			.showImageOnFail(R.drawable.placeholder2)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();

	/**
	 * Id from the "tid" extra; when non-null the message is fetched rather than read from the
	 * intent, and the id is reported back on exit.
	 */
	private String MsgId;
	private TextView tv_name;
	/**
	 * A non-empty cardid makes the name shown in link colour and tappable; cardtype, ownerid and
	 * extra are only forwarded to the card screen.
	 */
	private String cardid;
	private String cardtype;
	private String ownerid;
	private String extra;
	private String name;
	/**
	 * Becomes true only after a fetch by id returns non-null data; a message passed in as "resp"
	 * never sets it.
	 */
	private boolean isread = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_detail_activity);
		// Views must be found before initData, because the "resp" branch calls prepareData at once
		// and writes into them.
		prepareView();

		initData();
	}

	private void initData() {

		Intent intent = getIntent();
		MsgId = intent.getStringExtra("tid");
		name = intent.getStringExtra("name");
		cardid = intent.getStringExtra("cardid");
		ownerid = intent.getStringExtra("ownerid");
		cardtype = intent.getStringExtra("cardtype");
		extra = intent.getStringExtra("extra");
		// With an id the content arrives asynchronously; without one the serialized message is
		// expected in the intent.
		if (MsgId != null) {
			getMsg();
		} else {
			msgResp = (SalesPromotionListResp) getIntent().getSerializableExtra(
					"resp");
			prepareData();
		}

	}

	/**
	 * 初始化View控件
	 */
	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.msg_detail_title));

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setOnClickListener(this);

		txt_date = (TextView) findViewById(R.id.txt_date);
		imageView = (ImageView) findViewById(R.id.iv_image);
		imageView.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.tv_content);
	}

	/**
	 * 填充数据
	 */
	private void prepareData() {

		// Hides the image view entirely when the URL does not pass the image check, so no
		// placeholder box is left on screen.
		if (StringUtils.isImageUrl(msgResp.getImageurl())) {
			imageLoader.displayImage(msgResp.getImageurl(), imageView, options);
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
		// The colour matches the onClick rule: only a non-empty cardid makes the name open card
		// details.
		if (StringUtils.isNotEmpty(cardid)) {
			tv_name.setTextColor(getResources().getColor(R.color.btn_text_blue));
		} else {
			tv_name.setTextColor(getResources().getColor(R.color.form_text));
		}
		textView.setText(msgResp.getContent());
		tv_name.setText(name);

		txt_date.setText(DateUtils.phpToString(msgResp.getCreationtime(), null));
	}

	/**
	 * 获取消息
	 */
	private void getMsg() {
		// Service is created once and reused for later fetches.
		if (service == null) {
			service = new MessagePopularizeService(this.getApplicationContext());
		}
		showLoading("加载中...");
		service.getMsgInfo(MsgId,
				new GetOneRecordListener<SalesPromotionListResp>() {
					@Override
					public void onFinish(SalesPromotionListResp data) {
						hideLoading();
						// Null data leaves the screen empty and isread false, without a toast.
						if (data != null) {
							msgResp = data;
							isread = true;
							prepareData();
						}
					}

					@Override
					public void onFailed(String Message) {
						// A failed fetch only hides loading and shows the server message; isread
						// stays false, so no read result is returned.
						hideLoading();
						ToastHelper.showMsg(getApplicationContext(), Message,
								false);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_name:
			if (StringUtils.isNotEmpty(cardid)) {
				Intent intent = new Intent(this, CardNewDetailsActivity.class);
				intent.putExtra("cardid", cardid);
				intent.putExtra("extra", extra);
				intent.putExtra("cardtype", cardtype);
				intent.putExtra("ownerid", ownerid);
				startActivity(intent);
			}
			break;
		case R.id.iv_image:
			if (StringUtils.isImageUrl(msgResp.getImageurl())) {
				Intent intent = new Intent(this, ImageViewZoomActivity.class);
				intent.putExtra("imageurl", msgResp.getImageurl());
				startActivity(intent);
			}
			break;
		case R.id.btnBack:
			// A result (code 8 with tid and isread) is set only for a message fetched by id and
			// loaded; otherwise the activity finishes without setting one.
			if (MsgId != null && isread) {
				Intent intent2 = new Intent();
				intent2.putExtra("tid", MsgId);
				intent2.putExtra("isread", isread);

				setResult(8, intent2);
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	void backClicked() {
		Intent intent = new Intent();
		intent.putExtra("isread", isread);
		if (MsgId != null && isread) {
			intent.putExtra("tid", MsgId);

			setResult(8, intent);

		}else{
			setResult(66,intent);
		}
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}
}

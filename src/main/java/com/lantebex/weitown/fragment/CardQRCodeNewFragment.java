/*
 * Shows a card's background image and, when the p2p switch allows it, a QR code encoding a URL
 * built from the card's bid and the account's cid. onCreateView inflates the layout, then
 * prepareData reads the screen size, the stored account, and the card and switch data that the
 * host CardNewDetailsActivity holds. Each call to generateCode flips scaleflag, so the QR code
 * alternates between a small size and the card background's width. The first code is drawn during
 * setup, and every tap on the QR code redraws it at the other size.
 */
package com.lantebex.weitown.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.BizSwitchResp;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.helper.BitmapHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.zhb.activity.CardNewDetailsActivity;
import com.lantebex.zhb.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zxing.encoding.EncodingHandler;

public class CardQRCodeNewFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String TAG = "CardQRCodeFragment";
	private TextView tv_right_slide;
	/**
	 * Screen width in pixels, assigned in prepareData; the small QR code is width / 6.
	 */
	int width;
	/**
	 * False means the next generateCode draws the small code, true means the large one; every call
	 * flips it.
	 */
	private boolean scaleflag;
	private ImageView iv_cardbg; // 卡片背景图片
	private ImageView iv_qrcode; // 二维码图片
	private CardResp cardResp;
	private Account account;
	private BizSwitchResp bizSwitchResp;
	private CardNewDetailsActivity cardNewDetailsActivity;
	int height;

	private Display display;
	private String frontimageurl; // 卡片底部图片
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder)
			.showImageForEmptyUri(R.drawable.placeholder)
			.showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.card_qrcode_fragment, container, false);
		tv_right_slide = (TextView) view.findViewById(R.id.tv_right_slide);
		tv_right_slide.setOnClickListener(this);
		iv_cardbg = (ImageView) view.findViewById(R.id.iv_cardbg);
		iv_cardbg.setTag("iv_cardbg");
		iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
		iv_qrcode.setOnClickListener(this);
		iv_qrcode.setTag("iv_qrcode");
		prepareData();
		return view;
	}

	private void prepareData() {
		// 获取屏幕信息
		display = getActivity().getWindowManager().getDefaultDisplay();
		System.out.println("width" + width);
		width = display.getWidth();
		height = display.getHeight();
		Log.i(TAG, "width = " + width + ", height = " + height);
		account = SharePreferenceHelper.GetAccount(getActivity()
				.getApplicationContext());
		// The host must be CardNewDetailsActivity, otherwise this cast throws ClassCastException.
		cardNewDetailsActivity = (CardNewDetailsActivity) getActivity();
		cardResp = cardNewDetailsActivity.getCardResp();
		bizSwitchResp = cardNewDetailsActivity.getBizSwitchResp();
		if (cardResp != null) {
			frontimageurl = cardResp.getFrontimageurl();
		}
		/**
		 * 如果P2P业务没关闭，二维码显示；关闭的话，不显示二维码图片
		 * */
		if (bizSwitchResp != null) {
			if (StringUtils.isNotEmpty(bizSwitchResp.getP2p())) {
				// Only the exact value "1" shows the QR code; a null switch object, an empty value
				// or any other value hides it with GONE.
				if ("1".equals(bizSwitchResp.getP2p())) {// 开启P2P业务
					iv_qrcode.setVisibility(View.VISIBLE);
				} else {
					iv_qrcode.setVisibility(View.GONE);
				}
			} else {// 没有配置P2P业务,二维码不显示
				iv_qrcode.setVisibility(View.GONE);
			}
		} else {// 没有配置P2P业务，二维码不显示
			iv_qrcode.setVisibility(View.GONE);
		}
		// frontimageurl stays null when cardResp is null; any value that isImageUrl rejects gets
		// the placeholder directly instead of a load.
		if (StringUtils.isImageUrl(frontimageurl)) {
			imageLoader.displayImage(frontimageurl, iv_cardbg, options,
					new ImageLoadingListener());
		} else {
			iv_cardbg.setImageResource(R.drawable.placeholder);
		}

		// This first call runs with scaleflag false, so on a 1080 px wide screen the code is 1080
		// / 6 = 180 px.
		if (cardResp != null && account != null) {
			generateCode("http://www.cardapp.example/?B=" + cardResp.getBid()
					+ "&C=" + account.getCid());
		}
	}

	/**
	 * Lets the activity hide the slide hint; the null check covers calls made before onCreateView
	 * has bound the view.
	 */
	public void slideIsvisibility() {
		if (tv_right_slide != null)
			tv_right_slide.setVisibility(View.GONE);
	}

	private void generateCode(String result) {
		Bitmap qrCodeBitmap = null;
		if (!scaleflag) {
			try {
				qrCodeBitmap = EncodingHandler.createQRCode(result, width / 6,
						Color.WHITE);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			scaleflag = true;
		} else {
			// Read at call time, so it is the background's laid-out width, not the screen width.
			int cardbg_width = iv_cardbg.getWidth();
			try {
				qrCodeBitmap = EncodingHandler.createQRCode(result, cardbg_width,
						Color.WHITE);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			scaleflag = false;
		}

		// If encoding throws, the previous image stays but scaleflag has still flipped, so the
		// next tap uses the other size.
		if (null != qrCodeBitmap)
			iv_qrcode.setImageBitmap(qrCodeBitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right_slide:
			tv_right_slide.setVisibility(View.GONE);
			break;
		case R.id.iv_qrcode:
			// Same URL as in prepareData, so a tap only changes the size, not the content.
			if (cardResp != null && account != null) {
				generateCode("http://www.cardapp.example/?B=" + cardResp.getBid()
						+ "&C=" + account.getCid());
			}
			break;
		}

	}

	/**
	 * Rounds the corners of the loaded background and rotates it 90 degrees before showing it; a
	 * null bitmap leaves the loader's own image in place.
	 */
	private class ImageLoadingListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				Bitmap bitmap = BitmapHelper.getRoundedCornerAndRotateBitmap(
						loadedImage, 90);
				iv_cardbg.setImageBitmap(bitmap);
				Log.i("image", "LoadImageListener.onFinished");
			}
		}
	}

}

/*
 * Shows the card's front image and a QR code for the store's bid, both taken from the
 * CardStoreResp of the host NotCardDetailsActivity. onCreateView binds the views and calls
 * prepareData, which records the screen size, starts loading the front image asynchronously
 * through the inner listener and draws the QR code at its small size. Each tap on the QR code
 * calls generateCode again, and scaleflag alternates the size between one sixth of the screen
 * width and the width of the card image. The right slide hint is hidden when tapped or through
 * slideIsvisibility.
 */
package com.lantebex.weitown.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.BitmapHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.zhb.activity.NotCardDetailsActivity;
import com.lantebex.zhb.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zxing.encoding.EncodingHandler;

public class NotCardQRcodeFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "NotCardQRcodeFragment";

	private ImageView iv_cardbg; // 名片背景图

	private ImageView iv_qrcode;

	private TextView tv_right_slide;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private CardStoreResp cardResp;

	/**
	 * Screen size in pixels, recorded in prepareData; width sets the small QR code size.
	 */
	int width, height;

	private Display display;

	/**
	 * Starts false, so the first generateCode call draws the small code. Each call flips it, so
	 * successive taps alternate between the two sizes.
	 */
	private boolean scaleflag;

	private String frontimageurl;

	public NotCardQRcodeFragment() {
		super();
		// The same placeholder drawable is used while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder)
				.showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.card_qrcode_fragment, container, false);

		iv_cardbg = (ImageView) view.findViewById(R.id.iv_cardbg);
		iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
		iv_qrcode.setOnClickListener(this);
		iv_qrcode.setTag("iv_qrcode");
		
		tv_right_slide = (TextView)view.findViewById(R.id.tv_right_slide);
		tv_right_slide.setOnClickListener(this);
		prepareData();
		return view;
	}

	private void prepareData() {
		display = getActivity().getWindowManager().getDefaultDisplay();

		width = display.getWidth();
		height = display.getHeight();

		Log.i(TAG, "width = " + width + ", height = " + height);

		cardResp = ((NotCardDetailsActivity) getActivity()).getCardResp();
		// The response and its bizcard must be non-null here, because both are dereferenced before
		// the null check below.
		frontimageurl = cardResp.getBizcard().getFrontimageurl();

		if (StringUtils.isImageUrl(frontimageurl)) {
			// The listener replaces the image once loading finishes; until then, the placeholder
			// from options is shown.
			imageLoader.displayImage(frontimageurl, iv_cardbg, options, new ImageLoadingListener());
		} else {
			iv_cardbg.setImageResource(R.drawable.placeholder);
		}

		if (cardResp != null) {
			generateCode("http://www.qrcard.example/?B=" + cardResp.getBid());
		}

	}

    public void slideIsvisibility(){
		
		if(tv_right_slide != null){
			tv_right_slide.setVisibility(View.GONE);
		}
	}
	private class ImageLoadingListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				Log.i("image", "LoadImageListener.onFinished");

				// The loaded bitmap is passed with 90 to BitmapHelper, and the result is shown
				// instead of the raw image.
				Bitmap bitmap = BitmapHelper.getRoundedCornerAndRotateBitmap(loadedImage, 90);

				iv_cardbg.setImageBitmap(bitmap);

			}
		}

	}

	private void generateCode(String url) {
		Bitmap qrCodeBitmap = null;

		// Small size is one sixth of the screen width. For example, a width of 1080 gives a
		// 180-pixel code.
		if (scaleflag == false) {
			try {
				qrCodeBitmap = EncodingHandler.createQRCode(url, width / 6, 0xFFFFFFFF);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			scaleflag = true;
		} else {

			// This is the laid-out width of the card image. It is reached only from a later tap,
			// after the view has been measured.
			int cardbg_width = iv_cardbg.getWidth();
			try {
				qrCodeBitmap = EncodingHandler.createQRCode(url, cardbg_width, 0xFFFFFFFF);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			scaleflag = false;
		}

		// When encoding fails the bitmap stays null, so the previous code stays on screen, but
		// scaleflag has still flipped.
		if (qrCodeBitmap != null)
			iv_qrcode.setImageBitmap(qrCodeBitmap);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_right_slide:
			if(tv_right_slide != null){
				tv_right_slide.setVisibility(View.GONE);
			}
			
			break;
		case R.id.iv_qrcode:
			// The URL is rebuilt from the same bid each time, so a tap changes only the size, not
			// the content.
			generateCode("http://www.qrcard.example/?B=" + cardResp.getBid());
			break;
		}
	}
}

/*
 * Shows the details of a store from the CardStoreResp held by the hosting NotCardDetailsActivity.
 * prepareView binds the widgets and builds the hint timer, then prepareData fills them from the
 * response and inflates one row per sub-branch into the main container. Clicks on the logo,
 * website button, phone and map button go through onClick and open the zoom, web, dialer or
 * location screens, while each branch row gets its own listeners bound to that branch. The left
 * slide hint is hidden three seconds after the fragment becomes visible, or at once through
 * slideIsvisibility.
 */
package com.lantebex.weitown.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.SubBranchListResp;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.zhb.activity.ChooseLoactionActivity;
import com.lantebex.zhb.activity.ImageViewZoomActivity;
import com.lantebex.zhb.activity.NotCardDetailsActivity;
import com.lantebex.zhb.activity.R;
import com.lantebex.zhb.activity.SettingPolicyActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 名片店铺详情
 */
public class NotCardDetailsFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "NotCardDetailsFragment";
	/**
	 * Read from the host activity in prepareData; when the activity returns null, no widget is
	 * filled and no branch rows are added.
	 */
	private CardStoreResp cardResp;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private ImageView iv_shop_logo;// LOGO

	private TextView txt_shop_name;// 店铺名字

	private TextView txt_shop_bid;// 店铺副标题

	private TextView txt_shop_tel;// 店铺电话

	private TextView txt_shop_intro; // 店铺简介
	
	private TextView tv_branch;

	private TextView txt_shop_addr;// 店铺地址
	
	private TextView tv_left_slide;
	
	private Button btn_address_map;

	private Button btn_shop_website; // 店铺主页

	/**
	 * Recreated on every prepareData call and then filled from the response, so addSubBranchView
	 * only sees the current branches.
	 */
	private ArrayList<SubBranchListResp> subbranchDatas; // 分店数据

	private LinearLayout linearlayout;// 总容器
	
	/**
	 * Built in prepareView for each new view and started from setUserVisibleHint.
	 */
	private CountDownTimer countDownTimer;
	
	public NotCardDetailsFragment() {
		super();
		// The same placeholder2 drawable is shown while loading, for an empty URI and on failure;
		// loaded logos are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder2)
				.showImageForEmptyUri(R.drawable.placeholder2).showImageOnFail(R.drawable.placeholder2)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rooView = inflater.inflate(R.layout.not_card_details_fragment, container, false);
		// prepareView must run first, because prepareData writes into the widget fields it
		// assigns.
		prepareView(rooView);

		prepareData();
		return rooView;
	}

	private void prepareView(View view) {
		linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);

		iv_shop_logo = (ImageView) view.findViewById(R.id.iv_shop_logo);
		iv_shop_logo.setOnClickListener(this);
		txt_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		txt_shop_bid = (TextView) view.findViewById(R.id.tv_shop_bid);
		btn_shop_website = (Button) view.findViewById(R.id.btn_shop_website);
		btn_shop_website.setOnClickListener(this);

		txt_shop_tel = (TextView) view.findViewById(R.id.txt_shop_tel);
		txt_shop_tel.setOnClickListener(this);
		
		txt_shop_addr = (TextView) view.findViewById(R.id.txt_shop_addr);
		txt_shop_intro = (TextView)view.findViewById(R.id.txt_shop_intro);
		
		tv_left_slide = (TextView)view.findViewById(R.id.tv_left_slide);
		btn_address_map = (Button)view.findViewById(R.id.btnMap);
		btn_address_map.setOnClickListener(this);
		tv_branch = (TextView)view.findViewById(R.id.tv_branch);
		
		// Runs for 3000 ms and ticks every 1000 ms, but only onFinish acts, by hiding the slide
		// hint.
		countDownTimer = new CountDownTimer(3000, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				if(tv_left_slide != null){
					tv_left_slide.setVisibility(View.GONE);
				}
				
			}
		};
	}

	private void prepareData() {
		this.subbranchDatas = new ArrayList<SubBranchListResp>();
		// The host must be a NotCardDetailsActivity, or this cast throws ClassCastException.
		cardResp = ((NotCardDetailsActivity) getActivity()).getCardResp();
		if (cardResp != null) {

			Display display = getActivity().getWindowManager().getDefaultDisplay();
			int width = display.getWidth();

			// A logo value that is not an image URL is never loaded; default_header is set as the
			// view background instead.
			if (StringUtils.isImageUrl(cardResp.getLogourl())) {
				imageLoader.displayImage(cardResp.getLogourl(), iv_shop_logo, options);
			} else {
				iv_shop_logo.setBackgroundResource(R.drawable.default_header);
			}

			txt_shop_name.setText(cardResp.getName());
			txt_shop_bid.setText(cardResp.getBid());
			
			String intro = cardResp.getIntro();
			if(StringUtils.isNotEmpty(intro)){
				txt_shop_intro.setText(intro);	
				txt_shop_intro.setVisibility(View.VISIBLE);
			}else{
				txt_shop_intro.setVisibility(View.GONE);
			}
			
			// Only shows the button. With an empty website there is no else branch, so the
			// layout's own visibility is kept.
			if (StringUtils.isNotEmpty(cardResp.getWebsite())) {
				btn_shop_website.setVisibility(View.VISIBLE);
			}

			String tel = cardResp.getTel();
			if (StringUtils.isNotEmpty(tel)) {
				txt_shop_tel.setVisibility(View.VISIBLE);
				txt_shop_tel.setText(tel);
			} else {
				txt_shop_tel.setVisibility(View.GONE);
			}
			txt_shop_addr.setText(cardResp.getAddress());
			
		
			List<SubBranchListResp> datas = cardResp.getBranch();
			// A null or empty branch list hides the branch heading. Otherwise the branches are
			// copied into subbranchDatas, which addSubBranchView then walks.
			if (datas != null && datas.size() > 0) {
				tv_branch.setVisibility(View.VISIBLE);
				subbranchDatas.addAll(datas);
				addSubBranchView();
			}else{
				tv_branch.setVisibility(View.GONE);
			}
			
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

	    // The timer starts only when the view exists, the fragment is shown to the user and the
	    // hint is still visible. The null check is needed because this hint can arrive before
	    // onCreateView.
	    if(tv_left_slide != null && isVisibleToUser && tv_left_slide.getVisibility() == View.VISIBLE){
	    	countDownTimer.start();
	    }
	}
	
	public void slideIsvisibility(){
		if(tv_left_slide != null){
			tv_left_slide.setVisibility(View.GONE);
		}
	}
	
	private void addSubBranchView(){
		for (final SubBranchListResp subBranchListResp : subbranchDatas) {
		    // Each row is inflated with no parent and appended to linearlayout below, so rows
		    // follow the existing children in branch-list order.
		    View addView = LayoutInflater.from(getActivity()).inflate(R.layout.subbranch_list_item, null);
		    TextView txt_shop_name = (TextView)addView.findViewById(R.id.txt_shop_name);
		    TextView txt_shop_tel = (TextView)addView.findViewById(R.id.txt_shop_tel);
		    TextView txt_shop_addr = (TextView)addView.findViewById(R.id.txt_shop_addr);
		    Button btnMap = (Button)addView.findViewById(R.id.btnMap);
			txt_shop_name.setText(subBranchListResp.getName());
	        
			String tel = subBranchListResp.getTel();
			if (StringUtils.isNotEmpty(tel)) {
				txt_shop_tel.setVisibility(View.VISIBLE);
				txt_shop_tel.setText(tel);
			} else {
				txt_shop_tel.setVisibility(View.GONE);
			}
			txt_shop_addr.setText(subBranchListResp.getAddr());
			
			txt_shop_tel.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The phone number is checked again at click time, so a branch with no number
					// never starts a call.
					if(StringUtils.isNotEmpty(subBranchListResp.getTel())){
						PhoneCallHelper.makePhoneCall( subBranchListResp.getTel() ,getActivity());
					}
				}
				
			});
			
			btnMap.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					// Fixed defaults are used when a branch coordinate is empty or not positive.
					// For example, latitude "39.9" gives 39.9, while "-3.5" or "" falls back to
					// the default.
					double Lat = 40.128181;
					double Lon = 116.009533;
				    try{
				    	if(StringUtils.isNotEmpty(subBranchListResp.getLatitude()) && Double.parseDouble(subBranchListResp.getLatitude()) > 0){
							Lat = Double.parseDouble(subBranchListResp.getLatitude());
								
						}else{
							Lat = 40.128181;
						}
						
						if(StringUtils.isNotEmpty(subBranchListResp.getLongitude()) && Double.parseDouble(subBranchListResp.getLongitude())>0){
							Lon = Double.parseDouble(subBranchListResp.getLongitude());
						}else{
							Lon = 116.009533;
						}
				    }catch(Exception e){
				    	// Parsing a non-numeric string throws. A latitude already parsed is kept,
				    	// and any coordinate not yet reached keeps its default.
				    	Log.i(TAG, e.toString());
				    }
				    
				    Log.i(TAG, "Lat = "+Lat + " Lon = "+Lon);
					Intent intent = new Intent(getActivity(), ChooseLoactionActivity.class);
					intent.putExtra("Lat", Lat);
					intent.putExtra("Lon", Lon);
					intent.putExtra("shop", subBranchListResp.getName());
					intent.putExtra("address", subBranchListResp.getAddr());
					startActivity(intent);
				}
			});
	        
	        linearlayout.addView(addView);
		}
	}
	
	
	private void openWebsite() {
		if (cardResp != null) {
			String addr = cardResp.getWebsite();
			String name = cardResp.getName();
			if (!StringUtils.isEmpty(addr)) {
				if (!addr.toLowerCase().contains("http:") && !addr.toLowerCase().contains("https:")) {
					addr = "http://" + addr;
				}
				Intent intent = new Intent(getActivity(), SettingPolicyActivity.class);
				intent.putExtra("addr", addr);
				intent.putExtra("title", name);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View view) {
       switch (view.getId()) {
		case R.id.btn_shop_website:
			openWebsite();
			break;
		case R.id.iv_shop_logo:
			// The zoom screen opens only for a logo that passes the same image-URL test used when
			// the logo was loaded.
			if(StringUtils.isImageUrl(cardResp.getLogourl())){
				Intent intent = new Intent(getActivity().getApplicationContext(), ImageViewZoomActivity.class);
				intent.putExtra("imageurl", cardResp.getLogourl());
				startActivity(intent);
			}
			break;
		case R.id.txt_shop_tel:
			String tel = cardResp.getTel();
			
			if (StringUtils.isNotEmpty(tel)) {
				PhoneCallHelper.makePhoneCall(tel,getActivity());
			}
			break;
		case R.id.btnMap:
			if (cardResp != null) {
				double Lat = 40.128181;
				double Lon = 116.009533;
				// Unlike the branch rows, this path accepts negative and zero coordinates. Only an
				// empty value or a parse failure falls back to the fixed defaults.
				if (cardResp.getLatitude() != null && !StringUtils.isEmpty(cardResp.getLatitude())) {
					try {
						// The value is parsed as a float and then widened to double, so it keeps
						// only float precision.
						Lat = Float.parseFloat(cardResp.getLatitude());
					} catch (Exception e) {
						Lat = 40.128181;
					}
				} else {
					Lat = 40.128181;
				}

				if (cardResp.getLongitude() != null && !StringUtils.isEmpty(cardResp.getLongitude())) {
					try {
						Lon = Float.parseFloat(cardResp.getLongitude());
					} catch (Exception e) {
						Lon = 116.009533;
					}
				} else {
					Lon = 116.009533;
				}
				Intent intent = new Intent(getActivity(), ChooseLoactionActivity.class);
				intent.putExtra("Lat", Lat);
				intent.putExtra("Lon", Lon);
				intent.putExtra("shop", cardResp.getName());
				intent.putExtra("address", cardResp.getAddress());
				startActivity(intent);
			}
			break;
		}
	}
}

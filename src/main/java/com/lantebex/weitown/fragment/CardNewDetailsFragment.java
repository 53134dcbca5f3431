/*
 * Shows the details screen for one membership card: the card's points, discount and balance, the
 * merchant profile and branches, the latest promotion, shortcut rows that open other screens, and
 * a share action. If the host's card type is "2", a configured web page is loaded into an embedded
 * WebView in place of the native layout. The card, its business-switch settings and its branch
 * list are all read from the hosting CardNewDetailsActivity in onCreateView, with prepareView
 * called first and prepareData second. After that, local broadcasts about the card trigger a
 * message check, which refreshes the unread-count badges from BadgeHelper or asks the activity to
 * reload the card. Returning from any screen opened here also refreshes the badges.
 */
package com.lantebex.weitown.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.lantebex.app.entity.BizSwitchResp;
import com.lantebex.app.entity.BusinessInfoResp;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.entity.SubBranchListResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.ui.BadgeView;
import com.lantebex.weitown.ui.CustomAlertDialog;
import com.lantebex.zhb.activity.BookConsumeActivity;
import com.lantebex.zhb.activity.CardNewDetailsActivity;
import com.lantebex.zhb.activity.ChooseLoactionActivity;
import com.lantebex.zhb.activity.ConsumeRecordActivity;
import com.lantebex.zhb.activity.FeedbackActivity;
import com.lantebex.zhb.activity.ImageViewZoomActivity;
import com.lantebex.zhb.activity.OrderListActivity;
import com.lantebex.zhb.activity.PointConsumeRecordActivity;
import com.lantebex.zhb.activity.R;
import com.lantebex.zhb.activity.SalesPromotionActivity;
import com.lantebex.zhb.activity.SettingPolicyActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CardNewDetailsFragment extends BaseFragment implements View.OnClickListener
{
  private final static String TAG = "CardNewDetailsFragment";

  /**
   * Host activity. It supplies cardResp, the branch list and the business switches, and it reloads
   * the card when a broadcast names this card.
   */
  private CardNewDetailsActivity cardNewDetailsActivity;

  private CheckMsgService checkMsgService;

  private BadgeView bv_promote;

  private BadgeView bv_point;

  private BadgeView bv_remaining;

  private TextView tv_point;

  private TextView tv_discount;

  private TextView tv_remaining;

  private TextView tv_blackboard;

  private RelativeLayout consume_layout;

  private RelativeLayout point_consume_layout;

  /**
   * Card shown by this fragment, taken from the host in prepareView. It may be null. Every
   * broadcast handler dereferences it, which is why the receiver is registered only when it is
   * non-null.
   */
  private CardResp cardResp;

  private BizSwitchResp bizSwitchResp;

  private WebView webView;

  private String website;

  private LinearLayout linearlayout_promote;

  private ImageView iv_ad_picture;

  private TextView tv_ad_title;

  private TextView tv_ad_content;

  private TextView tv_left_slide;

  private CountDownTimer countDownTimer;

  /**
   * First item of the latest promotion request. It stays null until that request returns a
   * non-empty list, and the ad-picture click checks for that.
   */
  private SalesPromotionListResp salesPromotionListResp;

  private CardService cardService;

  private BadgeHelper badgeHelper;

  /**
   * Set by an ACTION_C13 broadcast and cleared by the next checkMsg completion, so that completion
   * refreshes the activity's badges instead of this fragment's.
   */
  private boolean isCouponMsg;

  private TextView txt_shop_tel;

  private TextView txt_shop_name;

  private TextView txt_shop_bid;

  private TextView txt_shop_intro;

  private TextView txt_shop_addr;

  // 商家信息
  private BusinessInfoResp businessInfoResp;

  private TextView tv_branch;

  // 分店小店数据
  private ArrayList<SubBranchListResp> subbranchDatas;

  private RelativeLayout relativeLayout_ad;

  private LocalBroadcastManager mLocalBroadcastManager;
  private BroadcastReceiver mReceiver;
  
  private Button btn_shop_website;
  private ImageView iv_shop_logo;
  private Button btnMap;

  private LinearLayout linearLayout_feedback;
  private BadgeView bv_feedback;
  private Button btn_feedback;
  
  private LinearLayout linearlayout;
  
  private LinearLayout linearLayout_product_list;
  private Button btn_product_list;

  private BadgeView bv_consume_order;
  private LinearLayout linearLayout_consume_order;
  private Button btn_consume_order;
  
  private LinearLayout linearLayout_order_list;
  private BadgeView bv_order;
  private Button btn_order_list;
  
  private LinearLayout linearLayout_share;
  private Button btn_share;
  /**
   * Request codes passed to startActivityForResult. onActivityResult refreshes the badges for any
   * code and any result, so these values are not compared anywhere in this class.
   */
  private static int INTENT_ACTION_TO_FEEDBACK = 4;
  private static int INTENT_ACTION_TO_CONSUME_RECORD = 5;
  private static int INTENT_ACTION_TO_POINT_CONSUME_RECORD = 6;
  
  private static int INTENT_ACTION_TO_ORDER_LIST = 7;
  
  private static int INTENT_ACTION_TO_SALES_PROMOTION = 2;
  
  private static int INTENT_ACTION_TO_BOOK_CONSUME = 3;
  
  private ImageLoader imageLoader = ImageLoader.getInstance();

  /**
   * Shared by the logo and the promotion picture. Both show the default header while loading, for
   * an empty URI and on failure, and cache in memory and on disc.
   */
  private DisplayImageOptions options = new DisplayImageOptions
                                                               .Builder()
                                                               .showImageOnLoading(R.drawable.default_header)
                                                               .showImageForEmptyUri(R.drawable.default_header)
                                                               .showImageOnFail(R.drawable.default_header)
                                                               .cacheInMemory(true)
                                                               .cacheOnDisc(true)
                                                               .considerExifParams(true)
                                                               .build();

  
  /**
   * 是否已跳出应用进行分享
   */
  private boolean isJumpOutOfAppSharing = false;
  
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    // prepareView must run before prepareData, because prepareData reads cardResp and writes to
    // the views that prepareView looks up.
    View view = inflater.inflate(R.layout.card_new_details_fragment, container, false);
    prepareView(view);
    prepareData();
    if(null != cardResp){
      // Receiver handlers call cardResp.getCardid() without a null check, so they are registered
      // only when a card is present.
      registerNotice();
    }
    return view;
  }

  private void prepareView(final View view)
  {
    // The cast requires the fragment to be hosted by CardNewDetailsActivity. Any other host throws
    // ClassCastException here.
    cardNewDetailsActivity = (CardNewDetailsActivity)getActivity();
    cardResp = cardNewDetailsActivity.cardResp;
    linearlayout = ((LinearLayout) view.findViewById(R.id.linearlayout));
    relativeLayout_ad = ((RelativeLayout) view.findViewById(R.id.relativeLayout_ad));
    relativeLayout_ad.setOnClickListener(this);
    tv_ad_title = ((TextView) view.findViewById(R.id.tv_ad_title));
    tv_ad_content = ((TextView) view.findViewById(R.id.tv_ad_content));
    tv_left_slide = ((TextView) view.findViewById(R.id.tv_left_slide));
    consume_layout = ((RelativeLayout) view.findViewById(R.id.consume_layout));
    consume_layout.setOnClickListener(this);
    point_consume_layout = ((RelativeLayout) view.findViewById(R.id.point_consume_layout));
    point_consume_layout.setOnClickListener(this);
    tv_point = ((TextView) view.findViewById(R.id.tv_point));
    tv_discount = ((TextView) view.findViewById(R.id.tv_discount));
    tv_remaining = ((TextView) view.findViewById(R.id.tv_remaining));
    
    tv_blackboard = ((TextView) view.findViewById(R.id.text_blackboard));
    
    TextView txt_badge_promote = ((TextView) view.findViewById(R.id.txt_badge_promote));
    // Each badge wraps a placeholder TextView and is shown or hidden later by showBadgeView
    // according to the counts in BadgeHelper.
    bv_promote = new BadgeView(getActivity(), txt_badge_promote);
    bv_promote.setBadgePosition(5);
    TextView txt_badge_point = ((TextView) view.findViewById(R.id.txt_badge_point));
    bv_point = new BadgeView(getActivity(), txt_badge_point);
    bv_point.setBadgePosition(5);
    TextView txt_badge_remaining = ((TextView) view.findViewById(R.id.txt_badge_remaining));
    bv_remaining = new BadgeView(getActivity(), txt_badge_remaining);
    bv_remaining.setBadgePosition(5);
    
    iv_ad_picture = ((ImageView) view.findViewById(R.id.iv_ad_picture));
    iv_ad_picture.setOnClickListener(this);
    
    // 商家信息
    iv_shop_logo = ((ImageView) view.findViewById(R.id.iv_shop_logo));
    iv_shop_logo.setOnClickListener(this);
    txt_shop_name = ((TextView) view.findViewById(R.id.tv_shop_name));
    txt_shop_bid = ((TextView) view.findViewById(R.id.tv_shop_bid));
    btn_shop_website = ((Button) view.findViewById(R.id.btn_shop_website));
    btn_shop_website.setOnClickListener(this);
    txt_shop_tel = ((TextView) view.findViewById(R.id.txt_shop_tel));
    txt_shop_tel.setOnClickListener(this);
    txt_shop_addr = ((TextView) view.findViewById(R.id.txt_shop_addr));
    txt_shop_intro = ((TextView) view.findViewById(R.id.txt_shop_intro));
    btnMap = (Button)view.findViewById(R.id.btnMap);
    btnMap.setOnClickListener(this);

    tv_branch = ((TextView) view.findViewById(R.id.tv_branch));
    
    linearlayout_promote = ((LinearLayout) view.findViewById(R.id.linearlayout_promote));
    
    linearLayout_feedback = ((LinearLayout) view.findViewById(R.id.linearLayout_feedback));
    btn_feedback = ((Button) view.findViewById(R.id.btn_feedback));
    
    linearLayout_feedback.setOnClickListener(this);
    btn_feedback.setOnClickListener(this);
    
    // The feedback, pre-order and order-list badges are attached to their buttons, not to separate
    // placeholder views.
    bv_feedback = new BadgeView(getActivity(), btn_feedback);
    
    linearLayout_consume_order = ((LinearLayout) view.findViewById(R.id.linearLayout_consume_order));
    btn_consume_order = ((Button) view.findViewById(R.id.btn_consume_order));
    
    linearLayout_consume_order.setOnClickListener(this);
    btn_consume_order.setOnClickListener(this);
    
    bv_consume_order = new BadgeView(getActivity(), btn_consume_order);
    
    linearLayout_product_list = ((LinearLayout) view.findViewById(R.id.linearLayout_product_list));
    btn_product_list = ((Button) view.findViewById(R.id.btn_product_list));
    
    linearLayout_product_list.setOnClickListener(this);
    btn_product_list.setOnClickListener(this);
    
    linearLayout_order_list = ((LinearLayout) view.findViewById(R.id.linearLayout_order_list));
    btn_order_list = ((Button) view.findViewById(R.id.btn_order_list));
    
    linearLayout_order_list.setOnClickListener(this);
    btn_order_list.setOnClickListener(this);

    bv_order = new BadgeView(getActivity(), btn_order_list);

    linearLayout_share = ((LinearLayout) view.findViewById(R.id.linearLayout_share));
    btn_share = ((Button) view.findViewById(R.id.btn_share));
    
    linearLayout_share.setOnClickListener(this);
    btn_share.setOnClickListener(this);
    
    // Runs for 3 seconds, ticking each second but doing nothing on each tick, then hides the slide
    // hint. It is started only from setUserVisibleHint.
    countDownTimer = new CountDownTimer(3000, 1000) {

      @Override
      public void onTick(long millisUntilFinished)
      {
        
      }

      @Override
      public void onFinish()
      {
        // Guards against the view being gone by the time the timer finishes.
        if(tv_left_slide != null)
        {
          tv_left_slide.setVisibility(View.GONE);
        }
        
      }
    };
    
    
    webView = (WebView) view.findViewById(R.id.webview);
    webView.requestFocusFromTouch();
    
    // The web address comes from the host's extra field. It is used only when the card type is
    // "2".
    website = ((CardNewDetailsActivity)getActivity()).extra;
    if("2".equals(((CardNewDetailsActivity)getActivity()).cardtype)){
      
      if(StringUtils.isNotEmpty(website)){
        // With no card the bid placeholder is filled with an empty string, so the page still loads
        // with the owner id.
        String bid = "";
        if(null != cardResp){
          bid = cardResp.getBid();
        }
        website = StringUtils.replaceParams(getActivity(), website, ((CardNewDetailsActivity)getActivity()).ownerid,bid);
        webView.loadUrl(website);
      }
      // Web mode shows the WebView and hides the native layout, even when the address is empty and
      // nothing was loaded.
      webView.setVisibility(View.VISIBLE);
      linearlayout.setVisibility(View.GONE);
    }else{
      webView.setVisibility(View.GONE);
      linearlayout.setVisibility(View.VISIBLE);
    }
    // Downloads are handed to another app through MyWebViewDownLoadListener instead of being
    // fetched inside the WebView.
    webView.setDownloadListener(new MyWebViewDownLoadListener());
    
    webView.setWebChromeClient(new WebChromeClient() {

      @Override
      public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // 授予网页定位权限
        callback.invoke(origin, true, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
      }

      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true means the page's alert is handled here, so popupAlert must end by calling
        // confirm or cancel on the result.
        popupAlert(message, result);
        return true;
      }

      
    });
    
    // Empties the WebView cache at setup. On API 19 and later, the cache-first mode set below can
    // therefore only reuse entries fetched after this point.
    webView.clearCache(true);
    webView.setWebViewClient(new WebViewClient(){
    	@Override
    	public void onPageStarted(WebView view, String url,Bitmap favicon) {
    	  // Each page start shows the shared loading indicator, and onPageFinished hides it. A
    	  // started load that never finishes leaves the indicator up.
    	  showLoading(getResources().getString(R.string.loading_data));
    	  super.onPageStarted(view, url, favicon);
    	}
    	
    	@Override
    	public void onPageFinished(WebView view, String url) {
    	  hideLoading();
    		super.onPageFinished(view, url);
    	}
    	
    	
    	@Override
    	public void onLoadResource(WebView view, String url) {
    		super.onLoadResource(view, url);
    	}
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {  
       // Returning false lets the WebView load the URL itself. Only tel: links are taken over.
       boolean isOverride = false;
    	 // A tel: link opens the dialer with the number filled in, and sets the host's
    	 // isJumpOutOfThirdApp flag before the switch to another app.
    	 if (url.startsWith("tel:")) {
    	   ((CardNewDetailsActivity)getActivity()).isJumpOutOfThirdApp = true;
    	   Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
    	   startActivity(intent);
           isOverride = true;
         }else{ 
           if(url.toLowerCase().contains("http:")&&url.toLowerCase().contains("https:")&&url.toLowerCase().contains("ftp:")&&url.toLowerCase().contains("mms:")&&url.toLowerCase().contains("rtsp:")){
        	 view.loadUrl(url);
           }
         }
    	 return isOverride;
    	}    
    	@Override  
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		// On a load error the WebView switches to the bundled error page in the app's assets.
    		// The failure description is only logged.
    		view.loadUrl("file:///android_asset/web_error.html");
            Log.e(TAG, "description = " + description);
        }
    	
    });
    WebSettings webSettings = webView.getSettings();
    // JavaScript, automatic windows, file access and DOM storage are all enabled for the loaded
    // merchant page.
    webSettings.setJavaScriptEnabled(true);// 启用JS脚本
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS自动打开窗口
    webSettings.setAllowFileAccess(true);// 允许访问文件

    webSettings.setLoadsImagesAutomatically(true);
    // The wide viewport together with overview mode makes the page fit the screen width at first.
    webSettings.setUseWideViewPort(true);
    webSettings.setSupportZoom(true);
    
    // 不显示内置缩放控件
    webSettings.setBuiltInZoomControls(false);
    // 以概览模式载入页面
    webSettings.setLoadWithOverviewMode(true);

    webSettings.setDomStorageEnabled(true);
    
    // LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired one, and
    // goes to the network only on a cache miss. It is applied only from API 19.
    if (Build.VERSION.SDK_INT >= 19)
    {
       webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser)
  {
    // This hint may arrive before onCreateView, when tv_left_slide is still null, so the null
    // check also keeps countDownTimer from being used before it exists. The timer starts only
    // while the hint is still visible.
    if(tv_left_slide != null 
        && isVisibleToUser
        && tv_left_slide.getVisibility() == View.VISIBLE)
    {
      countDownTimer.start();
    }
    
  }
  
  /**
   * Shows a page's JavaScript alert in the app's dialog. The dialog cannot be dismissed by back or
   * outside touch, so the page's pending JsResult is always resolved by OK (confirm) or Cancel
   * (cancel).
   */
  private void popupAlert(String message, final JsResult result) {
    final CustomAlertDialog dialog = new CustomAlertDialog(getActivity(), R.style.qr_dialog);
    dialog.setCancelable(false);
    dialog.show();
    TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
    tv_content.setText(message);
    Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
    btn_ok.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        // The dialog is closed before the result is passed back to the page.
        dialog.cancel();
        result.confirm();
      }

    });
    Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
    dialog_button_cancel.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        dialog.cancel();
        result.cancel();
      }

    });

  }
  
  /**
   * Public hook that hides the slide hint at once, without waiting for the timer.
   */
  public void slideIsvisibility(){
    if(tv_left_slide != null)
    {
      tv_left_slide.setVisibility(View.GONE);
    }
  }
  
  /**
   * Adds one inflated row per branch to the end of linearlayout. Each call appends rows without
   * removing earlier ones, so it is called once, from prepareData.
   */
  private void addSubBranchView(){
    
    for(final SubBranchListResp subBranchListResp : subbranchDatas){
      View addView = LayoutInflater.from(getActivity())
          .inflate(R.layout.subbranch_list_item, null);
      TextView txt_shop_name = (TextView)addView.findViewById(R.id.txt_shop_name);
      TextView txt_shop_tel = (TextView)addView.findViewById(R.id.txt_shop_tel);
      TextView txt_shop_addr = (TextView)addView.findViewById(R.id.txt_shop_addr);
      Button btnMap = (Button)addView.findViewById(R.id.btnMap);
      
      txt_shop_name.setText(subBranchListResp.getName());
      String tel = subBranchListResp.getTel();
      // A branch with no phone number hides its phone line, and the tap handler checks the number
      // again before dialing.
      if(StringUtils.isNotEmpty(tel)){
        txt_shop_tel.setVisibility(View.VISIBLE);
        txt_shop_tel.setText(tel);
      }else{
        txt_shop_tel.setVisibility(View.GONE);
      }
      txt_shop_addr.setText(subBranchListResp.getAddr());
      txt_shop_tel.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(final View v)
        {
          if(StringUtils.isNotEmpty(subBranchListResp.getTel())){
            PhoneCallHelper.makePhoneCall(subBranchListResp.getTel(), getActivity());
          }
        }
      });
      
      // Fallback coordinates are used when a branch's value is empty or not above zero. If parsing
      // throws, the exception is logged and whatever was assigned so far is kept. For example,
      // latitude "39.9" with longitude "abc" gives Lat 39.9 and the initial fallback Lon.
      btnMap.setOnClickListener(new View.OnClickListener()
      {
        
        @Override
        public void onClick(final View v)
        {
          double Lat = 40.128181 ;
          double Lon = 116.009533 ;
          try
          {
            // The > 0 test sends zero and negative values to the fallback, so branches at negative
            // latitudes or longitudes open at the fallback point.
            if(StringUtils.isNotEmpty(subBranchListResp.getLatitude()) &&
                Double.parseDouble(subBranchListResp.getLatitude()) > 0.0D)
            {
              Lat = Double.parseDouble(subBranchListResp.getLatitude());
            }
            else
            {
              Lat = 40.128181;
            }
            if(StringUtils.isNotEmpty(subBranchListResp.getLongitude()) &&
                Double.parseDouble(subBranchListResp.getLongitude()) > 0.0D)
            {
              Lon = Double.parseDouble(subBranchListResp.getLongitude());
            }
            else
            {
              Lon = 116.009533;
            }
          }
          catch (Exception e)
          {
            Log.i(TAG, e.toString());
          }
          
          Log.i(TAG,"Lat = "+Lat+" Lon = "+Lon);
          Intent intent = new Intent(getActivity(), ChooseLoactionActivity.class);
          intent.putExtra("Lat", Lat);
          intent.putExtra("Lon", Lon);
          intent.putExtra("shop", subBranchListResp.getName());
          intent.putExtra("address", subBranchListResp.getAddr());
          startActivity(intent);
        }
      });
      
      // Rows are inflated with no parent, so their layout parameters come from linearlayout when
      // they are added here.
      linearlayout.addView(addView);
    }
  }

  /**
   * Builds the branch rows, then fills the card and merchant sections. Everything after the branch
   * list is skipped when there is no card.
   */
  private void prepareData()
  {
    // 分店信息
    subbranchDatas = new ArrayList<SubBranchListResp>();

    bizSwitchResp = cardNewDetailsActivity.getBizSwitchResp();
    List<SubBranchListResp> datas = cardNewDetailsActivity.getSubbranchDatas();
    // A null or empty branch list hides the branch heading and adds no rows.
    if(datas != null && datas.size() > 0)
    {
      subbranchDatas.addAll(datas);
      addSubBranchView();
      tv_branch.setVisibility(View.VISIBLE);
    }
    else
    {
      tv_branch.setVisibility(View.GONE);
    }

    if(cardResp != null)
    {
      // Starts the asynchronous promotion request first. The promotion row is filled later from
      // its callback.
      prepareSalsePromotion();
      tv_point.setText(cardResp.getPoints());
      String discountStr = cardResp.getDiscounts();
      String discount = "0";
      // Turns the stored discount into the displayed figure by dividing by ten and dropping a
      // trailing .0. For example, "85" gives "8.5" and "90" gives "9". Values of 0 or less, 100 or
      // more, or an empty string show "0". A non-numeric string makes Double.parseDouble throw
      // NumberFormatException.
      if(StringUtils.isNotEmpty(discountStr)){
        discountStr = discountStr.trim();
        double double1 = Double.parseDouble(discountStr);
        if (double1 > 0 && double1 < 100)
        {
          DecimalFormat decimalFormat=new DecimalFormat("0.#");
          discount = ""+decimalFormat.format(double1/10);
        }
        
      }
      
      
      tv_discount.setText(discount + getResources().getString(R.string.add_card_discount));
      tv_remaining.setText(cardResp.getAmounts());
      String memo = cardResp.getBusinessinfo() != null ? cardResp.getBusinessinfo().getMemo() : null;
      
      if(StringUtils.isNotEmpty(memo)){
        tv_blackboard.setVisibility(View.VISIBLE);
        tv_blackboard.setText(memo);
      }else{
        tv_blackboard.setVisibility(View.GONE);
      }
      // The blackboard text scrolls inside its own view instead of growing the layout.
      tv_blackboard.setMovementMethod(ScrollingMovementMethod.getInstance());
      // Badge counts for this card are applied as soon as the card values are shown.
      showBadgeView();
      
      businessInfoResp = cardResp.getBusinessinfo();
      if(businessInfoResp != null)
      {
        // A logo value that StringUtils does not accept as an image URL falls back to the default
        // header background.
        if (StringUtils.isImageUrl(businessInfoResp.getLogourl()))
        {
          imageLoader.displayImage(businessInfoResp.getLogourl(), iv_shop_logo, options);
        }
        else
        {
          iv_shop_logo.setBackgroundResource(R.drawable.default_header);
        }

        txt_shop_name.setText(businessInfoResp.getName());
        txt_shop_bid.setText(businessInfoResp.getBid());
        String intro = businessInfoResp.getIntro();
        if (StringUtils.isNotEmpty(intro))
        {
          txt_shop_intro.setText(intro);
          txt_shop_intro.setVisibility(View.VISIBLE);
        }
        else
        {
          txt_shop_intro.setVisibility(View.GONE);
        }

        // The website button is only ever made visible here, never hidden, so its layout default
        // applies when no website is set.
        if (StringUtils.isNotEmpty(businessInfoResp.getWebsite()))
        {
          btn_shop_website.setVisibility(View.VISIBLE);
        }

        String tel = businessInfoResp.getTel();
        if (StringUtils.isNotEmpty(tel))
        {
          txt_shop_tel.setVisibility(View.VISIBLE);
          txt_shop_tel.setText(tel);
        }
        else
        {
          txt_shop_tel.setVisibility(View.GONE);
        }

        txt_shop_addr.setText(businessInfoResp.getAddress());

        // The production switch controls the product-list and order-list rows together: "1" shows
        // both, "0" hides both, and any other value or a missing switch leaves the layout
        // defaults.
        if (bizSwitchResp != null)
        {
          if ("1".equalsIgnoreCase(bizSwitchResp.getProduction()))
          {
            linearLayout_product_list.setVisibility(View.VISIBLE);
            linearLayout_order_list.setVisibility(View.VISIBLE);
          }
          else if ("0".equalsIgnoreCase(bizSwitchResp.getProduction()))
          {
            linearLayout_product_list.setVisibility(View.GONE);
            linearLayout_order_list.setVisibility(View.GONE);
          }
        }
      }
    }
  }
  
  private void registerNotice()
  {
    // Uses the in-process LocalBroadcastManager, so only broadcasts sent inside this app reach the
    // receiver. It is unregistered in onDestroy.
    mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.lantebex.weitown.notice.ACTION_C1");
    filter.addAction("com.lantebex.weitown.notice.ACTION_C3");
    filter.addAction("com.lantebex.weitown.notice.ACTION_C4");
    filter.addAction("com.lantebex.weitown.notice.ACTION_C5");
    filter.addAction("com.lantebex.weitown.notice.ACTION_C7");
    filter.addAction("com.lantebex.weitown.notice.ACTION_C9");
    filter.addAction("com.lantebex.weitown.notice.ACTION_C10");
    filter.addAction("com.lantebex.weitown.notice.ACTION_C11");
    filter.addAction("com.lantebex.weitown.notice.ACTION_C12");
    filter.addAction("com.lantebex.weitown.notice.ACTION_C13");
    filter.addAction("com.lantebex.weitown.notice.ACTION_C14");
    filter.addAction("com.lantebex.weitown.notice.ACTION_C15");
    filter.addAction("com.lantebex.weitown.notice.ACTION_C16");
    mReceiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(final Context context, final Intent intent)
      {
        // Broadcasts are acted on only while the host activity is the current screen in
        // ScreenManager. At any other time they are ignored completely, including the message
        // check.
        if (getActivity().equals(ScreenManager.getScreenManager().currentActivity())) {
          // The shared CheckMsgService flag is true while this handler runs and is reset right
          // after checkMsg is called.
          CheckMsgService.isNotMainActivityDownload = true;
          if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C1"))
          {
            Log.e(TAG, "ACTION_C1");
          }
          else
          if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C3"))
          {
            // For card-specific actions the card reload is requested only when the broadcast's
            // cardid matches this card. isNoticeReloadCardInfo tells the activity the reload came
            // from a notice. A missing cardid extra gives null, which never matches.
            String cardid = intent.getExtras().getString("cardid");
            if(cardResp.getCardid().equals(cardid)){
              cardNewDetailsActivity.isNoticeReloadCardInfo = true;
              cardNewDetailsActivity.loadCardInfo();
            }
            Log.e(TAG, "ACTION_C3");
          }
          else
          if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C4"))
          {
            String cardid = intent.getExtras().getString("cardid");
            if(cardResp.getCardid().equals(cardid)){
              cardNewDetailsActivity.isNoticeReloadCardInfo = true;
              cardNewDetailsActivity.loadCardInfo();
            }
            Log.e(TAG, "ACTION_C4");
          }
          else
          if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C5"))
          {
            Log.e(TAG, "ACTION_C5");
          }
          else
          if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C7"))
          {
            Log.e(TAG, "ACTION_C7");
          }
          else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C9"))
          {
            String cardid = intent.getExtras().getString("cardid");
            if(cardResp.getCardid().equals(cardid))
            {
              cardNewDetailsActivity.isNoticeReloadCardInfo = true;
              cardNewDetailsActivity.loadCardInfo();
            }
            Log.e(TAG, "ACTION_C9");
          }
          else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C10"))
          {
            String cardid = intent.getExtras().getString("cardid");
            if(cardResp.getCardid().equals(cardid))
            {
              cardNewDetailsActivity.isNoticeReloadCardInfo = true;
              cardNewDetailsActivity.loadCardInfo();
            }
            Log.e(TAG, "ACTION_C10");
          }
          else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C11"))
          {
            String cardid = intent.getExtras().getString("cardid");
            if(cardResp.getCardid().equals(cardid))
            {
              cardNewDetailsActivity.isNoticeReloadCardInfo = true;
              cardNewDetailsActivity.loadCardInfo();
            }
            Log.e(TAG, "ACTION_C11");
          }
          else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C12"))
          {
            String cardid = intent.getExtras().getString("cardid");
            if(cardResp.getCardid().equals(cardid))
            {
              cardNewDetailsActivity.isNoticeReloadCardInfo = true;
              cardNewDetailsActivity.loadCardInfo();
            }
            Log.e(TAG, "ACTION_C12");
          }
          else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C13"))
          {
            // Only marks the next checkMsg completion as coupon-related, which sends the badge
            // refresh to the activity.
            isCouponMsg = true;
            Log.e(TAG, "ACTION_C13");
          }
          else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C14"))
          {
            Log.e(TAG, "ACTION_C14");
          }
          else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C15"))
          {
            Log.e(TAG, "ACTION_C15");
          }
          else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C16"))
          {
            String cardid = intent.getExtras().getString("cardid");
            if(cardResp.getCardid().equals(cardid)){
              cardNewDetailsActivity.isNoticeReloadCardInfo = true;
              cardNewDetailsActivity.loadCardInfo();
            }
          }
          // Every handled action ends with a message check, so badges are refreshed after any
          // accepted broadcast.
          checkMsg();
          CheckMsgService.isNotMainActivityDownload = false;
        }
      }
    };
    mLocalBroadcastManager.registerReceiver(mReceiver, filter);
  }
  
  /**
   * Uses one CheckMsgService, created lazily with the application context. On success it refreshes
   * either the activity's badges, for a coupon message, or this fragment's. On failure it only
   * logs.
   */
  private void checkMsg(){
    if(checkMsgService == null){
      checkMsgService = new CheckMsgService(getActivity().getApplicationContext());
    }
    checkMsgService.checkMsg(new PostRecordResponseListener(){
      @Override
      public void onFinish(final String data)
      {
        if (isCouponMsg)
        {
          isCouponMsg = false;
          cardNewDetailsActivity.showBadgeView();
        }
        else
        {
          showBadgeView();
        }
      }
      @Override
      public void onFailed(final String Message)
      {
        Log.e(TAG,Message);
      }
      
    });
  }
  
  /**
   * Public hook that rewrites the points and balance text from the cardResp this fragment holds.
   * It does not fetch anything.
   */
  public void resetData(){
    if(cardResp != null)
    {
      tv_point.setText(cardResp.getPoints());
      tv_remaining.setText(cardResp.getAmounts());
    }
  }
  
  /**
   * Asks CardService for this card's promotion list and shows only the first item. An empty result
   * or a failure hides the promotion row. It needs cardResp to be non-null, because it reads the
   * bid.
   */
  public void prepareSalsePromotion(){
    if(cardService == null){
      cardService = new CardService(getActivity().getApplicationContext());
    }
    cardService.getSalesPromotionList(cardResp.getBid(), "0", "0","1", new GetListListener<SalesPromotionListResp>(){
      @Override
      public void onFinish(final List<SalesPromotionListResp> data,final String lastTime,final String lastID)
      {
        // The callback runs after an asynchronous request, so it writes to views that prepareView
        // has already looked up.
        if(data.size() > 0){
          linearlayout_promote.setVisibility(View.VISIBLE);
          salesPromotionListResp = data.get(0);
          if(salesPromotionListResp != null)
          {
            if(StringUtils.isImageUrl(salesPromotionListResp.getImageurl()))
            {
              iv_ad_picture.setVisibility(View.VISIBLE);
              imageLoader.displayImage(salesPromotionListResp.getImageurl(), iv_ad_picture, options);
            }
            else
            {
              iv_ad_picture.setVisibility(View.GONE);
              iv_ad_picture.setBackgroundResource(R.drawable.default_header);
            }
            
            // Sets the heading from the promotion's msg_type ("msg", "vote" or "events"). Any
            // other type keeps the title already in the layout.
            String msgType = salesPromotionListResp.getMsg_type();
            if("msg".equals(msgType))
            {
              tv_ad_title.setText("信息");
            }
            else if("vote".equals(msgType))
            {
              tv_ad_title.setText(getResources().getString(R.string.ad_msg_btn_vote));
            }
            else if("events".equals(msgType))
            {
              tv_ad_title.setText(getResources().getString(R.string.event_activity_active));
            }
            
            tv_ad_content.setText(salesPromotionListResp.getContent());
          }
        }else{
          linearlayout_promote.setVisibility(View.GONE);
        }
      }
      @Override
      public void onFailed(final String Message)
      {
        linearlayout_promote.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Copies the counts stored in BadgeHelper for this card onto the six badges. Each count above
   * zero shows that number, and zero or less hides the badge. With no stored record, all six are
   * hidden, and with no card nothing changes.
   */
  private void showBadgeView()
  {
    if(badgeHelper == null){
      badgeHelper = BadgeHelper.getBadgeHelper();
    }
    if(cardResp != null)
    {
      CheckMsgResp badge = badgeHelper.getBadge(cardResp.getCardid());
      if(badge != null)
      {
        if(badge.getMsgCount() > 0)
        {
          // Only the promotion badge adds a text resource after the count. The other badges show
          // the bare number.
          bv_promote.setText(badge.getMsgCount()+getResources().getString(R.string.card_new_detail_fragment_new_promotion));
          bv_promote.show();
        }
        else
        {
          bv_promote.hide();
        }

        if(badge.getPointCount() > 0)
        {
          bv_point.setText(badge.getPointCount() + "");
          bv_point.show();
        }
        else
        {
          bv_point.hide();
        }

        if(badge.getBalanceCount() > 0)
        {
          bv_remaining.setText(badge.getBalanceCount() + "");
          bv_remaining.show();
        }
        else
        {
          bv_remaining.hide();
        }
        
        if (badge.getC5() > 0)
        {
          bv_consume_order.setText(badge.getC5() + "");
          bv_consume_order.show();
        }
        else
        {
          bv_consume_order.hide();
        }
        
        if (badge.getC7() > 0)
        {
          bv_feedback.setText(badge.getC7() + "");
          bv_feedback.show();
        }
        else
        {
          bv_feedback.hide();
        }
        
        if (badge.getC16() > 0)
        {
          bv_order.setText(badge.getC16() + "");
          bv_order.show();
        }
        else
        {
          bv_order.hide();
        }
      }
      else
      {
        bv_promote.hide();
        bv_point.hide();
        bv_remaining.hide();
        
        bv_consume_order.hide();
        bv_feedback.hide();
        bv_order.hide();
      }
    }
  }

  private void openWebsite()
  {
    if (businessInfoResp != null)
    {
      String addr = businessInfoResp.getWebsite();
      String name = businessInfoResp.getName();
      if (!StringUtils.isEmpty(addr))
      {
        if (!addr.toLowerCase().contains("http:")
            && !addr.toLowerCase().contains("https:"))
        {
          addr = "http://" + addr;
        }
        Intent intent = new Intent(getActivity(), SettingPolicyActivity.class);
        intent.putExtra("addr", addr);
        intent.putExtra("title", name);
        intent.putExtra("isshop", "true");
        startActivity(intent);
      }
    }
  }
  
  /**
   * Opens the merchant's product list in SettingPolicyActivity, using a fixed address built from
   * the merchant's bid and the token saved in shared preferences. The isloading extra is set to 1
   * for that activity.
   */
  private void openProductListWebsite()
  {
    if (businessInfoResp != null)
    {
      String token = SharePreferenceHelper.getToken(getActivity());
      String addr = "https://api.cardshop.example/production/index.html?bid=" + businessInfoResp.getBid() + "&token=" + token;
      String name = getResources().getString(R.string.card_new_detail_fragment_product_list);
      // 不在日志中输出 token
      Log.i(TAG, "ORDER_LIST_URL bid = " + businessInfoResp.getBid());
      if (!StringUtils.isEmpty(addr))
      {
        if (!addr.contains("https://"))
        {
          addr = "https://" + addr;
        }
        Intent intent = new Intent(getActivity(), SettingPolicyActivity.class);
        intent.putExtra("addr", addr);
        intent.putExtra("title", name);
        intent.putExtra("isloading",1);
        startActivity(intent);
      }
    }
  }

   
  @Override
  public void onClick(final View v)
  {
    // Each shortcut row and its inner button share one case, so tapping either one does the same
    // thing. Most actions need cardResp or businessInfoResp and do nothing without them.
    switch (v.getId())
    {
    case R.id.relativeLayout_ad:
      if(cardResp != null)
      {
        Intent pinIntent = new Intent(getActivity(), SalesPromotionActivity.class);
        pinIntent.putExtra("cardResp", cardResp);
        pinIntent.putExtra("name", ((CardNewDetailsActivity)getActivity()).shop_name);
        // Screens opened with startActivityForResult bring control back to onActivityResult, which
        // refreshes the badges their visit may have cleared.
        startActivityForResult(pinIntent, INTENT_ACTION_TO_SALES_PROMOTION);
      }
      break;
    case R.id.iv_ad_picture:
      // The zoom view opens only for a promotion image that StringUtils accepts as an image URL,
      // the same test that decided whether the picture was shown.
      if(salesPromotionListResp != null && StringUtils.isImageUrl(salesPromotionListResp.getImageurl()))
      {
        Intent intent = new Intent(getActivity(), ImageViewZoomActivity.class);
        intent.putExtra("imageurl", salesPromotionListResp.getImageurl());
        startActivity(intent);
      }
      break;
    case R.id.consume_layout:
      if (cardResp != null)
      {
        Intent pinIntent = new Intent(getActivity(), ConsumeRecordActivity.class);
        pinIntent.putExtra("cardResp", cardResp);
        pinIntent.putExtra("shop_name", ((CardNewDetailsActivity) getActivity()).shop_name);
        startActivityForResult(pinIntent, INTENT_ACTION_TO_CONSUME_RECORD);
        Log.e("bid", cardResp.getBid());
      }
      break;
    case R.id.point_consume_layout:
      if (cardResp != null)
      {
        Intent pinIntent = new Intent(getActivity(), PointConsumeRecordActivity.class);
        pinIntent.putExtra("cardResp", cardResp);
        pinIntent.putExtra("shop_name", ((CardNewDetailsActivity) getActivity()).shop_name);
        startActivityForResult(pinIntent, INTENT_ACTION_TO_POINT_CONSUME_RECORD);
      }
      break;
    case R.id.btn_shop_website:
      openWebsite();
      break;
    case R.id.iv_shop_logo:
      if(businessInfoResp != null && StringUtils.isImageUrl(businessInfoResp.getLogourl()))
      {
        Intent intent = new Intent(getActivity(), ImageViewZoomActivity.class);
        intent.putExtra("imageurl", businessInfoResp.getLogourl());
        startActivity(intent);
      }
      break;
    case R.id.txt_shop_tel:
      String tel = "";
      if(businessInfoResp != null){
        tel = businessInfoResp.getTel();
      }
      if(StringUtils.isNotEmpty(tel)){
        PhoneCallHelper.makePhoneCall(tel, getActivity());
      }
      break;
    case R.id.btnMap:
      // Uses the same fallback-coordinate rules as the branch rows, but reads the merchant record
      // from cardResp directly.
      BusinessInfoResp biz = null;
      if(null != cardResp){
        biz = cardResp.getBusinessinfo();
      }
      if(biz != null){
        double Lat = 40.128181 ;
        double Lon = 116.009533 ;
        try
        {
          if(StringUtils.isNotEmpty(biz.getLatitude()) &&
              Double.parseDouble(biz.getLatitude()) > 0.0D)
          {
            Lat = Double.parseDouble(biz.getLatitude());
          }
          else
          {
            Lat = 40.128181;
          }
          if(StringUtils.isNotEmpty(biz.getLongitude()) &&
              Double.parseDouble(biz.getLongitude()) > 0.0D)
          {
            Lon = Double.parseDouble(biz.getLongitude());
          }
          else
          {
            Lon = 116.009533;
          }
        }
        catch (Exception e)
        {
          Log.i(TAG, e.toString());
        }
        
        Log.i(TAG,"Lat = "+Lat+" Lon = "+Lon);
        Intent intent = new Intent(getActivity(), ChooseLoactionActivity.class);
        intent.putExtra("Lat", Lat);
        intent.putExtra("Lon", Lon);
        intent.putExtra("shop", biz.getName());
        intent.putExtra("address", biz.getAddress());
        startActivity(intent);
      }
      break;
    case R.id.linearLayout_feedback:
    case R.id.btn_feedback:
      if (cardResp != null)
      {
        Intent feedback = new Intent(getActivity(), FeedbackActivity.class);
        feedback.putExtra("bid", cardResp.getBid());
        feedback.putExtra("cardid", cardResp.getCardid());
        // An empty phone string is passed when the card has no merchant record.
        feedback.putExtra("tel", cardResp.getBusinessinfo() != null ? cardResp.getBusinessinfo().getTel() : "");
        startActivityForResult(feedback, INTENT_ACTION_TO_FEEDBACK);
      }
      break;
      
    case R.id.linearLayout_consume_order:
    case R.id.btn_consume_order:
      if (cardResp != null)
      {
        Intent intent = new Intent(getActivity(), BookConsumeActivity.class);
        intent.putExtra("cardResp", cardResp);
        startActivityForResult(intent, INTENT_ACTION_TO_BOOK_CONSUME);
      }
      break;
      
    case R.id.linearLayout_product_list:
    case R.id.btn_product_list:
      openProductListWebsite();
      break;
      
    case R.id.linearLayout_order_list:
    case R.id.btn_order_list:
      if (cardResp != null)
      {
        Intent intent = new Intent(getActivity(), OrderListActivity.class);
        intent.putExtra("cardResp", cardResp);
        startActivityForResult(intent, INTENT_ACTION_TO_ORDER_LIST);
      }
      break;

    case R.id.linearLayout_share:
    case R.id.btn_share:
      // The analytics event is recorded on every share tap, even when the share sheet is not shown
      // because data is missing.
      MobclickAgent.onEvent(getActivity().getApplicationContext(), "cardDetailShare");
      if(businessInfoResp != null && cardResp != null){
        showShare();
      }
      break;
    default:
      break;
    }
  }
  
  /**
   * 通过 ShareSDK 一键分享商家邀请链接
   */
  private void showShare()
  {
    // ShareSDK is initialized on each share before the OnekeyShare sheet is built.
    ShareSDK.initSDK(getActivity());
    OnekeyShare oks = new OnekeyShare();
    oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener()
    {
      
      @Override
      public void onClick(final View v, final List<Object> checkPlatforms)
      {
        // Fires when the user confirms platforms in the share sheet, just before leaving the app
        // to share.
        isJumpOutOfAppSharing = true;
        Log.i(TAG,"isJumpOutOfAppSharing = "+isJumpOutOfAppSharing);
      }
    });
    // 关闭sso授权
    oks.disableSSOWhenAuthorize();
    // The same invite link, built from the merchant bid, the card cid and the app id string
    // resource, is repeated in the title link, the text, the URL and the site URL. All four must
    // be changed together.
    oks.setTitle(businessInfoResp.getName()+"邀请您立刻加入");
    // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
    oks.setTitleUrl("http://short.cardshop.example/w/"
        +businessInfoResp.getBid()+"/"+cardResp.getCid()+"/"+getString(R.string.kakatool_app_id));
    // text是分享文本，所有平台都需要这个字段
    oks.setText(businessInfoResp.getName()+"邀请您立刻加入！一卡在手，优惠我有！还等什么？"
        +businessInfoResp.getName()+"会员火热招募中……http://short.cardshop.example/w/"
        +businessInfoResp.getBid()+"/"+cardResp.getCid()+"/"+getString(R.string.kakatool_app_id));
    // url仅在微信（包括好友和朋友圈）中使用
    oks.setUrl("http://short.cardshop.example/w/"
        +businessInfoResp.getBid()+"/"+cardResp.getCid()+"/"+getString(R.string.kakatool_app_id));
    // comment是我对这条分享的评论，仅在人人网和QQ空间使用
    oks.setComment(getString(R.string.share));
    // site是分享此内容的网站名称，仅在QQ空间使用
    oks.setSite(getString(R.string.app_name));
    // siteUrl是分享此内容的网站地址，仅在QQ空间使用
    oks.setSiteUrl("http://short.cardshop.example/w/"
        +businessInfoResp.getBid()+"/"+cardResp.getCid()+"/"+getString(R.string.kakatool_app_id));

    // 启动分享GUI
    oks.show(getActivity());
  
  }
  
  @Override
  public void onActivityResult(final int requestCode,final int resultCode,final Intent data)
  {
    // Badges are refreshed on every return, whatever the request code or result, before the base
    // handling runs.
    showBadgeView();
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onDestroy()
  {
    // Both fields stay null when no card was present at creation, so unregistering happens only if
    // registerNotice ran.
    if(mLocalBroadcastManager != null && mReceiver != null)
    {
      mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }
    super.onDestroy();
  }

  /**
   * Lets outside code learn whether a share went out to another app. The flag stays set until
   * setJumpOutOfAppSharing resets it.
   */
  public boolean isJumpOutOfAppSharing()
  {
    return isJumpOutOfAppSharing;
  }

  public void setJumpOutOfAppSharing(boolean isJumpOutOfAppSharing)
  {
    this.isJumpOutOfAppSharing = isJumpOutOfAppSharing;
  }
  
  /**
   * Sends any download the page starts to a viewing app through an ACTION_VIEW intent for its URL.
   * The user agent, disposition, MIME type and length are not used.
   */
  private class MyWebViewDownLoadListener implements DownloadListener {

    @Override
    public void onDownloadStart(String url, String userAgent,
        String contentDisposition, String mimetype, long contentLength) {
        
      Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
  }
}

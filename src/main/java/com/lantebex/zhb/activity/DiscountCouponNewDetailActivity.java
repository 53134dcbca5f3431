/*
 * Shows the details of one coupon, with a header for its image, price, usage counts, type and
 * shop, above a list of its individual serial-number entries. The coupon comes either serialized
 * in the launching intent or is fetched by its tid through DiscountCouponService, and prepareData
 * then fills the views and the shared datas list behind the adapter. Tapping an entry's button
 * opens a QR code dialog for that serial number. The give-to flow sends only unexpired entries
 * whose status is "0" to another screen and merges the returned list back in. A local broadcast,
 * an empty list after a give-to, or a back press after a successful give-to closes the screen with
 * RESULT_OK.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.lantebex.app.adapter.DiscountCouponNewSNListAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.DiscountCouponNewListResp;
import com.lantebex.app.entity.DiscountCouponNewSnInfoResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.ItemBtnOnClickListener;
import com.lantebex.weitown.ui.DiscountCouponQRDialog;
import com.lantebex.zhb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxing.encoding.EncodingHandler;

import java.util.ArrayList;
import java.util.List;

public class DiscountCouponNewDetailActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = "DiscountCouponNewDetailActivity";

    private Button btnBack;
    private Button btn_giveto;//转赠好友
    private Button btn_shop_detail;//商家详情

    /**
     * Request codes for the screens started from here. Only INTENT_ACTION_OPEN_GIVE_TO is checked
     * in onActivityResult, so results from the two shop detail screens go only to super.
     */
    private static int INTENT_ACTION_OPEN_CARD_DETAIL = 1;
    private static int INTENT_ACTION_OPEN_NOT_CARD_DETAIL = 1;
    private static int INTENT_ACTION_OPEN_GIVE_TO = 2;


    private ImageView iv_coupon_image; //优惠券图片
    private TextView tv_price; //优惠券券面价格
    private TextView tv_already_use; //已用（张数）
    private TextView tv_available; //可用（张数）
    private TextView tv_expire; //过期（张数）
    private TextView tv_coupon_title; //优惠券标题
    private TextView tv_coupon_memo; //优惠券备注
    private ImageView iv_coupon_type; //优惠券类型
    private TextView tv_shop_name;  //商家名称
    private TextView txt_address;//地址
    private Button btn_shop_tel; //商家电话
    private LinearLayout linearlayout_shop_detail;
    private ListView listview;
    /**
     * The same list instance is given to the adapter in prepareView, so the code changes it in
     * place and then calls notifyDataSetChanged; it must never be reassigned.
     */
    private ArrayList<DiscountCouponNewSnInfoResp> datas = new ArrayList<DiscountCouponNewSnInfoResp>();
    /**
     * Rebuilt by getAvailableData on each give-to click; onActivityResult later removes exactly
     * these entries from datas.
     */
    private ArrayList<DiscountCouponNewSnInfoResp> availableDatas = new ArrayList<DiscountCouponNewSnInfoResp>();

    private DiscountCouponNewListResp discountCouponNewListResp;
    private DiscountCouponNewSNListAdapter adapter;

    private DiscountCouponQRDialog largeDialog;

    private DiscountCouponService discountCouponService;
    private Account account;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The same placeholder is used while loading, for an empty URI and on failure; images are
     * cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder3)
            .showImageForEmptyUri(R.drawable.placeholder3).showImageOnFail(R.drawable.placeholder3).cacheInMemory(true)
            .cacheOnDisc(true).considerExifParams(true).build();

    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Set once a give-to returns data, so that backClicked reports RESULT_OK to the caller.
     */
    private boolean isSuccess = false;

    // 标识:是否跳出到第三方应用（拨打电话）
    private boolean isJumpOutOfThirdApp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_coupon_new_details_activity);
        // prepareView must run before getIntentData, because prepareData writes into the header
        // views and the adapter that prepareView creates.
        prepareView();
        getIntentData();
        //注册接收通知
        registerNotice();

    }


    /**
     * 注册接收通知
     */
    private void registerNotice() {
        mLocalBroadcastManager = LocalBroadcastManager
                .getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lantebex.weitown.notice.ACTION_C4");
        // Any broadcast with this action closes the screen through setNotice; the receiver is
        // unregistered in onDestroy.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(
                        "com.lantebex.weitown.notice.ACTION_C4")) {
                    setNotice();
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }

    /**
     * 处理通知
     */
    private void setNotice() {
        // The caller receives RESULT_OK, the same result it gets after the coupon list has been
        // emptied by a give-to.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        discountCouponNewListResp = (DiscountCouponNewListResp) intent.getSerializableExtra("discountCouponNewListResp");
        String tid = intent.getStringExtra("tid");
        account = SharePreferenceHelper.GetAccount(getApplicationContext());
        // An intent that already carries the coupon is shown at once. Otherwise the coupon is
        // fetched by tid, and if the tid is also empty the views keep their layout defaults.
        if (discountCouponNewListResp == null) {
            if (StringUtils.isNotEmpty(tid)) {
                getSNInfo(tid);
            }
        } else {
            prepareData();
        }


    }

    private void prepareView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        btn_giveto = (Button) findViewById(R.id.btn_giveto);
        btn_giveto.setOnClickListener(this);


        // The coupon details live in a list header so that they scroll together with the
        // serial-number rows.
        View header = LayoutInflater.from(this).inflate(R.layout.discount_coupon_new_details_header, null);
        iv_coupon_image = (ImageView) header.findViewById(R.id.iv_coupon_image);
        iv_coupon_image.setOnClickListener(this);
        tv_price = (TextView) header.findViewById(R.id.tv_price);
        tv_already_use = (TextView) header.findViewById(R.id.tv_already_use);
        tv_available = (TextView) header.findViewById(R.id.tv_available);
        tv_expire = (TextView) header.findViewById(R.id.tv_expire);

        tv_coupon_title = (TextView) header.findViewById(R.id.tv_coupon_title);
        tv_coupon_memo = (TextView) header.findViewById(R.id.tv_coupon_memo);
        iv_coupon_type = (ImageView) header.findViewById(R.id.iv_coupon_type);

        tv_shop_name = (TextView) header.findViewById(R.id.tv_shop_name);
        txt_address = (TextView) header.findViewById(R.id.txt_address);

        btn_shop_tel = (Button) header.findViewById(R.id.btn_shop_tel);
        btn_shop_tel.setOnClickListener(this);

        linearlayout_shop_detail = (LinearLayout) header.findViewById(R.id.linearlayout_shop_detail);
        linearlayout_shop_detail.setOnClickListener(this);

        btn_shop_detail = (Button) header.findViewById(R.id.btn_shop_detail);
        btn_shop_detail.setOnClickListener(this);


        listview = (ListView) findViewById(R.id.listview);
        listview.addHeaderView(header);
        adapter = new DiscountCouponNewSNListAdapter(DiscountCouponNewDetailActivity.this, datas);
        adapter.setItemBtnOnClickListener(new ItemBtnOnClickListener() {

            @Override
            public void clickFinish(int position) {
                // The index is checked against datas before lookup, so an index outside the list
                // does nothing.
                if (position < datas.size()) {
                    Log.e(TAG, "position = " + position);
                    DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp = datas.get(position);
                    popupLargeQR(discountCouponNewSnInfoResp);
                }
            }
        });
        listview.setAdapter(adapter);
    }

    private void prepareData() {

        if (discountCouponNewListResp != null) {
            List<DiscountCouponNewSnInfoResp> data = discountCouponNewListResp.getSns();
            // Entries are appended to datas, and only when the coupon actually has serial numbers.
            if (data != null && data.size() > 0) {
                datas.addAll(data);
                adapter.notifyDataSetChanged();
            }

            // With no image URL the image view is hidden, which also removes its tap target for
            // the zoom screen.
            if (StringUtils.isNotEmpty(discountCouponNewListResp.getImageurl())) {
                imageLoader.displayImage(discountCouponNewListResp.getImageurl(), iv_coupon_image, options);
            } else {
                iv_coupon_image.setVisibility(View.GONE);
            }

            tv_price.setText(discountCouponNewListResp.getAmount());

            // Counts are shown as label plus the raw server value in parentheses; for example a
            // used value of "3" gives "已用(3)".
            tv_already_use.setText("已用(" + discountCouponNewListResp.getUsed() + ")");
            tv_available.setText("可用(" + discountCouponNewListResp.getUnuse() + ")");
            tv_expire.setText("过期(" + discountCouponNewListResp.getExpire() + ")");

            tv_coupon_title.setText(discountCouponNewListResp.getTitle());

            tv_coupon_memo.setText(discountCouponNewListResp.getContents());

            String isalliance = discountCouponNewListResp.getIsalliance();
            // Any value other than "0", "1" or "2" leaves the type image on its layout default.
            if ("0".equals(isalliance)) {
                iv_coupon_type.setBackgroundResource(R.drawable.coupon_type_common);
            } else if ("1".equals(isalliance)) {
                iv_coupon_type.setBackgroundResource(R.drawable.coupon_type_alliance);
            } else if ("2".equals(isalliance)) {
                iv_coupon_type.setBackgroundResource(R.drawable.coupon_type_ticket);
            }

            tv_shop_name.setText(discountCouponNewListResp.getName());
            txt_address.setText("地址：" + discountCouponNewListResp.getAddress());

        }
    }

    /**
     * 获取优惠券信息
     */
    private void getSNInfo(String tid) {
        if (discountCouponService == null) {
            discountCouponService = new DiscountCouponService(getApplicationContext());
        }
        showLoading(getResources().getString(R.string.loading_data));
        discountCouponService.getSNNewInfo(tid, new GetOneRecordListener<DiscountCouponNewListResp>() {

            @Override
            public void onFinish(DiscountCouponNewListResp data) {
                hideLoading();
                // A null result only hides the loading indicator and leaves the screen empty, with
                // no message.
                if (data != null) {
                    discountCouponNewListResp = data;
                    prepareData();
                }
            }

            @Override
            public void onFailed(String Message) {
                hideLoading();
                ToastHelper.showMsg(DiscountCouponNewDetailActivity.this, Message, false);
            }
        });
    }


    /**
     * 获取店铺信息（用于线下商家）
     */
    private void getOfflineCardInfo(String bid) {
        if (discountCouponService == null) {
            discountCouponService = new DiscountCouponService(getApplicationContext());
        }
        showLoading("");
        discountCouponService.getOfflineCardInfo(bid, new GetOneRecordListener<CardStoreResp>() {

            @Override
            public void onFinish(CardStoreResp data) {
                hideLoading();
                if (data != null) {
                    // On success this opens the store detail screen for a coupon whose cardnum is
                    // not above zero; on failure only the server message is shown.
                    Intent intent = new Intent(DiscountCouponNewDetailActivity.this, NotCardDetailsActivity.class);
                    intent.putExtra("CardStoreResp", data);
                    intent.putExtra("CardType", "CardStore");
                    startActivityForResult(intent, INTENT_ACTION_OPEN_NOT_CARD_DETAIL);
                }
            }

            @Override
            public void onFailed(String Message) {
                hideLoading();
                ToastHelper.showMsg(DiscountCouponNewDetailActivity.this, Message, false);
            }
        });
    }

    private void popupLargeQR(DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp) {
        // Nothing is shown until the coupon itself has loaded, because the QR content needs its
        // bid.
        if (discountCouponNewListResp == null || discountCouponNewSnInfoResp == null) {
            return;
        }
        //C：帐号   B: 商家ID  SN：券SN码  TYPE：券类型
        String code = "";
        // The QR content joins the shop bid, the signed-in account's cid and the entry's SN, and
        // adds TYPE only when isalliance is "2".
        if (discountCouponNewListResp != null && "2".equals(discountCouponNewListResp.getIsalliance())) {
            code = "http://www.coupon-scan.example/?B=" + discountCouponNewListResp.getBid() + "&C=" + account.getCid()
                    + "&SN=" + discountCouponNewSnInfoResp.getSn() + "&TYPE=" + discountCouponNewListResp.getIsalliance();
        } else {
            code = "http://www.coupon-scan.example/?B=" + discountCouponNewListResp.getBid() + "&C=" + account.getCid()
                    + "&SN=" + discountCouponNewSnInfoResp.getSn();
        }

        // A single dialog is created on first use and reused for every later entry, so each call
        // overwrites its SN text and image.
        if (largeDialog == null) {
            Log.e("fake member", "show first");
            largeDialog = new DiscountCouponQRDialog(this, R.style.qr_dialog);
        } else {
            Log.e("fake member", "show again");
        }
        largeDialog.show();

        // The views are looked up after show(), which on first use makes the dialog run its
        // creation and set its content.
        ImageView imageView = (ImageView) largeDialog.findViewById(R.id.qrimg);
        TextView tv_coupon_sn = (TextView) largeDialog.findViewById(R.id.tv_coupon_sn);
        tv_coupon_sn.setText(discountCouponNewSnInfoResp.getSn());
        Bitmap qrCodeBitmap = null;
        try {
            // If encoding throws, the bitmap stays null and the image view is not updated.
            qrCodeBitmap = EncodingHandler.createQRCode(code, largeDialog.QRImageWidth, -1);
        } catch (WriterException e) {
            Log.e(TAG, e.toString());
        }
        if (qrCodeBitmap != null) {
            imageView.setImageBitmap(qrCodeBitmap);
        }
        // Tapping the QR image closes the dialog.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                largeDialog.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_shop_tel:
                String tel = "";
                if (discountCouponNewListResp != null) {
                    tel = discountCouponNewListResp.getTel();
                }
                if (StringUtils.isNotEmpty(tel)) {
                    // This flag is set before the dialer opens, so onResume can tell that the
                    // activity is coming back from the phone call.
                    isJumpOutOfThirdApp = true;
                    PhoneCallHelper.makePhoneCall(tel, this);
                }
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_giveto:
                // The give-to screen receives only entries that getAvailableData judged usable; if
                // none exist, a toast is shown instead.
                getAvailableData();
                if (availableDatas.size() > 0) {
                    Intent intent = new Intent(DiscountCouponNewDetailActivity.this, DiscountCouponNewGiveToActivity.class);
                    intent.putExtra("datas", availableDatas);
                    startActivityForResult(intent, INTENT_ACTION_OPEN_GIVE_TO);
                } else {
                    ToastHelper.showMsg(DiscountCouponNewDetailActivity.this, "没有优惠券可以转增", false);
                }
                break;
            case R.id.iv_coupon_image:
                if (discountCouponNewListResp == null) {
                    return;
                }
                // The zoom screen opens only for URLs that StringUtils.isImageUrl accepts.
                if (!StringUtils.isImageUrl(discountCouponNewListResp.getImageurl())) {
                    return;
                }
                Intent intent = new Intent(DiscountCouponNewDetailActivity.this, ImageViewZoomActivity.class);
                intent.putExtra("imageurl", discountCouponNewListResp.getImageurl());
                startActivity(intent);
                break;
            case R.id.linearlayout_shop_detail:
            case R.id.btn_shop_detail:
                if (discountCouponNewListResp != null) {
                    // A positive cardnum opens the card detail screen with the coupon's card data;
                    // otherwise store info is fetched by bid first.
                    int cardnum = Integer.valueOf(discountCouponNewListResp.getCardnum());
                    Intent intent1 = new Intent();
                    if (cardnum > 0) {

                        Account account = SharePreferenceHelper.GetAccount(this);
                        CommunityAllResp communityResp = null;
                        if (account != null) {
                            // ownerid is the bid of the current community for the signed-in
                            // account, and stays empty when there is no account or no community.
                            communityResp = SharePreferenceHelper.getCurrentCommunityResp(this, account.getCid());
                        }
                        String ownerid = "";
                        if (communityResp != null) {
                            ownerid = communityResp.getBid();
                        }

                        intent1.setClass(DiscountCouponNewDetailActivity.this, CardNewDetailsActivity.class);
                        intent1.putExtra("hiddencoupon", true);
                        intent1.putExtra("cardid", discountCouponNewListResp.getCardid());
                        intent1.putExtra("cardtype", discountCouponNewListResp.getCardtype());
                        intent1.putExtra("extra", discountCouponNewListResp.getExtra());
                        intent1.putExtra("ownerid", ownerid);
                        startActivityForResult(intent1, INTENT_ACTION_OPEN_CARD_DETAIL);
                    } else {
                        getOfflineCardInfo(discountCouponNewListResp.getBid());
                    }
                }
                break;

            default:
                break;
        }
    }

    private void getAvailableData() {
        availableDatas.clear();
        // Only entries with status "0" count. The end date gets " 23:59:59" added, and its parsed
        // milliseconds are divided by 1000 (for example 1,000,999 becomes 1000) before comparison
        // with DateUtils.getCurrentDate(), so an entry stays available through the whole of its
        // end day.
        for (DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp : datas) {
            if ("0".equals(discountCouponNewSnInfoResp.getStatus())) {
                //判断是否过期，过期的不包括在内
                long endTime = DateUtils.getDateString(discountCouponNewSnInfoResp.getEnd_date() + " 23:59:59", null).getTime() / 1000;
                long currentTime = DateUtils.getCurrentDate();
                if (endTime >= currentTime) {
                    availableDatas.add(discountCouponNewSnInfoResp);
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful give-to that returns data is handled. The returned list replaces the
        // entries that were offered, and the other entries are kept.
        if (requestCode == INTENT_ACTION_OPEN_GIVE_TO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                isSuccess = true;
                ArrayList<DiscountCouponNewSnInfoResp> dataList = (ArrayList<DiscountCouponNewSnInfoResp>) data.getSerializableExtra("datas");
                // For example, with 5 entries of which 3 were offered and 1 returned, the 2
                // entries not offered remain, and the returned one is put in front, giving 3
                // entries in all.
                datas.removeAll(availableDatas);
                datas.addAll(0, dataList);
                // The available count becomes the size of the returned list, and the updated list
                // is written back into the coupon object.
                discountCouponNewListResp.setUnuse("" + dataList.size());
                discountCouponNewListResp.setSns(datas);
                tv_available.setText("可用(" + discountCouponNewListResp.getUnuse() + ")");
                adapter.notifyDataSetChanged();

                // Once no entries remain, the screen closes and reports RESULT_OK.
                if (datas.size() == 0) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Only when returning from the phone call is the inherited isBackIntoTheFrontDesk flag
        // cleared, and it is cleared before super.onResume() runs, so the base class already sees
        // the cleared value.
        if (isJumpOutOfThirdApp) {
            isJumpOutOfThirdApp = false;
            isBackIntoTheFrontDesk = false;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in registerNotice; both references are checked because
        // they are set only after onCreate gets that far.
        if (mLocalBroadcastManager != null) {
            if (mReceiver != null) {
                mLocalBroadcastManager.unregisterReceiver(mReceiver);
            }
        }
    }

    @Override
    void backClicked() {
        // A back press while loading only hides the indicator. Otherwise it reports RESULT_OK if a
        // give-to succeeded and then sets the inherited isBackAllowed flag.
        if (isShowingLoading()) {
            Log.e(TAG, "hideLoading");
            hideLoading();
        } else {
            if (isSuccess) {
                setResult(Activity.RESULT_OK);
            }
            isBackAllowed = true;
        }

    }

}

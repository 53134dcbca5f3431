/*
 * Shows a card's details in a two-page ViewPager, a QR-code page and a details page, after
 * fetching the card by the "cardid" extra. The fetch callback receives three values: the card, a
 * BizSwitchResp and a branch list, which fragments can read through the public fields and getters.
 * On the first successful load, a handler message builds the pager. When isNoticeReloadCardInfo is
 * set, later loads only refresh points and amounts and ask the details fragment to reset. The
 * coupon button opens the coupon list, and the coupon badge is refreshed from BadgeHelper when
 * that screen returns.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.adapter.ViewPagerAdapter;
import com.lantebex.app.entity.BizSwitchResp;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.SubBranchListResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.weitown.fragment.CardNewDetailsFragment;
import com.lantebex.weitown.fragment.CardQRCodeNewFragment;
import com.lantebex.weitown.ui.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: CardNewDetailsActivity
 * @Description: 卡详情界面
 */
public class CardNewDetailsActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
    private static final String TAG = "CardNewDetailsActivity";
    // 启动优惠券界面的requestCode
    private static int INTENT_ACTION_TO_DISCOUNT_COUPON = 1;
    // 返回，优惠券
    private Button btn_back, btn_right;
    // 卡名称
    private TextView tv_card_title;
    // 卡详情是否没有数据
    private TextView tv_no_online_card_info;
    // badgei
    private BadgeHelper badgeHelper;
    // 优惠券Badget
    private BadgeView bv_coupon;
    // 卡滑动界面
    private ViewPager viewPager;

    private ViewPagerAdapter adapter;
    /**
     * The adapter's pages in list order: index 0 is the QR fragment and index 1 is the details
     * fragment.
     */
    private List<Fragment> list = new ArrayList<Fragment>();
    // 卡面
    private CardQRCodeNewFragment cardQRCodeNewFragment;
    // 卡详情
    private CardNewDetailsFragment cardNewDetailsFragment;

    /**
     * 一下信息是上个界面传入的数据
     * 
     */
    // 实体卡主键
    private String entityCardId;
    // 卡类型
    public String cardtype;
    // 如果没有实体卡进行注册
    public String extra;
    // ownerid
    public String ownerid;
    // 具体的卡信息
    public CardResp cardResp;
    // 网络服务
    private CardService cardService;

    public String shop_name;

    /**
     * Last selected page index. It stays -1 until the user changes page.
     */
    private int pageindex = -1;

    /**
     * When true, onResume clears it together with the base class's isBackIntoTheFrontDesk.
     */
    public boolean isJumpOutOfThirdApp = false;

    /**
     * When true, a finished fetch updates the existing card in place instead of building the
     * pager.
     */
    public boolean isNoticeReloadCardInfo;

    private ImageView iv_guidance;
    /**
     * Any message builds the UI. loadCardInfo posts one only on a first successful load, after
     * cardResp is assigned, so prepareView can read the card name.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(android.os.Message msg)
        {
            prepareView();
        }

    };

    private BizSwitchResp bizSwitchResp;
    private List<SubBranchListResp> subbranchDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_new_details_activity);
        initData();
    }

    /**
     * 初始化UI和数据
     */
    private void initData()
    {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText(getResources().getString(R.string.card_details_coupon));
        btn_right.setOnClickListener(this);
        // 没有找到服务端数据，的时候提示
        tv_no_online_card_info = (TextView) findViewById(R.id.tv_no_online_card_info);
        tv_no_online_card_info.setText(getResources().getString(R.string.card_details_no_data));
        /*
         * 获取上个界面传图过来的信息 如果cardid在上个界面没有没有进行数据的加载
         */
        Intent intent = getIntent();
        entityCardId = intent.getStringExtra("cardid");
        cardtype = intent.getStringExtra("cardtype");
        extra = intent.getStringExtra("extra");
        ownerid = intent.getStringExtra("ownerid");
        // The "hiddencoupon" extra hides the coupon button from the start. A failed or empty load
        // also hides it later.
        boolean hiddencopon = intent.getBooleanExtra("hiddencoupon", false);
        if (hiddencopon)
        {
            btn_right.setVisibility(View.INVISIBLE);
        }
        else
        {
            btn_right.setVisibility(View.VISIBLE);
        }
        // Without a card id no request is made: the no-data text is shown and the coupon button is
        // hidden.
        if (entityCardId != null && entityCardId.length() > 0)
        {
            firstLoadData();
        }
        else
        {
            tv_no_online_card_info.setVisibility(View.VISIBLE);
            btn_right.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 第一次是进入需要请求卡的信息
     * 
     * @Title: firstLoadData
     */
    private void firstLoadData()
    {
        // The loading indicator stays up until the callback hides it. Pressing back meanwhile only
        // dismisses it.
        showLoading(getResources().getString(R.string.loading_data));
        loadCardInfo();
    }

    /**
     * 请求数据
     * 
     * @Title: loadCardInfo
     */
    public void loadCardInfo()
    {
        if (cardService == null)
        {
            cardService = new CardService(getApplicationContext());
        }
        cardService.getCardInfo(entityCardId, "2", new GetMultilParamsListener()
        {

            @Override
            public void onFailed(String Message)
            {
                hideLoading();
                tv_no_online_card_info.setVisibility(View.VISIBLE);
                btn_right.setVisibility(View.INVISIBLE);
                ToastHelper.showMsg(CardNewDetailsActivity.this, Message, false);
            }

            @Override
            public void onFinish(Object... array)
            {
                hideLoading();

                // The array positions are fixed: 0 is the card, 1 is the switch data and 2 is the
                // branch list. The casts are unchecked.
                CardResp cardInfo = (CardResp) array[0];
                BizSwitchResp bizSwitchResp1 = (BizSwitchResp) array[1];

                // Replaced on every finished load, even with null. bizSwitchResp, by contrast,
                // keeps its old value when the new one is null.
                subbranchDatas = (List<SubBranchListResp>) array[2];
                if (cardInfo != null)
                {
                    if (isNoticeReloadCardInfo)
                    {
                        // Only points and amounts are copied, so every other card field keeps its
                        // first-load value.
                        if (cardResp != null)
                        {
                            cardResp.setPoints(cardInfo.getPoints());
                            cardResp.setAmounts(cardInfo.getAmounts());

                            if (cardNewDetailsFragment != null)
                            {
                                // 重新加载
                                cardNewDetailsFragment.resetData();
                            }

                        }
                        else
                        {
                            // On a reload with no earlier card, the card is stored but no handler
                            // message is sent, so the pager is not built here.
                            cardResp = cardInfo;
                        }
                    }
                    else
                    {
                        cardResp = cardInfo;
                        handler.sendEmptyMessage(0);
                    }

                    // shop_name is refreshed from cardResp in both the first-load and reload
                    // paths.
                    shop_name = cardResp.getCardname();
                    Log.i(TAG, "shop_name = " + shop_name);
                }
                else
                {
                    // A null card shows the no-data text and hides the coupon button.
                    tv_no_online_card_info.setVisibility(View.VISIBLE);
                    btn_right.setVisibility(View.INVISIBLE);
                }
                if (bizSwitchResp1 != null)
                {
                    // A null switch result keeps the previous value.
                    bizSwitchResp = bizSwitchResp1;
                }

                if (cardInfo != null && cardInfo.getBackimageurl() != null)
                {
                    Log.e("onfinish", cardInfo.getBackimageurl());
                }

            }
        });
    }

    /**
     * 创建UI
     * 
     * @Title: prepareView
     */
    private void prepareView()
    {
        // 隐藏暂无卡详情信息
        tv_no_online_card_info.setVisibility(View.GONE);
        // 优惠券Badgei
        TextView txt_badge_coupon = (TextView) findViewById(R.id.txt_badge_coupon);
        // The badge must exist before showBadgeView, which shows or hides it.
        bv_coupon = new BadgeView(this, txt_badge_coupon);
        // 显示
        showBadgeView();
        // 卡名称
        tv_card_title = (TextView) findViewById(R.id.tv_card_title);
        tv_card_title.setText(cardResp.getCardname());
        // 卡详情界面
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // 创建
        cardQRCodeNewFragment = new CardQRCodeNewFragment();
        cardNewDetailsFragment = new CardNewDetailsFragment();
        // 添加
        list.add(cardQRCodeNewFragment);
        list.add(cardNewDetailsFragment);
        // viewPager 的滑动事件
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive while the other page is shown.
        viewPager.setOffscreenPageLimit(2);
        // This listener handles page changes, so the activity's own OnPageChangeListener methods,
        // which are empty, are never used for this pager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                pageindex = position;
                // 友盟统计
                if (pageindex == 0)
                {
                    MobclickAgent.onEvent(getApplicationContext(), "cardDetailPage", "第一页");
                    cardNewDetailsFragment.slideIsvisibility();
                }
                else if (pageindex == 1)
                {
                    MobclickAgent.onEvent(getApplicationContext(), "cardDetailPage", "第二页");
                    cardQRCodeNewFragment.slideIsvisibility();
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_right:
                // 友盟统计
                // 进入优惠券列表,是在没有网络情况下展示还是传递数据展示等待思考
                MobclickAgent.onEvent(getApplicationContext(), "couponList", "卡详情:优惠券");
                Intent intent = new Intent(CardNewDetailsActivity.this, DiscountCouponNewActivity.class);
                // 传入bid和cardid 卡id出示和条形码的时候有用
                intent.putExtra("bid", cardResp.getBid());
                intent.putExtra("cardid", cardResp.getCardid());
                startActivityForResult(intent, INTENT_ACTION_TO_DISCOUNT_COUPON);
                Log.e("bid", cardResp.getBid());
                break;
            default:
                break;
        }
    }

    public void showBadgeView()
    {
        if (badgeHelper == null)
        {
            // The helper is fetched once through getBadgeHelper and kept.
            badgeHelper = BadgeHelper.getBadgeHelper();
        }
        // With no card yet, the badge is left unchanged.
        if (cardResp != null)
        {
            CheckMsgResp ms = badgeHelper.getBadge(cardResp.getCardid());
            // update badget
            if (ms != null)
            {
                // The count from getC13 for this card id decides the badge. For example, 3 shows
                // "3", while zero, a negative count or no entry hides it.
                if (ms.getC13() > 0)
                {
                    bv_coupon.setText(ms.getC13() + "");
                    bv_coupon.show();
                }
                else
                {
                    bv_coupon.hide();
                }
            }
            else
            {
                bv_coupon.hide();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == INTENT_ACTION_TO_DISCOUNT_COUPON)
        {
            // The badge is refreshed whatever result code the coupon list returns.
            showBadgeView();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {

    }

    @Override
    public void onPageSelected(int arg0)
    {

    }

    public CardResp getCardResp()
    {
        return cardResp;
    }

    @Override
    protected void onResume()
    {
        // 第一次进行进行设置以后面的初始值都是false
        if (isJumpOutOfThirdApp)
        {
            // 设置为FALSE
            isJumpOutOfThirdApp = false;
            isBackIntoTheFrontDesk = false;
        }

        // When the details fragment flags a return from sharing, the flag and
        // isBackIntoTheFrontDesk are cleared before super.onResume.
        if (cardNewDetailsFragment != null && cardNewDetailsFragment.isJumpOutOfAppSharing())
        {
            cardNewDetailsFragment.setJumpOutOfAppSharing(false);
            isBackIntoTheFrontDesk = false;
        }

        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void backClicked()
    {
        // Back during loading only dismisses the indicator. Otherwise the base class may finish.
        if (isShowingLoading())
        {
            hideLoading();
        }
        else
        {
            isBackAllowed = true;
        }

    }

    /**
     * Both getters return null until a load delivers the value.
     */
    public BizSwitchResp getBizSwitchResp()
    {
        return bizSwitchResp;
    }

    public List<SubBranchListResp> getSubbranchDatas()
    {
        return subbranchDatas;
    }

}

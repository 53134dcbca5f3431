/*
 * Hosts the app's four tab fragments (home, messages, surroundings map, personal) and the
 * login-gated start-up and resume work around them. onCreate and backendBecomeActive run device
 * checks, WiFi authentication and loadBaseNeedLoginMethod, which refreshes every fragment. A local
 * broadcast receiver turns notice actions into message checks, card-list refreshes, forced logouts
 * or coupon pop-ups. popupLogin clears the saved account and opens AccountLoginActivity, whose
 * result in onActivityResult restarts the same loading path. Tab clicks, the surroundings pop-up
 * and the double-back exit share flags kept on this activity.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.helper.AnimCommon;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.SortUtilHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.UpdateVersionHelper;
import com.lantebex.app.helper.VersionHelper;
import com.lantebex.app.helper.WIFIHelper;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.DeviceService;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.WifiDogService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.constant.Constant;
import com.lantebex.weitown.fragment.HomeFragment;
import com.lantebex.weitown.fragment.HomeMsgFragment;
import com.lantebex.weitown.fragment.HomePersonalFragment;
import com.lantebex.weitown.fragment.HomeSurroundingGaodeMapFragment;
import com.lantebex.weitown.ui.CouponSurpriseDialog;
import com.lantebex.weitown.ui.CustomDialog;
import com.lantebex.zhb.R;
import com.zxing.activity.CaptureActivity;

import java.util.Map;

/**
 * Tab fragments are declared in the layout and fetched by id in prepareView, so every switch is a
 * hide of all four plus a show of one, never an add or replace.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    private LinearLayout home_layout;
    private RelativeLayout msg_center_layout;
    private LinearLayout qr_layout;
    private LinearLayout personal_layout;
    private LinearLayout setting_layout;
    private ImageView img_tab_home;
    private ImageView img_tab_msg_center;
    private ImageView img_countread;
    private ImageView img_tab_personal;
    /**
     * setSelectedTab stores every tab except 2, so the QR entry never becomes the remembered tab.
     */
    public int witchTagSelected = 0;// 0首页,1消息中心,3我的,4发现
    private TextView txt_tab_home;
    private TextView txt_tab_msg_center;
    private TextView txt_tab_personal;
    private TextView txt_tab_qr;
    private ImageView img_tab_surrounding;
    private ImageView img_tab_qr;
    private TextView txt_tab_surrounding;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private HomeFragment homeFragment;
    /**
     * Static and shared by every instance; set true after a login result and in onDestroy, and
     * read by loadBaseNeedLoginMethod and the surroundings tab click to decide whether the map
     * fragment must reload.
     */
    public static boolean isHomeCurrentCommunityChange = true;//用于判断发现界面是否加载
    private HomeMsgFragment msgFragment;
    private HomeSurroundingGaodeMapFragment surroundingFragment;
    private HomePersonalFragment personalFragment;
    /**
     * Request codes for startActivityForResult; onActivityResult reacts only to login, scan and
     * card detail, so a result for MESSAGE_RECHARGE_COUPON goes straight to the superclass.
     */
    private static final int INTENT_ACTION_OPEN_LOGIN = 1;// 打开登录界面
    private static final int INTENT_ACTION_OPENCAMERA = 2;//打开二维码扫码
    private static final int INTENT_ACTION_OPEN_CARDDETAIL = 3;//打开卡详情
    public static final int MESSAGE_RECHARGE_COUPON = 4;//打开优惠券详情
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver;
    private WifiDogService wifiDogService;
    private CheckMsgService checkMsgService;
    /**
     * Pending-reload flag for the surroundings fragment: set by loadBaseNeedLoginMethod, consumed
     * on the surroundings tab click, and dropped by other tab clicks once firstLoading is false.
     */
    private boolean isShowSurroundingLoading = false;//发现界面是否显示loading界面
    /**
     * True between a first-time load and the first surroundings tab click, and it keeps other tab
     * clicks from dropping the pending surroundings reload.
     */
    private boolean firstLoading = false;
    /**
     * First back press sets it, mHandler clears it 2000 ms later, and any tab click clears it at
     * once.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private DeviceService deviceService;
    private UpdateVersionHelper updateVersionHelper;
    private MessageCenterService messageCenterService;
    private ImageView img_coupon_badge;
    private BadgeHelper badgeHelper;

    /**
     * Logged-out starts load nothing here; the following onResume reaches backendBecomeActive,
     * which calls popupLogin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ShareSDK.initSDK(this);
        ScreenManager.getScreenManager().pushActivity(this);
        // Writes 1 under the login_error key on every creation of this activity.
        SharePreferenceHelper.setIntValue(getApplicationContext(), "login_error", 1);
        // The application keeps only the first registered instance; a later MainActivity does not
        // replace it.
        if (WeiTownApplication.getInstance().mainActivity == null) {
            WeiTownApplication.getInstance().mainActivity = this;
        }
        prepareView();
        registerNotice();
        if (SharePreferenceHelper.IsLogin(getApplicationContext())) {
            // showNoNetWorkDialog returns true when a network is present; when there is none it
            // shows its dialog and the offline branch still refreshes fragments without network
            // calls.
            if (showNoNetWorkDialog(this)) {
                checkDevice();
                // WiFi authentication is attempted only when WIFIHelper.checkWIFI returns 0.
                if (WIFIHelper.checkWIFI(getApplicationContext()) == 0) {
                    appAuthWiFi(false);
                }
                loadBaseNeedLoginMethod(true, true); // 登陆成功后的其他初始化也统一在该方法中
            } else {
                loadBaseNeedLoginMethod(true, false); // 登陆成功后的其他初始化也统一在该方法中
            }
        }
        // SocketService is started on every creation, logged in or not; backendBecomeActive starts
        // it again when the app comes back to the foreground.
        startService(new Intent(this, SocketService.class));
    }

    /**
     * Async chain started on WiFi: authenticate with the account's cid, then look up the bid for
     * the returned gateway id, and on a new registration also report the user for that gateway.
     */
    private void appAuthWiFi(final boolean isRegist) {
        Account user = SharePreferenceHelper.GetAccount(getApplicationContext());
        // "-1" stands in for the cid when no account is saved, so the service call still goes
        // ahead.
        String cid = "-1";
        if (user != null) {
            cid = user.getCid();
        }
        if (wifiDogService == null) {
            wifiDogService = new WifiDogService(getApplicationContext());
        }
        wifiDogService.appAuthWiFi(cid, new GetMultilParamsListener() {

            @Override
            public void onFinish(Object... params) {
                // The listener hands back three values in a fixed order: a Boolean, the gateway id
                // and a message text.
                boolean isSuccess = (Boolean) params[0];
                String gw_id = (String) params[1];
                String message = (String) params[2];
                // The toast appears only when the message equals this exact literal; any other
                // text is only logged.
                if ("认证成功。".equals(message)) {
                    ToastHelper.showMsg(MainActivity.this, "恭喜您已成功接入WiFi", false);
                }
                Log.i("appAuthWiFi", message);
                //开始获取bid
                if (StringUtils.isNotEmpty(gw_id)) {
                    // Both requests start at once and are not chained to each other, so their
                    // responses can arrive in either order.
                    if (isRegist) {
                        getWifiRegistUser(gw_id);
                    }
                    getWifiBidByMac(gw_id);
                }
            }

            @Override
            public void onFailed(String Message) {
                Log.e("appAuthWiFi", Message);
            }
        });
    }

    /**
     * Asks the server which bid belongs to the gateway and decides whether checkIfMember must run,
     * using the bid and time cached per cid.
     */
    private void getWifiBidByMac(final String mac) {
        Account user = SharePreferenceHelper.GetAccount(getApplicationContext());
        String cid = "-1";
        if (user != null) {
            cid = user.getCid();
        }
        // Copied into a final local so the anonymous listener can build the same per-cid
        // preference keys later.
        final String tempcid = cid;
        if (wifiDogService == null) {
            wifiDogService = new WifiDogService(getApplicationContext());
        }
        wifiDogService.getWifiBidByMac(mac, new PostRecordResponseListener() {

            @Override
            public void onFinish(String succString) {
                Log.e(TAG, "getWifiBidByMac onFinish: " + succString);
                if (SharePreferenceHelper.IsLogin(getApplicationContext())) {
                    // Keys carry the cid suffix, so each account keeps its own last bid and its
                    // own check time.
                    String bid = SharePreferenceHelper.getStringValue(getApplicationContext(), "wifi_bid" + tempcid);
                    if (StringUtils.isNotEmpty(succString)) {
                        if (succString.equals(bid)) {
                            long currentTime = DateUtils.getCurrentDate();
                            long historyTime = SharePreferenceHelper.getLongValue(getApplicationContext(), "wifi_bid_time" + tempcid);
                            // A repeat of the cached bid is checked again only after 2 * 60 * 60 =
                            // 7200 units of DateUtils.getCurrentDate; with a stored time of 1000,
                            // a current value of 8300 gives 7300 > 7200 and re-checks, while 8000
                            // gives 7000 and skips.
                            if (currentTime - historyTime > (2 * 60 * 60)) {
                                checkIfMember(succString, tempcid);
                            }
                        } else {
                            checkIfMember(succString, tempcid);
                        }
                    } else {
                        // An empty response is passed on as an empty bid rather than being
                        // dropped.
                        checkIfMember(succString, tempcid);
                    }
                }
            }

            @Override
            public void onFailed(String failString) {
                Log.e(TAG, "getWifiDogBid onFailed:" + failString);
            }
        });
    }

    /**
     * Asks whether the user is a member for the bid, then records the bid and check time and opens
     * that bid's card detail screen.
     */
    private void checkIfMember(final String bid, final String cid) {
        if (wifiDogService == null) {
            wifiDogService = new WifiDogService(getApplicationContext());
        }
        wifiDogService.checkIfMember(bid, new GetTwoRecordListener<String, CardStoreResp>() {
            @Override
            public void onFinish(String data1, CardStoreResp data2) {
                Log.e(TAG, "isNewMember = " + data1);
                // The login state is re-read at response time, because the account may have been
                // logged out while the request was running.
                if (SharePreferenceHelper.IsLogin(getApplicationContext())) {
                    // Saving bid and time here is what lets getWifiBidByMac skip the same bid
                    // within its 7200 window.
                    SharePreferenceHelper.setStringValue(getApplicationContext(), "wifi_bid" + cid, bid);
                    SharePreferenceHelper.setLongValue(getApplicationContext(), "wifi_bid_time" + cid, DateUtils.getCurrentDate());
                    // A first value of "1" triggers a reload of the home card list before the
                    // detail screen opens.
                    if ("1".equals(data1) && homeFragment != null) {
                        homeFragment.getWebCardList();
                    }
                    Account account = SharePreferenceHelper.GetAccount(MainActivity.this);
                    // ownerid is the current community's bid, or an empty string when no current
                    // community is saved for this cid.
                    CommunityAllResp currentCommunity = SharePreferenceHelper.getCurrentCommunityResp(MainActivity.this, account.getCid());
                    String ownerid = "";
                    if (currentCommunity != null) {
                        ownerid = currentCommunity.getBid();
                    }
                    Intent intent = new Intent();
                    String cardid = data2.getBizcard().getCardid();
                    intent.setClass(MainActivity.this, CardNewDetailsActivity.class);
                    intent.putExtra("cardtype", data2.getCardtype());
                    intent.putExtra("extra", data2.getExtra());
                    intent.putExtra("cardid", cardid);
                    intent.putExtra("ownerid", ownerid);
                    // Opened for a result so onActivityResult can refresh the home card adapter
                    // when the detail returns RESULT_OK.
                    startActivityForResult(intent, INTENT_ACTION_OPEN_CARDDETAIL);
                }
            }

            @Override
            public void onFailed(String Message) {
            }
        });
    }

    /**
     * Reports the gateway for a freshly registered user; both outcomes are ignored.
     */
    private void getWifiRegistUser(final String mac) {
        if (wifiDogService == null) {
            wifiDogService = new WifiDogService(getApplicationContext());
        }
        wifiDogService.getWifiRegistUser(mac, new PostRecordResponseListener() {
            @Override
            public void onFinish(String succString) {
            }

            @Override
            public void onFailed(String failString) {
            }
        });
    }

    /**
     * Coming back from an external share should not count as coming back from the background, so
     * that case is cleared before the base resume and backendBecomeActive run.
     */
    @Override
    // 后台进入前台的处理
    protected void onResume() {
        // A fragment marks that it left the app to share; the mark is reset and the inherited
        // foreground flag cleared, so the full reload is skipped if nothing sets the flag again
        // before backendBecomeActive reads it.
        if (homeFragment != null && homeFragment.isJumpOutOfAppSharing()) {
            homeFragment.setJumpOutOfAppSharing(false);
            isBackIntoTheFrontDesk = false;
        }
        if (personalFragment != null && personalFragment.isJumpOutOfAppSharing()) {
            personalFragment.setJumpOutOfAppSharing(false);
            isBackIntoTheFrontDesk = false;
        }
        super.onResume();
        // Runs after super.onResume so it sees whatever the base class left in
        // isBackIntoTheFrontDesk.
        backendBecomeActive();
    }

    /**
     * 后台进入前台的处理
     */
    public void backendBecomeActive() {
        // Logged-out users are sent to login and the foreground flag is dropped, so the reload
        // waits for a successful login result.
        if (!SharePreferenceHelper.IsLogin(getApplicationContext())) {
            popupLogin();
            isBackIntoTheFrontDesk = false;
        } else {
            // NoticeListActivity.needShow is read as a static flag; when set, the notice list
            // opens on every foreground pass until that flag is cleared.
            if (NoticeListActivity.needShow) {
                Intent intent = new Intent();
                intent.setClass(this, NoticeListActivity.class);
                startActivity(intent);
            }
            // Same sequence as onCreate, but with firstLoadFlag false, so fragments use their
            // re-fetch paths.
            if (isBackIntoTheFrontDesk) {
                startService(new Intent(this, SocketService.class));
                if (showNoNetWorkDialog(this)) {
                    checkDevice();
                    if (WIFIHelper.checkWIFI(getApplicationContext()) == 0) {
                        appAuthWiFi(false);
                    }
                    loadBaseNeedLoginMethod(false, true); // 登陆成功后的其他初始化也统一在  该方法中
                } else {
                    loadBaseNeedLoginMethod(false, false); // 登陆成功后的其他初始化也统一在  该方法中
                }
                // Cleared after use so later resumes reload only when the flag is set again.
                isBackIntoTheFrontDesk = false;
            }
        }
    }

    /**
     * 登陆成功后的其他初始化也统一在该方法中
     */
    private void loadBaseNeedLoginMethod(boolean firstLoadFlag, boolean isOpenNetFlag) {
        // Network-bound checks run only when online; the fragment refreshes below still run
        // offline and receive the flag themselves.
        if (isOpenNetFlag) {
            checkNewVersion();// 检测版本更新信息
            checkMsg(false);
        }
        if (homeFragment != null) {
            homeFragment.prepareData(isOpenNetFlag);
        }
        // A community change while the surroundings tab is already selected marks the map as
        // needing a reload.
        if (MainActivity.isHomeCurrentCommunityChange && img_tab_surrounding.isSelected()) {
            isShowSurroundingLoading = true;
        }
        // On a resume path a pending map reload runs at once; on a first load it is left to the
        // first surroundings tab click.
        if (!firstLoadFlag && isShowSurroundingLoading && surroundingFragment != null) {
            surroundingFragment.prepareData();
        }
        // Both flags end equal to firstLoadFlag: true after a first load, so the next surroundings
        // click loads data, and false after a resume, whose reload has just run.
        isShowSurroundingLoading = firstLoadFlag;
        firstLoading = firstLoadFlag;
        // First loads build the message list from scratch; later passes call the fragment's
        // re-fetch method.
        if (msgFragment != null) {
            if (firstLoadFlag) {
                msgFragment.MessageList(isOpenNetFlag);
            } else {
                msgFragment.againMessageList(isOpenNetFlag);
            }
        }
        if (personalFragment != null) {
            personalFragment.prepareData();
        }
        // Recomputes the personal-tab badge from whatever badge data is already held, before
        // checkMsg has answered.
        showCouponNewTag();
    }

    // 检测版本更新信息
    public void checkNewVersion() {
        if (SharePreferenceHelper.IsLogin(getApplicationContext())) {
            // Both version keys are set to the installed version code before the check; the update
            // helper is left to overwrite the server value.
            SharePreferenceHelper.setStringValue(getApplicationContext(), "LocalVersionNum", VersionHelper.getVersionCode(this) + "");
            SharePreferenceHelper.setStringValue(getApplicationContext(), "ServerVersionNum", VersionHelper.getVersionCode(this) + "");
            if (updateVersionHelper == null) {
                updateVersionHelper = new UpdateVersionHelper(MainActivity.this);
            }
            // A single helper is reused, and no new check starts while its dialog is showing.
            if (!updateVersionHelper.isShowing) {
                updateVersionHelper.checkUpdate(new PostRecordResponseListener() {

                    @Override
                    public void onFinish(String succString) {
                    }


                    @Override
                    public void onFailed(String failString) {

                    }
                });
            }
        }
    }

    // 检查消息更新
    private void checkMsg(final boolean isHomeCardLoadWeb) {
        // isHomeCardLoadWeb chooses between reloading the home cards from the server and only
        // redrawing the current list.
        if (SharePreferenceHelper.IsLogin(getApplicationContext())) {
            if (checkMsgService == null) {
                checkMsgService = new CheckMsgService(getApplicationContext());
            }
            checkMsgService.checkMsg(new PostRecordResponseListener() {
                @Override
                public void onFinish(String data) {
                    Log.e(TAG, data);
                    if (homeFragment != null) {
                        if (isHomeCardLoadWeb) {
                            homeFragment.getWebCardList();
                        } else {
                            homeFragment.adapterNotifyDataSetChanged();
                        }
                    }
                    // The badge refreshes only after a successful check; the unread mark after any.
                    showCouponNewTag();
                    countUnRead();
                }

                @Override
                public void onFailed(String Message) {
                    Log.e(TAG, Message);
                    // The unread mark is refreshed even when the message check fails.
                    countUnRead();
                }
            });
        }
    }

    // 注册极光推送Id
    public void configPushMessage() {
        // Called from the push-registration broadcast and after a successful login; a null or
        // empty registration id makes it a no-op.
        String mDeviceID = JPushInterface.getRegistrationID(getApplicationContext());
        Log.e(TAG, "~~~~~~~~~~~~~~mDeviceID:" + mDeviceID);
        if (mDeviceID != null && !StringUtils.isEmpty(mDeviceID)) {
            // The OS-version string is set on the shared constant before the token is registered.
            Constant.app_versionName = "Android " + Build.VERSION.RELEASE;
            SharePreferenceHelper.setStringValue(getApplicationContext(), "mDeviceID", mDeviceID);
            if (deviceService == null) {
                deviceService = new DeviceService(getApplicationContext());
            }
            deviceService.registerDeviceToken(new PostRecordResponseListener() {
                @Override
                public void onFinish(String succString) {
                    Log.i("push message", succString);
                }

                @Override
                public void onFailed(String failString) {
                    Log.i("push message", failString);
                }
            });
        }
    }

    /**
     * A completed device check is treated as a forced logout: its text is shown, other screens are
     * closed and the login screen opens; a failure is only logged.
     */
    private void checkDevice() {
        if (deviceService == null) {
            deviceService = new DeviceService(getApplicationContext());
        }
        deviceService.checkDevice(new PostRecordResponseListener() {

            @Override
            public void onFinish(String succString) {
                ToastHelper.showMsg(MainActivity.this, succString, false);
                // Closes every screen above this one so the login screen starts from MainActivity.
                if (!ScreenManager.getScreenManager().currentActivity().equals(MainActivity.this)) {
                    ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
                }
                popupLogin();
            }

            @Override
            public void onFailed(String failString) {
                Log.i("checkDevice", failString);
            }
        });
    }

    /**
     * 弹出登陆界面
     */
    public void popupLogin() {
        // The account's card frequency is saved under its cid and the shared sort map emptied
        // before the account is removed, so a next login starts from clean sort data.
        Account account = SharePreferenceHelper.GetAccount(getApplicationContext());
        if (account != null) {
            SharePreferenceHelper.saveCardFrequency(getApplicationContext(), account.getCid());
            SortUtilHelper.map.clear();
        }
        // Clearing the saved account and token is what makes IsLogin false for the checks that
        // follow.
        SharePreferenceHelper.saveAccount(getApplicationContext(), null);
        SharePreferenceHelper.updateToken(null, getApplicationContext());
        // Finishes activities from the top of the ScreenManager stack until MainActivity is
        // current.
        Activity activity = ScreenManager.getScreenManager().currentActivity();
        while (activity.getClass() != MainActivity.class) {
            activity.finish();
            activity = ScreenManager.getScreenManager().currentActivity();
        }
        if (!SharePreferenceHelper.IsLogin(getApplicationContext())) {
            Class c = null;
            if (activity != null) {
                c = activity.getClass();
            }
            // Skips opening the login screen when the current activity is already
            // AccountLoginActivity, so only one is started.
            if (!AccountLoginActivity.class.equals(c)) {
                Intent intent = new Intent();
                intent.setClass(this, AccountLoginActivity.class);
                startActivityForResult(intent, INTENT_ACTION_OPEN_LOGIN);
            }
        }
    }

    /**
     * Binds the tab views and the four layout fragments, then shows the home tab; every view and
     * fragment field used elsewhere is set here.
     */
    private void prepareView() {
        home_layout = (LinearLayout) findViewById(R.id.home_layout);
        home_layout.setOnClickListener(this);
        img_tab_home = (ImageView) findViewById(R.id.img_tab_home);
        txt_tab_home = (TextView) findViewById(R.id.txt_tab_home);
        msg_center_layout = (RelativeLayout) findViewById(R.id.msg_center_layout);
        msg_center_layout.setOnClickListener(this);
        img_tab_msg_center = (ImageView) findViewById(R.id.img_tab_msg_center);
        txt_tab_msg_center = (TextView) findViewById(R.id.txt_tab_msg_center);
        img_countread = (ImageView) findViewById(R.id.img_countread);
        qr_layout = (LinearLayout) findViewById(R.id.qr_layout);
        qr_layout.setOnClickListener(this);
        img_tab_qr = (ImageView) findViewById(R.id.img_tab_qr);
        txt_tab_qr = (TextView) findViewById(R.id.txt_tab_qr);
        personal_layout = (LinearLayout) findViewById(R.id.personal_layout);
        personal_layout.setOnClickListener(this);
        img_tab_personal = (ImageView) findViewById(R.id.img_tab_personal);
        img_coupon_badge = (ImageView) findViewById(R.id.img_badge);
        txt_tab_personal = (TextView) findViewById(R.id.txt_tab_personal);

        setting_layout = (LinearLayout) findViewById(R.id.setting_layout);
        setting_layout.setOnClickListener(this);
        img_tab_surrounding = (ImageView) findViewById(R.id.img_tab_surrounding);
        txt_tab_surrounding = (TextView) findViewById(R.id.txt_tab_surrounding);

        fragmentManager = getSupportFragmentManager();
        // Fragments come from the layout by id and are expected to be present, since every tab
        // switch passes all four to hide.
        homeFragment = (HomeFragment) fragmentManager.findFragmentById(R.id.home_fragment);
        msgFragment = (HomeMsgFragment) fragmentManager.findFragmentById(R.id.msg_center_fragment);
        surroundingFragment = (HomeSurroundingGaodeMapFragment) fragmentManager.findFragmentById(R.id.surrounding_Fragment);
        personalFragment = (HomePersonalFragment) fragmentManager.findFragmentById(R.id.my_fragment);
        fragmentTransaction = fragmentManager.beginTransaction().hide(homeFragment).hide(msgFragment).hide(surroundingFragment).hide(personalFragment);
        showHomeFragment();
    }

    /**
     * Shows home and marks tab 0; used at start and after a successful login.
     */
    private void showHomeFragment() {
        fragmentTransaction = fragmentManager.beginTransaction().hide(homeFragment).hide(msgFragment).hide(surroundingFragment).hide(personalFragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved,
        // which can happen when this runs from onActivityResult.
        fragmentTransaction.show(homeFragment).commitAllowingStateLoss();
        setSelectedTab(0);
    }

    /**
     * Each tab click rebuilds a transaction that hides all four fragments; an open pop-up on the
     * surroundings map wins over the tapped tab, which then shows the map and closes the pop-up.
     */
    @Override
    public void onClick(View v) {
        // Any tab tap cancels a pending double-back exit.
        if (doubleBackToExitPressedOnce) {
            doubleBackToExitPressedOnce = false;
        }
        fragmentTransaction = fragmentManager.beginTransaction().hide(homeFragment).hide(msgFragment).hide(surroundingFragment).hide(personalFragment);
        switch (v.getId()) {
            case R.id.home_layout:
                // Outside the first-load window a pending map reload is dropped when another tab
                // is chosen; inside it the reload is kept for the first surroundings visit.
                if (!firstLoading) {
                    isShowSurroundingLoading = false;
                }
                // A non-zero pop-up type means the map has a pop-up open; the tap only shows the
                // map and closes the pop-up.
                if (surroundingFragment.getPopupViewType() != 0) {
                    fragmentTransaction.show(surroundingFragment).commit();
                    setSelectedTab(4);
                    surroundingFragment.hidePopupView();
                } else {
                    fragmentTransaction.show(homeFragment).commit();
                    setSelectedTab(0);
                }
                break;
            case R.id.msg_center_layout:
                if (!firstLoading) {
                    isShowSurroundingLoading = false;
                }
                if (surroundingFragment.getPopupViewType() != 0) {
                    fragmentTransaction.show(surroundingFragment).commit();
                    setSelectedTab(4);
                    surroundingFragment.hidePopupView();
                } else {
                    fragmentTransaction.show(msgFragment).commit();
                    setSelectedTab(1);
                    // Asks the message fragment for its list every time the message tab is opened.
                    msgFragment.MessageList(true);
                }
                break;
            case R.id.qr_layout:
                if (!firstLoading) {
                    isShowSurroundingLoading = false;
                }
                if (surroundingFragment.getPopupViewType() != 0) {
                    fragmentTransaction.show(surroundingFragment).commit();
                    setSelectedTab(4);
                    surroundingFragment.hidePopupView();
                } else {
                    // The scanner opens for a result; the tab selection stays as it was, and
                    // RESULT_OK reloads the home cards.
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, INTENT_ACTION_OPENCAMERA);
                }
                break;
            // Surroundings tab: closes any pop-up, then reloads the map when a community change or
            // a pending load is flagged, and ends the first-load window.
            case R.id.setting_layout:
                if (surroundingFragment.getPopupViewType() != 0) {
                    surroundingFragment.hidePopupView();
                }
                if (MainActivity.isHomeCurrentCommunityChange) {
                    isShowSurroundingLoading = true;
                }
                fragmentTransaction.show(surroundingFragment).commit();
                setSelectedTab(4);
                // The pending flag is cleared before prepareData so the next click does not reload
                // again without a new cause.
                if (isShowSurroundingLoading) {
                    isShowSurroundingLoading = false;
                    if (surroundingFragment != null) {
                        surroundingFragment.prepareData();
                    }
                }
                firstLoading = false;
                break;
            case R.id.personal_layout:
                if (!firstLoading) {
                    isShowSurroundingLoading = false;
                }
                if (surroundingFragment.getPopupViewType() != 0) {
                    fragmentTransaction.show(surroundingFragment).commit();
                    setSelectedTab(4);
                    surroundingFragment.hidePopupView();
                } else {
                    fragmentTransaction.show(personalFragment).commit();
                    setSelectedTab(3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示我的界面优惠券红点
     */
    public void showCouponNewTag() {
        // Sums c13 over all entries of the shared badge map; any total above zero shows the coupon
        // mark on the tab and in the personal fragment.
        if (badgeHelper == null) {
            badgeHelper = BadgeHelper.getBadgeHelper();
        }
        Map<String, CheckMsgResp> badgeMap = badgeHelper.getBadgeMap();
        int count = 0;
        if (badgeMap != null) {
            // With entries whose c13 is 0 and 2 the total is 2, so both marks are shown; an empty
            // map totals 0 and hides them.
            for (String key : badgeMap.keySet()) {
                count += badgeMap.get(key).getC13();
            }
            if (count > 0) {
                //如果c13大于0，则显示标签
                personalFragment.showCouponNewTag(true);
                img_coupon_badge.setVisibility(View.VISIBLE);
            } else {
                personalFragment.showCouponNewTag(false);
                img_coupon_badge.setVisibility(View.GONE);
            }
        } else {
            // A null map is handled the same as a total of zero.
            personalFragment.showCouponNewTag(false);
            img_coupon_badge.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the icon and label of one tab and clears the other four; values outside 0 to 4
     * change no view.
     */
    private void setSelectedTab(int tab) {
        // Tab 2 is only highlighted, never stored, so witchTagSelected keeps the last real tab.
        if (tab != 2) {
            witchTagSelected = tab;
        }

        switch (tab) {
            case 0:
                img_tab_home.setSelected(true);
                txt_tab_home.setSelected(true);
                img_tab_msg_center.setSelected(false);
                txt_tab_msg_center.setSelected(false);
                img_tab_qr.setSelected(false);
                txt_tab_qr.setSelected(false);
                img_tab_personal.setSelected(false);
                txt_tab_personal.setSelected(false);
                img_tab_surrounding.setSelected(false);
                txt_tab_surrounding.setSelected(false);
                break;
            case 1:
                img_tab_home.setSelected(false);
                txt_tab_home.setSelected(false);
                img_tab_msg_center.setSelected(true);
                txt_tab_msg_center.setSelected(true);
                img_tab_qr.setSelected(false);
                txt_tab_qr.setSelected(false);
                img_tab_personal.setSelected(false);
                txt_tab_personal.setSelected(false);
                img_tab_surrounding.setSelected(false);
                txt_tab_surrounding.setSelected(false);
                break;
            case 2:
                img_tab_home.setSelected(false);
                txt_tab_home.setSelected(false);
                img_tab_msg_center.setSelected(false);
                txt_tab_msg_center.setSelected(false);
                img_tab_qr.setSelected(true);
                txt_tab_qr.setSelected(true);
                img_tab_personal.setSelected(false);
                txt_tab_personal.setSelected(false);
                img_tab_surrounding.setSelected(false);
                txt_tab_surrounding.setSelected(false);
                break;
            case 3:
                img_tab_home.setSelected(false);
                txt_tab_home.setSelected(false);
                img_tab_msg_center.setSelected(false);
                txt_tab_msg_center.setSelected(false);
                img_tab_qr.setSelected(false);
                txt_tab_qr.setSelected(false);
                img_tab_personal.setSelected(true);
                txt_tab_personal.setSelected(true);
                img_tab_surrounding.setSelected(false);
                txt_tab_surrounding.setSelected(false);
                break;
            case 4:
                img_tab_home.setSelected(false);
                txt_tab_home.setSelected(false);
                img_tab_msg_center.setSelected(false);
                txt_tab_msg_center.setSelected(false);
                img_tab_qr.setSelected(false);
                txt_tab_qr.setSelected(false);
                img_tab_personal.setSelected(false);
                txt_tab_personal.setSelected(false);
                img_tab_surrounding.setSelected(true);
                txt_tab_surrounding.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * 根据notice的类型处理不同逻辑
     */
    private void registerNotice() {
        // A LocalBroadcastManager receiver only gets intents sent inside this app process.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter;
        filter = new IntentFilter();
        filter.addAction("com.lantebex.weitown.notice.ACTION_C1");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C2");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C3");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C4");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C5");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C6");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C7");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C8");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C9");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C10");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C11");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C12");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C13");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C14");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C15");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C16");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C19");
        filter.addAction("com.lantebex.weitown.notice.ACTION_C20");
        filter.addAction("com.lantebex.weitown.notice.ACTION_W91");
        filter.addAction("ACTION_ADD_CARD");
        filter.addAction("ACTION_LOCAL_REFRESH_HOME_CARD");
        filter.addAction("com.lantebex.weitown.notice.ACTION_PUSHMESSAGE_REG");
        filter.addAction("ACTION_OPENDOOR_CHANGE_COMMUNITY");
        // Dispatches on the action: most notice actions run checkMsg unless
        // CheckMsgService.isNotMainActivityDownload is set; C3, C4, C11, C12 and C20 also reload
        // the home cards, while C1, C5, C7, C14 and C15 also flag unread messages.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C1")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(false);
                        if (msgFragment != null) {
                            msgFragment.unreadNewMsgNotice();
                        }
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C2")) {

                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C3")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(true);
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C4")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(true);
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C5")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(false);
                        if (msgFragment != null) {
                            msgFragment.unreadNewMsgNotice();
                        }
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C6")) {// 将账号踢出
                    // Forced logout: closes other screens, then calls popupLogin unless the stored
                    // ISLOGINACTIVITY value is 1.
                    Log.e(TAG, "force logout");
                    if (!ScreenManager.getScreenManager().currentActivity().equals(MainActivity.this)) {
                        ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
                    }
                    int isloginactivity = SharePreferenceHelper.getIntValue(getApplicationContext(), "ISLOGINACTIVITY");
                    if (isloginactivity != 1) {
                        popupLogin();
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C7")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(false);
                        if (msgFragment != null) {
                            msgFragment.unreadNewMsgNotice();
                        }
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C8")) {
                    // C8 reloads home cards directly, with no message check and no download guard.
                    if (homeFragment != null) {
                        homeFragment.getWebCardList();
                    }
                    Log.e(TAG, "ACTION_C8");
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C9")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(false);
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C10")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(false);
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C11")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(true);
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C12")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(true);
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C13")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(false);
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C14")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(false);
                        if (msgFragment != null) {
                            msgFragment.unreadNewMsgNotice();
                        }
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C15")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(false);
                        if (msgFragment != null) {
                            msgFragment.unreadNewMsgNotice();
                        }
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C16")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(false);
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C19")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(false);
                    }
                    // The coupon pop-up is shown whether or not the message check above ran.
                    String message = intent.getStringExtra("message");
                    String snid = intent.getStringExtra("snid");
                    getSNInfo(snid, message);
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C20")) {
                    if (!CheckMsgService.isNotMainActivityDownload) {
                        checkMsg(true);
                    }
                    String message = intent.getStringExtra("message");
                    String snid = intent.getStringExtra("snid");
                    getSNInfo(snid, message);
                } else if (intent.getAction().equals("ACTION_ADD_CARD")) {
                    if (homeFragment != null) {
                        homeFragment.getWebCardList();
                    }
                } else if (intent.getAction().equals("ACTION_LOCAL_REFRESH_HOME_CARD")) {
                    if (homeFragment != null) {
                        homeFragment.adapterNotifyDataSetChanged();
                    }
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_PUSHMESSAGE_REG")) {
                    Log.e(TAG, "~~~~~~~~~~~~~ GET PUSH REGID NOTICE");
                    configPushMessage();
                } else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_W91")) {//新增授权小区
                    // Community notices go straight to the home fragment, which is used here
                    // without a null check.
                    homeFragment.getAuthorizationCommunityList();
                } else if (intent.getAction().equals("ACTION_OPENDOOR_CHANGE_COMMUNITY")) {
                    String communityid = intent.getStringExtra("communityid");
                    homeFragment.refreshCurrentCommuity(communityid);
                }
            }
        };
        // Registered once in onCreate and removed in onDestroy, so notices reach the activity for
        // its whole life.
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }

    /**
     * 显示优惠券惊喜弹框（红包）
     *
     * @param snid
     */
    private void getSNInfo(String snid, String message) {
        // Parses the push text into shop name, coupon title and count, then shows the pop-up; a
        // non-empty snid means a coupon counted with the unit 张, otherwise an amount with the unit
        // 元.
        final String unitString;
        String countString = "";
        String couponTitle = "";
        // The shop name is the text between the first 【 and the first 】, so a message like
        // 【A】x"T"5张 gives A.
        String shopName = message.substring(message.indexOf("【") + 1, message.indexOf("】"));
        // Splitting on 】 leaves the text before the shop bracket in temp[0] and the rest in
        // temp[1].
        String[] temp = message.split("】");
        if (StringUtils.isNotEmpty(snid)) {
            unitString = "张";
            if (temp.length > 1) {
                // With snid set, temp[1] x"T"5张 becomes T"5张 after its first quote, splits into T
                // and 5张, and the count is the text before 张, here 5.
                String temp1 = temp[1].substring(temp[1].indexOf("\"") + 1);
                String[] temp2 = temp1.split("\"");
                if (temp2.length > 1) {
                    couponTitle = temp2[0];
                    Log.i(TAG, "couponTitle = " + couponTitle);
                    countString = temp2[1].substring(0, temp2[1].indexOf(unitString));
                    Log.i(TAG, "countString = " + countString);
                }
            }
        } else {
            unitString = "元";
            if (temp.length > 1) {
                // Without snid the title is read from before the bracket: "T"【A】开门奖励2元 gives
                // temp[0] "T"【A and title T.
                String temp1 = temp[0].substring(temp[0].indexOf("\"") + 1);
                couponTitle = temp1.split("\"")[0];
                Log.i(TAG, "couponTitle = " + couponTitle);
                // Dropping the literal 开门奖励 from 开门奖励2元 leaves 2元, and the count is the text
                // before 元, here 2.
                String temp2 = temp[1].replace("开门奖励", "");
                countString = temp2.substring(0, temp2.indexOf(unitString));
                Log.i(TAG, "countString = " + countString);
            }
        }
        // Views are looked up after show, which is when the dialog's content view has been
        // created.
        final CouponSurpriseDialog dialog = new CouponSurpriseDialog(this, R.style.qr_dialog);//创建对话框
        dialog.show();//显示对话框
        TextView tv_coupon_title = (TextView) dialog.findViewById(R.id.tv_coupon_title);//根据ID在Dialog里查找标签
        tv_coupon_title.setText(couponTitle);//修改标签内容

        ImageView iv_icon = (ImageView) dialog.findViewById(R.id.iv_icon);//根据ID在Dialog里查找标签

        TextView tv_count = (TextView) dialog.findViewById(R.id.tv_count);//根据ID在Dialog里查找标签
        tv_count.setText(countString);//修改标签内容

        TextView tv_unit = (TextView) dialog.findViewById(R.id.tv_unit);//根据ID在Dialog里查找标签
        tv_unit.setText(unitString);//修改标签内容

        TextView tv_shop_name = (TextView) dialog.findViewById(R.id.tv_shop_name);//根据ID在Dialog里查找标签
        tv_shop_name.setText("来自" + shopName);//修改标签内容
        final String tempSnid = snid;
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        // OK opens the coupon detail with snid as tid, then closes the dialog.
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, DiscountCouponNewDetailActivity.class);
                intent.putExtra("tid", tempSnid);
                startActivityForResult(intent, MESSAGE_RECHARGE_COUPON);
                dialog.cancel();
            }
        });
        // Without a snid the OK button is hidden, so the pop-up only offers cancel and the second
        // icon.
        if (StringUtils.isNotEmpty(snid)) {
            iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.coupon_surprise_tag));
        } else {
            btn_ok.setVisibility(View.GONE);
            iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.coupon_surprise_tag2));
        }
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    // 统计未读消息数
    public void countUnRead() {
        // The unread mark shows for any answer other than "0"; a failure leaves it as it was.
        if (messageCenterService == null) {
            messageCenterService = new MessageCenterService(getApplicationContext());
        }
        messageCenterService.countUnRead(new PostRecordResponseListener() {

            @Override
            public void onFinish(String succString) {
                if (!"0".equalsIgnoreCase(succString)) {
                    img_countread.setVisibility(View.VISIBLE);
                } else {
                    img_countread.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailed(String failString) {

            }
        });
    }

    /**
     * 检测网络是否打开
     *
     * @return
     */
    private boolean showNoNetWorkDialog(Context context) {
        // -1 from NetworkUtil.isNetworkEnabled is the only case treated as offline; the method
        // then shows a notice and returns false.
        if (NetworkUtil.isNetworkEnabled(context) == -1) {
            final CustomDialog dialog = new CustomDialog(this, R.style.qr_dialog);
            dialog.show();
            TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);// 根据ID在Dialog里查找标签
            tv_title.setText(context.getResources().getString(R.string.attention));// 修改标签内容
            TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);// 根据ID在Dialog里查找标签
            tv_content.setText(context.getResources().getString(R.string.network_connections_wrong));// 修改标签内容
            ImageView imag_cancel = (ImageView) dialog.findViewById(R.id.dialog_img_cancel);
            imag_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
            // Only the cancel button is visible, relabelled with the roger string; the close icon
            // dismisses the dialog too.
            btn_ok.setVisibility(View.GONE);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            Button btn_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
            btn_cancel.setText(context.getResources().getString(R.string.roger));
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the pending transition animation once when neither AnimCommon value is 1, then
        // resets them so it is not reused.
        if (AnimCommon.in != 1 && AnimCommon.out != 1) {
            super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
            AnimCommon.clear();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "MainActivity onDestroy");
        super.onDestroy();
        // Reset so a new MainActivity treats the map as needing a reload.
        MainActivity.isHomeCurrentCommunityChange = true;
        ShareSDK.stopSDK(this);
        if (mLocalBroadcastManager != null && mReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mReceiver); // 取消注册广播接收者
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login reruns the start-up work, and a cancelled login closes MainActivity,
        // which is how backing out of login exits the app.
        if (requestCode == INTENT_ACTION_OPEN_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                MainActivity.isHomeCurrentCommunityChange = true;
                Log.e(TAG, "login completed");
                if (WIFIHelper.checkWIFI(getApplicationContext()) == 0) {
                    // isNewRegLogin from the login screen decides whether the WiFi chain also
                    // reports a new registration.
                    if (data != null && data.getBooleanExtra("isNewRegLogin", false)) {
                        appAuthWiFi(true);
                    } else {
                        appAuthWiFi(false);
                    }
                }
                // Old badge counts are cleared before loading, so a new account does not see the
                // previous account's marks.
                BadgeHelper.getBadgeHelper().clearBadge();// 清空原有的badge
                Account account = SharePreferenceHelper.GetAccount(getApplicationContext());
                // Loads the card frequency saved by popupLogin for this account's cid.
                SharePreferenceHelper.getCardFrequency(getApplicationContext(), account.getCid());
                configPushMessage();// 注册极光推送Id
                // Home is shown first so the refresh below starts from the home tab.
                showHomeFragment();
                loadBaseNeedLoginMethod(true, true); // 登陆成功后的其他初始化
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e(TAG, "exit by login");
                finish();
            }
        } else if (requestCode == INTENT_ACTION_OPENCAMERA) {
            // A successful scan may add a card, so the home list is fetched again.
            if (resultCode == Activity.RESULT_OK) {
                if (homeFragment != null) {
                    homeFragment.getWebCardList();// 扫码后刷新卡列表
                }
            }
        } else if (requestCode == INTENT_ACTION_OPEN_CARDDETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                if (homeFragment != null) {
                    homeFragment.adapterNotifyDataSetChanged();
                }
            }
        }
        // Every result is also passed to the superclass, including codes not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void backClicked() {
        // Back first closes a fragment's loading view, then the map pop-up, and only then starts
        // the two-press exit.
        if (msgFragment.isShowingLoading()) {
            msgFragment.hideLoading();
        } else if (personalFragment.isShowingLoading()) {
            personalFragment.hideLoading();
        } else if (surroundingFragment.isShowingLoading()) {
            surroundingFragment.hideLoading();
        } else {
            if (surroundingFragment.getPopupViewType() != 0) {
                surroundingFragment.hidePopupView();
            } else {
                // The first press shows a hint and arms the flag for 2000 ms; a second press
                // inside that time sets the inherited isBackAllowed flag.
                if (!doubleBackToExitPressedOnce) {
                    this.doubleBackToExitPressedOnce = true;
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                    ToastHelper.showMsg(this, getString(R.string.exit_press_back_twice_message), false);
                } else {
                    isBackAllowed = true;
                }
            }
        }

    }

    /**
     * Any message clears the double-back flag; the only one sent is the delayed message from
     * backClicked.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            doubleBackToExitPressedOnce = false;
        }
    };


}

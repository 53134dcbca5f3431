/*
 * Shows the signed-in account's avatar, name and masked phone number above a menu of rows that
 * each open another screen or run an action. prepareView binds the views and sends every click to
 * onClick. prepareData reloads the account from shared preferences and fills those views; within
 * this class it runs only from onActivityResult, after the profile screen returns RESULT_OK. The
 * account field gates the avatar zoom, sharing and saving the notification-sound toggle. A
 * RESULT_OK from the coupon screen makes the host MainActivity show its coupon tag and sends a
 * local refresh broadcast, while logout confirms, unregisters the device token and asks
 * MainActivity to show login.
 */
package com.lantebex.weitown.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.lantebex.app.entity.Account;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.UpdateVersionHelper;
import com.lantebex.app.wcf.DeviceService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.ui.CustomDialog;
import com.lantebex.zhb.activity.AboutWeiTownActivity;
import com.lantebex.zhb.activity.AccountChangePswActivity;
import com.lantebex.zhb.activity.DiscountCouponNewActivity;
import com.lantebex.zhb.activity.ImageViewZoomActivity;
import com.lantebex.zhb.activity.MainActivity;
import com.lantebex.zhb.activity.PersonalMessageActivity;
import com.lantebex.zhb.activity.QrBusinessCardActivity;
import com.lantebex.zhb.activity.R;
import com.lantebex.zhb.activity.SettingContact;
import com.lantebex.zhb.activity.SettingPolicyActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One click listener serves every row; onClick dispatches on the clicked view's id.
 */
public class HomePersonalFragment extends BaseFragment implements View.OnClickListener
{
    private static final String TAG = "HomePersonalFragment";

    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_phone;
    private RelativeLayout rl_personal_message;
    private RelativeLayout rl_psw;
    private RelativeLayout rl_my_qr;
    private RelativeLayout rl_my_coupon;
    private RelativeLayout rl_share;
    private Button btn_logout;
    private CheckBox cb_notice_voice;
    private RelativeLayout rl_check;
    private RelativeLayout rl_about;
    private RelativeLayout rl_police;
    private RelativeLayout rl_contact_us;
    private ImageView iv_coupon_tag_new;

    /**
     * Process-wide image loader instance; the same display options are passed on every avatar
     * load.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * Null until prepareData loads an account, and stays null if none is stored; click handlers
     * and the sound toggle check it before use.
     */
    private Account account;

    /**
     * Created on the first confirmed logout and reused after that.
     */
    private DeviceService deviceService;

    /**
     * Request codes passed to startActivityForResult so that onActivityResult can tell the profile
     * result from the coupon result.
     */
    private static final int MESSAGE_INTENT = 1;
    private static final int INTENT_DISCOUNTCOUPON = 2;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Builds the avatar display options once: the default header image shows while loading, for an
     * empty URI and on failure, and results are cached in memory and on disc with EXIF rotation
     * applied.
     */
    public HomePersonalFragment()
    {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_header)
                // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_header)
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_header)
                // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)
                // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();// 构建完成
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.home_personal_fragment, container, false);
        prepareView(view);
        return view;
    }

    private void prepareView(View view)
    {
        // These fields must be bound before prepareData runs, since prepareData writes into them.
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        iv_icon.setOnClickListener(this);

        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);

        rl_personal_message = (RelativeLayout) view.findViewById(R.id.rl_personal_message);
        rl_personal_message.setOnClickListener(this);

        rl_psw = (RelativeLayout) view.findViewById(R.id.rl_psw);
        rl_psw.setOnClickListener(this);

        rl_my_qr = (RelativeLayout) view.findViewById(R.id.rl_my_qr);
        rl_my_qr.setOnClickListener(this);

        rl_my_coupon = (RelativeLayout) view.findViewById(R.id.rl_my_coupon);
        rl_my_coupon.setOnClickListener(this);

        iv_coupon_tag_new = (ImageView) view.findViewById(R.id.iv_coupon_tag_new);

        rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);

        btn_logout = (Button) view.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);

        cb_notice_voice = (CheckBox) view.findViewById(R.id.cb_notice_voice);
        cb_notice_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The sound setting is stored per account under the account's cid as key: checked
                // saves 0 and unchecked saves 1, the same mapping prepareData reads back. Without
                // an account the change only affects the checkbox. The setChecked call in
                // prepareData also fires this listener and rewrites the value it just read.
                if (account != null)
                {
                    if (isChecked)
                        SharePreferenceHelper.setIntValue(getActivity(), account.getCid(), 0);
                    else
                        SharePreferenceHelper.setIntValue(getActivity(), account.getCid(), 1);
                }
            }
        });

        rl_check = (RelativeLayout) view.findViewById(R.id.rl_check);
        rl_check.setOnClickListener(this);

        rl_about = (RelativeLayout) view.findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);

        rl_police = (RelativeLayout) view.findViewById(R.id.rl_police);
        rl_police.setOnClickListener(this);

        rl_contact_us = (RelativeLayout) view.findViewById(R.id.rl_contact_us);
        rl_contact_us.setOnClickListener(this);
    }

    public void prepareData()
    {
        // Returns without doing anything if the fragment is not attached to an activity.
        if (getActivity() == null)
            return;
        account = SharePreferenceHelper.GetAccount(getActivity());

        if (account == null)
            return;

        // Any icon URL that StringUtils does not accept as an image URL falls back to the default
        // header resource rather than trying a load.
        if (StringUtils.isImageUrl(account.getIconurl()))
            imageLoader.displayImage(account.getIconurl(), iv_icon, options);
        else
            iv_icon.setImageResource(R.drawable.default_header);

        String name = account.getRealname();
        String phone = account.getMobile();
        String realPhone = "";
        // A missing name is shown as an empty string rather than passing null to setText.
        if (StringUtils.isEmpty(name))
            name = "";

        if (!StringUtils.isEmpty(phone))
        {
            // Only 11-character numbers are masked, for example 13812345678 becomes 138 plus ****
            // plus 5678, the characters from index 7 onward. Numbers of any other length are shown
            // unchanged, and an empty phone leaves realPhone as an empty string.
            if (StringUtils.isNotEmpty(phone) && phone.length() == 11)
            {
                realPhone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length()); // 将中间4位替换成*
            }
            else
            {
                realPhone = phone;
            }
        }
        tv_name.setText(name);
        tv_phone.setText(realPhone);

        // Only a stored 0 checks the box; any other value leaves it unchecked.
        int notifysound = SharePreferenceHelper.getIntValue(getActivity(), account.getCid());
        if (notifysound == 0)
        {
            cb_notice_voice.setChecked(true);
        }
        else
        {
            cb_notice_voice.setChecked(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_icon:
            // The zoom screen opens only when the account has an icon URL that StringUtils accepts
            // as an image URL; otherwise tapping the avatar does nothing.
            if (account != null && StringUtils.isImageUrl(account.getIconurl()))
            {
                Intent imageIntent = new Intent(getActivity(), ImageViewZoomActivity.class);
                imageIntent.putExtra("imageurl", account.getIconurl());
                startActivity(imageIntent);
            }

            break;
        case R.id.rl_personal_message:
            Intent messageIntent = new Intent(getActivity(), PersonalMessageActivity.class);
            // Started for a result so that edits made on the profile screen can be reloaded
            // through onActivityResult.
            startActivityForResult(messageIntent, MESSAGE_INTENT);
            break;
        case R.id.rl_psw:
            Intent updatePswIntent = new Intent(getActivity(), AccountChangePswActivity.class);
            startActivity(updatePswIntent);
            break;
        case R.id.rl_my_qr:
            Intent qrIntent = new Intent(getActivity(), QrBusinessCardActivity.class);
            startActivity(qrIntent);
            break;
        case R.id.rl_my_coupon:
            Intent intent = new Intent(getActivity(), DiscountCouponNewActivity.class);
            // Its RESULT_OK is handled in onActivityResult to update the coupon tag and refresh
            // the home card.
            startActivityForResult(intent, INTENT_DISCOUNTCOUPON);
            break;
        case R.id.rl_share:
            // Sharing needs an account because showShare builds its title and text from the real
            // name.
            if (account != null)
                showShare();

            break;
        case R.id.rl_check:
            // 检测新版本
            checkNewVersion();
            break;
        case R.id.rl_about:
            Intent aboutWeiTowenIntent = new Intent(getActivity(), AboutWeiTownActivity.class);
            startActivity(aboutWeiTowenIntent);
            break;
        case R.id.rl_police:
            Intent policeIntent = new Intent(getActivity(), SettingPolicyActivity.class);
            startActivity(policeIntent);
            break;
        case R.id.rl_contact_us:
            Intent contactIntent = new Intent(getActivity(), SettingContact.class);
            startActivity(contactIntent);
            break;
        case R.id.btn_logout:
            logout();
            break;
        default:
            break;
        }
    }

    public void checkNewVersion()
    {
        // The loading indicator is hidden in both callbacks. onFailed also shows a toast with the
        // present_new_version string.
        showLoading(getResources().getString(R.string.check_new_version));
        UpdateVersionHelper updateVersionHelper = new UpdateVersionHelper(getActivity());
        updateVersionHelper.checkUpdate(new PostRecordResponseListener()
        {

            @Override
            public void onFinish(String succString)
            {
                hideLoading();

            }

            @Override
            public void onFailed(String failString)
            {
                hideLoading();
                ToastHelper.showMsg(getActivity(), getResources().getString(R.string.present_new_version), true);
            }
        });
    }

    /**
     * GONE removes the new-coupon badge from the layout instead of only hiding it.
     */
    public void showCouponNewTag(boolean flag)
    {
        if (flag)
            iv_coupon_tag_new.setVisibility(View.VISIBLE);
        else
            iv_coupon_tag_new.setVisibility(View.GONE);
    }

    private void logout()
    {
        // The dialog is shown first, and its child views are then looked up by id and filled in.
        final CustomDialog dialog = new CustomDialog(getActivity(), R.style.qr_dialog);
        dialog.show();
        TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
        tv_title.setText("确定退出");
        final TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
        // The content line is made INVISIBLE, so it still takes up its space in the dialog.
        tv_content.setVisibility(View.INVISIBLE);
        tv_content.setText("");

        ImageView imag_cancel = (ImageView) dialog.findViewById(R.id.dialog_img_cancel);
        imag_cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });

        Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
        btn_ok.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The device-token unregister call is asynchronous and its result is only logged.
                // popupLogin runs straight away without waiting for it, and the cast requires the
                // host activity to be MainActivity.
                dialog.cancel();
                if (deviceService == null)
                    deviceService = new DeviceService(getActivity());

                deviceService.unregisterDeviceToken(new PostRecordResponseListener()
                {

                    @Override
                    public void onFinish(String succString)
                    {
                        Log.i("Logout", "un register device suc");
                    }

                    @Override
                    public void onFailed(String failString)
                    {
                        Log.e("Logout", "un register device failed");
                    }
                });
                ((MainActivity) getActivity()).popupLogin();
            }
        });
        Button btn_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Only delegates to the base class; no resources are released here.
        super.onDestroy();
    }

    /**
     * The broadcast manager is fetched on first use. The broadcast carries only the
     * ACTION_LOCAL_REFRESH_HOME_CARD action and no extras, and reaches receivers registered with
     * LocalBroadcastManager in this process.
     */
    private void sendNotification()
    {
        if (mLocalBroadcastManager == null)
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        Intent data = new Intent();
        data.setAction("ACTION_LOCAL_REFRESH_HOME_CARD");

        mLocalBroadcastManager.sendBroadcast(data);
    }

    private void showShare()
    {
        // The share SDK is initialised before the OnekeyShare panel is configured and shown.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener()
        {
            @Override
            public void onClick(View v, List<Object> checkPlatforms)
            {
                // Set when a share platform is picked from the panel, so the host can tell that
                // the app is being left for sharing; this class never clears it, so callers reset
                // it through setJumpOutOfAppSharing.
                isJumpOutOfAppSharing = true;
                Log.i(TAG, "isJumpOutOfAppSharing = " + isJumpOutOfAppSharing);
            }
        });
        
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(account.getRealname() + "邀请您立刻加入");
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(getString(R.string.kakatool_download_url) + getString(R.string.kakatool_app_id));
        // text是分享文本，所有平台都需要这个字段
        oks.setText(account.getRealname() + "邀请您立刻加入！" + getString(R.string.app_name)
                + "微生活，享受智能社区生活。" + getString(R.string.kakatool_download_url)
                + getString(R.string.kakatool_app_id));
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl(getString(R.string.kakatool_download_url) + getString(R.string.kakatool_app_id));

        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment(getString(R.string.share));
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(getString(R.string.kakatool_download_url) + getString(R.string.kakatool_app_id));

        // 启动分享GUI
        oks.show(getActivity());
    }
    
    // 判断是否是从分享跳出去
    private boolean isJumpOutOfAppSharing = false;
    
    /**
     * Plain getter and setter for the sharing flag, which is set only by the share panel's button
     * callback.
     */
    public boolean isJumpOutOfAppSharing()
    {
        return isJumpOutOfAppSharing;
    }

    public void setJumpOutOfAppSharing(boolean isJumpOutOfAppSharing)
    {
        this.isJumpOutOfAppSharing = isJumpOutOfAppSharing;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile result reloads the account and views only on RESULT_OK; other result codes
        // are ignored.
        if (requestCode == MESSAGE_INTENT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                prepareData();
            }
        }
        else if (requestCode == INTENT_DISCOUNTCOUPON && resultCode == Activity.RESULT_OK)
        {
            // getActivity is null-checked here because the fragment may no longer be attached when
            // the result arrives; the local broadcast is sent either way.
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null)
                mainActivity.showCouponNewTag();

            sendNotification();
        }
    }

}

/*
 * Shows one web page in a WebView: by default a policy page built from the app id, or the address,
 * title and options passed as intent extras. When a "data" extra is present, the page is fetched
 * by POST with the data and a signature; otherwise it is fetched by GET. Toolbar buttons step
 * through the WebView history, reload the page, or open the starting address in an outside viewer,
 * and the title back button walks the history before leaving. JavaScript alerts and geolocation
 * requests appear as custom dialogs, tel: links open the dialer, and a "cardid" extra marks that
 * card's message badge as read.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cpzhuisu.RSAUtil;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.ui.CustomAlertDialog;

import org.apache.http.util.EncodingUtils;

/**
 * 功能：加载隐私和用户协议网页的Activity
 */

public class SettingPolicyActivity extends BaseActivity implements
        View.OnClickListener
{
    private final String TAG = "SettingPolicyActivity";
    private String website;
    private String title;
    private TextView txtTitle;
    private Button btnBack;
    private Button web_back;

    private Button web_advance;

    private Button web_refurbish;

    private Button open_safari;

    private WebView webView;

    private String data;

    /**
     * The value 0, which is also the default when the "isloading" extra is absent, shows the
     * loading dialog at each page start; any other value suppresses it.
     */
    private int isShowLoading = 0;

    // 记录是否为网址跳转到了跳转到了应用外, 如跳转到了拨号页面, 跳转到了app store,跳转到了其他app等.
    private boolean isJumpOutOfThirdApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy);

        // 获取传递的参数
        String cardid = "";
        Intent intent = getIntent();
        if (intent.getExtras() != null)
        {
            // A missing "data" extra comes back null, which selects the GET branch in prepareView.
            website = intent.getExtras().getString("addr");
            title = intent.getExtras().getString("title");
            isShowLoading = intent.getExtras().getInt("isloading");
            data = intent.getStringExtra("data");
            cardid = intent.getStringExtra("cardid");
        } else
        {
            // With no extras at all, the default page is loaded by GET and isShowLoading stays 0,
            // so loading is shown.
            website = "http://app.policyhost.example/policy.php?appid=" + getString(R.string.kakatool_app_id);
            title = getResources().getString(R.string.policy_title);
        }

        prepareView();

        // 若传入了cardid,则设置消息标记为已读
        if (StringUtils.isNotEmpty(cardid))
        {
            Log.e(TAG, "cardid = " + cardid);
            checkMsgUpdate(cardid);
        }

    }

    /**
     * 初始化视图控件
     */
    private void prepareView()
    {
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(title);
        web_back = (Button) findViewById(R.id.web_back);
        web_back.setOnClickListener(this);
        web_advance = (Button) findViewById(R.id.web_advance);
        web_advance.setOnClickListener(this);

        open_safari = (Button) findViewById(R.id.open_safari);
        open_safari.setOnClickListener(this);

        web_refurbish = (Button) findViewById(R.id.web_refurbish);
        web_refurbish.setOnClickListener(this);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Steps back through page history first and leaves the activity only when there is
                // no earlier page.
                if (webView.canGoBack())
                {
                    webView.goBack();
                } else
                {
                    onBackPressed();
                }
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        webView.requestFocusFromTouch();
        if (data == null)
        {
            webView.loadUrl(website);
        } else
        {
            // The body is form-encoded as data=…&sign=…. Uri.encode escapes the data, so an & or =
            // inside it cannot split the fields, and the whole string is sent as UTF-8 bytes.
            String postData = "data=" +
					Uri.encode(data)
                    + "&sign="
					+ RSAUtil.sign()
                    ;
            webView.postUrl(website, EncodingUtils.getBytes(postData, "UTF-8"));
        }

        // 设置下载监听
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        // 设置WebChromeClient(与WebView比较可以进行访问弹窗之类的处理)
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                    GeolocationPermissions.Callback callback)
            {
                // The dialog answers the callback later from a button, so the page's location
                // request waits for the user's choice.
                popupGeolocationPrompt(origin, callback); // 由用户决定是否同意定位权限
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final JsResult result)
            {
                popupAlert(message, result); // 自定义alert提示框
                // Returning true tells the WebView the alert is handled here; the page's script
                // stays paused until popupAlert calls confirm or cancel on the result.
                return true;
            }
        });
        // 清除WebView的资源缓存
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon)
            {
                if (isShowLoading == 0)
                {
                    showLoading(getResources().getString(R.string.loading_data));
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {

                // Hidden on every page finish, including when isShowLoading kept the dialog from
                // showing.
                hideLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url)
            {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // tel: links open the dialer instead of loading, and the flag tells onResume the
                // user is returning from outside the app. Returning true stops the WebView from
                // loading the tel: link itself. Every other URL returns false, so the WebView
                // loads it in place.
                if (url.startsWith("tel:"))
                {
                	isJumpOutOfThirdApp = true;
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                } else
                {
                    if (url.toLowerCase().contains("http:")
                            && url.toLowerCase().contains("https:")
                            && url.toLowerCase().contains("ftp:")
                            && url.toLowerCase().contains("mms:")
                            && url.toLowerCase().contains("rtsp:"))
                    {
                        view.loadUrl(url);
                    }
                    return false;
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl)
            {
                // On a load error, the page is replaced by a bundled asset page; asset URLs still
                // load even though file access is turned off below.
                view.loadUrl("file:///android_asset/web_error.html");
                Log.e(TAG, "description = " + description);

            }

        });
        // 设置与Js交互的权限
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setLoadsImagesAutomatically(true);// 设置自动加载图片
        settings.setUseWideViewPort(true);// 设置是否使用html的viewport属性
        settings.setSupportZoom(true);// 设置支持使用缩放
        settings.setBuiltInZoomControls(false);// 不使用内置缩放控件
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= 19)
        {
            // From API 19 on, cached resources are used even when stale, and the network is used
            // only for misses. The clearCache call above empties the cache each time this screen
            // opens, so reuse happens only within one visit.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

    }

    /**
     * 弹出自定义的alert框
     * @param message
     * @param result
     */
    private void popupAlert(String message, final JsResult result)
    {

        final CustomAlertDialog dialog = new CustomAlertDialog(SettingPolicyActivity.this,
                R.style.qr_dialog);
        // The dialog cannot be dismissed by back or an outside touch, so the JsResult is answered
        // through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
        TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
        tv_content.setText(message);
        final Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
                result.confirm();
            }
        });
        final Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
        dialog_button_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
                result.cancel();
            }
        });
    }

    /**
     * 弹出定位权限确认框
     * @param origin
     * @param callback
     */
    private void popupGeolocationPrompt(final String origin,
            final GeolocationPermissions.Callback callback)
    {
        final CustomAlertDialog dialog = new CustomAlertDialog(SettingPolicyActivity.this,
                R.style.qr_dialog);
        dialog.setCancelable(false);
        dialog.show();
        TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
        tv_content.setText(origin + " 请求获取您的位置信息");
        final Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
                // Passing false as the last argument means the choice is not remembered, so each
                // request from that origin asks again.
                callback.invoke(origin, true, false);// 第二个参数就是是否同意定位权限，第三个是是否希望内核记住
            }
        });
        final Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
        dialog_button_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
                callback.invoke(origin, false, false);
            }
        });
    }

    private void checkMsgUpdate(final String cardid)
    {
        final BadgeHelper badgeHelper = BadgeHelper.getBadgeHelper();
        final CheckMsgResp badge = badgeHelper.getBadge(cardid);
        // Only a badge with a positive c3 count is sent to the server; otherwise this method does
        // nothing.
        if (badge != null && badge.getC3() > 0)
        {

            CheckMsgService checkMsgService = new CheckMsgService(getApplicationContext());

            CheckMsgResp msgResp = new CheckMsgResp();
            msgResp.setCardid(cardid);
            // 已读0,未读1
            msgResp.setC3(badge.getC3());

            // The request body is the response object's toString wrapped in braces; the object
            // carries only the card id and its current c3 count.
            String msgs = "{" + msgResp.toString() + "}";

            checkMsgService.checkMsgUpdate(msgs,
                    new PostRecordResponseListener()
                    {

                        @Override
                        public void onFinish(String succString)
                        {
                            Log.i(TAG, succString);
                            // After the server accepts, the local c3 is zeroed. The badge is kept
                            // if its total is still positive and removed for this card otherwise.
                            badge.setC3(0);
                            if (badge.getTotal() > 0)
                            {
                                badgeHelper.updateBadge(cardid, badge);
                            } else
                            {
                                badgeHelper.clearBadge(cardid);
                            }

                        }

                        @Override
                        public void onFailed(String failString)
                        {
                            // A failure is only logged, leaving the local badge exactly as it was.
                            Log.i(TAG, failString);
                        }
                    });
        }

    }

    /*
     * 关联系列事件,实现网站页面前进后退功能
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.open_safari:
                // Opens the starting address, not the page currently shown, so pages reached by
                // links inside the WebView are not what the outside viewer receives.
                Uri uri = Uri.parse(website);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
            case R.id.web_back:
                webView.goBack();
                break;
            case R.id.web_advance:
                webView.goForward();
                break;
            case R.id.web_refurbish:
                webView.reload();
                break;

            default:
                break;
        }
    }

    /**
     * 
     * 下载监听器
     * 
     */
    private class MyWebViewDownLoadListener implements DownloadListener
    {

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength)
        {

            // Downloads are not handled in the WebView; the URL is passed to whatever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    /*
     * 如果页面加载中,返回时会隐藏loading; 如果没在加载中,才允许返回.
     */
    @Override
    void backClicked()
    {
        if (this.isShowingLoading())
        {
            Log.e(TAG, "hideLoading");
            hideLoading();
        } else
        {
            isBackAllowed = true;
            // RESULT_OK is reported whichever page is showing when the user leaves.
            setResult(Activity.RESULT_OK);
        }
    }

    
    /**
     * 从系统外的第三方应用如拨号页面跳转回该Activity时无onRestart(),只有onResume().
     */
    @Override
    protected void onResume()
    {
    	// The flag is cleared before super.onResume, so after a return from the dialer the
    	// inherited isBackIntoTheFrontDesk is already false when BaseActivity's onResume runs.
    	if(isJumpOutOfThirdApp){
    		isJumpOutOfThirdApp=false;
    		isBackIntoTheFrontDesk = false;
    	}
    	super.onResume();
    }


}

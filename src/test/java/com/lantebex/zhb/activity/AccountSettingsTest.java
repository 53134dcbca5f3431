/*
 * Drives the about, contact, policy/web and QR business card screens through AppTestBase. Each
 * test starts a screen from an explicit intent, then checks what it shows, what it started, what
 * it toasted, what its web view loaded or posted, or what reached the server. The contact test
 * logs in first, so the stored comment carries the logged-in account's cid. PostingWebView is only
 * in force for the test that names it in @Config, and it keeps the last postUrl call in static
 * fields for that test to read. The QR test decodes the rendered bitmap with ZXing instead of
 * reading any text off the screen.
 */
package com.lantebex.zhb.activity;

import static com.lantebex.zhb.activity.AccountLoginTest.click;
import static com.lantebex.zhb.activity.AccountLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** About, contact us, policy and web pages, my QR business card. */
public class AccountSettingsTest extends AppTestBase {
	/**
	 * Application context, used here only to build explicit intents for the screens under test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** A web view that keeps what the page posts (Robolectric's own ignores postUrl). */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Static because Robolectric creates the shadow instance itself and the test has no handle
		 * on it. Nothing resets these fields, so only the test that configures this shadow reads
		 * them, and only after its own post.
		 */
		static String url;
		static String body;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			PostingWebView.url = url;
			// The post body is decoded as UTF-8 so the test can match it against a regex as text.
			PostingWebView.body = new String(postData, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void aboutShowsTheVersionAndCallsTheServiceLine() {
		Activity a = start(AboutWeiTownActivity.class, new Intent(app, AboutWeiTownActivity.class));
		List<String> shown = texts(a.getWindow().getDecorView());
		assertTrue(shown.contains("关于微小镇"));
		assertTrue(shown.contains("400-800-1234"));
		// The dial intent is only queued on the shadow activity, so getNextStartedActivity can
		// read its action and tel: data without dialing.
		click(a, R.id.txt_tel);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
	}

	@Test
	public void contactUsPostsTheTextAndRefusesAnEmptyOne() {
		login();
		Activity a = start(SettingContact.class, new Intent(app, SettingContact.class));
		// With no content, the screen must refuse before sending anything.
		click(a, R.id.btnSubmit);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// settle() idles for about 1.5 s, so a request that was wrongly sent would already be
		// stored when the collection is counted below.
		settle();
		assertEquals(0, server.list("account_comments").size());

		type(a, R.id.txt_content, "门禁有时打不开");
		click(a, R.id.btnSubmit);
		// The screen finishes only after the server's answer has been handled, so waiting on
		// isFinishing also waits for the post.
		assertTrue(waitFor(a::isFinishing));
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		JsonObject c = server.list("account_comments").get(0);
		// 10001 is the cid of the seed user that login() signs in.
		assertEquals("10001", c.get("cid").getAsString());
		assertEquals("门禁有时打不开", c.get("content").getAsString());
	}

	@Test
	public void policyLoadsTheTermsPageWhenGivenNoAddress() {
		Activity a = start(SettingPolicyActivity.class, new Intent(app, SettingPolicyActivity.class));
		assertEquals("使用条款", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		// With no "addr" extra, the screen falls back to its default terms page.
		assertEquals("http://app.policyhost.example/policy.php?appid=weitown",
				shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void webPagePostsItsDataWithASignature() {
		Intent i = new Intent(app, SettingPolicyActivity.class);
		i.putExtra("addr", "http://pay.service.example/order");
		i.putExtra("title", "订单");
		i.putExtra("data", "order42");
		Activity a = start(SettingPolicyActivity.class, i);
		assertEquals("订单", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("http://pay.service.example/order", PostingWebView.url);
		// The body must be the data followed by a sign made of digits, a dot and URL-safe
		// characters. For example, data=order42&sign=123.Ab_-9 matches, while a sign without the
		// dot does not. The body itself is the failure message.
		assertTrue(PostingWebView.body, PostingWebView.body.matches("data=order42&sign=\\d+\\.[A-Za-z0-9_-]+"));
	}

	@Test
	public void qrBusinessCardShowsTheDownloadAddress() throws Exception {
		login();
		Activity a = start(QrBusinessCardActivity.class, new Intent(app, QrBusinessCardActivity.class));
		// Assumes the image view holds a BitmapDrawable, as the QR screen sets it.
		Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_mycard_qrcode)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		// Copies the pixels as ARGB ints row by row, using the width as the stride.
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// HybridBinarizer turns the luminance into black and white. decode throws when it finds no
		// code, which fails the test through the throws clause.
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)));
		assertEquals("http://town.service.example/download/weitown", new QRCodeReader().decode(image).getText());
	}
}

/*
 * Base of every screen test here: it runs under Robolectric with the main looper PAUSED. In that
 * mode, posted main-thread work runs only when a test idles the looper, and waitFor, settle and
 * passTime are the three ways to do so. Each test gets a fresh StandInServer and media content
 * provider in @Before. Every screen opened through start() or next() is recorded in a static list
 * and torn down in @After, before the server stops. login() signs a user in through the app's own
 * service, and texts() flattens a view tree into the strings it shows.
 */
package com.lantebex.zhb.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.provider.MediaStore;
import android.widget.TextView;

import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.server.StandInServer;

import standin.MediaStoreStandIn;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** Starts the server stand-in for each test and drives screens as the app starts them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
	protected StandInServer server;
	/**
	 * Static so that the static helpers start() and next() can record controllers. It is emptied
	 * after every test.
	 */
	private static final List<ActivityController<?>> shown = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		// Registers MediaStoreStandIn under MediaStore.AUTHORITY, so content resolver calls on
		// media URIs reach it. albumPicture() relies on this.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	/** A JPEG of the given size in the device's album, as its gallery hands it back when picked. */
	protected static Uri albumPicture(int width, int height) throws Exception {
		File f = File.createTempFile("album", ".jpg");
		// Writes a black image of the requested size; the DATA column below points the media row
		// at this temporary file.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", f);
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
		// Returns the URI the provider assigns to the new row, as a gallery pick would hand it
		// back.
		return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	@After
	public void stopServer() {
		// screens left open would go on answering the app-wide broadcasts of the next test
		for (ActivityController<?> c : shown) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
		shown.clear();
		// The server stops last, once no screen is left to send it requests.
		server.stop();
	}

	/** Logs the seed's first user in through the app's own AccountService. */
	protected static void login() {
		// The seed's first account, whose cid the tests check as 10001.
		login("13800000001", "123456");
	}

	protected static void login(String mobile, String password) {
		// Login answers asynchronously. An onFailed call throws from inside the looper while
		// waitFor idles it, so the failure surfaces in the calling test.
		new AccountService(RuntimeEnvironment.getApplication()).Login(mobile, password, new PostRecordResponseListener() {
			@Override
			public void onFinish(String msg) {
			}

			@Override
			public void onFailed(String msg) {
				throw new AssertionError(msg);
			}
		});
		// another user may be logged in already: wait for this one's account
		if (!waitFor(() -> SharePreferenceHelper.IsLogin(RuntimeEnvironment.getApplication())
				&& mobile.equals(SharePreferenceHelper.GetAccount(RuntimeEnvironment.getApplication()).getMobile()))) {
			// Reached after 10 s without this mobile being the stored logged-in account.
			throw new AssertionError("login failed");
		}
	}

	/** Idles the main looper until the condition holds (the server's answer arrived), 10 s at most. */
	protected static boolean waitFor(BooleanSupplier done) {
		// The deadline is wall-clock time, not the looper's clock.
		long end = System.currentTimeMillis() + 10_000;
		while (System.currentTimeMillis() < end) {
			// Runs everything already queued on the main looper. The 10 ms sleep gives background
			// threads time to post their answers.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if it had timed out.
				return false;
			}
		}
		return false;
	}

	/** Gives the server's answers a moment to arrive and be handled. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 1500;
		// The condition is time alone, so this always idles for about 1.5 s; the returned flag is
		// ignored.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Lets delayed work (timers, postDelayed) run. */
	protected static void passTime(long millis) {
		// Moves the paused looper's clock forward and runs the posts that fall due, without
		// spending real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// Recorded before setup(), so a screen that throws while starting is still torn down in
		// @After.
		shown.add(c);
		// setup() runs create, start, resume and makes the window visible, so views can be clicked
		// at once.
		return c.setup().get();
	}

	/** The screen an activity started last, created and shown; null when it started none. */
	@SuppressWarnings("unchecked")
	protected static Activity next(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so each call returns the next
		// screen started.
		Intent i = shadowOf(from).getNextStartedActivity();
		// Implicit intents, such as a dial intent, have no component and give null.
		if (i == null || i.getComponent() == null) {
			return null;
		}
		try {
			// The class is loaded by name and started with the same intent, so its extras reach
			// the new screen.
			return start((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts a screen shows, in layout order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// A hidden or gone view contributes nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty text views are skipped. Buttons and edit fields are text views too, so their
		// labels and typed text are included.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			// Depth-first: a parent's text comes before its children's, which matches layout
			// order.
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(k)));
			}
		}
		return out;
	}
}

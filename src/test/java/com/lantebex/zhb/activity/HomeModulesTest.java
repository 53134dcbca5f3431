/*
 * Tests the home module grid and the more menu, checking what each kind of module opens when
 * tapped. tap finds a cell by its label through the adapter and clicks the cell's inner layout.
 * started takes the next started intent, so each tap's effect is read once, and it returns null
 * when a tap started nothing.
 */
package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CommunityAllResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The home module grid (module/get) and the more menu (module/more). */
public class HomeModulesTest extends AppTestBase {

	/** Taps the cell named name in a module grid; the cell's view comes from the grid's adapter. */
	private static void tap(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) cell.findViewById(R.id.textview)).getText().toString())) {
				cell.findViewById(R.id.relativeLayout).performClick();
				return;
			}
		}
		// Fails with the missing label instead of tapping nothing.
		throw new AssertionError("no cell " + name);
	}

	private static String started(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// getShortClassName is relative to the package, so the expected names start with a dot.
		return i == null ? null : i.getComponent().getShortClassName();
	}

	@Test
	public void homeGridOpensNativeScreensByClassName() {
		login();
		MainActivity main = start(MainActivity.class, new Intent());
		View home = main.getSupportFragmentManager().findFragmentById(R.id.home_fragment).getView();
		GridView grid = home.findViewById(R.id.grid_group);
		// Both the modules and the current community must load first, because the repair intent
		// below carries that community.
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 4 && texts(home).contains("幸福小区")));

		tap(grid, "报修");
		Intent repair = shadowOf(main).getNextStartedActivity();
		assertEquals(RepairActivity.class.getName(), repair.getComponent().getClassName());
		assertEquals("20001", ((CommunityAllResp) repair.getSerializableExtra("currentCommunity")).getBid());
		tap(grid, "投诉");
		assertEquals(".ComplaintActivity", started(main));
		tap(grid, "门禁");
		assertEquals(".DoorControlActivity", started(main));
		tap(grid, "更多");
		Activity more = next(main);
		assertEquals(MoreMenuActivity.class, more.getClass());
	}

	@Test
	public void moreMenuGroupsAndEachKindOfModule() {
		login();
		CommunityAllResp community = new CommunityAllResp();
		community.setBid("20001");
		community.setName("幸福小区");
		MoreMenuActivity more = start(MoreMenuActivity.class,
				new Intent().putExtra("title", "更多").putExtra("currentCommunity", community));
		ViewGroup groups = more.findViewById(R.id.linearlayout);
		// The menu builds one view per group returned, each with its own title and grid.
		assertTrue(waitFor(() -> groups.getChildCount() == 2));
		assertEquals("物业服务", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		GridView service = groups.getChildAt(0).findViewById(R.id.gridview);
		GridView life = groups.getChildAt(1).findViewById(R.id.gridview);

		// type 1: the native screen its class names
		tap(service, "公告");
		assertEquals(".NoticeListActivity", started(more));
		// type 0: the web page on its URL, with the community and the user filled in
		tap(life, "社区网站");
		Intent web = shadowOf(more).getNextStartedActivity();
		assertEquals(SettingPolicyActivity.class.getName(), web.getComponent().getClassName());
		// ownerid is the community's bid and cid the account id.
		assertEquals("http://town.page.example/life?ownerid=20001&cid=10001", web.getStringExtra("addr"));
		// type 3 JumpBizInfo: the shop, here one the user has no card of
		tap(life, "阳光超市");
		// The shop is fetched before its screen starts, so the test waits until an activity has
		// been started.
		assertTrue(waitFor(() -> shadowOf(more).peekNextStartedActivity() != null));
		Intent shop = shadowOf(more).getNextStartedActivity();
		assertEquals(NotCardDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("阳光超市", ((CardStoreResp) shop.getSerializableExtra("CardStoreResp")).getName());
		// a class the app doesn't have
		tap(life, "家政服务");
		assertEquals("功能暂未开放", ShadowToast.getTextOfLatestToast());
		// Nothing was started; the toast is the only effect.
		assertEquals(null, started(more));
	}
}

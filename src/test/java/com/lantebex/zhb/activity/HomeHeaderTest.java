/*
 * Tests the home tab's header and its notice list. It checks which community is current at start,
 * and how picking another on the search screen stores it and reloads weather and banner. It also
 * checks the fallback to the community nearest a location fix, and the paged notices with their
 * call button. openHome keeps the main screen and the home fragment's view in fields, and shows
 * searches that view for all the given words. The fix is passed in system properties, which
 * clearFix removes after every test, so later tests start without one.
 */
package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.helper.SharePreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home tab's header: current community, weather, banner, notices. */
public class HomeHeaderTest extends AppTestBase {

	@After
	public void clearFix() {
		System.clearProperty("weitown.lat");
		System.clearProperty("weitown.lng");
	}

	private MainActivity main;
	private View home;

	private void openHome() {
		main = start(MainActivity.class, new Intent());
		home = main.getSupportFragmentManager().findFragmentById(R.id.home_fragment).getView();
	}

	private boolean shows(String... words) {
		// Succeeds once every given word appears somewhere in the home view's texts, in any order.
		return waitFor(() -> texts(home).containsAll(java.util.Arrays.asList(words)));
	}

	@Test
	public void pickingAnotherCommunityReloadsTheHomeTab() {
		login();
		openHome();
		// the first community the user may open doors in, its weather and its banner
		assertTrue(shows("幸福小区", "晴", "北风3级", "幸福小区春季义诊"));

		home.findViewById(R.id.txt_communityName).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		HomeSearchCommunityActivity pick = start(HomeSearchCommunityActivity.class, open);
		// Before a search, the picker lists only the one community the user has doors in.
		assertEquals("[幸福小区]", texts(pick.findViewById(R.id.listview)).toString());
		((EditText) pick.findViewById(R.id.edit_search)).setText("阳光");
		pick.findViewById(R.id.btn_contact).performClick();
		ListView found = pick.findViewById(R.id.search_keyword_list);
		assertTrue(waitFor(() -> found.getAdapter().getCount() == 1));
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);

		// Tapping a result finishes the picker at once, having already stored it as the account's
		// current community.
		assertTrue(pick.isFinishing());
		assertEquals("20002", SharePreferenceHelper.getCurrentCommunityResp(RuntimeEnvironment.getApplication(), "10001").getBid());
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals("阳光花园", ((CommunityAllResp) result.getSerializableExtra("currentCommunity")).getName());
		// Handing the picker's result to the main screen reloads the header for the new community.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
		assertTrue(shows("阳光花园", "多云", "阳光花园业主联欢会"));
	}

	@Test
	public void withoutDoorCommunitiesTheNearestToTheFixIsTaken() {
		// These coordinates are the location fix; clearFix removes them after the test.
		System.setProperty("weitown.lat", "39.9151");
		System.setProperty("weitown.lng", "116.3601");
		// a new resident, in no community yet
		login("13800000009", "999999");
		openHome();
		assertTrue(shows("阳光花园", "多云"));
		// no messages: the message tab has no unread dot
		settle();
		assertEquals(View.GONE, main.findViewById(R.id.img_countread).getVisibility());

		// The picker is started with the same coordinates, so it lists nearby communities under
		// the nearby heading.
		Intent open = new Intent(main, HomeSearchCommunityActivity.class).putExtra("lat", 39.9151).putExtra("lng", 116.3601);
		HomeSearchCommunityActivity pick = start(HomeSearchCommunityActivity.class, open);
		assertTrue(waitFor(() -> texts(pick.findViewById(R.id.listview)).contains("阳光花园")));
		assertEquals("附近小区", ((TextView) pick.findViewById(R.id.txt_majority)).getText().toString());
		// an empty name is refused without asking the server
		pick.findViewById(R.id.btn_contact).performClick();
		assertEquals("亲,不能搜索空的小区哦！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noticesListNewestFirstPageOnAndCallTheNumber() {
		login();
		CommunityAllResp community = new CommunityAllResp();
		community.setBid("20001");
		community.setName("幸福小区");
		NoticeListActivity notices = start(NoticeListActivity.class,
				new Intent().putExtra("title", "公告").putExtra("currentCommunity", community));
		PullToRefreshListView pull = notices.findViewById(R.id.pullToRefershListView1);
		ListView list = pull.getRefreshableView();
		// One header row plus three notices.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 3));
		// Position 1 is the first notice after the header, and the newest comes first.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("停水通知", ((TextView) first.findViewById(R.id.txt_title)).getText().toString());

		// the next page starts after the three shown: nothing more, nothing twice
		pull.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		// settle is used instead of waitFor because the check is that the count stays the same.
		settle();
		assertEquals(1 + 3, list.getAdapter().getCount());

		first.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(notices).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the community's number with the hyphen removed.
		assertEquals("tel:01065550001", dial.getData().toString());
	}
}

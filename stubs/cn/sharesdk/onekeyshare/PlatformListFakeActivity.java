// Stand-in for ShareSDK's share panel: only the callback the app sets when the user presses share.
package cn.sharesdk.onekeyshare;

import android.view.View;

import java.util.List;

/**
 * Only the callback interface is kept here; no share panel is built.
 */
public class PlatformListFakeActivity {

	public interface OnShareButtonClickListener {
		/** The share button was pressed with these platforms checked. */
		void onClick(View v, List<Object> checkPlatforms);
	}
}

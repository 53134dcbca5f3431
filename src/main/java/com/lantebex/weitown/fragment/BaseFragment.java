package com.lantebex.weitown.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.lantebex.app.helper.DialogHelper;

/**
 * 各页面 Fragment 的基类，提供加载中对话框。加载中按返回键交给所在界面的 onBackPressed 处理。
 */
public class BaseFragment extends Fragment {

	private Dialog loading;

	/**
	 * 显示加载中
	 *
	 * @param msg
	 */
	public void showLoading(String msg) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (loading == null) {
			loading = DialogHelper.createLoadingDialog(getActivity(), msg);
			loading.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
							&& getActivity() != null) {
						getActivity().onBackPressed();
					}
					return false;
				}
			});
		}
		loading.show();
	}

	public void hideLoading() {
		if (loading != null) {
			if (loading.isShowing()) {
				loading.dismiss();
			}
			loading = null;
		}
	}

	public boolean isShowingLoading() {
		return loading != null && loading.isShowing();
	}

	@Override
	public void onDestroy() {
		hideLoading();
		super.onDestroy();
	}
}

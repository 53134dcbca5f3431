/*
 * Builds a "more" menu screen from module groups fetched through AdCustomService. Each group
 * becomes an inflated block with a title and a four-column grid, padded with empty items to a full
 * last row, and is stacked in a vertical layout with a bottom margin. Grid items handled by the
 * action-type-3 listener report a JSON string holding a "bid". getBizCard then fetches that
 * business's card for the stored account's cid and opens a web page, the held-card screen or the
 * not-held-card screen. The community passed in the intent goes to every grid adapter and into the
 * web address substitution.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.GridAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.MenuItemEntity;
import com.lantebex.app.entity.MoreMenuEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AdCustomService;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.listener.BtnOnClickListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreMenuActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "MoreMenuAvtivity";

	private TextView txt_title;
	private Button btnBack;
	private LinearLayout linearlayout;
	/**
	 * Read in prepareView and handed to every GridAdapter, so it must be set before the module
	 * request returns.
	 */
	private int screenWidth;
	private AdCustomService adCustomService;
	private CardService cardService;
	private Account account;
	private CommunityAllResp currentCommunity;

	/**
	 * Request codes used when opening the held-card and not-held-card screens for a result.
	 */
	private static final int INTENT_ACTION_OPEN_CARDDETAIL = 1;
	private static final int INTENT_ACTION_OPEN_NOTCARDDETAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_menu_activity);

		// Runs first so currentCommunity is set before any grid adapter is built.
		initData();
		prepareView();
		prepareData();
	}

	private void initData()
	{
		currentCommunity = (CommunityAllResp) getIntent().getSerializableExtra("currentCommunity");
	}

	private void prepareView()
	{
		// 屏幕的宽
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth(); // 屏幕宽（像素）

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("更多");
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		linearlayout = (LinearLayout) this.findViewById(R.id.linearlayout);
	}

	private void prepareData()
	{
		if (adCustomService == null)
		{
			adCustomService = new AdCustomService(MoreMenuActivity.this);
		}

		showLoading("正在加載...");
		adCustomService.getMoreModule(new GetOneRecordListener<List<MoreMenuEntity>>()
		{
			@Override
			public void onFinish(List<MoreMenuEntity> moreMenuResps)
			{
				hideLoading();
				if (moreMenuResps != null)
				{
					for (int i = 0; i < moreMenuResps.size(); i++)
					{
						MoreMenuEntity entity = moreMenuResps.get(i);
						View view = getGridView(entity.getName(), entity.getModules());
						linearlayout.addView(view);

						// 模块间距
						LinearLayout.LayoutParams moduleParams = (LinearLayout.LayoutParams) view.getLayoutParams();
						// The cast holds because addView gave the inflated block default
						// LinearLayout params, so the margin must be set after addView. Blocks are
						// separated by a 15-pixel bottom gap.
						moduleParams.setMargins(0, 0, 0, 15); // left,top,right,bottom
						view.setLayoutParams(moduleParams);
					}
				}
			}

			@Override
			public void onFailed(String message)
			{
				hideLoading();
				ToastHelper.showMsg(MoreMenuActivity.this, message, false);
			}
		});
	}

	private View getGridView(String title, List<MenuItemEntity> gridResps)
	{
		// 更多界面，对应行以最大 colMax 的整数项为基数，不足的添加空项
		int colMax = 4; // 每行4列
		// Pads the caller's list in place. For example, 6 items leave 6 % 4 = 2, so 2 empty items
		// are added, giving 8. A null or empty list, or one already a multiple of 4, is left
		// unchanged.
		if (gridResps != null && gridResps.size() > 0)
		{
			if (gridResps.size() % colMax != 0)
			{
				int emptyItemNum = colMax - gridResps.size() % colMax;
				for (int index = 0; index < emptyItemNum; index++)
				{
					MenuItemEntity emptyItem = new MenuItemEntity();
					gridResps.add(emptyItem);
				}
			}
		}

		View view = LayoutInflater.from(this).inflate(R.layout.more_menu_view_item, null);

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(title);

		GridAdapter gridAdapter = new GridAdapter(this, gridResps, screenWidth);
		// 实现GridAdapter 加入CardDetail（会员卡详情）的逻辑
		gridAdapter.setActionType3Listener(new BtnOnClickListener<String>()
		{
			@Override
			public void onClick(String result)
			{
				try
				{
					// A result without "bid", or one that is not valid JSON, is only logged, and
					// no card request is made.
					JSONObject jsonObj = new JSONObject(result);
					String bid = jsonObj.getString("bid");
					getBizCard(bid);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
		gridAdapter.setCurrentCommunity(currentCommunity);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setAdapter(gridAdapter);
		setAbsListViewHeightBasedOnChildren(gridview);
		return view;
	}

	/**
	 * 根据AbsListView内容设置高度
	 * 
	 * @param absListView
	 *            AbsListView的子类，如ListView和GridView
	 */
	private void setAbsListViewHeightBasedOnChildren(AbsListView absListView)
	{
		ListAdapter listAdapter = absListView.getAdapter();
		// With no adapter or no items, the existing height is kept.
		if (listAdapter == null || listAdapter.getCount() <= 0)
		{
			return;
		}

		int totalHeight = 0;
		int listCount = listAdapter.getCount();
		View listItemView = listAdapter.getView(0, null, absListView);
		listItemView.measure(0, 0);

		if (absListView instanceof ListView)
		{
			// Only the first item is measured, and its height is used for every row. A GridView
			// row count is the count rounded up to whole rows of 4, e.g. 8 items give 2 rows and 9
			// give 3.
			totalHeight = (listItemView.getMeasuredHeight() - 1) * listCount;
		} else if (absListView instanceof GridView)
		{
			int rowTotal = 0;
			rowTotal = (listCount - 1) / 4 + 1;
			totalHeight = listItemView.getMeasuredHeight() * rowTotal;
		}

		Log.i(TAG, "totalHeight = " + totalHeight);

		ViewGroup.LayoutParams layoutParams = absListView.getLayoutParams();
		layoutParams.height = totalHeight;
		absListView.setLayoutParams(layoutParams);
	}

	private void getBizCard(String bid)
	{
		// The account is loaded from preferences on the first card lookup and reused afterwards.
		if (account == null)
			account = SharePreferenceHelper.GetAccount(getApplicationContext());
		String cid = account.getCid();
		if (cardService == null)
		{
			cardService = new CardService(getApplicationContext());
		}

		cardService.getBizCard(bid, cid, new GetOneRecordListener<CardStoreResp>()
		{
			@Override
			public void onFinish(CardStoreResp data)
			{
				if (data == null) { return; }
				// A response without a card number opens nothing.
				if (data.getCardnum() != null)
				{
					int cardnum = Integer.valueOf(data.getCardnum());
					Intent it = new Intent();
					String cardid = data.getBizcard().getCardid();
					// A positive card number means the card is held. Card type "1" then opens a
					// web page, and any other type opens the card details. A number of zero or
					// less opens the not-held screen with the whole response.
					if (cardnum > 0)
					{
						if ("1".equals(data.getCardtype()))
						{
							String communityOwnerId = "";
							if (currentCommunity != null)
								communityOwnerId = currentCommunity.getBid();
							// The address comes from the response's extra text, filled in with the
							// community owner id ("" when no community was passed) and the card's
							// bid.
							String url = StringUtils.replaceParams(MoreMenuActivity.this, data.getExtra(),
									communityOwnerId, data.getBid());
							String name = data.getBizcard().getCardname();

							Intent intent = new Intent(MoreMenuActivity.this, SettingPolicyActivity.class);
							intent.putExtra("addr", url);
							intent.putExtra("title", name);
							intent.putExtra("isloading", 0);
							startActivity(intent);
						} else
						{
							it.setClass(MoreMenuActivity.this, CardNewDetailsActivity.class);
							it.putExtra("cardid", cardid);
							startActivityForResult(it, INTENT_ACTION_OPEN_CARDDETAIL);// 进入已开卡界面
						}
					} else
					{
						// 进入未领卡界面
						it.setClass(MoreMenuActivity.this, NotCardDetailsActivity.class);
						it.putExtra("CardStoreResp", data);
						it.putExtra("CardType", "CardStore");
						startActivityForResult(it, INTENT_ACTION_OPEN_NOTCARDDETAIL);

					}
				}
			}

			@Override
			public void onFailed(String message)
			{
				ToastHelper.showMsg(MoreMenuActivity.this, message, false);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnBack:
			// Closes the screen directly, without setting a result.
			this.finish();
			break;
		}
	}

	@Override
	void backClicked()
	{
		// Back during loading only dismisses the dialog; otherwise it sets the inherited
		// isBackAllowed flag.
		if (isShowingLoading())
		{
			hideLoading();
		} else
		{
			isBackAllowed = true;
		}
	}
}

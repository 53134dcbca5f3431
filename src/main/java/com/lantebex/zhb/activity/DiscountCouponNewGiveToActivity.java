/*
 * Lets the user pick coupon serial numbers from a list passed in through the intent and give them
 * to a phone number, typed in or picked from ContactsActivity. Row taps toggle a checkbox and
 * record the choice in selectedMap, keyed by list position; the same map is handed to the list
 * adapter. The confirm button checks the number, joins the chosen serial numbers and sends them
 * through DiscountCouponService. On success it may open an SMS composer from the server reply,
 * then drops the given items. The remaining list goes back to the caller when the list empties or
 * on back.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lantebex.app.adapter.DiscountCouponNewGiveToSNListAdapter;
import com.lantebex.app.entity.DiscountCouponNewSnInfoResp;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountCouponNewGiveToActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "DiscountCouponNewGiveToActivity";
	private ListView listview ;
	private Button btnBack,btnEnsure,btn_contact;
	private EditText et_content;
	private DiscountCouponNewGiveToSNListAdapter adapter;
	private DiscountCouponService discountCouponService;
	private ArrayList<DiscountCouponNewSnInfoResp> datas=new ArrayList<DiscountCouponNewSnInfoResp>();
	/**
	 * List position to serial number for every checked row; filled only by the item click listener
	 * and emptied after each successful give.
	 */
	private HashMap<Integer, String> selectedMap;
	/**
	 * Set on the first successful give; backClicked then returns the reduced list as RESULT_OK
	 * instead of no result.
	 */
	private boolean isSuccess=false;//赠送成功后
	/**
	 * Request code for ContactsActivity; onActivityResult only handles results carrying this code.
	 */
	private static int INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon_new_giveto_activity);
		// Must run before prepareView, because the adapter is built from datas and selectedMap.
		getIntentData();
		prepareView();
		
	}

	private void getIntentData() {
		datas=(ArrayList<DiscountCouponNewSnInfoResp>) getIntent().getSerializableExtra("datas");
		selectedMap=new HashMap<Integer, String>();
	}

	private void prepareView() {
		btnBack=(Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnEnsure=(Button) findViewById(R.id.btn_ensure);
		btnEnsure.setOnClickListener(this);
		btn_contact=(Button) findViewById(R.id.btn_contact);
		btn_contact.setOnClickListener(this);
		et_content=(EditText) findViewById(R.id.et_content);
		listview=(ListView) findViewById(R.id.listview);
		adapter=new DiscountCouponNewGiveToSNListAdapter(DiscountCouponNewGiveToActivity.this,
				datas,selectedMap);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "position = "+position);
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select);
				DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp = (DiscountCouponNewSnInfoResp) listview.getItemAtPosition(position);
				// The state read before toggling decides the map update: tapping an unchecked row
				// 2 puts (2, its sn); tapping it again removes key 2.
				boolean flag = checkBox.isChecked() ;
				checkBox.setChecked(!flag);
				if(flag) {
					//由选中变为不选中，移除
					selectedMap.remove(position);
				} else {//由不选中变为选中，加入
					selectedMap.put(position, discountCouponNewSnInfoResp.getSn());
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Builds a comma-joined list of the selected serial numbers, e.g. values "A" and "B" give
	 * "A,B"; an empty map gives "". Order follows HashMap iteration, not list order.
	 */
	private String getSNs() {
		String result = "";
		Log.i(TAG,"selectedMap.size = "+selectedMap.size());
		if(selectedMap.size()>0) {
			StringBuffer stringBuffer=new StringBuffer();
			for(String sn : selectedMap.values()) {
				stringBuffer.append(sn).append(",");
			}
			// Drops the trailing comma left by the loop; safe because this branch only runs with
			// at least one value.
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			result = stringBuffer.toString();
			stringBuffer.delete(0, stringBuffer.length());
		} 
		return result;
	}
	/**
	 * Collects every list item whose sn matches any selected value, so duplicate entries with the
	 * same sn are all removed.
	 */
	private void removeSuccessDatas() {
		ArrayList<DiscountCouponNewSnInfoResp> list = new ArrayList<DiscountCouponNewSnInfoResp>() ;
		for(DiscountCouponNewSnInfoResp resp : datas){
			for(String sn  : selectedMap.values()) {
				if(sn.equals(resp.getSn())) {
					list.add(resp);
				}
			}
		}
		selectedMap.clear();
		datas.removeAll(list);
		adapter.notifyDataSetChanged();
		// Once nothing is left to give, close at once and report RESULT_OK with the now empty
		// list.
		if(datas.size() == 0 ) {
			//赠送成功后退出到上一级页面
			Intent intent = new Intent();
			intent.putExtra("datas", datas);
			setResult(RESULT_OK,intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_ensure:
			giveToFriend();
			break;
		case R.id.btn_contact:
			Intent data=new Intent(DiscountCouponNewGiveToActivity.this, ContactsActivity.class);
			startActivityForResult(data, INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS);
			break;
		default:
			break;
		}
		
	}

	/**
	 * The phone number is validated first, then a non-empty selection is required; only then is
	 * the service created lazily and the request sent.
	 */
	private void giveToFriend() {
		String mobile = et_content.getText().toString();
		if (StringUtils.checkPhoneNumberValid(mobile)) {// 验证手机号
			String sns = getSNs();
			if (StringUtils.isEmpty(sns)) {
				ToastHelper.showMsg(DiscountCouponNewGiveToActivity.this, "请选择要转增优惠码",
						false);
				return;
			}
			if (discountCouponService == null) {
				discountCouponService = new DiscountCouponService(
						getApplicationContext());
			}
			showLoading(getResources().getString(R.string.loading_data));
				discountCouponService.giveMultiToFriends(
					sns, mobile,new GetTwoRecordListener<JSONObject, String>() {

							@Override
							public void onFinish(JSONObject object, String succString) {
								// Set before anything else, so a later back press returns the
								// reduced list even if the SMS step below is skipped.
								isSuccess=true;
								hideLoading();
								if(object != null) {
									Intent it = null;
									Uri uri;
									// If "phone" or "msg" is missing, the exception is thrown
									// before the intent is created, so it stays null and no SMS
									// screen opens.
									try {
										Log.e(TAG, "phone = "+object.getString("phone")+" msg = "+object.getString("msg"));
										uri = Uri.parse("smsto:"+object.getString("phone"));
										it = new Intent(Intent.ACTION_SENDTO, uri);  
										it.putExtra("sms_body", object.getString("msg"));
									} catch (JSONException e) {
										
									} 
									if (it != null) {
										startActivity(it);
									}
								}
								ToastHelper.showMsg(DiscountCouponNewGiveToActivity.this, succString, false);
								// May finish the activity if every item has now been given.
								removeSuccessDatas();
								
							}

							@Override
							public void onFailed(String failString) {
								hideLoading();
								ToastHelper.showMsg(DiscountCouponNewGiveToActivity.this, failString, false);
								
							}
						});

			

		} else {// 手机号码不合法
			ToastHelper.showMsg(this, getResources().getString(R.string.txt_check_mobile),
					false);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS) {
			if (resultCode == RESULT_OK && data != null) {
				// ContactsActivity returns the chosen number in the "tel" extra; it only fills the
				// field and is validated later by giveToFriend.
				String tel = data.getStringExtra("tel");
				
				et_content.setText(tel);
			}
		}
	}
	@Override
	void backClicked() {
		// While loading, a back press only dismisses the loading indicator; the next one sets the
		// inherited isBackAllowed flag.
		if(isShowingLoading()) {
			hideLoading();
		}else {
			//赠送成功后退出到上一级页面
			if(isSuccess) {
				Intent intent = new Intent();
				intent.putExtra("datas", datas);
				setResult(RESULT_OK,intent);
			}
			isBackAllowed=true;
		}
		
	}

}

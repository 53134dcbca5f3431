/*
 * Lists the repair subtypes for the maintype given in the starting Intent and returns the one the
 * user taps. onCreate wires the list to the shared datas list and then starts the fetch. The
 * callback replaces the list contents and refreshes the adapter. A tap returns the chosen
 * RepairSubtypeResp under "repairSubtypeResp" with RESULT_OK and finishes.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.RepairTypeAdapter;
import com.lantebex.app.entity.RepairSubtypeResp;
import com.lantebex.app.wcf.RepairService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述：维修类型
 * 
 */
public class RepairTypeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = RepairTypeActivity.class.getSimpleName();

	private Button btnBack;// 返回
	private TextView txt_title;// 标题

	private ListView listView;
	private RepairTypeAdapter adapter;
	/**
	 * Shared by reference with the adapter, so it is filled in place and never reassigned.
	 */
	private ArrayList<RepairSubtypeResp> datas = new ArrayList<RepairSubtypeResp>();

	
	private RepairService repairService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_type_activity);
		prepareView();
		getSubtypes();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("选择类型");

		listView = (ListView) findViewById(R.id.listview);
		adapter = new RepairTypeAdapter(this, datas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// The position maps straight into datas because the adapter displays this same
				// list.
				RepairSubtypeResp repairSubtypeResp = datas.get(position);
				Intent intent = new Intent();
				intent.putExtra("repairSubtypeResp", repairSubtypeResp);
				setResult(RESULT_OK, intent);// 结果返回
				finish();
			}
		});
	}

	
	private void getSubtypes() {
		// This is null if the caller sent no "maintype" extra; it is forwarded to the service
		// unchanged.
		String maintype=getIntent().getStringExtra("maintype");
		if (repairService == null)
			repairService = new RepairService(this.getApplicationContext());
		showLoading(getString(R.string.loading_data));
		repairService.getSubtypes(maintype, new GetOneRecordListener<List<RepairSubtypeResp>>() {

			@Override
			public void onFinish(List<RepairSubtypeResp> data) {
				hideLoading();
				// Clearing first makes a repeated fetch replace the rows instead of duplicating
				// them. The notify call sits outside the null check, so a null response still
				// shows an empty list.
				datas.clear();
				if (data != null) {
					datas.addAll(data);
					
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(String Message) {
				// On failure the loading indicator is hidden with no message, and the list keeps
				// its previous rows.
				hideLoading();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// Sets isBackAllowed only when no loading indicator is showing, so back presses are held
		// off while subtypes load.
		if (!this.isShowingLoading()) {
			isBackAllowed = true;
		}
	}
}

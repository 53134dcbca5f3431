/*
 * Handles repair requests: unreviewed history, the user's unit in a community, subtypes of a main
 * type, submitting a request with an optional photo, and rating a repair. All URLs come from
 * tokenUrl, and every request is asynchronous with a null-tolerant listener. Reads go through
 * AsyncHttpServiceHelper.postList or a custom handler, while writes use the private postSimple,
 * which reports a fixed success text and ignores the response body.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.RepairHistoryResp;
import com.lantebex.app.entity.RepairSubtypeResp;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.constant.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONObject;

/**
 * 报修：与 ComplaintService 同一主机，地址后接 FetchToken(context, true) 的参数。
 */
public class RepairService extends BaseService {

	public RepairService(Context context) {
		super(context);
	}

	/** 成功时回调固定文字 */
	private void postSimple(String url, RequestParams params, final String succString,
			final GetOneRecordListener<String> listener) {
		// The response is not inspected on success; the listener gets succString, so server
		// wording never reaches the caller, unlike DoorControlService's postSimple.
		AsyncHttpServiceHelper.post(url, params, new AsyncHttpServiceHelper.ResultHandler(this) {
			@Override
			void onResult(JSONObject response, String reason) throws Exception {
				if (listener != null) {
					listener.onFinish(succString);
				}
			}

			@Override
			void onFailed(String message) {
				if (listener != null) {
					listener.onFailed(message);
				}
			}
		});
	}

	/**
	 * 获取未评价的报修记录
	 */
	public void getRepairHistory(final GetOneRecordListener<List<RepairHistoryResp>> listener) {
		AsyncHttpServiceHelper.postList(this, AsyncHttpServiceHelper.tokenUrl(context, Constant.REPAIR_HISTORY), new RequestParams(),
				new TypeToken<List<RepairHistoryResp>>() {
				}.getType(), listener);
	}

	/**
	 * 获取用户在该小区登记的单元号
	 */
	public void getUnit(String communityid, final GetOneRecordListener<String> listener) {
		RequestParams params = new RequestParams();
		params.put("communityid", communityid);
		AsyncHttpServiceHelper.post(AsyncHttpServiceHelper.tokenUrl(context, Constant.REPAIR_GETUNIT), params,
				new AsyncHttpServiceHelper.ResultHandler(this) {
					@Override
					void onResult(JSONObject response, String reason) throws Exception {
						// An absent or null unit becomes empty text, so the listener never
						// receives null.
						String unit = response.isNull("unit") ? "" : response.getString("unit");
						if (listener != null) {
							listener.onFinish(unit);
						}
					}

					@Override
					void onFailed(String message) {
						if (listener != null) {
							listener.onFailed(message);
						}
					}
				});
	}

	/**
	 * 获取报修类型的子类型
	 * @param maintype 1公共维修，2个人维修
	 */
	public void getSubtypes(String maintype, final GetOneRecordListener<List<RepairSubtypeResp>> listener) {
		RequestParams params = new RequestParams();
		params.put("maintype", maintype);
		AsyncHttpServiceHelper.postList(this, AsyncHttpServiceHelper.tokenUrl(context, Constant.REPAIR_SUBTYPE), params,
				new TypeToken<List<RepairSubtypeResp>>() {
				}.getType(), listener);
	}

	/**
	 * 提交报修申请，有图片时以文件上传
	 */
	public void submitReapirApply(String communityid, String unit, String maintype, String subtype,
			String content, String image, String username, String mobile, String address,
			final GetOneRecordListener<String> listener) {
		RequestParams params = new RequestParams();
		params.put("communityid", communityid);
		params.put("unit", unit);
		params.put("maintype", maintype);
		params.put("subtype", subtype);
		params.put("content", content);
		params.put("username", username);
		params.put("mobile", mobile);
		params.put("address", address);
		// A non-empty path is sent as a file upload; if the file cannot be opened, put throws
		// FileNotFoundException and the field falls back to empty text, so the request still goes
		// out without a photo.
		if (StringUtils.isNotEmpty(image)) {
			try {
				params.put("image", new File(image));
			} catch (FileNotFoundException e) {
				params.put("image", "");
			}
		} else {
			// Sending empty text keeps the image field present in every request, with or without a
			// photo.
			params.put("image", "");
		}
		postSimple(AsyncHttpServiceHelper.tokenUrl(context, Constant.REPAIR_APPLY), params, "提交成功", listener);
	}

	/**
	 * 提交报修评价
	 * @param satisfied 1满意，2不满意
	 * @param reason 评价内容
	 */
	public void submitComment(String id, String satisfied, String reason,
			final GetOneRecordListener<String> listener) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("satisfied", satisfied);
		params.put("reason", reason);
		// satisfied and reason are sent unchanged, and success reports a fixed message instead of
		// the server's reply.
		postSimple(AsyncHttpServiceHelper.tokenUrl(context, Constant.REPAIR_COMMENT), params, "评价成功", listener);
	}
}

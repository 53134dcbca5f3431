/*
 * Looks up the coupon behind a scanned code and claims it, with both calls using kakaUrl endpoints
 * keyed by the same couponid.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.ScanCouponResp;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.constant.Constant;

/**
 * 扫描优惠券二维码：查看并领取优惠券
 */
public class ScanResultCouponService extends BaseService {

	public ScanResultCouponService(Context context) {
		super(context);
	}

	/**
	 * 获取扫到的优惠券信息
	 * @param couponid 二维码中的优惠券编号
	 */
	public void getCouponDetails(String couponid, final GetOneRecordListener<ScanCouponResp> listener) {
		RequestParams params = new RequestParams();
		params.put("couponid", couponid);
		// The ScanCouponResp class passed to postInfo is the type the listener receives.
		AsyncHttpServiceHelper.postInfo(this, AsyncHttpServiceHelper.kakaUrl(context, Constant.SCANRESULT_COUPON), params, ScanCouponResp.class, listener);
	}

	/**
	 * 领取优惠券
	 */
	public void pushCoupon(String couponid, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("couponid", couponid);
		// Success is reported with a fixed message passed to postSimple, not the server's reason.
		AsyncHttpServiceHelper.postSimple(this, AsyncHttpServiceHelper.kakaUrl(context, Constant.SCAN_PUSH_COUPON), params, "领取成功", listener);
	}
}

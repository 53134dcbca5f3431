/*
 * Lists orders with the order number, creation time, total price, a payment-type icon and a
 * localized status label. The status label is chosen by a switch over the integer status code.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.OrderListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.zhb.activity.R;

import java.util.List;

/**
 * 订单列表
 */
public class OrderListAdapter extends CTHAdapter<OrderListResp> {

	public OrderListAdapter(Context context, List<OrderListResp> obtainMessage) {
		super(context, obtainMessage);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent;
		OrderListResp orderListResp = data.get(position);

		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.order_list_item, null);
			viewContent.tv_orderno = (TextView) convertView
					.findViewById(R.id.tv_orderno);
			viewContent.tv_creationtime = (TextView) convertView
					.findViewById(R.id.tv_creationtime);
			viewContent.tv_totalprice = (TextView) convertView
					.findViewById(R.id.tv_totalprice);
			viewContent.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			viewContent.img_pay = (ImageView) convertView
					.findViewById(R.id.img_pay);

			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		// A null order leaves the recycled row as it was.
		if (orderListResp != null) {
			viewContent.tv_orderno.setText("NO." + orderListResp.getOrderno());
			viewContent.tv_creationtime.setText(DateUtils
					.phpToTimeString(orderListResp.getCreationtime()));
			viewContent.tv_totalprice.setText("￥"
					+ orderListResp.getTotalprice());
			// ordertype "1", in any case, shows the offline icon and any other non-empty value
			// shows the online icon. An empty ordertype leaves whatever icon the recycled row had.
			if (StringUtils.isNotEmpty(orderListResp.getOrdertype())) {
				if (orderListResp.getOrdertype().equalsIgnoreCase("1"))
					// 线下支付
					viewContent.img_pay.setImageResource(R.drawable.img_offline_pay);
				else
					viewContent.img_pay.setImageResource(R.drawable.img_online_pay);
			}
			// 判断订单的状态
			String status = "";
			// Codes -3 to 2 each map to one string resource; any other code falls through and the
			// label becomes an empty string.
			switch (orderListResp.getStatus()) {
			case -3:
				// 已过期
				status = context
						.getResources()
						.getString(R.string.order_detail_status_out_date_status);
				break;
			case -2:
				// Code -2 uses the cancel-status string.
				status = context
						.getResources()
						.getString(R.string.order_detail_status_cancel_status);
				break;
			case -1:
				// 已拒绝
				status = context
						.getResources()
						.getString(R.string.order_detail_status_reject_status);
				break;
			case 0:
				// 未处理
				status = context
						.getResources()
						.getString(
								R.string.order_detail_status_unprocessed_status);
				break;
			case 1:
				// 已确认
				status = context
						.getResources()
						.getString(
								R.string.order_detail_status_confirm_status);
				break;
			case 2:
				// 已完成
				status = context
						.getResources()
						.getString(
								R.string.order_detail_status_complete_status);
				break;
			}
			// Set even when the switch matched nothing, so a recycled row's old status is cleared.
			viewContent.tv_status.setText(status);
		}

		return convertView;

	}

	/**
	 * Temp类，以资存储数据用
	 */
	static class HolderViewStatic {
		TextView tv_orderno;
		TextView tv_creationtime;
		TextView tv_totalprice;
		TextView tv_status;
		ImageView img_pay;
	}
}

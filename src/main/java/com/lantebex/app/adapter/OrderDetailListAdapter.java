/*
 * Lists order line items, each with a title and a price-times-amount label.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.OrderDetailListResp;
import com.lantebex.zhb.activity.R;

import java.util.List;

/**
 * 订单详情列表
 */
public class OrderDetailListAdapter extends CTHAdapter<OrderDetailListResp> {

	public OrderDetailListAdapter(Context context,
			List<OrderDetailListResp> obtainMessage) {
		super(context, obtainMessage);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent;
		OrderDetailListResp orderDetailListResp = data.get(position);

		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.order_detail_list_item,
					null);
			viewContent.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewContent.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		// A null entry leaves the recycled row's previous text unchanged.
		if (orderDetailListResp != null) {

			viewContent.tv_title.setText(orderDetailListResp.getTitle());
			// The label is plain text, not a product: price 12.5 and amount 2 show "12.5*2".
			viewContent.tv_price.setText(orderDetailListResp.getPrice() + "*"
					+ orderDetailListResp.getAmount());
		}

		return convertView;

	}

	/**
	 * Temp类，以资存储数据用
	 */
	static class HolderViewStatic {
		TextView tv_title;
		TextView tv_price;
	}
}

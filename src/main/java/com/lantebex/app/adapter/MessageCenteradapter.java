/*
 * Shows message-centre rows with the sender name, content, an unread marker and an optional image.
 * The date label depends on how recent the message is: another year shows the year, an earlier day
 * this year shows "MM-dd", and today shows "HH:mm".
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.zhb.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenteradapter extends CTHAdapter<MessageCenterResp> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder2)
			.showImageForEmptyUri(R.drawable.placeholder2).showImageOnFail(R.drawable.placeholder2).cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(true).build();

	public MessageCenteradapter(Context context, List<MessageCenterResp> obtainMessage) {
		super(context, obtainMessage);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent;
		MessageCenterResp messageCenterResp = data.get(position);

		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.message_center_list_item, null);
			viewContent.txt_msg = (TextView) convertView.findViewById(R.id.txt_msg);
			viewContent.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
			viewContent.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			viewContent.img_unread = (ImageView) convertView.findViewById(R.id.img_unread);
			viewContent.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(viewContent);

		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		// A null entry leaves the row exactly as it was recycled.
		if (data != null && messageCenterResp != null) {
			// 对消息进行时间过滤的显示
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);// 获取年份
			int month = cal.get(Calendar.MONTH) + 1;// 获取月份
			int day = cal.get(Calendar.DATE);// 获取日
			String creationtime = DateUtils.phpToString(messageCenterResp.getCreationtime(), "MM-dd");
			String continuumdata = DateUtils.phpToString(messageCenterResp.getCreationtime(), "HH:mm");
			// The checks below take characters 0–3 of this string as the year and characters 4–7
			// as month and day, so DATE_FORMAT_DB must begin with digits in that layout.
			String date = DateUtils.phpToString(messageCenterResp.getCreationtime(), DateUtils.DATE_FORMAT_DB);
			String months = null;
			String days = null;
			// Zero-padding gives two digits, so month 3 and day 7 become "03" + "07" = "0307",
			// matching characters 4–7 of date.
			if (month < 10) {
				months = "0" + month;
			} else
				months = month + "";
			if (day < 10) {
				days = "0" + day;
			} else
				days = day + "";

			// A different year wins first; otherwise a different month and day shows "MM-dd", and
			// only a message from today shows the time.
			if (!date.substring(0, 4).equalsIgnoreCase(year + "")) {
				viewContent.txt_date.setText(date.substring(0, 4));
			} else if (!date.substring(4, 8).equalsIgnoreCase(months + days)) {
				viewContent.txt_date.setText(creationtime);
			} else
				viewContent.txt_date.setText(continuumdata);

			viewContent.txt_msg.setText(messageCenterResp.getContent());

			// 显示是否为未读消息
			if ("0".equalsIgnoreCase(messageCenterResp.getIsread())) {
				// Any isread value other than "0" uses INVISIBLE rather than GONE, which keeps the
				// marker's space in the layout.
				viewContent.img_unread.setVisibility(View.VISIBLE);
			} else
				viewContent.img_unread.setVisibility(View.INVISIBLE);

			viewContent.txt_name.setText(messageCenterResp.getName());

			if (StringUtils.isImageUrl(messageCenterResp.getImageurl())) {
				viewContent.imageview.setVisibility(View.VISIBLE);
				imageLoader.displayImage(messageCenterResp.getImageurl(), viewContent.imageview, options);
			} else {
				viewContent.imageview.setImageResource(R.drawable.placeholder2);
				// Without an image URL the view is hidden entirely; the placeholder is set first
				// so the view holds no stale picture.
				viewContent.imageview.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Temp类，以资存储数据用
	 */
	static class HolderViewStatic {
		ImageView imageview;
		TextView txt_msg;
		TextView txt_date;
		TextView txt_name;
		ImageView img_unread;
	}
}

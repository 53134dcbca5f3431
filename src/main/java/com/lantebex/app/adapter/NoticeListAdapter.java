/*
 * Binds bulletin rows: title, a date formatted by DateUtils.phpToTimeString, content, an optional
 * image loaded through ImageLoader, and a call button. findPhone scans the content with PHONE;
 * when it finds a number, the button shows and a click hands the digits to the listener given to
 * setListener. Rows are recycled through HolderView, so every visibility and click handler is set
 * in both branches.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.listener.BtnOnClickListener;
import com.lantebex.zhb.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公告列表：标题、时间、内容和图片；内容里有电话号码时显示拨打按钮，点击把号码交给 listener。
 */
public class NoticeListAdapter extends CTHAdapter<AllNewBulletin> {

	/** 手机、400 或带区号的固话 */
	private static final Pattern PHONE = Pattern.compile("(?<!\\d)(1\\d{10}|400-?\\d{3}-?\\d{4}|0\\d{2,3}-?\\d{7,8})(?!\\d)");

	/**
	 * Read at click time, so it may be set after rows are bound; when it is null, the button does
	 * nothing.
	 */
	private BtnOnClickListener<String> listener;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The same placeholder is shown while loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder2)
			.showImageForEmptyUri(R.drawable.placeholder2)
			.showImageOnFail(R.drawable.placeholder2)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

	public NoticeListAdapter(Context context, List<AllNewBulletin> data) {
		super(context, data);
	}

	public void setListener(BtnOnClickListener<String> listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// Reads data directly; getCount returns 0 for a null list, so this only runs when a list
		// is present.
		AllNewBulletin bulletin = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notice_list_item, null);
			holder = new HolderView();
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			holder.btn_call = (Button) convertView.findViewById(R.id.btn_call);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		holder.txt_title.setText(bulletin.getTitle());
		holder.txt_date.setText(DateUtils.phpToTimeString(bulletin.getCreationtime()));
		holder.txt_content.setText(bulletin.getContent());
		if (StringUtils.isImageUrl(bulletin.getImageurl())) {
			holder.imageview.setVisibility(View.VISIBLE);
			imageLoader.displayImage(bulletin.getImageurl(), holder.imageview, options);
		} else {
			holder.imageview.setVisibility(View.GONE);
		}
		// Declared final so the click handler can capture it.
		final String tel = findPhone(bulletin.getContent());
		if (tel != null) {
			holder.btn_call.setVisibility(View.VISIBLE);
			holder.btn_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(tel);
					}
				}
			});
		} else {
			holder.btn_call.setVisibility(View.GONE);
			// Clears a handler left by an earlier bulletin in a recycled row, so a hidden button
			// cannot carry an old number.
			holder.btn_call.setOnClickListener(null);
		}
		return convertView;
	}

	/** 内容中的第一个电话号码，没有返回 null */
	private static String findPhone(String content) {
		if (content == null) {
			return null;
		}
		Matcher m = PHONE.matcher(content);
		// Only the first match counts, and its dashes are removed: "call 400-123-4567" gives
		// 4001234567. The lookarounds prevent a match inside a longer run of digits.
		return m.find() ? m.group(1).replace("-", "") : null;
	}

	/**
	 * Child views of one row, stored as the row's tag so that findViewById only runs when a row is
	 * inflated.
	 */
	static class HolderView {
		TextView txt_title, txt_date, txt_content;
		ImageView imageview;
		Button btn_call;
	}
}

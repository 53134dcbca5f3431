/*
 * Displays card store search results; each row holds the card's front image, its name, the intro
 * text and a tag icon. Images load asynchronously through the shared Universal Image Loader
 * instance, using one set of display options per adapter. The text views and the tag visibility
 * are set directly from the CardStoreResp at the given position. Rows are inflated from
 * search_card_list_item and recycled through a holder in the view tag.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.zhb.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchCardListAdapter extends CTHAdapter<CardStoreResp> {

	/**
	 * ImageLoader.getInstance returns the library singleton, which must be initialised with a
	 * configuration before displayImage is called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * placeholder2 covers the loading, empty-URI and failure states. Decoded images are cached in
	 * memory and on disk, and EXIF orientation is applied when decoding.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.placeholder2) // resource or drawable
	.showImageForEmptyUri(R.drawable.placeholder2) // resource or drawable
	.showImageOnFail(R.drawable.placeholder2)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.build();
	
	public SearchCardListAdapter(Context context, List<CardStoreResp> data) {
		super(context, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		CardStoreResp cardStoreResp = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_card_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			viewHolder.txt_msg = (TextView) convertView.findViewById(R.id.txt_msg);
			viewHolder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (cardStoreResp != null) {
			// getBizcard must be non-null. Only URLs that StringUtils.isImageUrl accepts start a
			// load; otherwise the row shows the empty-URI placeholder.
			if (StringUtils.isImageUrl(cardStoreResp.getBizcard().getFrontimageurl())) {
				imageLoader.displayImage(cardStoreResp.getBizcard().getFrontimageurl(), viewHolder.imageview, options);
			} else {
				imageLoader.displayImage(null, viewHolder.imageview, options);
			}
			viewHolder.txt_msg.setText(cardStoreResp.getIntro());
			viewHolder.txt_name.setText(cardStoreResp.getBizcard().getCardname());
			// The tag is hidden only for a cardnum equal to "0". Any other value, including null,
			// shows it; for example, "3" makes it VISIBLE. Both branches run on every bind, so a
			// recycled row's old visibility is always overwritten.
			if ("0".equalsIgnoreCase(cardStoreResp.getCardnum())) {
				viewHolder.iv_tag.setVisibility(View.GONE);
			} else {
				viewHolder.iv_tag.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView imageview;
		TextView txt_name;
		TextView txt_msg;
		ImageView iv_tag;
	}
}

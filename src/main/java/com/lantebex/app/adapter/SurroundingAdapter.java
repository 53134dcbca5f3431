/*
 * Lists nearby places with a name, an intro, a distance label and a thumbnail. getView reuses or
 * inflates a home_surrounding_list_item row, then formats the distance in metres or kilometres.
 * Image URLs that pass StringUtils.isImageUrl go to the shared image loader, and other URLs get
 * the placeholder drawable directly. Loaded images use placeholder2 for the loading, empty and
 * failed states, and are cached in memory and on disk.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.SurroundingListResp;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.zhb.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class SurroundingAdapter extends CTHAdapter<SurroundingListResp>{
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.placeholder2) // resource or drawable
	.showImageForEmptyUri(R.drawable.placeholder2) // resource or drawable
	.showImageOnFail(R.drawable.placeholder2)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.build();
	
	public SurroundingAdapter(Context context, List<SurroundingListResp> data) {
		super(context, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = null;
		SurroundingListResp surroundingListResp = data.get(position);
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.home_surrounding_list_item, null);
			viewContent.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			viewContent.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			viewContent.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			viewContent.txt_distance = (TextView) convertView.findViewById(R.id.txt_distance);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		if (surroundingListResp != null) {
			viewContent.txt_name.setText(surroundingListResp.getName());
			viewContent.txt_content.setText(surroundingListResp.getIntro());
			double distance = surroundingListResp.getDistance();
			// The pattern "0.#" keeps at most one decimal and drops a trailing zero, so 850.0
			// prints as "850".
			DecimalFormat df = new DecimalFormat( "0.#");
			// Only distances above 1000 switch to kilometres. For example, 1530 becomes 1.53 and
			// prints as "1.5" with the kilometre suffix, while exactly 1000 stays "1000" with the
			// metre suffix.
			if (distance > 1000) {
				viewContent.txt_distance.setText(df.format(distance/1000) + "千米");
			} else {
				viewContent.txt_distance.setText(df.format(distance) + "米");
			}
			String imageUrl = surroundingListResp.getFrontimageurl();
			if (StringUtils.isImageUrl(imageUrl)) {
				imageLoader.displayImage(imageUrl, viewContent.imageview, options);
			} else {
				viewContent.imageview.setImageResource(R.drawable.placeholder2);
			}
		}
		return convertView;
	}
	static class HolderViewStatic {
		TextView txt_name;
		TextView txt_content;
		ImageView imageview;
		TextView txt_distance;
	}
}

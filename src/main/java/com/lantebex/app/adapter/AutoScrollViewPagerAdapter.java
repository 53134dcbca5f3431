/*
 * Feeds a looping banner pager whose first data item is a weather summary and whose remaining
 * items are bulletins or promotions. A padded page count and a modulo lookup make a short list
 * repeat across many pages. Weather pages show readings over a background chosen by the hour of
 * day. Bulletin pages show an optional title and a loaded image. Tapping a bulletin image either
 * opens its outer link in an external viewer, notifying the optional listener, or opens a detail
 * screen built from its inline content.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.entity.WeatherResp;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.listener.BtnOnClickListener;
import com.lantebex.zhb.activity.MsgDetailActivity;
import com.lantebex.zhb.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class AutoScrollViewPagerAdapter extends RecyclingPagerAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<Object> datas;
	private BtnOnClickListener<String> listener;
	/**
	 * Images load through the shared ImageLoader singleton, using the placeholder options below
	 * for loading, empty and failed URLs.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder2)
			.showImageForEmptyUri(R.drawable.placeholder2)
			.showImageOnFail(R.drawable.placeholder2).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.build();
	public AutoScrollViewPagerAdapter(Context context,ArrayList<Object> datas) {
		this.context = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
	}
	/**
	 * The listener is optional and is told "OK" only after an outer link has been opened.
	 */
	public void setOutWebviewListener(BtnOnClickListener<String> listener){
		this.listener = listener;
	}
	@Override
	public int getCount() {
		// A single item gives exactly one page, so it never scrolls. Any other size is padded by
		// 100 pages to let the pager wrap around. For example, 3 items give 103 pages, and an
		// empty or null list still reports 100 pages.
		int size = 0;
		if(datas != null){
			size = datas.size();
		}
		if (size == 1) {
			return 1;
		}else{
			return size+100;
		}
	}

	/**
	 * Maps a pager position back to a data index. With 3 items, position 5 gives 5 % 3 = 2. An
	 * empty list gives -1, and getView then leaves the page unbound.
	 */
	private int getPosition(int position) {
		return datas.size() == 0 ? -1 : position % datas.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup container) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.autoscrollviewpager_list_item, null);
			holder.rl_weather = (RelativeLayout)convertView.findViewById(R.id.rl_weather);
			holder.txt_temp = (TextView)convertView.findViewById(R.id.txt_temp);
			holder.txt_weather = (TextView)convertView.findViewById(R.id.txt_weather);
			holder.txt_windDirectionandForce = (TextView)convertView.findViewById(R.id.txt_windDirectionandForce);
			holder.txt_humidity_content = (TextView)convertView.findViewById(R.id.txt_humidity_content);
			holder.txt_city = (TextView)convertView.findViewById(R.id.txt_city);
			holder.txt_title = (TextView)convertView.findViewById(R.id.txt_title);
			holder.img_bg = (ImageView)convertView.findViewById(R.id.img_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(getPosition(position) != -1){
			// Index 0 is always cast to WeatherResp and every other index to AllNewBulletin, so
			// the list must be built in that order or the cast throws.
			final Object object = datas.get(getPosition(position));
			if(getPosition(position)== 0){//天气资讯
				holder.rl_weather.setVisibility(View.VISIBLE);
				holder.txt_title.setVisibility(View.GONE);
				WeatherResp weatherResp = (WeatherResp)object;
				if(weatherResp != null){
					holder.txt_temp.setText(weatherResp.getTemperature());
					holder.txt_city.setText(weatherResp.getCurrentCity());
					holder.txt_humidity_content.setText(weatherResp.getPm25());
					holder.txt_weather.setText(weatherResp.getWeather());
					holder.txt_windDirectionandForce.setText(weatherResp.getWind());
				}
				Date date = new Date();
				// The hour comes from the device clock in local time. Hours 6–8 give the morning
				// image, 9–16 daytime, 17–18 nightfall, and every other hour, including midnight
				// to 5, gives night.
				long houes = date.getHours();
				if(houes >= 6 && houes <= 8){// 早晨
					holder.img_bg.setImageResource(R.drawable.morning);
				}else if(houes >= 9 && houes <= 16){// 白天
					holder.img_bg.setImageResource(R.drawable.daytime);
				}else if(houes >= 17 && houes <=18){// 日落
					holder.img_bg.setImageResource(R.drawable.nightfall);
				}else{// 晚上
					holder.img_bg.setImageResource(R.drawable.night);
				}
			}else{//小区公告、广告促销
				holder.rl_weather.setVisibility(View.GONE);
				AllNewBulletin bulletin = (AllNewBulletin)object;
				String type = bulletin.getType();
				// Type "3" bulletins never show a title, even when one is set.
				if ("3".equals(type)) {
					holder.txt_title.setVisibility(View.GONE);
				} else {
					if(StringUtils.isNotEmpty(bulletin.getTitle())){
						holder.txt_title.setVisibility(View.VISIBLE);
						holder.txt_title.setText(bulletin.getTitle());
					}else{
						holder.txt_title.setVisibility(View.GONE);
					}
				}
				// A value that fails the image-URL check falls back to the bundled community
				// drawable instead of going to the loader.
				if(StringUtils.isImageUrl(bulletin.getImageurl())){
					imageLoader.displayImage(bulletin.getImageurl(), holder.img_bg,options);
				}else{
					holder.img_bg.setImageResource(R.drawable.community);
				}
			}
			// A new listener is attached on every bind so that it captures this page's object. On
			// the weather page the click does nothing.
			holder.img_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getPosition(position)!= 0){//点击小区公告、广告促销
						AllNewBulletin bulletin = (AllNewBulletin)object;
						String outerurl = bulletin.getOuterurl();// 外链
						if(StringUtils.isNotEmpty(outerurl)){
							if(outerurl.contains("http://") || outerurl.contains("https://")){
								outToWebView(outerurl);
							}
						}else{
							String content = bulletin.getContent();// 	内链
							if(StringUtils.isNotEmpty(content)){
								setSalesPromotionListResp(bulletin);
							}
						}
					}
				}
			});
		}
		return convertView;
	}
	private static class ViewHolder {
		RelativeLayout rl_weather;
		TextView txt_temp;
		TextView txt_weather;
		TextView txt_windDirectionandForce;
		TextView txt_humidity_content;
		TextView txt_city;
		TextView txt_title;
		ImageView img_bg;

	}
	private void outToWebView(String website){
		Uri uri = Uri.parse(website);  
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
		if(listener != null){
			listener.onClick("OK");
		}
	}
	/**
	 * Only the image URL, content and creation time are copied into the promotion object. The
	 * bulletin title travels separately as the "name" extra.
	 */
	private void setSalesPromotionListResp(AllNewBulletin allNewBulletin){
		if(allNewBulletin !=null){
			SalesPromotionListResp resp = new SalesPromotionListResp();
			resp.setImageurl(allNewBulletin.getImageurl());
			resp.setContent(allNewBulletin.getContent());
			resp.setCreationtime(allNewBulletin.getCreationtime());
			Intent intent = new Intent(context,MsgDetailActivity.class);
			intent.putExtra("name", allNewBulletin.getTitle());
			intent.putExtra("resp", resp);
			context.startActivity(intent);
		}
	}
}

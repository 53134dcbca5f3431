/*
 * Renders stored cards in one of two modes, chosen by isnullCard. In the normal mode a row shows
 * its discount, balance, favourite marker and badge. In the null-card mode those are hidden and
 * the card's intro text appears in their place. Both modes load the front image and card name from
 * getBizcard(). Taps on the favourite and delete areas pass the row position to the
 * FavOrDelBtnOnClickListener, which has no null check, so setFavOrDelOnClick must be called before
 * the user can tap.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.listener.FavOrDelBtnOnClickListener;
import com.lantebex.zhb.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class HomeCardListAdapter extends CTHAdapter<CardStoreResp> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder2)
			.showImageForEmptyUri(R.drawable.placeholder2).showImageOnFail(R.drawable.placeholder2).cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(true).build();
	private FavOrDelBtnOnClickListener favOrDelBtnOnClickListener;
	/**
	 * Adapter-wide switch: it applies to every row, so change it before notifying the list to
	 * redraw.
	 */
	private boolean isnullCard = false;

	public boolean isIsnullCard() {
		return isnullCard;
	}

	public void setIsnullCard(boolean isnullCard) {
		this.isnullCard = isnullCard;
	}

	public HomeCardListAdapter(Context context, List<CardStoreResp> obtainMessage) {
		super(context, obtainMessage);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent;
		CardStoreResp cardStoreResp = data.get(position);

		// The holder is stored in the tag so a recycled row reuses its looked-up child views.
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.home_cardlist_item, null);
			viewContent.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			viewContent.img_badge = (ImageView) convertView.findViewById(R.id.img_badge);
			viewContent.img_isfav = (ImageView) convertView.findViewById(R.id.img_isfav);
			viewContent.img_fav_tag = (ImageView) convertView.findViewById(R.id.img_fav_tag);
			viewContent.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewContent.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			viewContent.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
			viewContent.relativeLayout_fav = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_fav);
			viewContent.relativeLayout_del = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_del);
			viewContent.rl_discount = (RelativeLayout) convertView.findViewById(R.id.rl_discount);
			viewContent.tv_form_amount = (TextView) convertView.findViewById(R.id.tv_form_amount);
			viewContent.tv_rmb_tag = (TextView) convertView.findViewById(R.id.tv_rmb_tag);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		if (cardStoreResp != null) {
			// Each branch sets visibility both ways, because a recycled row may come from the
			// other mode.
			if (!isnullCard) {
				viewContent.rl_discount.setVisibility(View.VISIBLE);
				viewContent.tv_amount.setVisibility(View.VISIBLE);
				viewContent.tv_rmb_tag.setVisibility(View.VISIBLE);
				// The normal mode sets a fixed label; the null-card mode reuses this same TextView
				// for the intro.
				viewContent.tv_form_amount.setText("余额");
				// 显示是否收藏
				if ("0".equalsIgnoreCase(cardStoreResp.getIsfav())) {
					// isfav "0" shows the unselected icon and hides the tag; "1" shows the
					// selected icon and the tag.
					viewContent.img_isfav.setImageResource(R.drawable.home_fav_unsel);
					viewContent.img_fav_tag.setVisibility(View.GONE);
				} else if ("1".equalsIgnoreCase(cardStoreResp.getIsfav())) {
					viewContent.img_isfav.setImageResource(R.drawable.home_fav_sel);
					viewContent.img_fav_tag.setVisibility(View.VISIBLE);
				}
				String discountStr = cardStoreResp.getDiscounts();
				// Stays "0" when discounts is empty or its value is not strictly between 0 and
				// 100.
				String discount = "0";
				if (StringUtils.isNotEmpty(discountStr)) {
					discountStr = discountStr.trim();
					// A value that does not parse as a number makes Double.parseDouble throw
					// NumberFormatException.
					double discount1 = Double.parseDouble(discountStr);
					if (discount1 > 0 && discount1 < 100) {
						DecimalFormat decimalFormat = new DecimalFormat("0.#");
						// The value is divided by ten and shown with at most one decimal: "85"
						// gives "8.5", "80" gives "8", and "100" keeps "0".
						discount = decimalFormat.format(discount1 / 10) + "";
					}
				}
				viewContent.tv_discount.setText(discount);
				viewContent.tv_amount.setText(cardStoreResp.getAmounts());
				// The badge is shown only when pushcount is positive; zero or negative hides it.
				if (cardStoreResp.getPushcount() > 0) {
					viewContent.img_badge.setVisibility(View.VISIBLE);
				} else {
					viewContent.img_badge.setVisibility(View.GONE);
				}
			} else {
				viewContent.img_fav_tag.setVisibility(View.GONE);
				viewContent.rl_discount.setVisibility(View.GONE);
				viewContent.tv_amount.setVisibility(View.GONE);
				viewContent.tv_rmb_tag.setVisibility(View.GONE);
				viewContent.tv_form_amount.setText(cardStoreResp.getIntro());
			}

			// getBizcard() is dereferenced without a check, so every non-null card must carry a
			// bizcard.
			if (StringUtils.isImageUrl(cardStoreResp.getBizcard().getFrontimageurl())) {
				viewContent.iv_image.setVisibility(View.VISIBLE);
				imageLoader.displayImage(cardStoreResp.getBizcard().getFrontimageurl(), viewContent.iv_image, options);
			} else {
				// Without an image URL the placeholder is set directly, which replaces any image
				// left by a recycled row.
				viewContent.iv_image.setImageResource(R.drawable.placeholder2);
			}
			viewContent.tv_title.setText(cardStoreResp.getBizcard().getCardname());
		}

		viewContent.relativeLayout_fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is the final parameter of getView, so each listener reports the row it
				// was bound for.
				favOrDelBtnOnClickListener.favIconOnClick(position);
			}
		});

		viewContent.relativeLayout_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				favOrDelBtnOnClickListener.delIconOnClick(position);
			}
		});

		return convertView;

	}

	static class HolderViewStatic {
		ImageView iv_image;
		ImageView img_fav_tag;
		ImageView img_isfav;
		ImageView img_badge;
		TextView tv_title;
		TextView tv_amount;
		TextView tv_discount;
		RelativeLayout relativeLayout_fav;
		RelativeLayout relativeLayout_del;
		RelativeLayout rl_discount;
		TextView tv_form_amount;
		TextView tv_rmb_tag;
	}

	public void setFavOrDelOnClick(FavOrDelBtnOnClickListener l) {
		favOrDelBtnOnClickListener = l;
	}
}

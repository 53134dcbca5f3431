/*
 * Shows and edits the signed-in user's profile, starting from the account cached in shared
 * preferences and sending changes through AccountService. The avatar takes its own path: a tap
 * opens the ImageDialogHelper picker, onActivityResult checks the album or camera image and passes
 * its path to ClipingActivity, and the crop result goes to submitLogo, which uploads it and stores
 * the returned URL in the cached account. The text fields, gender and birthday are sent separately
 * by submitData when the update button is tapped. The mobile number is shown masked while the full
 * number lives in the view's tag, which submitData reads back. isupdateIcon records an avatar or
 * mobile change so that leaving the screen reports RESULT_OK.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.byl.datepicker.wheelview.GetDateTimeListener;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.AccountUpdateRequest;
import com.lantebex.app.helper.BitmapHelper;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.ImageDialogHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.ui.CustomGenderDialog;
import com.lantebex.weitown.ui.DateTimePickerDialog;
import com.lantebex.zhb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PersonalMessageActivity extends BaseActivity implements OnClickListener {
	private Button btnBack, btn_update;
	private ImageView iv_icon;
	private TextView txt_title;
	private EditText edit_name, edit_address, edit_email;
	private TextView txt_gender, txt_birthdays, txt_mobile;
	private RelativeLayout rl_icon;
	private Account account;

	private AccountUpdateRequest accountInfo;

	/**
	 * Request code for ClipingActivity; onActivityResult matches on it to hand the cropped result
	 * to submitLogo.
	 */
	protected int CROP_PICTURE = 3;
	private ImageDialogHelper imageDialogHelper;
	/**
	 * Camera output path, fixed once in prepareData; it is given to ImageDialogHelper and read
	 * back in the camera branch of onActivityResult.
	 */
	protected String _path;
	/** 保存裁剪图片的地址 */
	private String savePath = "";
	private DisplayImageOptions options;
	/**
	 * Set after a successful avatar upload or a mobile change; the back button and backClicked
	 * then set RESULT_OK before leaving.
	 */
	private boolean isupdateIcon = false;
	private AccountService accountService;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private static final int INTENT_CHANGEMOBILE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_message_activity);
		prepareView();
		prepareData();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("个人信息");

		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		iv_icon.setOnClickListener(this);
		rl_icon = (RelativeLayout) findViewById(R.id.rl_icon);
		rl_icon.setOnClickListener(this);

		txt_gender = (TextView) findViewById(R.id.txt_gender);
		txt_gender.setOnClickListener(this);
		txt_birthdays = (TextView) findViewById(R.id.txt_birthdays);
		txt_birthdays.setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_address = (EditText) findViewById(R.id.edit_address);
		edit_email = (EditText) findViewById(R.id.edit_email);
		txt_mobile = (TextView) findViewById(R.id.txt_mobile);
		txt_mobile.setOnClickListener(this);

		// While loading, for an empty URI and on failure the default header drawable is shown;
		// images are cached in memory and on disk, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_header)
				.showImageForEmptyUri(R.drawable.default_header).showImageOnFail(R.drawable.default_header)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	}

	private void prepareData() {
		account = SharePreferenceHelper.GetAccount(getApplicationContext());
		// Built once per activity, so every camera capture on this screen writes to the same
		// timestamped file name.
		_path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + getPhotoFileName();
		imageDialogHelper = new ImageDialogHelper(this, _path);

		if (account != null) {
			// Only a value that StringUtils accepts as an image URL is loaded remotely; anything
			// else shows the default header.
			if (StringUtils.isImageUrl(account.getIconurl())) {
				imageLoader.displayImage(account.getIconurl(), iv_icon, options);
			} else
				iv_icon.setImageResource(R.drawable.default_header);

			String realname = account.getRealname();
			String email = account.getEmail();
			String address = account.getAddress();
			String mobile = account.getMobile();
			String birthday = account.getBirthday();
			String genderTag = account.getGender();
			// Starts as the raw gender code, so a code other than "1" or "2" is displayed exactly
			// as stored.
			String genderString =  account.getGender();

			String isprivaty_Phone = "";
			if (StringUtils.isEmpty(realname))
				realname = "";
			if (StringUtils.isEmpty(email))
				email = "";
			if (StringUtils.isEmpty(address))
				address = "";
			if (StringUtils.isEmpty(birthday))
				birthday = "";

			// An 11-character number keeps its first three and last four characters, e.g.
			// "12345678901" becomes "123****8901"; numbers of other lengths are shown unmasked.
			if (!StringUtils.isEmpty(mobile)) {
				if (StringUtils.isNotEmpty(mobile) && mobile.length() == 11) {
					isprivaty_Phone = mobile.substring(0, 3)
							+ "****" + mobile.substring(7,mobile.length());
				} else
					isprivaty_Phone = mobile;
			}

			if (StringUtils.isNotEmpty(genderTag)) {
				if ("1".equals(genderTag))
					genderString = "男";
				else if ("2".equals(genderTag))
					genderString = "女";
			}

			edit_name.setText(realname);
			edit_email.setText(email);
			edit_address.setText(address);
			txt_mobile.setText(isprivaty_Phone);
			// The tag keeps the full number behind the masked text; submitData prefers it over the
			// displayed text.
			txt_mobile.setTag(mobile);
			txt_birthdays.setText(birthday);
			txt_gender.setText(genderString);
		}
	}

	/**
	 * 用当前时间给取得的图片命名
	 * 
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is copied literally, followed by the date and time of the call down to
		// the second.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 选择出生日期
	 */
	private void setBirthdayDate() {
		// The picker ranges from a start in 1900 up to the current moment, since endCalendar is
		// left at now.
		Calendar startCalendar = Calendar.getInstance();
		Calendar showCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();

		startCalendar.set(1900, 1, 1);
		String dateString = txt_birthdays.getText().toString();

		// An existing birthday opens the picker on that date; an empty field opens it on today.
		if (StringUtils.isNotEmpty(dateString)) {
			Date date = DateUtils.getDateString(dateString, DateUtils.DATE_FORMAT_DAY);
			showCalendar.setTime(date);
		}
		DateTimePickerDialog dialog = new DateTimePickerDialog(this, false, startCalendar, showCalendar, endCalendar);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setGetDateTimeListener(new GetDateTimeListener() {

			@Override
			public void getDateTime(Calendar gettedDateTime) {
				// Written with the same DATE_FORMAT_DAY used for parsing above, so a picked value
				// can be read back when the dialog is opened again.
				txt_birthdays.setText(DateUtils.getStringDate(gettedDateTime.getTime(), DateUtils.DATE_FORMAT_DAY));

			}
		});
		dialog.show();
	}

	/**
	 * 选择性别
	 */
	private void setSexText() {
		final CustomGenderDialog dialog = new CustomGenderDialog(this, R.style.qr_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		final ImageView img_man, img_woman;
		img_man = (ImageView) dialog.findViewById(R.id.img_man);
		img_woman = (ImageView) dialog.findViewById(R.id.img_woman);
		// Pre-selects the checkmark that matches the current text; if the field holds neither
		// label, both marks keep their layout default.
		if (txt_gender.getText().toString().trim() != null && txt_gender.getText().toString().trim().equals("男")) {
			img_man.setVisibility(View.VISIBLE);
			img_woman.setVisibility(View.INVISIBLE);
		} else if (txt_gender.getText().toString().trim() != null
				&& txt_gender.getText().toString().trim().equals("女")) {
			img_woman.setVisibility(View.VISIBLE);
			img_man.setVisibility(View.INVISIBLE);
		}
		RelativeLayout rl_man = (RelativeLayout) dialog.findViewById(R.id.rl_man);
		rl_man.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_woman.setVisibility(View.INVISIBLE);
				img_man.setVisibility(View.VISIBLE);
				// Only the label is changed here; submitData later maps "男" to "1" and "女" to "2".
				txt_gender.setText("男");
				dialog.dismiss();
			}
		});
		RelativeLayout rl_woman = (RelativeLayout) dialog.findViewById(R.id.rl_woman);
		rl_woman.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_woman.setVisibility(View.VISIBLE);
				img_man.setVisibility(View.INVISIBLE);
				txt_gender.setText("女");
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 图库选择模块 */
		if (requestCode == ImageDialogHelper.REQUEST_CODE_PICTURE) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				String img_path;
				// Album results arrive with an Intent carrying a content URI; otherwise the image
				// is taken to be the camera file at _path.
				if (imageDialogHelper.isAlbum() && data != null) {// 相册来源
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Resolves the content URI to a file path through the DATA column, since
					// ClipingActivity receives a path, not a URI.
					Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					img_path = actualimagecursor.getString(actual_image_column_index);

					try {
						// The whole image is decoded only to check it: an undecodable file or one
						// below 40000 pixels stops here, e.g. 200x200 = 40000 passes while 199x200
						// = 39800 is rejected.
						InputStream is = getContentResolver().openInputStream(uri);
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						is.close();
						if (bitmap == null) {
							ToastHelper.showMsg(getApplicationContext(), "请勿选择未知的图片", false);
							return;
						} else if (bitmap != null) {
							if ((bitmap.getWidth() * bitmap.getHeight()) < 40000) {
								Toast.makeText(getApplicationContext(), "图片过小，请重新选择图片", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {// 拍照来源
					File file = new File(_path);
					Uri uri = Uri.fromFile(file);
					img_path = _path;
				}

				// An empty path is reported as a missing memory card and cropping is not started.
				if (StringUtils.isNotEmpty(img_path)) {
					Intent intent = new Intent(this, ClipingActivity.class);
					intent.putExtra("bitmap", img_path);
					startActivityForResult(intent, CROP_PICTURE);
				} else
					ToastHelper.showMsg(getApplicationContext(), "该手机没有内存卡,暂时不支持更改图片", false);

				break;
			}
			/** 图片裁剪模块返回 */
		} else if (requestCode == CROP_PICTURE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				submitLogo(data);
			}
		}// 更换手机号码返回
		else if (requestCode == INTENT_CHANGEMOBILE) {
			if (resultCode == Activity.RESULT_OK) {
				// A mobile change also marks the screen as changed so that leaving reports
				// RESULT_OK.
				isupdateIcon = true;
				String mobile = data.getStringExtra("mobile");

				// Masks the same way as prepareData: first three characters, four asterisks, then
				// everything from index 7 on.
				String isprivaty_Phone = mobile.substring(0, 3)
						+ "****" + mobile.substring(7,mobile.length());
				txt_mobile.setText(isprivaty_Phone);
				txt_mobile.setTag(mobile);
			}
		}
	}

	private void submitLogo(Intent data) {
		/** 绑定剪切后的图片 **/
		savePath = data.getStringExtra("data");
		if (savePath == null) {
			ToastHelper.showMsg(getApplicationContext(), "获取图片失败", false);
		} else {
			// The service is created lazily and then shared with submitData.
			if (accountService == null) {
				accountService = new AccountService(getApplicationContext());
			}
			showLoading("提交中");
			accountService.updateAccountIcon(savePath, new GetOneRecordListener<String>() {

				@Override
				public void onFinish(String iconurl) {
					hideLoading();
					// Shows the local cropped file, scaled down, instead of loading iconurl, and
					// saves the new URL in the cached account so later reads of the preference see
					// it.
					Bitmap bitmap = BitmapHelper.getSmallBitmap(savePath);
					if (bitmap != null) {
						iv_icon.setImageBitmap(bitmap);
					}
					if (account != null) {
						account.setIconurl(iconurl);
						SharePreferenceHelper.saveAccount(getApplicationContext(), account);
					}
					isupdateIcon = true;
					ToastHelper.showMsg(PersonalMessageActivity.this, "更新头像成功", false);
				}

				@Override
				public void onFailed(String Message) {
					hideLoading();
					ToastHelper.showMsg(PersonalMessageActivity.this, Message, false);
				}
			});
		}
	}

	private void submitData() {

		// The request object is reused across taps and overwritten field by field each time.
		if (accountInfo == null)
			accountInfo = new AccountUpdateRequest();

		String realname = edit_name.getText().toString().trim();
		// The tag holds the unmasked number; the displayed text is only a fallback when no tag was
		// ever set.
		String mobile = txt_mobile.getTag() != null ? txt_mobile.getTag().toString().trim()
				: txt_mobile.getText().toString().trim();

		String email = edit_email.getText().toString().trim();
		String addr = edit_address.getText().toString().trim();
		String birthday = txt_birthdays.getText().toString().trim();
		String txtsex = txt_gender.getText().toString().trim();
		// Stays empty when neither label is shown, so an unset gender is sent as "".
		String gender = "";

		if (txtsex.equals("男"))
			gender = "1";
		else if (txtsex.equals("女"))
			gender = "2";

		// An empty email is allowed; only a non-empty one must pass checkEmail, and a failure
		// stops before anything is sent.
		if (StringUtils.isNotEmpty(email)) {
			if (!StringUtils.checkEmail(email)) {
				ToastHelper.showMsg(this, "请输入合格的邮箱", false);
				return;
			}
		}

		accountInfo.setRealname(realname);
		accountInfo.setMobile(mobile);
		accountInfo.setEmail(email);
		accountInfo.setAddress(addr);
		accountInfo.setBirthday(birthday);
		accountInfo.setGender(gender);

		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		showLoading("提交中...");
		accountService.update(accountInfo, new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				hideLoading();
				ToastHelper.showMsg(PersonalMessageActivity.this, succString, false);
				// A successful save reports RESULT_OK and closes the screen; on failure the form
				// stays open with the server's message.
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(PersonalMessageActivity.this, failString, false);
			}
		});
	}

	@Override
	void backClicked() {
		// While the loading indicator is shown, the first back press only hides it; otherwise
		// isBackAllowed is set and an avatar or mobile change is reported as RESULT_OK.
		if (!isShowingLoading()) {
			isBackAllowed = true;
			if (isupdateIcon) {
				setResult(Activity.RESULT_OK);
			}
		} else {
			hideLoading();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_icon:// 用户头像
		case R.id.rl_icon:
			imageDialogHelper.popupSectionDialog();
			// Cleared before leaving for the picker; onResume clears it again on return from photo
			// selection or cropping.
			isBackIntoTheFrontDesk = false;
			break;
		case R.id.btnBack:// 返回按钮
			if (isupdateIcon) {
				setResult(Activity.RESULT_OK);
			}
			finish();
			break;
		case R.id.txt_gender:// 设置性别
			setSexText();
			break;
		case R.id.txt_birthdays:// 设置生日
			setBirthdayDate();
			break;
		case R.id.btn_update:// 更新
			submitData();
			break;
		case R.id.txt_mobile:// 手机号码
			// The result comes back under INTENT_CHANGEMOBILE, where the new number is masked and
			// stored in the tag.
			Intent intent = new Intent(this, ChangeMobileActivity.class);
			startActivityForResult(intent, INTENT_CHANGEMOBILE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Each helper flag is reset once it has been seen, and the field is cleared before
		// super.onResume so the base class runs with it already false.
		if (imageDialogHelper.isSelectPhoto()) {
			imageDialogHelper.setSelectPhoto(false);
			isBackIntoTheFrontDesk = false;
		} else if (imageDialogHelper.isCropPhoto()) {
			imageDialogHelper.setCropPhoto(false);
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

/*
 * Lets the user pick one phone contact and returns its number to the caller as the "tel" extra
 * with RESULT_OK, or returns RESULT_CANCELED from the back button. onCreate first builds the views
 * around an empty list, then starts a background task. That task loads contacts through
 * ContactHelper, gives each one an upper-case pinyin spelling and a one-character sort key, and
 * sorts them with ChineseSort. The task then refills the same list object the adapter holds and
 * notifies it. Because of that, the sticky headers, the side-bar letter lookup and the row click
 * handler all index one shared list.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ender.android.stickylistheaders.SideBar;
import com.ender.android.stickylistheaders.StickyListHeadersAdapter;
import com.ender.android.stickylistheaders.StickyListHeadersListView;
import com.lantebex.app.entity.ContactPerson;
import com.lantebex.app.helper.ChineseSort;
import com.lantebex.app.helper.ContactHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 从通讯录中选择联系人,返回其号码
 */
public class SelectFriendFromContactsActivity extends BaseActivity implements
	View.OnClickListener {


    private static final String TAG = "SelectFriendFromContactsActivity";
    private TextView txt_title;
    private Button btnBack;
    // 显示联系人列表
    private StickyListHeadersListView listView;
    // 联系人数据
    private List<ContactPerson> allContactList = new ArrayList<ContactPerson>();
    // 联系人列表适配器
    private ContactsAdaper adaper;
    // 用于显示边栏索引
    private SideBar sideBar;
    // 提示层，用于显示用户手指当前触摸的是哪一个字母导航条
    private TextView dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.select_friend_from_contacts_activity);
	// prepareView must run before prepareData, because the task's onPostExecute calls
	// adaper.notifyDataSetChanged and the adapter has to exist by then.
	prepareView();
	prepareData();
    }

    /*
     * 初始化控件
     */
    private void prepareView() {
	btnBack = (Button) findViewById(R.id.btnBack);
	btnBack.setOnClickListener(this);

	txt_title = (TextView) findViewById(R.id.txt_title);
	txt_title.setText("通讯录选择");

	// 初始化UI
	listView = (StickyListHeadersListView) findViewById(R.id.import_new_member_contacts_lists);
	// The adapter stores this very list reference, which is why onPostExecute clears and refills
	// allContactList instead of assigning a new list.
	adaper = new ContactsAdaper(getApplicationContext(), allContactList);
	listView.setAdapter(adaper);

	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		Intent intent = new Intent();
		// position indexes allContactList directly, which is the same list the adapter draws its
		// rows from.
		intent.putExtra("tel", allContactList.get(position)
			.getPhoneNumber());
		setResult(Activity.RESULT_OK, intent);
		finish();
	    }
	});
	sideBar = (SideBar) findViewById(R.id.sidrbar);
	dialog = (TextView) findViewById(R.id.dialog);
	sideBar.setTextView(dialog);

	// 设置右侧触摸监听
	sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

	    @Override
	    public void onTouchingLetterChanged(String s) {
		// 该字母首次出现的位置
		int position = adaper.getPositionForSection(s.charAt(0));
		if (position != -1) {
		    listView.setSelection(position);
		}
	    }
	});
    }

    /*
     * 初始化数据
     */
    private void prepareData() {
	// An AsyncTask instance can be executed only once, so this is called just from onCreate; the
	// string argument is never read by doInBackground.
	task.execute("");
    }

    /**
     * 读取联系人的Task
     */
    AsyncTask<String, Integer, List<ContactPerson>> task = new AsyncTask<String, Integer, List<ContactPerson>>() {

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the background work starts; the dialog is hidden again in
		// onPostExecute.
		showLoading(getResources().getString(R.string.isbeing_read_addressbook));
	}

	@Override
	protected List<ContactPerson> doInBackground(String... params) {
	    // Runs off the UI thread and only returns its list, so allContactList and the adapter are
	    // changed only later, on the UI thread, in onPostExecute.
	    ContactHelper contactsInfo = new ContactHelper(SelectFriendFromContactsActivity.this);
	    List<ContactPerson> datas = contactsInfo.GetContactList();
	    if (datas != null) {
		// 生成姓名拼音及排序首字母后排序
		GetPinYin(datas);
		ChineseSort.sort(datas);
	    }
	    return datas;
	}

	@Override
	protected void onPostExecute(List<ContactPerson> result) {
	    allContactList.clear();
	    // A null result leaves the list empty and shows a toast; an empty but non-null list shows
	    // no toast, just an empty screen.
	    if (result != null)
		allContactList.addAll(result);
	    else
		ToastHelper.showMsg(getApplicationContext(),getResources().getString(R.string.isnull_addressbook), true);
	    adaper.notifyDataSetChanged();
		hideLoading();
	    super.onPostExecute(result);
	}

    };

    /**
     * Adapter over the shared contact list. getView binds each row, getHeaderView and getHeaderId
     * group rows by the first character of the sort key, and getPositionForSection serves the side
     * bar.
     */
    private class ContactsAdaper extends BaseAdapter implements
	    StickyListHeadersAdapter {
	Context context;
	List<ContactPerson> datas;
	LayoutInflater inflater;

	public ContactsAdaper(Context context, List<ContactPerson> datas) {
	    this.context = context;
	    this.datas = datas;
	    inflater = LayoutInflater.from(context);// 获取布局加载器
	}

	@Override
	public int getCount() {
	    return datas.size();
	}

	@Override
	public ContactPerson getItem(int position) {
	    return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    ContactPerson contactPerson = datas.get(position);
	    if (convertView == null) {
		holder = new ViewHolder();
		// Rows are inflated once and then reused through the ViewHolder stored as the tag, so
		// later calls only rebind the text and the separator visibility.
		convertView = LayoutInflater.from(context).inflate(
			R.layout.contacts_item, null);
		holder.textView = (TextView) convertView
			.findViewById(R.id.contacts_phonename);
		holder.tv_separaor = (TextView) convertView
			.findViewById(R.id.tv_separaor);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    // The separator is shown only when the next row has an equal sort key. It is therefore
	    // hidden on the last row of each key group and on the final row of the list, where
	    // position + 1 is out of range.
	    if ((datas.size() > (position + 1))
		    && contactPerson.getSort_key().equals(
			    datas.get(position + 1).getSort_key())) {

		holder.tv_separaor.setVisibility(View.VISIBLE);
	    } else {
		holder.tv_separaor.setVisibility(View.GONE);
	    }

	    holder.textView.setText(contactPerson.getName() + "  "
		    + contactPerson.getPhoneNumber());
	    return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView,
		ViewGroup parent) {
	    HeaderViewHolder holder;
	    ContactPerson contactPerson = datas.get(position);
	    if (convertView == null) {
		holder = new HeaderViewHolder();
		convertView = inflater
			.inflate(R.layout.member_list_header, parent, false);
		holder.text = (TextView) convertView.findViewById(R.id.name);
		convertView.setTag(holder);
	    } else {
		holder = (HeaderViewHolder) convertView.getTag();
	    }
	    // A null or empty sort key falls back to "A", the same fallback getHeaderId uses, so the
	    // header text and the header grouping agree.
	    String headerText = contactPerson.getSort_key();
	    if (headerText == null)
		headerText = "";
	    if (StringUtils.isEmpty(headerText))
		headerText = "A";
	    // set header text as the sort key
	    holder.text.setText(headerText);
	    return convertView;
	}

	@Override
	public long getHeaderId(int position) {
	    ContactPerson contactPerson = datas.get(position);
	    // The header id is the char code of the key's first character; key "L" gives 76 and "#"
	    // gives 35, so all rows sharing a first character share one header id.
	    String headerText = contactPerson.getSort_key();
	    if (headerText == null)
		headerText = "";
	    if (StringUtils.isEmpty(headerText))
		headerText = "A";
	    // return the first character of the sort key as ID because this is
	    // what headers are based upon
	    return headerText.subSequence(0, 1).charAt(0);
	}

	public int getSectionForPosition(int position) {
	    // Returns the raw char code of the sort key's first character; key "K" gives 75.
	    String sortStr = datas.get(position).getSort_key();
	    return sortStr.charAt(0);
	}

	/**
	 * 根据分类首字母获取其第一次出现的位置,没有则返回-1
	 */
	public int getPositionForSection(int section) {
	    // A linear scan from the top, so the first matching row wins, and the cost grows with the
	    // number of contacts on every side-bar letter change.
	    for (int i = 0; i < getCount(); i++) {
		String sortStr = datas.get(i).getSort_key();
		char firstChar = sortStr.toUpperCase().charAt(0);
		if (firstChar == section) {
		    return i;
		}
	    }

	    return -1;
	}

	class HeaderViewHolder {
	    TextView text;
	}

	class ViewHolder {
	    TextView textView;
	    TextView tv_separaor;
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btnBack:
	    // Returns no data, so the caller can tell a cancel from a pick by the result code alone.
	    setResult(Activity.RESULT_CANCELED);
	    finish();
	    break;
	default:
	    break;
	}
    }
    /**
     * 将姓名转换为大写的汉语拼音,并以拼音首字母(A-Z,否则为#)作为排序关键字
     * @param contactPerson
     */
    private void GetPinYin(List<ContactPerson> contactPerson) {
	String tem = "";
	String pinyin = "";
	if (contactPerson != null) {
	    for (ContactPerson person : contactPerson) {
		// Every contact starts with "#". That key stays when the name is blank or converts to an
		// empty string, so only pinyin beginning with A–Z yields a letter key. A name converting
		// to "LI" gets "L"; one converting to "3X" keeps "#".
		person.setSort_key("#");
		if (person.getName().trim().length() > 0) {
		    tem = person.getName();
		    pinyin = converterToPinYin(tem);
		    if (pinyin.length() > 0) {
			Log.i(TAG, pinyin);
			// The pinyin is stored only when the conversion produced something, so contacts with
			// blank names keep whatever pinyin they already had.
			person.setPinyin(pinyin);
			char i = pinyin.charAt(0);
			if (i >= 'A' && i <= 'Z') {
			    person.setSort_key(String.valueOf(i));
			} else {
			    person.setSort_key("#");
			}
		    }
		}
	    }
	}
    }
    /**
     * 将字符串中的汉字转化为大写拼音,小写字母转为大写,其他非ASCII字符转为?,其余字符不变
     * @param inputString
     * @return
     */
    private String converterToPinYin(String inputString) {
	String output = "";
	char[] input = inputString.toCharArray();

	HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
	format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	format.setVCharType(HanyuPinyinVCharType.WITH_V);

	try {
	    for (int i = 0; i < input.length; i++) {
		// Chars above U+0080 are either CJK ideographs in U+4E00–U+9FA5, replaced by their
		// uppercase toneless reading with ü written as V, or anything else, which becomes "?".
		// Chars up to U+0080 only have a–z upper-cased; digits, spaces and punctuation pass
		// through. For example, "ab 1" becomes "AB 1".
		if (input[i] > '\u0080') {
		    if (input[i] >= '\u4e00' && input[i] <= '\u9fa5') {
			String[] temp = PinyinHelper.toHanyuPinyinStringArray(
				input[i], format);
			// For characters with several readings, only the first one returned is kept.
			output += temp[0];
		    } else {
			output += "?";
		    }
		} else {
		    if (input[i] >= 'a' && input[i] <= 'z') {
			output += Character.toUpperCase(input[i]);
		    } else {
			output += java.lang.Character.toString(input[i]);
		    }
		}
	    }
	} catch (BadHanyuPinyinOutputFormatCombination e) {
	    // On a format error the whole output is dropped, so GetPinYin leaves that contact's sort
	    // key at "#".
	    output = "";
	}
	return output;
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    @Override
    void backClicked() {
	// Sets the inherited isBackAllowed flag on every back press, so this screen never holds back
	// while its loading dialog is showing.
	isBackAllowed = true;
	
    }
}

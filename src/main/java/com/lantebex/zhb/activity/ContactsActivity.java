package com.lantebex.zhb.activity;

/**
 * 从通讯录选择联系人，把号码放在 "tel" 里返回。与 SelectFriendFromContactsActivity 是同一个界面，
 * 这里沿用它的全部实现。
 */
public class ContactsActivity extends SelectFriendFromContactsActivity {
}

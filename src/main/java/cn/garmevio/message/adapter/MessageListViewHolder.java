/*
 * Caches the row widgets that MessageListViewAdapter looks up once per inflated view.
 */
package cn.garmevio.message.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 消息列表页面的holder
 */
class MessageListViewHolder {

	TextView tvMessagetype;
	TextView tvFormName;
	TextView tvReaderState;
	Button btnRefuseInvited;
	Button btnToMessagePage;
	CheckBox cbDeleteItem;
}

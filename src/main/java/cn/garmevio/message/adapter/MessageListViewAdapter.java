/*
 * Feeds a ListView with rows built from one shared item layout, each row showing one of twelve
 * fixed message states. The constructor only fixes the row count through an int array.
 * getItemViewType returns the position itself, so the row index picks both the recycling bucket
 * and the switch branch in getView. Every branch follows the same holder pattern: on first use it
 * inflates the row and caches its five widgets in a MessageListViewHolder, otherwise it reads the
 * holder back from the view's tag. It then writes that state's constant texts and button
 * visibility; no list data is read.
 */
package cn.garmevio.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.garmevio.facechat.R;

import java.util.List;

/**
 * 消息页面列表的adapter
 * 
 */
public class MessageListViewAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Only its length is used, as the row count. Nothing writes to the entries, so they keep
	 * Java's default 0 and getItemId returns 0 for each row.
	 */
	private int[] ints = null;
	private List<Object> mList;

	/**
	 * Built once from the context in the constructor and reused by every getView branch to inflate
	 * rows.
	 */
	private LayoutInflater inflater;

	/**
	 * Codes 0 to 11 for the row states. Because getItemViewType returns the position, they also
	 * match row indexes: row 0 is SEND, row 1 RECEIVING, and so on up to row 11 HAS_RECEIVED.
	 */
	private final static int SEND = 0;// 发送中
	private final static int RECEIVING = 1;// 接收中
	private final static int NEW_MESSAGE_IMG = 2;// 新消息-图文
	private final static int NEW_MESSAGE_TEXT = 3;// 新消息-文字
	private final static int NEW_MESSAGE_VEDIO = 4;// 新消息-视频通话
	private final static int FREEZE = 5;// 已冻结
	private final static int SCREENSHOT = 6;// 已截屏
	private final static int BE_READ = 7;// 已阅读
	private final static int HAS_SENT_IMAGE = 8;// 已送达-图文
	private final static int HAS_SENT_TEXT = 9;// 已送达-文字
	private final static int HAS_INVITED = 10;// 已邀请
	private final static int HAS_RECEIVED = 11;// 已接收

	/**
	 * num becomes the length of ints and so the number of rows getCount reports. The context is
	 * stored and used to obtain the LayoutInflater.
	 */
	public MessageListViewAdapter(Context context, int num) {
		mContext = context;

		ints = new int[num];

		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		// The row count is the array length fixed at construction.
		return ints.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, boxed as an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return ints[position];
	}

	@Override
	public int getViewTypeCount() {
		// Android requires every value returned by getItemViewType to lie in 0 to count minus 1.
		// Twelve covers the state codes 0 to 11.
		return 12;
	}

	@Override
	public int getItemViewType(int position) {
		// 每个位置对应一种展示类型
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The type equals the position, so ListView only passes back a convertView built for that
		// same type. The tag cast in each branch therefore gets a holder made by that same branch.
		int type = getItemViewType(position);

		// Twelve cases, one per state code. Each repeats the same holder lookup and differs only
		// in its fixed texts and in which buttons are shown.
		switch (type) {
		case SEND:

			MessageListViewHolder holderSend;

			// A null convertView means there is nothing to recycle. The branch inflates the shared
			// row layout and caches its widgets in a new holder, so later recycles skip
			// findViewById.
			if (convertView == null) {
				holderSend = new MessageListViewHolder();
				// No parent is passed to inflate, so the view is not attached here; the ListView
				// adds the returned view itself.
				convertView = inflater.inflate(R.layout.item_list_page_message,
						null);
				// 将属性与控件ID连接起来
				holderSend.tvMessagetype = (TextView) convertView
						.findViewById(R.id.tv_messagetype);
				holderSend.tvFormName = (TextView) convertView
						.findViewById(R.id.tv_formName);
				holderSend.tvReaderState = (TextView) convertView
						.findViewById(R.id.tv_readerState);
				holderSend.btnRefuseInvited = (Button) convertView
						.findViewById(R.id.btn_refuseInvited);
				holderSend.btnToMessagePage = (Button) convertView
						.findViewById(R.id.btn_toMessagePage);
				// The tag carries the holder to later calls that receive this view as convertView.
				convertView.setTag(holderSend);
			} else {
				// For a recycled view, the holder stored at first inflation is reused instead of
				// looking the widgets up again.
				holderSend = (MessageListViewHolder) convertView.getTag();
			}
			// 把数据显示出来
			holderSend.tvMessagetype.setText("发送中");
			holderSend.tvFormName.setText("Lily");
			holderSend.tvReaderState.setText("正在发送");
			// Both buttons are hidden for this state. Visibility is set on every call because a
			// recycled view keeps whatever the previous bind left on it.
			holderSend.btnRefuseInvited.setVisibility(View.INVISIBLE);
			holderSend.btnToMessagePage.setVisibility(View.INVISIBLE);

			break;

		// Same inflate-or-reuse steps as SEND; only the texts differ, and both buttons stay
		// hidden.
		case RECEIVING:
			MessageListViewHolder holderReceiving;

			if (convertView == null) {
				holderReceiving = new MessageListViewHolder();
				convertView = inflater.inflate(R.layout.item_list_page_message,
						null);
				// 将属性与控件ID连接起来
				holderReceiving.tvMessagetype = (TextView) convertView
						.findViewById(R.id.tv_messagetype);
				holderReceiving.tvFormName = (TextView) convertView
						.findViewById(R.id.tv_formName);
				holderReceiving.tvReaderState = (TextView) convertView
						.findViewById(R.id.tv_readerState);
				holderReceiving.btnRefuseInvited = (Button) convertView
						.findViewById(R.id.btn_refuseInvited);
				holderReceiving.btnToMessagePage = (Button) convertView
						.findViewById(R.id.btn_toMessagePage);
				convertView.setTag(holderReceiving);
			} else {
				holderReceiving = (MessageListViewHolder) convertView.getTag();
			}
			// 把数据显示出来
			holderReceiving.tvMessagetype.setText("接收中");
			holderReceiving.tvFormName.setText("Tony");
			holderReceiving.tvReaderState.setText("正在接受");
			holderReceiving.btnRefuseInvited.setVisibility(View.INVISIBLE);
			holderReceiving.btnToMessagePage.setVisibility(View.INVISIBLE);

			break;

		// Image new-message row: the header reads 新消息 and the state line prompts the user to tap
		// to open it. No buttons are shown.
		case NEW_MESSAGE_IMG:
			MessageListViewHolder holderNEW_MESSAGE_IMG;

			if (convertView == null) {
				holderNEW_MESSAGE_IMG = new MessageListViewHolder();
				convertView = inflater.inflate(R.layout.item_list_page_message,
						null);
				// 将属性与控件ID连接起来
				holderNEW_MESSAGE_IMG.tvMessagetype = (TextView) convertView
						.findViewById(R.id.tv_messagetype);
				holderNEW_MESSAGE_IMG.tvFormName = (TextView) convertView
						.findViewById(R.id.tv_formName);
				holderNEW_MESSAGE_IMG.tvReaderState = (TextView) convertView
						.findViewById(R.id.tv_readerState);
				holderNEW_MESSAGE_IMG.btnRefuseInvited = (Button) convertView
						.findViewById(R.id.btn_refuseInvited);
				holderNEW_MESSAGE_IMG.btnToMessagePage = (Button) convertView
						.findViewById(R.id.btn_toMessagePage);
				convertView.setTag(holderNEW_MESSAGE_IMG);
			} else {
				holderNEW_MESSAGE_IMG = (MessageListViewHolder) convertView
						.getTag();
			}
			// 把数据显示出来
			holderNEW_MESSAGE_IMG.tvMessagetype.setText("新消息");
			holderNEW_MESSAGE_IMG.tvFormName.setText("Tony");
			holderNEW_MESSAGE_IMG.tvReaderState.setText("一分钟前，点击打开");
			holderNEW_MESSAGE_IMG.btnRefuseInvited
					.setVisibility(View.INVISIBLE);
			holderNEW_MESSAGE_IMG.btnToMessagePage
					.setVisibility(View.INVISIBLE);

			break;

		// Text new-message row: it shares the 新消息 header of the image row, but its state line
		// reads 正在发送.
		case NEW_MESSAGE_TEXT:
			MessageListViewHolder holderNEW_MESSAGE_TEXT;

			if (convertView == null) {
				holderNEW_MESSAGE_TEXT = new MessageListViewHolder();
				convertView = inflater.inflate(R.layout.item_list_page_message,
						null);
				// 将属性与控件ID连接起来
				holderNEW_MESSAGE_TEXT.tvMessagetype = (TextView) convertView
						.findViewById(R.id.tv_messagetype);
				holderNEW_MESSAGE_TEXT.tvFormName = (TextView) convertView
						.findViewById(R.id.tv_formName);
				holderNEW_MESSAGE_TEXT.tvReaderState = (TextView) convertView
						.findViewById(R.id.tv_readerState);
				holderNEW_MESSAGE_TEXT.btnRefuseInvited = (Button) convertView
						.findViewById(R.id.btn_refuseInvited);
				holderNEW_MESSAGE_TEXT.btnToMessagePage = (Button) convertView
						.findViewById(R.id.btn_toMessagePage);
				convertView.setTag(holderNEW_MESSAGE_TEXT);
			} else {
				holderNEW_MESSAGE_TEXT = (MessageListViewHolder) convertView
						.getTag();
			}
			// 把数据显示出来
			holderNEW_MESSAGE_TEXT.tvMessagetype.setText("新消息");
			holderNEW_MESSAGE_TEXT.tvFormName.setText("Tony");
			holderNEW_MESSAGE_TEXT.tvReaderState.setText("正在发送");
			holderNEW_MESSAGE_TEXT.btnRefuseInvited.setVisibility(View.INVISIBLE);
			holderNEW_MESSAGE_TEXT.btnToMessagePage.setVisibility(View.INVISIBLE);

			break;

		// The only state that shows both buttons, labelled 拒绝 and 接受, beside a line saying the
		// peer is inviting you to a video chat.
		case NEW_MESSAGE_VEDIO:
			MessageListViewHolder holderNEW_MESSAGE_VEDIO;

			if (convertView == null) {
				holderNEW_MESSAGE_VEDIO = new MessageListViewHolder();
				convertView = inflater.inflate(R.layout.item_list_page_message,
						null);
				// 将属性与控件ID连接起来
				holderNEW_MESSAGE_VEDIO.tvMessagetype = (TextView) convertView
						.findViewById(R.id.tv_messagetype);
				holderNEW_MESSAGE_VEDIO.tvFormName = (TextView) convertView
						.findViewById(R.id.tv_formName);
				holderNEW_MESSAGE_VEDIO.tvReaderState = (TextView) convertView
						.findViewById(R.id.tv_readerState);
				holderNEW_MESSAGE_VEDIO.btnRefuseInvited = (Button) convertView
						.findViewById(R.id.btn_refuseInvited);
				holderNEW_MESSAGE_VEDIO.btnToMessagePage = (Button) convertView
						.findViewById(R.id.btn_toMessagePage);
				convertView.setTag(holderNEW_MESSAGE_VEDIO);
			} else {
				holderNEW_MESSAGE_VEDIO = (MessageListViewHolder) convertView
						.getTag();
			}

			// 把数据显示出来
			holderNEW_MESSAGE_VEDIO.tvMessagetype.setText("新消息");
			holderNEW_MESSAGE_VEDIO.tvFormName.setText("Alivert");
			holderNEW_MESSAGE_VEDIO.tvReaderState.setText("对方正在邀请与你视频聊天");
			// Labels are written before the buttons are made visible. The other states that show
			// btnToMessagePage relabel it 回复, so each state writes its own text rather than
			// keeping what a recycled view held.
			holderNEW_MESSAGE_VEDIO.btnRefuseInvited.setText("拒绝");
			holderNEW_MESSAGE_VEDIO.btnRefuseInvited
					.setVisibility(View.VISIBLE);
			holderNEW_MESSAGE_VEDIO.btnToMessagePage.setText("接受");
			holderNEW_MESSAGE_VEDIO.btnToMessagePage
					.setVisibility(View.VISIBLE);

			break;
		// Frozen row: only btnToMessagePage is shown, labelled 回复, beside a line about an
		// unanswered video-call invitation.
		case FREEZE:
			MessageListViewHolder holderFreeze;

			if (convertView == null) {
				holderFreeze = new MessageListViewHolder();
				convertView = inflater.inflate(R.layout.item_list_page_message,
						null);
				// 将属性与控件ID连接起来
				holderFreeze.tvMessagetype = (TextView) convertView
						.findViewById(R.id.tv_messagetype);
				holderFreeze.tvFormName = (TextView) convertView
						.findViewById(R.id.tv_formName);
				holderFreeze.tvReaderState = (TextView) convertView
						.findViewById(R.id.tv_readerState);
				holderFreeze.btnRefuseInvited = (Button) convertView
						.findViewById(R.id.btn_refuseInvited);
				holderFreeze.btnToMessagePage = (Button) convertView
						.findViewById(R.id.btn_toMessagePage);
				convertView.setTag(holderFreeze);
			} else {
				holderFreeze = (MessageListViewHolder) convertView.getTag();
			}

			// 把数据显示出来
			holderFreeze.tvMessagetype.setText("已冻结");
			holderFreeze.tvFormName.setText("Alivert");
			holderFreeze.tvReaderState.setText("5分钟前对方邀请与你视频聊天未接通");
			holderFreeze.btnRefuseInvited.setVisibility(View.INVISIBLE);
			holderFreeze.btnToMessagePage.setText("回复");
			holderFreeze.btnToMessagePage.setVisibility(View.VISIBLE);

			break;
		// Screenshot row: the state line reports that the peer took a screenshot, and the reply
		// button is shown.
		case SCREENSHOT:
			MessageListViewHolder holderScreenshot;

			if (convertView == null) {
				holderScreenshot = new MessageListViewHolder();
				convertView = inflater.inflate(R.layout.item_list_page_message,
						null);
				// 将属性与控件ID连接起来
				holderScreenshot.tvMessagetype = (TextView) convertView
						.findViewById(R.id.tv_messagetype);
				holderScreenshot.tvFormName = (TextView) convertView
						.findViewById(R.id.tv_formName);
				holderScreenshot.tvReaderState = (TextView) convertView
						.findViewById(R.id.tv_readerState);
				holderScreenshot.btnRefuseInvited = (Button) convertView
						.findViewById(R.id.btn_refuseInvited);
				holderScreenshot.btnToMessagePage = (Button) convertView
						.findViewById(R.id.btn_toMessagePage);
				convertView.setTag(holderScreenshot);
			} else {
				holderScreenshot = (MessageListViewHolder) convertView.getTag();
			}

			// 把数据显示出来
			holderScreenshot.tvMessagetype.setText("被截屏");
			holderScreenshot.tvFormName.setText("Alivert");
			holderScreenshot.tvReaderState.setText("5分钟前对方截屏");
			holderScreenshot.btnRefuseInvited.setVisibility(View.INVISIBLE);
			holderScreenshot.btnToMessagePage.setText("回复");
			holderScreenshot.btnToMessagePage.setVisibility(View.VISIBLE);

			break;
		// Read row: shows 对方已阅 and the reply button.
		case BE_READ:
			MessageListViewHolder holderBe_Read;

			if (convertView == null) {
				holderBe_Read = new MessageListViewHolder();
				convertView = inflater.inflate(R.layout.item_list_page_message,
						null);
				// 将属性与控件ID连接起来
				holderBe_Read.tvMessagetype = (TextView) convertView
						.findViewById(R.id.tv_messagetype);
				holderBe_Read.tvFormName = (TextView) convertView
						.findViewById(R.id.tv_formName);
				holderBe_Read.tvReaderState = (TextView) convertView
						.findViewById(R.id.tv_readerState);
				holderBe_Read.btnRefuseInvited = (Button) convertView
						.findViewById(R.id.btn_refuseInvited);
				holderBe_Read.btnToMessagePage = (Button) convertView
						.findViewById(R.id.btn_toMessagePage);
				convertView.setTag(holderBe_Read);
			} else {
				holderBe_Read = (MessageListViewHolder) convertView.getTag();
			}

			// 把数据显示出来
			holderBe_Read.tvMessagetype.setText("被阅读");
			holderBe_Read.tvFormName.setText("Alivert");
			holderBe_Read.tvReaderState.setText("对方已阅");
			holderBe_Read.btnRefuseInvited.setVisibility(View.INVISIBLE);
			holderBe_Read.btnToMessagePage.setText("回复");
			holderBe_Read.btnToMessagePage.setVisibility(View.VISIBLE);

			break;
		// HAS_SENT_IMAGE and HAS_SENT_TEXT bind identical texts and buttons, so their two rows
		// look the same.
		case HAS_SENT_IMAGE:
			MessageListViewHolder holderHas_sent_image;

			if (convertView == null) {
				holderHas_sent_image = new MessageListViewHolder();
				convertView = inflater.inflate(R.layout.item_list_page_message,
						null);
				// 将属性与控件ID连接起来
				holderHas_sent_image.tvMessagetype = (TextView) convertView
						.findViewById(R.id.tv_messagetype);
				holderHas_sent_image.tvFormName = (TextView) convertView
						.findViewById(R.id.tv_formName);
				holderHas_sent_image.tvReaderState = (TextView) convertView
						.findViewById(R.id.tv_readerState);
				holderHas_sent_image.btnRefuseInvited = (Button) convertView
						.findViewById(R.id.btn_refuseInvited);
				holderHas_sent_image.btnToMessagePage = (Button) convertView
						.findViewById(R.id.btn_toMessagePage);
				convertView.setTag(holderHas_sent_image);
			} else {
				holderHas_sent_image = (MessageListViewHolder) convertView
						.getTag();
			}

			// 把数据显示出来
			holderHas_sent_image.tvMessagetype.setText("已送达");
			holderHas_sent_image.tvFormName.setText("Alivert");
			holderHas_sent_image.tvReaderState.setText("5分钟前-对方未阅读");
			holderHas_sent_image.btnRefuseInvited.setVisibility(View.INVISIBLE);
			holderHas_sent_image.btnToMessagePage.setText("回复");
			holderHas_sent_image.btnToMessagePage.setVisibility(View.VISIBLE);

			break;
		case HAS_SENT_TEXT:
			MessageListViewHolder holderHas_sent_text;

			if (convertView == null) {
				holderHas_sent_text = new MessageListViewHolder();
				convertView = inflater.inflate(R.layout.item_list_page_message,
						null);
				// 将属性与控件ID连接起来
				holderHas_sent_text.tvMessagetype = (TextView) convertView
						.findViewById(R.id.tv_messagetype);
				holderHas_sent_text.tvFormName = (TextView) convertView
						.findViewById(R.id.tv_formName);
				holderHas_sent_text.tvReaderState = (TextView) convertView
						.findViewById(R.id.tv_readerState);
				holderHas_sent_text.btnRefuseInvited = (Button) convertView
						.findViewById(R.id.btn_refuseInvited);
				holderHas_sent_text.btnToMessagePage = (Button) convertView
						.findViewById(R.id.btn_toMessagePage);
				convertView.setTag(holderHas_sent_text);
			} else {
				holderHas_sent_text = (MessageListViewHolder) convertView
						.getTag();
			}

			// 把数据显示出来
			holderHas_sent_text.tvMessagetype.setText("已送达");
			holderHas_sent_text.tvFormName.setText("Alivert");
			holderHas_sent_text.tvReaderState.setText("5分钟前-对方未阅读");
			holderHas_sent_text.btnRefuseInvited.setVisibility(View.INVISIBLE);
			holderHas_sent_text.btnToMessagePage.setText("回复");
			holderHas_sent_text.btnToMessagePage.setVisibility(View.VISIBLE);

			break;
		// Invited row: btnToMessagePage gets the 回复 label but stays INVISIBLE, so this row shows
		// no buttons.
		case HAS_INVITED:
			MessageListViewHolder holderHas_invited;

			if (convertView == null) {
				holderHas_invited = new MessageListViewHolder();
				convertView = inflater.inflate(R.layout.item_list_page_message,
						null);
				// 将属性与控件ID连接起来
				holderHas_invited.tvMessagetype = (TextView) convertView
						.findViewById(R.id.tv_messagetype);
				holderHas_invited.tvFormName = (TextView) convertView
						.findViewById(R.id.tv_formName);
				holderHas_invited.tvReaderState = (TextView) convertView
						.findViewById(R.id.tv_readerState);
				holderHas_invited.btnRefuseInvited = (Button) convertView
						.findViewById(R.id.btn_refuseInvited);
				holderHas_invited.btnToMessagePage = (Button) convertView
						.findViewById(R.id.btn_toMessagePage);
				convertView.setTag(holderHas_invited);
			} else {
				holderHas_invited = (MessageListViewHolder) convertView
						.getTag();
			}

			// 把数据显示出来
			holderHas_invited.tvMessagetype.setText("已邀请");
			holderHas_invited.tvFormName.setText("Alivert");
			holderHas_invited.tvReaderState.setText("10小时前你邀请了，lili,Tony");
			holderHas_invited.btnRefuseInvited.setVisibility(View.INVISIBLE);
			holderHas_invited.btnToMessagePage.setText("回复");
			holderHas_invited.btnToMessagePage.setVisibility(View.INVISIBLE);

			break;
		// Received row, the last state code, shown with the reply button.
		case HAS_RECEIVED:
			MessageListViewHolder holderHas_received;

			if (convertView == null) {
				holderHas_received = new MessageListViewHolder();
				convertView = inflater.inflate(R.layout.item_list_page_message,
						null);
				// 将属性与控件ID连接起来
				holderHas_received.tvMessagetype = (TextView) convertView
						.findViewById(R.id.tv_messagetype);
				holderHas_received.tvFormName = (TextView) convertView
						.findViewById(R.id.tv_formName);
				holderHas_received.tvReaderState = (TextView) convertView
						.findViewById(R.id.tv_readerState);
				holderHas_received.btnRefuseInvited = (Button) convertView
						.findViewById(R.id.btn_refuseInvited);
				holderHas_received.btnToMessagePage = (Button) convertView
						.findViewById(R.id.btn_toMessagePage);
				convertView.setTag(holderHas_received);
			} else {
				holderHas_received = (MessageListViewHolder) convertView
						.getTag();
			}

			// 把数据显示出来
			holderHas_received.tvMessagetype.setText("已接收");
			holderHas_received.tvFormName.setText("To");
			holderHas_received.tvReaderState.setText("10小时前已读");
			holderHas_received.btnRefuseInvited.setVisibility(View.INVISIBLE);
			holderHas_received.btnToMessagePage.setText("回复");
			holderHas_received.btnToMessagePage.setVisibility(View.VISIBLE);

			break;
		}

		// Returns the newly inflated or recycled row, after the matching case has written its
		// texts into it.
		return convertView;
	}
}

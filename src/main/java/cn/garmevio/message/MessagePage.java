/*
 * Shows the message list and switches it between a browse mode and a delete-selection mode by
 * swapping the ListView's adapter. The current adapter's runtime type acts as the mode flag. Row
 * taps open a text or image message page only while a MessageListViewAdapter is set. Check-all,
 * delete and row toggling act only while a MessageListDeleteAdapter is set. Navigation is handed
 * to the MessagePageSite, which the constructor casts from its BaseSite argument, so the site
 * given must be a MessagePageSite.
 */
package cn.garmevio.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.facechat.R;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.message.adapter.MessageListDeleteAdapter;
import cn.garmevio.message.adapter.MessageListViewAdapter;
import cn.garmevio.message.site.MessagePageSite;

import java.util.HashMap;

public class MessagePage extends IPage implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context mContext;
    private MessagePageSite mSite;
    private ListView mListMessage;
    /**
     * Holds whichever adapter the list shows now; the click handlers test its type to decide what
     * a tap does.
     */
    private BaseAdapter mAdapter;
    private RelativeLayout mRLayout;

    public MessagePage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (MessagePageSite) site;
        // Inflated with a null parent and attached by addView, so the page has its content from
        // construction on, unlike pages that build it in SetData.
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_message, null);
        initView(view);
        addView(view);
    }

    private void initView(View view) {
        if (view != null) {
            view.findViewById(R.id.iv_back).setOnClickListener(this);
            view.findViewById(R.id.tv_editMessage).setOnClickListener(this);
            view.findViewById(R.id.tv_toContactsPage).setOnClickListener(this);
            mListMessage = (ListView) view.findViewById(R.id.list_message);
            // Browse mode starts with 12 rows; the count goes straight to the adapter.
            mAdapter = new MessageListViewAdapter(mContext, 12);
            mListMessage.setAdapter(mAdapter);
            mListMessage.setOnItemClickListener(this);
            mRLayout = (RelativeLayout) view.findViewById(R.id.llayout_showDelete);
            mRLayout.setVisibility(View.GONE);

            view.findViewById(R.id.btn_checkAll).setOnClickListener(this);
            view.findViewById(R.id.btn_delete).setOnClickListener(this);
        }
    }


    @Override
    public void SetData(HashMap<String, Object> hashMap) {

    }

    public void onBack() {
        mSite.onBack(mContext);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                mSite.onBack(mContext);
                break;
            case R.id.tv_editMessage:
                // Entering edit mode builds a fresh delete adapter with the same 12 rows, so no
                // box is checked on entry, even if edit mode was entered before.
                mAdapter = new MessageListDeleteAdapter(mContext, 12);
                mListMessage.setAdapter(mAdapter);
                mListMessage.setOnItemClickListener(this);
                mRLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_toContactsPage:
                mSite.toContactsPage(mContext);
                break;
            case R.id.btn_checkAll:
                if (mAdapter instanceof MessageListDeleteAdapter) {
                    // Every item is visited, not only the rows on screen: checking a row's box
                    // marks its position in the adapter, so rows bound later show it checked.
                    int childCount = mAdapter.getCount();
                    for (int i = 0; i < childCount; i++) {
                        // A null convertView makes the adapter inflate and bind a new row, so the
                        // box found here belongs to that throwaway view and not to a row on
                        // screen.
                        View convertView = mAdapter.getView(i, null, mListMessage);
                        CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_deleteItems);
                        cb.setChecked(true);
                        mAdapter.notifyDataSetChanged();
                    }

                }
                break;
            case R.id.btn_delete:
                if (mAdapter instanceof MessageListDeleteAdapter) {
                    Toast.makeText(mContext, "delete", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (mAdapter instanceof MessageListViewAdapter) {
            int itemViewType = mAdapter.getItemViewType(i);
            switch (itemViewType) {
                // Row type 3 opens the text page with a fixed greeting under the key msg, which
                // TextMessagePage.SetData reads; type 2 opens the image page with the key img; any
                // other type does nothing.
                case 3:
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("msg", "你好，很高兴认识你");
                    mSite.toTextMessagePage(mContext, param);
                    break;
                case 2:
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("img", "image");
                    mSite.toImgMessagePage(mContext, params);
                    break;
                default:
                    break;
            }
        }
        // In delete mode a row tap toggles that row's box.
        if (mAdapter instanceof MessageListDeleteAdapter) {
            // Toggling the row's own box fires its change listener, which records or clears this
            // position in the delete adapter.
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb_deleteItems);
            cb.setChecked(!cb.isChecked());
        }

    }


}

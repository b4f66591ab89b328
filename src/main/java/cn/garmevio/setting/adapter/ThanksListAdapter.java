/*
 * Binds a list of thanks-list result entries to list rows, reusing row views through a holder
 * stored in each row's tag. getView inflates item_thanks_list only for new rows, caches its four
 * TextViews, and then fills them from the entry at that position, adding a fixed prefix to each
 * text. The list is kept by reference as passed in, and getCount treats a null list as empty.
 */
package cn.garmevio.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.facechat.R;
import cn.garmevio.setting.entity.ThanksListInfo;

import java.util.List;

public class ThanksListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ThanksListInfo.DataBean.ResultBean> mResult;
    private Context mContext;

    public ThanksListAdapter(List<ThanksListInfo.DataBean.ResultBean> result, Context context) {
        mResult = result;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list widget asks for no positions and getView
        // never indexes into it.
        return mResult == null?0:mResult.size();
    }

    @Override
    public Object getItem(int position) {
        // The position is used directly as the list index, so it must be below getCount.
        return mResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift whenever entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThanksListViewHolder holder;
        // A null convertView means there is no recycled row: inflate one and look up its four
        // views once, then keep them in the tag so later reuse skips findViewById.
        if (convertView == null) {
            holder = new ThanksListViewHolder();
            // Inflated with a null parent, so layout_ attributes on the item layout's root are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_thanks_list, null);
            holder.mTvNickName = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mTvVersion = (TextView) convertView.findViewById(R.id.tv_version);
            convertView.setTag(holder);
        } else {
            holder = (ThanksListViewHolder) convertView.getTag();
        }

        // Each text is set only when its field is non-empty. An empty or null field clears
        // whatever text the recycled view already held.
        ThanksListInfo.DataBean.ResultBean resultBean = mResult.get(position);
        String nikename = resultBean.getNikename();
        if (!TextUtils.isEmpty(nikename)) {
            // The nickname is wrapped in braces, so "abc" shows as "{abc}".
            holder.mTvNickName.setText("{" + nikename + "}");
        } else {
            holder.mTvNickName.setText("");
        }

        String thanks_content = resultBean.getThanks_content();
        if (!TextUtils.isEmpty(thanks_content)) {
            holder.mTvContent.setText("</鸣谢事件>" + thanks_content);
        } else {
            holder.mTvContent.setText("");
        }

        String add_time = resultBean.getAdd_time();
        if (!TextUtils.isEmpty(add_time)) {
            holder.mTvTime.setText("</采纳时间>" + add_time);
        } else {
            holder.mTvTime.setText("");
        }

        String version = resultBean.getVersion();
        if (!TextUtils.isEmpty(version)) {
            // A "V" goes before the version, so "2.1" displays as "</更新版本>V2.1".
            holder.mTvVersion.setText("</更新版本>V" + version);
        } else {
            holder.mTvVersion.setText("");
        }

        return convertView;
    }

    /**
     * Inner holder for one row's cached views; each inflated row gets one instance, reached
     * through that row's tag.
     */
    class ThanksListViewHolder {
        TextView mTvNickName;
        TextView mTvContent;
        TextView mTvTime;
        TextView mTvVersion;
    }

}

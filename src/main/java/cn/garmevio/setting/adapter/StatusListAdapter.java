/*
 * Lists status entries for choosing one, each row showing the status text and a check mark when
 * the entry's is_def is "1". It reads the caller's list directly and keeps no other state.
 */
package cn.garmevio.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.facechat.R;
import cn.garmevio.setting.entity.GetStatusListInfo;

import java.util.List;

/**
 * desc: 状态列表(添加状态界面)
 */

public class StatusListAdapter extends BaseAdapter {
    private Context mContext;
    private List<GetStatusListInfo.DataBean.ResultBean> mStatusList;
    private LayoutInflater mInflater;

    public StatusListAdapter(Context context, List<GetStatusListInfo.DataBean.ResultBean> statusList) {
        this.mContext = context;
        mStatusList = statusList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view rather than an error.
        return mStatusList == null ? 0 : mStatusList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStatusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StatusListAdapterViewHolder holder;
        if (convertView == null) {
            holder = new StatusListAdapterViewHolder();
            convertView = mInflater.inflate(R.layout.items_list_page_statees, null);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
            holder.ivIsShow = (ImageView) convertView.findViewById(R.id.iv_isShow);
            convertView.setTag(holder);
        } else {
            holder = (StatusListAdapterViewHolder) convertView.getTag();
        }


        GetStatusListInfo.DataBean.ResultBean statu = mStatusList.get(position);
        String status = statu.getStatus();
        // A null or empty status clears the text the recycled view already had.
        if (status != null && status.length() > 0) {
            holder.tvState.setText(status);
        } else {
            holder.tvState.setText("");
        }
        //是否显示前面的"√"
        if (statu.getIs_def().equals("1")) {
            holder.ivIsShow.setVisibility(View.VISIBLE);
        } else {
            holder.ivIsShow.setVisibility(View.GONE);
        }
        return convertView;
    }


    class StatusListAdapterViewHolder {
        TextView tvState;
        ImageView ivIsShow;

    }
}

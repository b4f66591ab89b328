/*
 * Backs a list view whose status entries can be reordered by dragging. Each row shows the status
 * text and a drag handle; the handle carries its row position in its tag and passes touches to the
 * listener given to the constructor. When a drag ends, insert moves the entry, redraws, and sends
 * the new order to the server with the list reversed, so the last row gets order 1.
 */
package cn.garmevio.setting.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.setting.entity.GetStatusListInfo;
import cn.garmevio.setting.utils.SettingBiz;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 会话参数的适配，管理状态的适配器
 */

public class StatusListEditeAdapter extends BaseAdapter {
    private Context mContext;
    private List<GetStatusListInfo.DataBean.ResultBean> mStatusList;
    private LayoutInflater mInflater;
    private Handler mHandler;
    private static final int type0 = 0;
    private static final int type1 = 1;
    /**
     * Stays null with the two-argument constructor, in which case the handle gets no touch
     * handler.
     */
    private View.OnTouchListener mOnTouchListener;

    public StatusListEditeAdapter(Context context, List<GetStatusListInfo.DataBean.ResultBean> statusList) {
        this.mContext = context;
        mStatusList = statusList;
        mInflater = LayoutInflater.from(mContext);

    }

    public StatusListEditeAdapter(Context context, List<GetStatusListInfo.DataBean.ResultBean> status, View.OnTouchListener onTouchListener) {
        this.mContext = context;
        mStatusList = status;
        mOnTouchListener = onTouchListener;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mStatusList == null ? 0 : mStatusList.size();
    }

    @Override
    public GetStatusListInfo.DataBean.ResultBean getItem(int position) {
        return mStatusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StatusListAdapterViewHolder holder;

        if (convertView == null) {
            holder = new StatusListAdapterViewHolder();
            convertView = mInflater.inflate(R.layout.items_list_statusedite, null);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
            holder.ivIsShow = (ImageView) convertView.findViewById(R.id.iv_isShow);
            holder.ivIsEdite = (ImageView) convertView.findViewById(R.id.iv_isEdit);

            convertView.setTag(holder);
        } else {
            holder = (StatusListAdapterViewHolder) convertView.getTag();
        }

        GetStatusListInfo.DataBean.ResultBean statu = getItem(position);

        String status = statu.getStatus();
        if (status != null && status.length() > 0) {
            holder.tvState.setText(status);
        } else {
            holder.tvState.setText("");
        }

        // The position is stored as an Integer so the shared touch listener can tell which row was
        // touched.
        holder.ivIsShow.setTag(Integer.parseInt(position+""));//设置item的位置
        holder.ivIsShow.setOnTouchListener(mOnTouchListener);
        return convertView;

    }

    /**
     * 通过重写该方法，返回多个类型，返回的值应小于 getViewTypeCount
     */
    @Override
    public int getViewTypeCount() {
        // Two types match the two values getItemViewType returns; getView inflates the same layout
        // for both.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        GetStatusListInfo.DataBean.ResultBean statu = getItem(position);
        String modifiable = statu.getModifiable();
        // "0" maps to type0, "1" to type1, and any other value falls back to type0.
        if (modifiable.equals("0")) {
            return type0;
        } else if (modifiable.equals("1")) {
            return type1;
        }
        return type0;
    }

    //删除个性状态列表中的数据项
    public void remove(int position) {
        // The position must be in range; the whole list is redrawn afterwards.
        mStatusList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 插入数据
     */
    public void insert(int mDragSrcPosition, int lastMovePosition) {
        // Remove, then add at the target index, which is read against the shortened list: moving
        // index 0 to 2 in [A,B,C] gives [B,C], then [B,C,A].
        GetStatusListInfo.DataBean.ResultBean dragSrcPositionItem = mStatusList.get(mDragSrcPosition);
        mStatusList.remove(mDragSrcPosition);
        mStatusList.add(lastMovePosition, dragSrcPositionItem);
        notifyDataSetChanged();

        // setStatusOrder builds its payload before returning, so reversing back right after leaves
        // the sent order intact: [B,C,A] goes out as A order 1, C 2, B 3. The list is restored
        // before this method returns, so the redraw requested above shows [B,C,A].
        Collections.reverse(mStatusList);
        setStatusOrder(mStatusList);
        Collections.reverse(mStatusList);

    }


    class StatusListAdapterViewHolder {
        TextView tvState;
        ImageView ivIsShow;
        ImageView ivIsEdite;
    }

    public void setStatusOrder(List<GetStatusListInfo.DataBean.ResultBean> statusList) {
        // Order values start at 1 and follow list index, and count equals the array length.
        String user_id = FCTagMgr.GetTagValue(mContext, "user_id");
        String access_token = FCTagMgr.GetTagValue(mContext, "access_token");
        JSONObject statusJson = new JSONObject();
        try {
            statusJson.put("user_id", user_id);
            statusJson.put("access_token", access_token);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < statusList.size(); i++) {
                JSONObject object2 = new JSONObject();
                object2.put("sta_id", statusList.get(i).getSta_id());
                object2.put("order", i + 1);
                jsonArray.put(object2);
            }
            statusJson.put("status_array", jsonArray);
            statusJson.put("count", statusList.size());

            // The server's reply is ignored, so the list shown is not checked against it.
            SettingBiz.setStatusOrder(mContext, statusJson, new Handler(), new RequestCallback<String>() {
                @Override
                public void callback(String info) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}

/*
 * Lists the members of one friend group, each with a check box, and records checked members in a
 * map that every instance shares. A row whose label equals the fixed album-save text is never
 * recorded. Toggling that row instead calls the childListCallBack's isSelected or unSelected.
 * getMessageIDs exposes the shared map to other code.
 */
package cn.garmevio.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.garmevio.facechat.R;

import java.util.HashMap;
import java.util.List;

public class FriendChildListAdapter extends BaseAdapter {

    private List<String> mList;
    /**
     * Static and reassigned by every constructor, so it holds the context of the adapter built
     * most recently.
     */
    public static Context mContext;
    private LayoutInflater inflater;
    /**
     * Shared by all groups and outlives any one adapter. Keys are row positions within a group, so
     * position 0 of two groups is one entry. The value is "1000100" followed by position + 1; for
     * example, position 2 gives "10001003".
     */
    private static HashMap<Integer, String> map = new HashMap<>();
    private childListCallBack mCallBack;

    public FriendChildListAdapter(List<String> list, Context context) {
        mList = list;
        mContext = context;
        inflater = LayoutInflater.from(mContext);

    }

    public void setCallBack(childListCallBack callBack) {
        mCallBack = callBack;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final FriendChildListViewHolder holder;
        if (view == null) {
            holder = new FriendChildListViewHolder();
            view = inflater.inflate(R.layout.page_message_sendwho_children, null);

            holder.tvName = (TextView) view.findViewById(R.id.tv_friendName);
            holder.cb = (CheckBox) view.findViewById(R.id.rb_radioBtn_children);
            view.setTag(holder);
        } else {
            holder = (FriendChildListViewHolder) view.getTag();
        }
        // The old listener is removed first, so restoring this position's state on a recycled view
        // does not write to the map or fire callbacks for the row the view showed before.
        holder.cb.setOnCheckedChangeListener(null);
        // The album-save row's box is not restored from the map, so on a recycled view it keeps
        // whatever state the view last had.
        if (!mList.get(position).equals("同时保存到我的相册"))
            holder.cb.setChecked(map.containsKey(position));
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    if (!mList.get(position).equals("同时保存到我的相册"))
                        map.put(position, "1000100" + (position + 1));
                    if (mList.get(position).equals("同时保存到我的相册") && holder.cb.isChecked()) {
                        if (mCallBack != null) {
                            mCallBack.isSelected();
                        }
                    }
                } else {
                    if (!mList.get(position).equals("同时保存到我的相册")) {
                        map.remove(position);
                    } else {
                        if (mCallBack != null) {
                            mCallBack.unSelected();
                        }
                    }
                }
            }
        });
        holder.tvName.setText(mList.get(position));
        return view;
    }

    class FriendChildListViewHolder {
        TextView tvName;
        CheckBox cb;

    }

    /**
     * Returns the shared map itself, so callers see later checks and removals and can also change
     * it.
     */
    public static HashMap<Integer, String> getMessageIDs() {
        return map;

    }

    public interface childListCallBack {
        void isSelected();

        void unSelected();
    }

}

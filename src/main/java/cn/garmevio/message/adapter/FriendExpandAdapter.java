/*
 * Lists friend groups as rows, each containing a nested MyGroupListView of that group's members.
 * Every bind builds a new FriendChildListAdapter from the group's entry in mListMap. It forwards
 * that adapter's album-row callbacks to this adapter's parentListCallBack as isAlbumSelected and
 * unAlbumSelected. Tapping a group's header shows or hides its member list. The chosen visibility
 * is stored by group name, so recycled rows show each group as the user left it.
 */
package cn.garmevio.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.facechat.R;
import cn.garmevio.message.customView.MyGroupListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendExpandAdapter extends BaseAdapter {

    public List<String> mGroupList;
    private Map<String, List<String>> mListMap;
    /**
     * Maps a group name to the visibility last chosen by a tap. Groups never tapped have no entry
     * and fall back to the layout's default, and two groups with the same name share one entry.
     */
    private final Map<String, Integer> mGroupVisibility = new HashMap<String, Integer>();
    private LayoutInflater inflater;
    /**
     * Static and replaced by each constructor; it is handed to every child adapter.
     */
    public static Context mContext;
    public parentListCallBack mCallBack;


    public FriendExpandAdapter(Context context, List<String> parentList, Map<String, List<String>> listMap) {
        mContext = context;
        mGroupList = parentList;
        mListMap = listMap;
        inflater = LayoutInflater.from(context);
    }

    public void setCallBack(parentListCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.page_message_sendwho_parent, null);
            viewHolder.rLayoutShowList = (RelativeLayout) view.findViewById(R.id.rlayout_showChildList);
            viewHolder.textView = (TextView) view.findViewById(R.id.tv_groupName);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.cb_radioBtn_parent);
            viewHolder.listChild = (MyGroupListView) view.findViewById(R.id.list_childlist);
            // The layout file's visibility is captured once, before any group changes it, and
            // serves as the default for groups missing from mGroupVisibility.
            viewHolder.defaultVisibility = viewHolder.listChild.getVisibility();
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.textView.setText(mGroupList.get(position));
        final String groupName = mGroupList.get(position);
        final Integer savedVisibility = mGroupVisibility.get(groupName);
        // Set on every bind because a recycled view may still carry the visibility of the group it
        // showed last.
        viewHolder.listChild.setVisibility(savedVisibility != null ? savedVisibility : viewHolder.defaultVisibility);
        // 该分组下的子项列表
        final FriendChildListAdapter adapter = new FriendChildListAdapter(mListMap.get(mGroupList.get(position)), mContext);
        // Album-row toggles reach the outside only if setCallBack was given a listener; otherwise
        // they are dropped.
        adapter.setCallBack(new FriendChildListAdapter.childListCallBack() {
            @Override
            public void isSelected() {
                if (mCallBack != null) {
                    mCallBack.isAlbumSelected();
                }

            }

            @Override
            public void unSelected() {
                if (mCallBack != null) {
                    mCallBack.unAlbumSelected();
                }
            }
        });
        viewHolder.listChild.setAdapter(adapter);
        // The listener captures this bind's holder and group name and is replaced on each bind, so
        // a recycled view always updates the group it currently shows.
        viewHolder.rLayoutShowList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanded state is kept per group name, and getView restores it on every bind.
                if (viewHolder.listChild.getVisibility() == View.VISIBLE) {
                    viewHolder.listChild.setVisibility(View.GONE);
                } else {
                    viewHolder.listChild.setVisibility(View.VISIBLE);
                }
                mGroupVisibility.put(groupName, viewHolder.listChild.getVisibility());
            }
        });
        return view;
    }

    public class ViewHolder {
        public CheckBox checkBox;
        public TextView textView;
        public MyGroupListView listChild;
        public RelativeLayout rLayoutShowList;
        public int defaultVisibility;

    }

    public interface parentListCallBack {
        void isAlbumSelected();

        void unAlbumSelected();
    }
}

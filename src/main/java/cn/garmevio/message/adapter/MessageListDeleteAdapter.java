/*
 * Backs the message list in delete mode. It reuses the message row layout, hides the row's two
 * action buttons and shows a check box on each row. The row count is the size passed to the
 * constructor. Checked rows are remembered by position in map, so a recycled row shows the right
 * state.
 */
package cn.garmevio.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.facechat.R;

import java.util.HashMap;
import java.util.List;

public class MessageListDeleteAdapter extends BaseAdapter {

    private List<Object> mList;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Sized by the constructor argument; its length gives the count and its elements are returned
     * as items.
     */
    private int[] ints = null;
    private int index = -1;
    /**
     * Maps a position to true for each checked row. Unchecked rows have no entry, so containsKey
     * is the checked test.
     */
    private HashMap<Integer, Boolean> map = new HashMap<>();

    public MessageListDeleteAdapter(Context context, int i) {
        mContext = context;
        ints = new int[i];
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return ints.length;
    }

    @Override
    public Object getItem(int position) {
        return ints[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        MessageListViewHolder holder;
        if (view == null) {
            holder = new MessageListViewHolder();
            view = inflater.inflate(R.layout.item_list_page_message, null);
            holder.tvMessagetype = (TextView) view.findViewById(R.id.tv_messagetype);
            holder.tvFormName = (TextView) view.findViewById(R.id.tv_formName);
            holder.tvReaderState = (TextView) view.findViewById(R.id.tv_readerState);
            holder.btnRefuseInvited = (Button) view.findViewById(R.id.btn_refuseInvited);
            holder.btnToMessagePage = (Button) view.findViewById(R.id.btn_toMessagePage);
            holder.cbDeleteItem = (CheckBox) view.findViewById(R.id.cb_deleteItems);

            view.setTag(holder);

        } else {
            holder = (MessageListViewHolder) view.getTag();
        }



        holder.btnRefuseInvited.setVisibility(View.GONE);
        holder.btnToMessagePage.setVisibility(View.GONE);
        holder.cbDeleteItem.setVisibility(View.VISIBLE);
        // Clearing the listener first stops the restore below from firing the previous listener,
        // which would write the position this recycled view showed before.
        holder.cbDeleteItem.setOnCheckedChangeListener(null);
        holder.cbDeleteItem.setChecked(map.containsKey(position));

        holder.cbDeleteItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // The listener captures this bind's position, so the map entry follows the row
                    // even after the view is reused.
                    map.put(position, b);
                    Toast.makeText(mContext,"isChexked",Toast.LENGTH_SHORT).show();
                } else {
                    map.remove(position);
                }
            }
        });


        return view;
    }

    public void deleteChecked(int i){

    }


}

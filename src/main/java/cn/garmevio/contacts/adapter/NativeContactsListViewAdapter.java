/*
 * Shows phone contacts held in two parallel lists, names and numbers, matched by index. Each row
 * shows the name, the number after a fixed prefix, and a button whose click only shows a toast
 * with both values. Row views are recycled through a holder stored in each view's tag.
 */
package cn.garmevio.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.facechat.R;

import java.util.ArrayList;

public class NativeContactsListViewAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private ArrayList<String> mContactsName;
    private ArrayList<String> mContactsNumber;
    private Context mContext;

    public NativeContactsListViewAdapter(ArrayList<String> mContactsName, ArrayList<String> mContactsNumber, Context context) {
        this.mContactsName = mContactsName;
        this.mContactsNumber = mContactsNumber;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // getView reads both lists at the same index, so when their sizes differ no rows are shown
        // at all. For example, 3 names and 2 numbers give a count of 0.
        if (mContactsName.size() != mContactsNumber.size()) return 0;
        return mContactsName.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the name alone; the number is not part of it.
        return mContactsName.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NativeContactsListViewHolder holder = null;
        if (convertView == null) {
            holder = new NativeContactsListViewHolder();
            // The row is inflated with no parent, so layout params on the XML root are not applied
            // against the list.
            convertView = inflater.inflate(R.layout.item_list_page_addcontacts_native, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_list_showNative_name);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_list_showNative_phone);
            holder.btnAdd = (Button) convertView.findViewById(R.id.btn_list_showNative_add);
            convertView.setTag(holder);
        } else {
            holder = (NativeContactsListViewHolder) convertView.getTag();
        }
        final String name = mContactsName.get(position);
        final String phone = mContactsNumber.get(position);
        // A null name or phone clears whatever text the reused row view already holds.
        if (name != null) {
            holder.tvName.setText(name);
        } else {
            holder.tvName.setText("");
        }
        if (phone != null) {
            holder.tvPhone.setText("Face号：" + phone);
        } else {
            holder.tvPhone.setText("");
        }
        // A new listener is set on each bind. It replaces the one left from the row's earlier
        // position, so the toast reports this position's name and phone.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "添加好友：" + name + "号码为：" + phone, Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

    /**
     * Caches the three child views found once per inflated row, so recycled rows skip
     * findViewById.
     */
    class NativeContactsListViewHolder{
        public TextView tvName;
        public TextView tvPhone;
        public Button btnAdd;
    }
}

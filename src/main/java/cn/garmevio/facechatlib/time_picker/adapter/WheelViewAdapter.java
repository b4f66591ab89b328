package cn.garmevio.facechatlib.time_picker.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.facechatlib.time_picker.config.PickerConfig;

/**
 * wheel的适配器
 */
public interface WheelViewAdapter {
    /**
     * 获取wheel的item的数量
     * @return the count of wheel items
     */
    int getItemsCount();
    /**
     * Get a view for the specified wheel item
     * @param index the item index
     * @param convertView the old view to reuse, may be null
     * @param parent the parent view
     * @return the wheel item view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * View for a slot that shows no item; convertView is an old view to reuse and may be null.
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    /**
     * register the observer
     * @param observer the observer to register
     */
    void registerDataSetObserver(DataSetObserver observer);
    /**
     * unregister the observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    PickerConfig getConfig();

    void setConfig(PickerConfig config);
}

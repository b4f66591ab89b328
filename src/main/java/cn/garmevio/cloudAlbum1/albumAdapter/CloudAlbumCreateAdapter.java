/*
 * Lists folder names from a string array, one text row per name, inflating the row layout and
 * finding its text view through ids looked up in a map under CloudAlbumConfig1 keys. The array is
 * kept by reference.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;

import java.util.Map;

public class CloudAlbumCreateAdapter extends BaseAdapter {
    private String[] mFoldername;
    private LayoutInflater inflater;
    private Map<String, Integer> mCreatePageIdMap;
    private CloudAlbumConfig1 mCloudAlbumConfig1;

    public CloudAlbumCreateAdapter(Map<String, Integer> mCreatePageIdMap, LayoutInflater inflater, CloudAlbumConfig1 cloudAlbumConfig1) {
        this.inflater = inflater;
        this.mCreatePageIdMap = mCreatePageIdMap;
        mCloudAlbumConfig1 = cloudAlbumConfig1;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must refresh the list after replacing the
     * array.
     */
    public void setFoldername(String[] foldername) {
        mFoldername = foldername;
    }

    @Override
    public int getCount() {
        return mFoldername == null ? 0 : mFoldername.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns a boxed Integer 0, not a String, when no array is set.
        return mFoldername == null ? 0 : mFoldername[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(mCreatePageIdMap.get(mCloudAlbumConfig1.cloudalbum_create_new_album_item), null);

        }
        // Without a view holder, the text view is looked up again on every bind, including for
        // recycled rows.
        TextView textView = (TextView) convertView.findViewById(mCreatePageIdMap.get(mCloudAlbumConfig1.choosefoldername));
        textView.setText(mFoldername[position]);
        return convertView;
    }

}

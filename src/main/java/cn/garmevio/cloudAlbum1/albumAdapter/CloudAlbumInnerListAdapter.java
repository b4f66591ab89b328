/*
 * Shows photos grouped by date as a list of rows, each a date heading above a grid of that date's
 * thumbnails driven by its own grid adapter. setDateMap supplies the grouped map and copies its
 * keys into a list that fixes row order, and getView looks up each row's photos by that key. Taps
 * and long presses in a row's grid become calls on the registered ListAdapterCallback. Selection
 * uses the same static flag and id collection on CloudAlbumOperationCallback as the grid adapter.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.MyGridView;
import cn.garmevio.storage2.entity.PhotoInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudAlbumInnerListAdapter extends BaseAdapter {
    private Map<String, List<PhotoInfo>> dateMap;
    /**
     * Row order follows the iteration order of the map passed to setDateMap; the list is never
     * null, so getCount is 0 until data is set.
     */
    private List<String> dateKey = new ArrayList<String>();
    private LayoutInflater inflater;
    private ListAdapterCallback mCallback;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options = null;
    /**
     * Holds only the grid adapter created by the most recent getView call.
     */
    private CloudAlbumInnerGridAdapter mCloudAlbumInnerGridAdapter;
    private CloudAlbumConfig1 mCloudAlbumConfig1;
    private Map<String, Integer> mInnerPageIdMap;
    private String mFolderId;

    public CloudAlbumInnerListAdapter(String folderid, ImageLoader imageLoader, final Map<String, Integer> InnerPageIdMap,
                                      LayoutInflater inflater, CloudAlbumConfig1 cloudAlbumConfig1) {
        mFolderId = folderid;
        this.mImageLoader = imageLoader;
        this.mInnerPageIdMap = InnerPageIdMap;
        this.inflater = inflater;
        this.mCloudAlbumConfig1 = cloudAlbumConfig1;
    }

    /**
     * dateMap must not be null because its key set is read here; keys are copied, so keys added to
     * the map later get no row until this is called again.
     */
    public void setDateMap(Map<String, List<PhotoInfo>> dateMap, DisplayImageOptions displayImageOptions) {
        this.dateMap = dateMap;
        dateKey.clear();
        dateKey.addAll(dateMap.keySet());
        this.options = displayImageOptions;
    }

    public void setCallback(ListAdapterCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Only the callback is cleared; the date map stays.
     */
    public void removeCallBackAndData() {
        if (mCallback != null) {
            mCallback = null;
        }
    }

    @Override
    public int getCount() {
        return dateKey == null ? 0 : dateKey.size();
    }

    @Override
    public Object getItem(int position) {
        return dateKey == null ? 0 : dateKey.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_inner_layout_item), null);
            viewHolder.textView = (TextView) convertView.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.photo_date));
            viewHolder.gridView = (MyGridView) convertView.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.phtot_grid));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textView.setText(dateKey.get(position).toString().trim());
        if (viewHolder.gridView != null) {
            // A fresh grid adapter is built on every bind, even for a recycled row, so the grid
            // always shows this row's date.
            mCloudAlbumInnerGridAdapter = new CloudAlbumInnerGridAdapter(mImageLoader, mInnerPageIdMap, inflater, mCloudAlbumConfig1);
            viewHolder.gridView.setAdapter(mCloudAlbumInnerGridAdapter);
            // Selection reports from the grid are passed on to this adapter's callback as
            // isChangeOk.
            mCloudAlbumInnerGridAdapter.setCallBack(new CloudAlbumInnerGridAdapter.GridAdpterCallback() {
                @Override
                public void isSelectOk() {
                    if (mCallback != null) {
                        mCallback.isChangeOk();
                    }
                }
            });
            mCloudAlbumInnerGridAdapter.setDate(dateMap.get(dateKey.get(position)), options);
            mCloudAlbumInnerGridAdapter.notifyDataSetChanged();
            viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int girdPosition, long id) {
                    // In multi-select the list and the stored grid adapter are redrawn so check
                    // marks refresh; otherwise the tapped photo, found by this row's key and the
                    // grid index, goes to the pager along with the folder id and the whole map.
                    if (CloudAlbumOperationCallback.isOnMoreSelect) {
                        notifyDataSetChanged();
                        mCloudAlbumInnerGridAdapter.notifyDataSetChanged();
                    } else if (!CloudAlbumOperationCallback.isOnMoreSelect && mCallback != null) {
                        mCallback.openCloudAlbumPagerPage(mFolderId, dateMap.get(dateKey.get(position)).get(girdPosition), dateMap);
                    }
                }
            });
            viewHolder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int gridposition, long id) {
                    {
                        // A long press marks the photo selected in both the shared id collection
                        // and its mIsSelect flag, then tells the owner; returning true consumes
                        // the press so no item click follows it.
                        CloudAlbumOperationCallback.mIsSelectInfoIds.add(dateMap.get(dateKey.get(position)).get(gridposition).mPhotoId);
                        dateMap.get(dateKey.get(position)).get(gridposition).mIsSelect = true;
                        mCallback.isLongClick();
                    }
                    return true;
                }
            });
        }

        return convertView;

    }

    @Override
    public void notifyDataSetChanged() {
        // super makes the list rebind its rows, and each rebind creates a new grid adapter; the
        // stored grid adapter is also refreshed.
        super.notifyDataSetChanged();
        if (mCloudAlbumInnerGridAdapter != null) {
            mCloudAlbumInnerGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cached heading and grid views of one row.
     */
    public static class ViewHolder {
        public TextView textView;
        public MyGridView gridView;
    }

    public interface ListAdapterCallback {
        void isChangeOk();

        void openCloudAlbumPagerPage(String id, PhotoInfo photoinfo, Map<String, List<PhotoInfo>> dateMap);

        void isLongClick();
    }
}

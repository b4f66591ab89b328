/*
 * Lists icon-and-text pairs with a single-selection mark. Icons are drawable resource ids, loaded
 * through Universal Image Loader. The selection state, index and isClick, is shared by
 * setClassified, getView and the row click handler. A click records the position, reports it
 * through SelectCallBack and refreshes the list, so only that row keeps the mark.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.List;
import java.util.Map;

public class CloudAlbumClassifiedPagerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Row position to mark. It is read only once isClick is true, so before any selection no row
     * is marked even though index starts at 0.
     */
    private int index;
    private boolean isClick = false;
    private SelectCallBack mSelectCallback;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private Map<String, Integer> mClassifiedIdMap;
    private CloudAlbumConfig1 mCloudAlbumConfig1;
    protected List<Integer> mIconList;
    protected List<String> mTextList;

    public CloudAlbumClassifiedPagerAdapter(LayoutInflater inflater, Map<String, Integer> classifiedIdMap, CloudAlbumConfig1 cloudAlbumConfig1, ImageLoader imageLoader,DisplayImageOptions options) {
        this.inflater = inflater;
        mClassifiedIdMap = classifiedIdMap;
        mCloudAlbumConfig1 =cloudAlbumConfig1;
        mImageLoader = imageLoader;
        mOptions = options;
    }
    /**
     * Preselects a row without calling the callback or notifyDataSetChanged, so the mark appears
     * on the next redraw.
     */
    public void setClassified(int i){
        index = i;
        isClick = true;
    }
    /**
     * The lists are kept by reference. getCount uses the icon list's size, so the text list must
     * be at least as long.
     */
    public void setData(List<Integer> iconList, List<String> textList) {
        mIconList = iconList;
        mTextList = textList;

    }

    @Override
    public int getCount() {
        // Zero rows whenever either list is still null.
        return mIconList == null || mTextList == null ? 0 : mIconList.size();
    }
    public void setCallback(SelectCallBack selectCallback){
        mSelectCallback = selectCallback;
    }
    @Override
    public Object getItem(int position) {
        return mIconList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(mClassifiedIdMap.get(mCloudAlbumConfig1.cloudalbum_classified_layout_item), null);
            holder.classified_icon = (ImageViewX) convertView.findViewById(mClassifiedIdMap.get(mCloudAlbumConfig1.classified_icon));
            holder.classified_text = (TextView) convertView.findViewById(mClassifiedIdMap.get(mCloudAlbumConfig1.classified_text));
            holder.classified_selectIcon = (ImageView)convertView.findViewById(mClassifiedIdMap.get(mCloudAlbumConfig1.classified_select));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String imgUrl = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(mIconList.get(position)));
        mImageLoader.displayImage(imgUrl, holder.classified_icon, mOptions);
        holder.classified_text.setText(mTextList.get(position));

        // Rows are recycled, so the mark's visibility is set in every branch; otherwise a reused
        // row could keep a stale mark.
        if (isClick){
            if (index == position){
                holder.classified_selectIcon.setVisibility(View.VISIBLE);
            }else {
                holder.classified_selectIcon.setVisibility(View.GONE);
            }
        }else {
            holder.classified_selectIcon.setVisibility(View.GONE);
        }
        final ViewHolder finalHolder = holder;
        // The listener is attached again on each bind, so it captures the row's current position
        // rather than the one the recycled view last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the mark at once. notifyDataSetChanged then rebinds every row, which hides
                // the mark on all the others.
                finalHolder.classified_selectIcon.setVisibility(View.VISIBLE);
                isClick = true;
                index = position;
                if (mSelectCallback!=null){
                    mSelectCallback.selectCallback(index);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public interface SelectCallBack{
        void selectCallback(int index);
    }
    /**
     * Caches the three child views so recycled rows skip the id lookups.
     */
    class ViewHolder {
        ImageViewX classified_icon;
        TextView classified_text;
        ImageView classified_selectIcon;
    }
}

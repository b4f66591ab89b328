/*
 * Feeds an ExpandableListView with transfer rows grouped under GroupItemInfo headers, showing
 * either the upload data or the download data according to the static flag
 * CloudAlbumOperationCallback.mIsUploaded, which the counts, lookups and binds read at call time.
 * setGroupItemInfos must run first: it stores both maps and copies their keys into ordered lists
 * that turn group positions into map keys. Layouts, view ids and icons are not referenced directly
 * but looked up in mTransportPageIds by names held in mCloudAlbumConfig1. In edit mode
 * (isOpenEditTransport) rows show a select icon, and taps toggle both the item's select flag and
 * the shared mSelectTransInfos list, while a per-item progress listener refreshes visible rows.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.GroupItemInfo;
import cn.garmevio.cloudAlbum1.TransportImgsInfo;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAwareX;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import com.nostra13.universalimageloader.core.listener.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudAlbumExpandableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * Group keys in the iteration order of mUploadMap at the last setGroupItemInfos call; entry i
     * is the key for group position i in upload mode.
     */
    private List<GroupItemInfo> mUploadKey = new ArrayList<GroupItemInfo>();
    private List<GroupItemInfo> mDownloadKey = new ArrayList<GroupItemInfo>();
    /**
     * Loads thumbnails in setAlbumImage and again from its bitmap-recycle callback.
     */
    private ImageLoader mImageLoader;
    private LayoutInflater inflater;
    private Map<GroupItemInfo, List<TransportImgsInfo>> mUploadMap;
    private Map<GroupItemInfo, List<TransportImgsInfo>> mDownloadMap;
    /**
     * Maps resource names taken from mCloudAlbumConfig1 to the integer ids passed to inflate,
     * findViewById and setImageResource; a name with no entry gives null, which throws when
     * unboxed to int.
     */
    private Map<String,Integer> mTransportPageIds;
    private CloudAlbumConfig1 mCloudAlbumConfig1;
    /**
     * Read only by the progress runnable, which scans the rows currently attached to this view.
     */
    private ExpandableListView mExpandableListView;
    /**
     * Notified after a tap toggles a row's selection in edit mode; may stay null, and the click
     * handler checks for that.
     */
    private EditClickListener mListener;

    public void setEditClickListener(EditClickListener listener){
        mListener = listener;
    }

    /**
     * Fired from the edit-mode row click after the item's select flag and the shared selection
     * list have already changed.
     */
    public interface EditClickListener{
        void itemClick();
    }

    /**
     * Only stores its arguments; no data is shown until setGroupItemInfos supplies the maps.
     */
    public CloudAlbumExpandableListViewAdapter(ImageLoader imageLoader, LayoutInflater inflater, Map<String,Integer> transportPageIds,
                                               CloudAlbumConfig1 cloudAlbumConfig1,ExpandableListView expandableListView) {
        mImageLoader = imageLoader;
        this.inflater = inflater;
        mTransportPageIds = transportPageIds;
        mCloudAlbumConfig1 = cloudAlbumConfig1;
        mExpandableListView = expandableListView;
    }

    /**
     * A null map sets its field to null but leaves its key list with the previous keys. Keys are
     * copied in the map's own iteration order, so a LinkedHashMap keeps insertion order and a
     * HashMap gives no fixed order. No change notification is sent from here.
     */
    public void setGroupItemInfos(Map<GroupItemInfo, List<TransportImgsInfo>> uploadMap, Map<GroupItemInfo, List<TransportImgsInfo>> downloadMap) {
        mUploadMap = uploadMap;
        if (mUploadMap != null) {
            mUploadKey.clear();
            mUploadKey.addAll(uploadMap.keySet());
        }
        mDownloadMap = downloadMap;
        if (mDownloadMap != null) {
            mDownloadKey .clear();
            mDownloadKey.addAll(downloadMap.keySet());
        }
    }

    /**
     * Selects every item of the mode's groups by adding each group's whole list to the shared
     * selection list and setting each item's select flag; needs the current mode's map to be
     * non-null.
     */
    public void setAllSelect(){
        if (CloudAlbumOperationCallback.mIsUploaded){
            // The loop runs to the map size but indexes the key list, so the two agree only when
            // the keys were copied from this same map.
            for (int i = 0; i < mUploadMap.size(); i++){
                CloudAlbumOperationCallback.mSelectTransInfos.addAll(mUploadMap.get(mUploadKey.get(i)));
                for (int y = 0; y < mUploadMap.get(mUploadKey.get(i)).size(); y++){
                    TransportImgsInfo transportImgsInfo = mUploadMap.get(mUploadKey.get(i)).get(y);
                    transportImgsInfo.select = true;
                }
            }
        }else {
            for (int i = 0; i < mDownloadMap.size(); i++){
                CloudAlbumOperationCallback.mSelectTransInfos.addAll(mDownloadMap.get(mDownloadKey.get(i)));
                for (int y = 0; y < mDownloadMap.get(mDownloadKey.get(i)).size(); y++){
                    TransportImgsInfo transportImgsInfo = mDownloadMap.get(mDownloadKey.get(i)).get(y);
                    transportImgsInfo.select = true;
                }
            }
        }
    }

    public void cancelAllSelect(){
        // When the shared list is null or empty nothing is reset, not even the items' select
        // flags.
        if (CloudAlbumOperationCallback.mSelectTransInfos == null || CloudAlbumOperationCallback.mSelectTransInfos.size() <= 0)
            return;

        // Only the current mode's items are cleared, but the shared list is emptied as a whole
        // afterwards.
        if (CloudAlbumOperationCallback.mIsUploaded){
            for (int i = 0; i < mUploadMap.size(); i++){
                for (int y = 0; y < mUploadMap.get(mUploadKey.get(i)).size(); y++){
                    TransportImgsInfo transportImgsInfo = mUploadMap.get(mUploadKey.get(i)).get(y);
                    transportImgsInfo.select = false;
                }
            }
        }else {
            for (int i = 0; i < mDownloadMap.size(); i++){
                for (int y = 0; y < mDownloadMap.get(mDownloadKey.get(i)).size(); y++){
                    TransportImgsInfo transportImgsInfo = mDownloadMap.get(mDownloadKey.get(i)).get(y);
                    transportImgsInfo.select = false;
                }
            }
        }
        CloudAlbumOperationCallback.mSelectTransInfos.clear();
    }

    /**
     * Caches the header's icon and label views on the row's tag so recycled headers skip
     * findViewById.
     */
    class GroupitemHolder {
        public ImageView image;
        public TextView size;
    }

    @Override
    public int getGroupCount() {
        // The count comes from the key list, not the map, so it reflects the keys copied by the
        // last setGroupItemInfos call.
        if (CloudAlbumOperationCallback.mIsUploaded)
            return mUploadKey == null?0:mUploadKey.size();
        else
            return mDownloadKey == null?0:mDownloadKey.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key whose map value is null counts as an empty group; the map itself must be non-null
        // in the current mode.
        if (CloudAlbumOperationCallback.mIsUploaded)
               return mUploadMap.get(mUploadKey.get(groupPosition)) == null?0:mUploadMap.get(mUploadKey.get(groupPosition)).size();
        else
            return mDownloadMap.get(mDownloadKey.get(groupPosition)) == null?0:mDownloadMap.get(mDownloadKey.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the GroupItemInfo key at that position in the current mode's key list.
        if (CloudAlbumOperationCallback.mIsUploaded)
            return mUploadKey == null ? 0 : mUploadKey.get(groupPosition);
        else
            return mDownloadKey == null ? 0 : mDownloadKey.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the TransportImgsInfo at childPosition inside the group found through the key
        // list.
        if (CloudAlbumOperationCallback.mIsUploaded)
            return mUploadMap == null ? 0 : mUploadMap.get(mUploadKey.get(groupPosition)).get(childPosition);
        else
            return mDownloadMap == null?0:mDownloadMap.get(mDownloadKey.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain positions, so a child id is unique only within its group.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupitemHolder groupitemHolder;
        // First use inflates the header layout and stores a holder in the tag; a recycled view
        // reuses that holder.
        if (convertView == null) {
            groupitemHolder = new GroupitemHolder();
            // Inflated with no parent, so the header's layout params are not taken from the list.
            convertView = inflater.inflate(mTransportPageIds.get(mCloudAlbumConfig1.cloudalbum_transportlist_groupitem), null);

            groupitemHolder.image = (ImageView) convertView.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transportlist_upload_img_group));
            groupitemHolder.size = (TextView) convertView.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transportlist_upload_size_group));

            convertView.setTag(groupitemHolder);
        } else {
            groupitemHolder = (GroupitemHolder) convertView.getTag();
        }
        GroupItemInfo groupItemInfo = null;

        // With an empty key list no info is found and the recycled view keeps whatever text and
        // icon it last showed.
        if (CloudAlbumOperationCallback.mIsUploaded) {
            if (mUploadKey.size() > 0)
                groupItemInfo = mUploadKey.get(groupPosition);
        } else {
            if (mDownloadKey.size() > 0)
                groupItemInfo =  mDownloadKey.get(groupPosition);
        }

        if (groupItemInfo != null) {
            groupitemHolder.image.setImageResource(groupItemInfo.image);
            // groupItemInfo.image is used as a drawable id, and the label joins str and size, so
            // str "A" with size 3 shows "A(3)".
            groupitemHolder.size.setText(groupItemInfo.str + "(" + groupItemInfo.size + ")");
        }

        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        // Inflated against the parent without attaching, so the row gets layout params from the
        // list while the list adds it itself.
        if (convertView == null) {
            convertView = inflater.inflate(mTransportPageIds.get(mCloudAlbumConfig1.cloudalbum_transportlist_item), parent,false);
            itemHolder = new ItemHolder();

            itemHolder.albumImage = (ImageViewX) convertView.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transportlist_item_thumb));
            itemHolder.progressBar = (ProgressBar)convertView.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transportlist_item_progress));
            itemHolder.folderName = (TextView) convertView.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transportlist_item_foldername));
            itemHolder.imageName = (TextView) convertView.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transportlist_item_imagename));
            itemHolder.fileSize = (TextView) convertView.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transportlist_item_filesize));
            itemHolder.mSelectIcon = (ImageView) convertView.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transport_selector));

            convertView.setTag(itemHolder);
        } else
            itemHolder = (ItemHolder) convertView.getTag();

        TransportImgsInfo transportImgsInfo = null;
        // A group whose list is empty yields no item, and the row is returned unbound.
        if (CloudAlbumOperationCallback.mIsUploaded){
            if (mUploadMap.get(mUploadKey.get(groupPosition)).size() > 0)
                transportImgsInfo = mUploadMap.get(mUploadKey.get(groupPosition)).get(childPosition);
        }else {
            if (mDownloadMap.get(mDownloadKey.get(groupPosition)).size() > 0)
                transportImgsInfo = mDownloadMap.get(mDownloadKey.get(groupPosition)).get(childPosition);
        }

        if (transportImgsInfo == null)
            return convertView;

        itemHolder.progressBar.setProgress(transportImgsInfo.progress);
        itemHolder.imageName.setText(getImageName(transportImgsInfo.imageName));
        itemHolder.fileSize.setText(getFileSize(transportImgsInfo.fileSize));
        // Stored so the progress runnable can find this row by comparing the item reference.
        itemHolder.transportImgsInfo = transportImgsInfo;

        // The label prefix reads "uploaded to album:" in upload mode and "download to:" otherwise,
        // followed by the folder name.
        if (CloudAlbumOperationCallback.mIsUploaded)
            itemHolder.folderName.setText("上传至相册:" + transportImgsInfo.folderName);
        else
            itemHolder.folderName.setText("下载至:" + transportImgsInfo.folderName);

        convertView.setTag(itemHolder);

        // Registers a progress listener on the item each time the row is bound. An update then
        // finds the row that now shows this item, if one is on screen, instead of writing to a
        // view that may have been recycled for another item.
        transportImgsInfo.setProgressListener(new TransportImgsInfo.ProgressListener() {
            @Override
            public void updateProgress(final TransportImgsInfo transportImgsInfo) {
                // A Handler built with no arguments uses the looper of the thread calling
                // updateProgress, and the post defers the row search to that looper.
                Handler mHandler = new Handler();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getChildCount and getChildAt cover only attached rows, so an item
                        // scrolled off screen is not updated until getChildView binds it again.
                        int childrenCount = mExpandableListView.getChildCount();
                        for (int i = 0; i < childrenCount; i++) {
                            View view = mExpandableListView.getChildAt(i);
                            if (view != null && view.getTag() != null && view.getTag() instanceof ItemHolder ){
                                ItemHolder itemHolder = (ItemHolder) view.getTag();
                                // The match is by reference, so a different object with equal
                                // fields is not updated.
                                if (itemHolder.transportImgsInfo == transportImgsInfo){
                                    // In edit mode the bar is held at 0 whatever the item's real
                                    // progress is.
                                    if (CloudAlbumOperationCallback.isOpenEditTransport){
                                        itemHolder.progressBar.setProgress(0);
                                        return;
                                    }
                                    itemHolder.progressBar.setProgress(transportImgsInfo.progress);
                                    return;
                                }
                            }
                        }
                    }
                });

            }
        });

        // Only a String thumb is passed to setAlbumImage; other thumb values leave the image view
        // as it was.
        if(transportImgsInfo.thumb instanceof String){
            setAlbumImage(itemHolder.albumImage,transportImgsInfo.thumb);
        }

        // In edit mode the upload label absorbs the file size and the download label is blanked,
        // the size view is hidden, and the select icon shows the pressed or normal drawable
        // according to the item's flag.
        if (CloudAlbumOperationCallback.isOpenEditTransport){
            if (CloudAlbumOperationCallback.mIsUploaded)
                itemHolder.folderName.setText("上传至相册: " + transportImgsInfo.folderName + "  " + getFileSize(transportImgsInfo.fileSize));
            else
                itemHolder.folderName.setText("");
            itemHolder.fileSize.setVisibility(View.GONE);
            itemHolder.mSelectIcon.setVisibility(View.VISIBLE);
            if (transportImgsInfo.select){
                itemHolder.mSelectIcon.setImageResource(mTransportPageIds.get(mCloudAlbumConfig1.cloudalbum_transport_select_ic_pressed));
            }else {
                itemHolder.mSelectIcon.setImageResource(mTransportPageIds.get(mCloudAlbumConfig1.cloudalbum_transport_select_ic_normal));
            }
            // Final copies let the click listener reach the holder and item bound in this call.
            final ItemHolder finalItemHolder = itemHolder;
            final TransportImgsInfo finalTransportImgsInfo = transportImgsInfo;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener is not cleared in the non-edit branch, so this check is
                    // what makes a tap outside edit mode do nothing.
                    if (CloudAlbumOperationCallback.isOpenEditTransport){
                        if (finalTransportImgsInfo.select){
                            finalItemHolder.mSelectIcon.setImageResource(mTransportPageIds.get(mCloudAlbumConfig1.cloudalbum_transport_select_ic_normal));
                            // Removal is guarded by contains; selecting adds without a check, so
                            // the list's contents depend on callers keeping it in step with the
                            // flags.
                            if (CloudAlbumOperationCallback.mSelectTransInfos.contains(finalTransportImgsInfo))
                                CloudAlbumOperationCallback.mSelectTransInfos.remove(finalTransportImgsInfo);
                            finalTransportImgsInfo.select = false;
                        }else {
                            finalTransportImgsInfo.select = true;
                            CloudAlbumOperationCallback.mSelectTransInfos.add(finalTransportImgsInfo);
                            finalItemHolder.mSelectIcon.setImageResource(mTransportPageIds.get(mCloudAlbumConfig1.cloudalbum_transport_select_ic_pressed));
                        }

                        if (mListener != null)
                            mListener.itemClick();
                    }
                }
            });
        }else {
            // Outside edit mode the normal label, visible size and hidden select icon are
            // restored, since a recycled view may still carry the edit-mode layout.
            convertView.setVisibility(View.VISIBLE);
            if (CloudAlbumOperationCallback.mIsUploaded)
                itemHolder.folderName.setText("上传至相册:" + transportImgsInfo.folderName);
            else
                itemHolder.folderName.setText("下载至:" + transportImgsInfo.folderName);
            itemHolder.fileSize.setVisibility(View.VISIBLE);
            itemHolder.fileSize.setText(getFileSize(transportImgsInfo.fileSize));
            itemHolder.mSelectIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }



    /**
     * Returns the text after the last File.separator, so "/sdcard/DCIM/a.jpg" gives "a.jpg". With
     * no separator lastIndexOf is -1 and the whole path is returned; null or empty gives "".
     */
    private String getImageName(String path){
        String str = "";
        if (path == null || path.isEmpty())
            return str;
        int len = path.lastIndexOf(File.separator);
        str = path.substring(len + 1, path.length());
        return str;
    }

    /**
     * Integer division truncates at each step. 1000 bytes gives "0KB", 5,000,000 bytes gives "4MB"
     * (5,000,000/1024=4882, 4882/1024=4), and 3,221,225,472 bytes is 3072 MB, which is at least 1024,
     * so it gives "3GB". Zero gives "0KB".
     */
    private String getFileSize(long fileSize) {
        String str = "";
        if (0 != fileSize) {
            if (0 != fileSize / 1024 / 1024) {
                if (fileSize / 1024 / 1024 >= 1024) {
                    str = (int) (fileSize / 1024 / 1024 / 1024) + "GB";
                } else
                    str = (int) (fileSize / 1024 / 1024) + "MB";
            } else
                str = fileSize / 1024 + "KB";
        } else
            str = fileSize + "KB";

        return str;
    }

    /**
     * Builds loader options that decode with power-of-two subsampling, cache in memory and on
     * disk, and use the given bitmap config; callers here pass RGB_565.
     */
    public DisplayImageOptions getOptions(Bitmap.Config config){
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(config);
        DisplayImageOptions ret = builder.build();
        return ret;
    }

    /**
     * Picks the loader scheme from the string's form. "http:" and "https:" strings are used as they are, a
     * leading "/" means a file path, any other "/" means an assets path, and a bare name means a
     * drawable.
     */
    public void setAlbumImage(final ImageViewX imageView,String albumImage){
        if(imageView != null && albumImage != null){
            String uri;
            if(albumImage.startsWith("http:") || albumImage.startsWith("https:")){
                uri = albumImage;
            }else{
                if(albumImage.startsWith("/")){
                    uri = ImageDownloader.Scheme.FILE.wrap(albumImage);
                }else if(albumImage.contains("/")){
                    uri = ImageDownloader.Scheme.ASSETS.wrap(albumImage);
                }else{
                    uri = ImageDownloader.Scheme.DRAWABLE.wrap(albumImage);
                }
            }
            // The requested size comes from the view's layout params, so it equals the width and
            // height values set there.
            mImageLoader.displayImage(uri, new ImageViewAwareX(imageView), getOptions(Bitmap.Config.RGB_565),new ImageSize(imageView.getLayoutParams().width,imageView.getLayoutParams().height),null, null);
            final String finalImageUrl = uri;
            // When the view reports its bitmap recycled, the same uri is displayed again with the
            // same options and size so the thumbnail reappears.
            imageView.setBmppRecycleCallback(new Callback() {
                @Override
                public void onBitmapRecycle() {
                    mImageLoader.displayImage(finalImageUrl, new ImageViewAwareX(imageView), getOptions(Bitmap.Config.RGB_565), new ImageSize(imageView.getLayoutParams().width,imageView.getLayoutParams().height), null, null);
                }
            });
        }
    }


    /**
     * Holds a row's views plus the item it currently shows, which the progress runnable matches by
     * reference.
     */
    class ItemHolder {
        public ImageViewX albumImage;
        public ProgressBar progressBar;
        public TextView folderName;
        public TextView imageName;
        public TextView fileSize;
        public ImageView mSelectIcon;
        public TransportImgsInfo transportImgsInfo;
    }
}

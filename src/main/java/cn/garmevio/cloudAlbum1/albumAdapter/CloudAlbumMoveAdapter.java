/*
 * Backs a list of folders in which each row shows a folder name and its cover image, and only the
 * final row also shows a create button that reports taps to a listener. Layouts and view ids are
 * not compiled in but looked up in an id map keyed by fields of the config object, so the map must
 * hold every key getView uses. setData must run before rows are shown. The listener can be set at
 * any time because it is read only when tapped. removeData empties both the folder list and the id
 * map, so no row may be bound afterwards.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.storage2.entity.FolderInfo;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAwareX;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import com.nostra13.universalimageloader.core.listener.Callback;

import java.util.List;
import java.util.Map;

public class CloudAlbumMoveAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ImageLoader mImageLoader;
    private CreateClickListener mListener;
    /**
     * This is the same list object the caller handed to setData, and removeData clears it in
     * place, so the caller sees it emptied too.
     */
    private List<FolderInfo> mFolderInfoList;
    private DisplayImageOptions options;
    /**
     * Maps the config's key strings to layout and view resource ids. Each get result is unboxed to
     * int, so a key missing from the map throws when a row is built.
     */
    private Map<String, Integer> mMovePageIdMap;
    private CloudAlbumConfig1 mCloudAlbumConfig1;
    public CloudAlbumMoveAdapter(LayoutInflater inflater, ImageLoader imageLoader, Map<String, Integer> MovepageIdMap, CloudAlbumConfig1 CloudAlbumConfig) {
        this.inflater = inflater;
        mImageLoader = imageLoader;
        mMovePageIdMap = MovepageIdMap;
        mCloudAlbumConfig1 = CloudAlbumConfig;
    }

    public void setData(List<FolderInfo> FolderInfoList, DisplayImageOptions options) {
        this.mFolderInfoList = FolderInfoList;
        this.options = options;
    }

    public void setCreateClickListener(CreateClickListener listener) {
        this.mListener = listener;
    }

    public void removeData() {
        if (mFolderInfoList != null) {
            this.mFolderInfoList.clear();
        }
        if(mMovePageIdMap != null){
            mMovePageIdMap.clear();
        }

    }

    @Override
    public int getCount() {
        return mFolderInfoList == null ? 0 : mFolderInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFolderInfoList == null ? 0 : mFolderInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id changes whenever the list contents shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(mMovePageIdMap.get(mCloudAlbumConfig1.cloudalbum_movefolder_item), null);
            viewHolder.mFolderNameLayout = (RelativeLayout) convertView.findViewById(mMovePageIdMap.get(mCloudAlbumConfig1.move_folder));
            viewHolder.folder_name = (TextView) convertView.findViewById(mMovePageIdMap.get(mCloudAlbumConfig1.folder_name));
            viewHolder.album_image = (ImageViewX) convertView.findViewById(mMovePageIdMap.get(mCloudAlbumConfig1.move_album_image));
            viewHolder.mCreateBtn = (LinearLayout) convertView.findViewById(mMovePageIdMap.get(mCloudAlbumConfig1.item_create_btn));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (mFolderInfoList != null && mFolderInfoList.size() > 0) {
            // The create button shows only on the last row: with five folders, only position 4
            // shows it. Every other row hides it explicitly, because a recycled row keeps the
            // visibility from its previous position.
            if(position == mFolderInfoList.size()-1){
                viewHolder.mCreateBtn.setVisibility(View.VISIBLE);
            }else {
                viewHolder.mCreateBtn.setVisibility(View.GONE);
            }

            final FolderInfo folderInfo = mFolderInfoList.get(position);
            if (folderInfo != null) {
                // A null name or the name "-1" hides the name block and skips image loading for
                // that row.
                if (folderInfo.mFolderName != null && !mFolderInfoList.get(position).mFolderName.equals("-1")) {
                    viewHolder.mFolderNameLayout.setVisibility(View.VISIBLE);
                    viewHolder.folder_name.setText(mFolderInfoList.get(position).mFolderName);

                    // The holder and URL are copied into final locals so the recycle callback
                    // below can reload the same image into the same view.
                    final ViewHolder holder = viewHolder;
                    final String Imageurl = folderInfo.mCoverImgUrl;
                    if (Imageurl != null) {

                        // The image view's layout width and height are passed as the target size
                        // for the load.
                        mImageLoader.displayImage(Imageurl, new ImageViewAwareX(viewHolder.album_image), options,
                                new ImageSize(viewHolder.album_image.getLayoutParams().width, viewHolder.album_image.getLayoutParams().height), null, null);

                        // When the view reports that its bitmap was recycled, the same URL is
                        // loaded into it again.
                        viewHolder.album_image.setBmppRecycleCallback(new Callback() {
                            @Override
                            public void onBitmapRecycle() {
                                mImageLoader.displayImage(Imageurl, new ImageViewAwareX(holder.album_image), options,
                                        new ImageSize(holder.album_image.getLayoutParams().width, holder.album_image.getLayoutParams().height), null, null);
                            }
                        });

                    } else {
                        // No cover: an empty URI cancels any pending load for this view and shows
                        // the empty-URI image, and the recycle reload is dropped.
                        mImageLoader.displayImage(null, new ImageViewAwareX(viewHolder.album_image), options,
                                new ImageSize(viewHolder.album_image.getLayoutParams().width, viewHolder.album_image.getLayoutParams().height), null, null);
                        viewHolder.album_image.setBmppRecycleCallback(new Callback() {
                            @Override
                            public void onBitmapRecycle() {
                            }
                        });
                    }
                } else {
                    viewHolder.mFolderNameLayout.setVisibility(View.GONE);
                }
            }

            // The click listener is set on every bind and reads mListener only at tap time. A
            // listener set after rows exist therefore still works, and a null listener makes taps
            // do nothing.
            viewHolder.mCreateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        mListener.onCreateClick();
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout mFolderNameLayout;
        TextView folder_name;
        ImageViewX album_image;
        LinearLayout mCreateBtn;
    }

    public interface CreateClickListener{
        void onCreateClick();
    }
}

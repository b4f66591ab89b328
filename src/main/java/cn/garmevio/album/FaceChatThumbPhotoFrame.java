/*
 * Shows the images of one folder as a four-column grid under an action bar, and lets the user
 * switch to a multi-select mode and pass the selected paths to the album host. The constructor
 * builds the view tree and registers back, tab and import listeners on MyAlbumFrame.sInstance, so
 * that host instance must exist before construction. loadFiles reads the folder on a worker
 * thread, then posts to the UI thread to refill infoList and bind or refresh the ImageListAdapter.
 * The adapter's selection callback keeps selectPhotoUrl, the title and the host's import state in
 * sync, and the import callback hands selectPhotoUrl to the host. clearPage undoes the
 * registrations and removes the views.
 */
package cn.garmevio.album;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.PhotoPicker.ImageStore;
import cn.garmevio.album.adapter.ImageListAdapter;
import cn.garmevio.album.model.PhotoInfo;
import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.album.view.actionbar.ActionBar;
import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceChatThumbPhotoFrame extends FrameLayout{
    /**
     * Set in the constructor and cleared in clearPage; the import callback reads selectPhotoUrl
     * through this reference rather than through the enclosing instance.
     */
    public static FaceChatThumbPhotoFrame photoLayoutInstance;

    /**
     * 根节点容器。
     */
    private RelativeLayout mContainer;

    /**
     * 顶部bar
     */
    private ActionBar actionBar;
    private GridView gridView;
    /**
     * Created lazily by the first completed loadFiles; before that it is null.
     */
    private ImageListAdapter mAdapter;
    /**
     * 代表actionbar的右边选择按钮点击时候的状态。
     * true 代表点击了选择按钮，右边按钮显示取消。
     * false 代表点击了取消按钮，右边按钮显示选择。
     */
    private boolean buttonState;
    /**
     * Holds the path last passed to loadFiles; it serves as the action bar title and as the folder
     * that refreshThumbFrame reloads.
     */
    private String folderName;
    private ProgressDialog mProgressDialog;

    /**
     * Created in initialize on the constructing thread, which is normally the UI thread, so the
     * Runnable posted by loadFiles runs there.
     */
    private Handler mHandler;

    /**
     * 是否正在退出相册功能。
     * 如果正在退出，不要做UI通知（因为UI已经被移除）。
     */
    private boolean mExited = false;

    public List<PhotoInfo> sPhotoInfos = new ArrayList<PhotoInfo>();

    /**
     * 被选中的图片的url的列表。
     * 用于传递给发送页面帖子所用。
     */
    public ArrayList<String> selectPhotoUrl = new ArrayList<String>();
    /**
     * The same list instance is handed to the adapter, so loadFiles clears and refills it in place
     * instead of replacing it.
     */
    public ArrayList<ImageStore.ImageInfo> infoList = new ArrayList<ImageStore.ImageInfo>();

    /** 当前被选中图片的数量。 */
    private int photoSelectedCount;

    public FaceChatThumbPhotoFrame(Context context) {
        super(context);
        photoLayoutInstance = this;
        initialize(context);
        // A back press tears the page down, and returning true marks the back event as handled.
        MyAlbumFrame.sInstance.setOnBackListener(new MyAlbumFrame.OnBackListener() {

            @Override
            public boolean onBack()
            {
                clearPage();
                return true;
            }
        });

        MyAlbumFrame.sInstance.addOnTabClickListener(tabListener);

        MyAlbumFrame.sInstance.setOnImportListener(importListener);
    }

    private MyAlbumFrame.OnTabClickListener tabListener = new MyAlbumFrame.OnTabClickListener() {
        @Override
        public void onTabClick(int tabId) {
            // Only tab id 1 reacts here, by hiding the host's app bar.
            if(tabId == 1){
                //隐藏导航条
                MyAlbumFrame.sInstance.hideAppBar();
            }
        }
    };

    /**
     * 点击上传按钮时的回调。
     */
    private MyAlbumFrame.OnImportListener importListener = new MyAlbumFrame.OnImportListener() {
        @Override
        public void onImportClick() {
            //跳转之后执行退出和返回代码
            HashMap<String,Object> temp = new HashMap<String, Object>();
            // With an empty selection nothing is exported, and a toast tells the user no image is
            // selected.
            if(selectPhotoUrl != null && selectPhotoUrl.size() > 0) {
                // With two selected paths, "imgs" maps to a new String[2] holding a copy of them,
                // so later clearing of selectPhotoUrl does not change the map.
                temp.put("imgs", photoLayoutInstance.selectPhotoUrl.toArray(new String[photoLayoutInstance.selectPhotoUrl.size()]));
                // The page is torn down before the host receives the map.
                exportImageAndGoHomeFrame();
                MyAlbumFrame.sInstance.onUploadBack(temp);
            }else{
                Toast.makeText(getContext(),"还没有选择图片上传",Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void initialize(Context context){
        // An opaque background plus a clickable root keeps touches and visuals from reaching views
        // underneath this frame.
        setBackgroundColor(0xffffffff);
        setClickable(true);

        mContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(mContainer, layoutParams);

        actionBar = new ActionBar(context);
        // The id lets the grid below be anchored with RelativeLayout.BELOW.
        actionBar.setId(R.id.topActionbar);
        actionBar.setUpLeftImageBtn(R.drawable.back_sendwho_bg);
        actionBar.setRightTextBtn("选择");
        actionBar.setOnActionbarMenuItemClick(new ActionBar.onActionbarMenuItemClick() {
            @Override
            public void onItemClick(int position) {
                // 0：左边返回按钮，1：右边选择/取消按钮
                if(position == 0)
                    clearPage();
                else if(position == 1){
                    // Each press on the right button toggles the mode; entering select mode resets
                    // the title to a zero count until the adapter reports a selection.
                    buttonState = !buttonState;
                    if(buttonState) {
                        actionBar.setUpActionbarTitle("已选择0张照片");
                        actionBar.setRightTextBtn("取消");
                        //显示“添加”按钮
                        MyAlbumFrame.sInstance.showImportBar();
                        // 1：编辑（选择）模式
                        if(mAdapter!=null)mAdapter.setMode(ImageListAdapter.MODE_MUTIPLE);
                    }else{
                        actionBar.setUpActionbarTitle(folderName);
                        actionBar.setRightTextBtn("选择");
                        //隐藏“添加”按钮
                        MyAlbumFrame.sInstance.hideImportBar();
                        // Selection overlays are hidden before switching back to MODE_SINGLE and
                        // resetting the selection.
                        for(View v:mAdapter.getSelectOverlapView()){
                            v.setVisibility(GONE);
                        }
                        // 0：普通模式
                        mAdapter.setMode(ImageListAdapter.MODE_SINGLE);
                        // resetData is called after the mode switch so the adapter drops its
                        // selection in single mode.
                        mAdapter.resetData();
                    }
                }
            }
        });
        // The bar height is 96 design pixels scaled through ShareData for the current screen.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,ShareData.PxToDpi_xhdpi(96));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mContainer.addView(actionBar,params);

        RelativeLayout.LayoutParams paramImageList = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        paramImageList.addRule(RelativeLayout.BELOW,R.id.topActionbar);

        gridView = new GridView(context);
        // Four columns of 186 scaled pixels with 2-pixel gaps on both axes.
        gridView.setNumColumns(4);
        gridView.setColumnWidth(ShareData.PxToDpi_xhdpi(186));
        gridView.setHorizontalSpacing(ShareData.PxToDpi_xhdpi(2));
        gridView.setVerticalSpacing(ShareData.PxToDpi_xhdpi(2));
        gridView.setGravity(Gravity.CENTER);
        mContainer.addView(gridView,paramImageList);
        mHandler = new Handler();
    }

    /**
     * 加载给定路径下的图片文件列表，更新GridView。
     * @param folder 文件夹绝对路径
     */
    public void loadFiles(final String folder) {
        // Any earlier dialog is dismissed so repeated calls show only one spinner.
        if(mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        mProgressDialog = ProgressDialog.show(getContext(), "", "正在加载图片列表...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The images are read off the UI thread; the list is cleared and refilled on it. It is the same instance the
                // adapter was built with, so notifyDataSetChanged shows the new contents.
                final ArrayList<ImageStore.ImageInfo> imageItem = loadFileImageInfo(folder);
                // The list and views are changed only inside this posted Runnable, which runs on
                // the Handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        infoList.clear();
                        // A null result leaves infoList empty, so the grid shows no items.
                        if (imageItem != null) {
                            infoList.addAll(imageItem);
                        }
                        // The title uses the full folder path in black at 15 sp.
                        folderName = folder;
                        actionBar.setUpActionbarTitle(folderName, 0xff000000, 15.0f);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        // mExited is set by onClose; a load that finishes after closing updates
                        // the list and title but binds no adapter.
                        if (!mExited) {    //正在关闭的时候不显示图片列表
                            // 替换adapter数据
                            if (mAdapter == null) {
                                mAdapter = new ImageListAdapter(getContext(), infoList);
                                gridView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }

                            // The listener is installed again after every load, replacing the one
                            // set before.
                            mAdapter.setOnImageListItemClickListener(new ImageListAdapter.onImageListItemClickListener() {
                                @Override
                                public void onItemClick(int id) {
                                    // Image loader memory is released before the pager opens at
                                    // the tapped item's id.
                                    ImageLoaderUtils.releaseMemory();
                                    FaceChatAlbumPage.sInstance.openPhotoPagerFromLocal(id);
                                }

                                @Override
                                public void onSelectCount(int count, ArrayList<String> list) {
                                    selectPhotoUrl.clear();
                                    selectPhotoUrl.addAll(list);
                                    photoSelectedCount = count;
                                    actionBar.setUpActionbarTitle("已选择" + count + "张照片");
                                    // The host is told whether at least one image is selected, so
                                    // it can enable or disable import.
                                    if(count > 0)MyAlbumFrame.sInstance.hasSelectImg(true);
                                    else MyAlbumFrame.sInstance.hasSelectImg(false);
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 解析给定的路径下的图片文件，返回获取到的图片信息列表。
     * @param folder 文件夹路径
     */
    private ArrayList<ImageStore.ImageInfo> loadFileImageInfo(String folder)
    {
        // Runs on the worker thread started by loadFiles; it returns whatever ImageStore.getImages
        // returns, including null.
        ArrayList<ImageStore.ImageInfo> imgs = ImageStore.getImages(getContext(),folder);

        return imgs;
    }

    public void refreshThumbFrame() {
        // Reloads the folder passed to the last loadFiles call; before any load folderName is
        // still null.
        loadFiles(folderName);
    }

    public void onClose() {
        // Set first so that a Runnable already posted by loadFiles skips binding the adapter.
        mExited = true;
        if(mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        clearPage();
    }

    public void clearPage() {
        // The teardown removes the view tree and the static reference, then detaches every
        // listener registered in the constructor and in loadFiles.
        removeView(mContainer);
        photoLayoutInstance = null;
        ImageLoaderUtils.releaseMemory();
        if (mAdapter != null) {
            mAdapter.setOnImageListItemClickListener(null);
        }
        MyAlbumFrame.sInstance.setOnImportListener(null);
        importListener = null;
        // Asks SystemPhotoFrame to remove the thumbnail layout from its parent.
        SystemPhotoFrame.sInstance.removeImageListLayout(getContext());//删除缩略图页面
        MyAlbumFrame.sInstance.removeOnTabClickListener(tabListener);
        MyAlbumFrame.sInstance.setOnBackListener(null);
        MyAlbumFrame.sInstance.hideImportBar();//隐藏“添加”导航

        // Listener fields are nulled only after removeOnTabClickListener, which needs the same
        // reference that was registered.
        tabListener = null;
        actionBar.release();
    }

    private void exportImageAndGoHomeFrame(){
        clearPage();
        //隐藏“添加”导航
        MyAlbumFrame.sInstance.hideImportBar();
    }
}

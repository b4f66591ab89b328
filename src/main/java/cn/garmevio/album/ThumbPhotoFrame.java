/*
 * Shows one image folder as a four-column grid under an action bar, and lets the user either open
 * a single image or select several and import them. loadFiles runs the ImageStore query on a
 * background thread, then posts the result to the UI thread through mHandler, where infoList is
 * refilled and the adapter is created once and refreshed after that. The right action-bar button
 * switches between single and multiple selection, and the adapter's selection callbacks update
 * selectPhotoUrl, the title and MyAlbumFrame's import bar. The constructor registers back, tab and
 * import listeners on MyAlbumFrame.sInstance, so that instance must already exist. clearPage
 * unregisters those listeners, detaches the views and sets mExited, so a load that finishes late
 * does not rebuild the adapter.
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
import cn.garmevio.album.view.cell.DividerCell;
import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThumbPhotoFrame extends FrameLayout {
    private Handler mHandler;
    private ImageListAdapter mAdapter;
    private RelativeLayout mContainer;
    private GridView gridView;
    /**
     * True while multiple-selection mode is on; each tap on the right action-bar button flips it.
     */
    private boolean buttonState;
    private String folderName;
    private ActionBar actionBar;
    /**
     * Set by the constructor and cleared by clearPage; importListener reads the selected paths
     * through it.
     */
    public static ThumbPhotoFrame photoLayoutInstance;
    public List<PhotoInfo> sPhotoInfos = new ArrayList<>();
    private int photoSelectedCount;
    /**
     * Replaced as a whole on each onSelectCount callback, so it always mirrors the adapter's
     * latest selection.
     */
    public ArrayList<String> selectPhotoUrl = new ArrayList<>();
    private ProgressDialog mProgressDialog;
    /**
     * Set by onClose and clearPage and checked when a background load finishes.
     */
    private boolean mExited = false;

    public ThumbPhotoFrame(Context context) {
        super(context);
        photoLayoutInstance = this;
        initialize(context);

        MyAlbumFrame.sInstance.setOnBackListener(new MyAlbumFrame.OnBackListener() {
            @Override
            public boolean onBack() {
                clearPage();
                return true;
            }
        });
        // tabListener and importListener are field initializers, which run before this constructor
        // body, so both are non-null when registered here.
        MyAlbumFrame.sInstance.addOnTabClickListener(tabListener);
        MyAlbumFrame.sInstance.setOnImportListener(importListener);
    }

    /**
     * The adapter is built on this same list object, so loadFiles refills it in place (clear, then
     * addAll) and notifyDataSetChanged is enough to show new data.
     */
    public ArrayList<ImageStore.ImageInfo> infoList = new ArrayList<>();

    /**
     * Builds a RelativeLayout holding the action bar at the top, a 1-unit divider below it, the
     * grid below the divider, and a second divider pinned to the bottom; heights and spacing are
     * scaled by ShareData.PxToDpi_xhdpi.
     */
    private void initialize(Context context) {
        setBackgroundColor(0xFFFFFFFF);
        setClickable(true);

        mContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mContainer, layoutParams);

        actionBar = new ActionBar(context);
        actionBar.setId(R.id.topActionbar);
        actionBar.setUpLeftImageBtn(R.drawable.back_sendwho_bg);
        actionBar.setBackgroundColor(0xFFFFFFFF);
        actionBar.setRightTextBtn("选择");

        actionBar.setOnActionbarMenuItemClick(new ActionBar.onActionbarMenuItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id 0 closes the page; id 1 toggles selection mode.
                if (id == 0) {
                    clearPage();
                } else if (id == 1) {
                    buttonState = !buttonState;
                    if (buttonState){
                        // Entering selection mode always starts the title at a count of zero,
                        // because the adapter is reset whenever the mode is left.
                        actionBar.setUpActionbarTitle("已选择" + 0 + "张照片");
                        actionBar.setRightTextBtn("取消");
                        MyAlbumFrame.sInstance.showImportBar();
                        if (mAdapter != null){
                            mAdapter.setMode(ImageListAdapter.MODE_MUTIPLE);
                        }
                    }else {
                        actionBar.setUpActionbarTitle(folderName);
                        actionBar.setRightTextBtn("选择");
                        MyAlbumFrame.sInstance.hideImportBar();
                        // Hides the selected-item overlays and switches back to single mode before
                        // resetData, so no cell keeps its selected look.
                        for (View item: mAdapter.getSelectOverlapView()) {
                            item.setVisibility(GONE);
                        }
                        mAdapter.setMode(ImageListAdapter.MODE_SINGLE);
                        mAdapter.resetData();
                    }
                }
            }
        });
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(96));
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mContainer.addView(actionBar, params1);

        DividerCell dividerCell = new DividerCell(getContext());
        dividerCell.setId(R.id.dividerCell);
        RelativeLayout.LayoutParams paramsDivider = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(1));
        paramsDivider.addRule(RelativeLayout.BELOW, R.id.topActionbar);
        dividerCell.setLayoutParams(paramsDivider);
        mContainer.addView(dividerCell);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The grid's BELOW rule depends on the divider's id set earlier; without that id the grid
        // would overlap the action bar.
        params2.addRule(RelativeLayout.BELOW, R.id.dividerCell);


        gridView = new GridView(context);
        gridView.setPadding(0, ShareData.PxToDpi_xhdpi(2), 0, 0);
        gridView.setNumColumns(4);
        gridView.setColumnWidth(ShareData.PxToDpi_xhdpi(186));
        gridView.setHorizontalSpacing(ShareData.PxToDpi_xhdpi(2));
        gridView.setVerticalSpacing(ShareData.PxToDpi_xhdpi(2));
        gridView.setGravity(Gravity.CENTER);
        mContainer.addView(gridView, params2);

        DividerCell dividerCell2 = new DividerCell(getContext());
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(1));
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dividerCell2.setLayoutParams(params3);
        mContainer.addView(dividerCell2);

        // A Handler created with no arguments binds to the Looper of the constructing thread, so
        // runnables posted from the loader thread run on the UI thread.
        mHandler = new Handler();
    }

    public void loadFiles(final String folder){
        // Any earlier spinner is dismissed first, so repeated loads never stack dialogs.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = ProgressDialog.show(getContext(), "", "正在加载图片列表...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; the result may be null, which leaves infoList empty.
                final ArrayList<ImageStore.ImageInfo> imageItem = loadFileImageInfo(folder);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        infoList.clear();
                        if (imageItem != null) {
                            infoList.addAll(imageItem);
                        }
                        // Kept so refreshThumbFrame can reload the same folder and the title can
                        // be restored when selection mode is left.
                        folderName = folder;
                        actionBar.setUpActionbarTitle(folderName, 0xFF000000, 18.0f);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        // After onClose or clearPage, a late result still refills infoList and the
                        // title, but no adapter is created or wired to the grid.
                        if (!mExited) {
                            if (mAdapter == null) {
                                mAdapter = new ImageListAdapter(getContext(), infoList);
                                gridView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }

                            // Set again on every load, replacing the listener from the previous
                            // load.
                            mAdapter.setOnImageListItemClickListener(new ImageListAdapter.onImageListItemClickListener() {
                                @Override
                                public void onItemClick(final int id) {
                                    // Frees the image loader's memory before the pager opens at
                                    // grid position id.
                                    ImageLoaderUtils.releaseMemory();
                                    FaceChatAlbumPage.sInstance.openPhotoPagerFromLocal(id);
                                }

                                @Override
                                public void onSelectCount(int count, ArrayList<String> selectUrls) {
                                    selectPhotoUrl.clear();
                                    selectPhotoUrl.addAll(selectUrls);
                                    photoSelectedCount = count;
                                    actionBar.setUpActionbarTitle("已选择" + photoSelectedCount + "张照片");
                                    // Enables or disables the import action depending on whether
                                    // any image is selected.
                                    if (count > 0) {
                                        MyAlbumFrame.sInstance.hasSelectImg(true);
                                    } else {
                                        MyAlbumFrame.sInstance.hasSelectImg(false);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    private ArrayList<ImageStore.ImageInfo> loadFileImageInfo(String folder) {
        ArrayList<ImageStore.ImageInfo> imgs = ImageStore.getImages(getContext(), folder);

        return imgs;
    }

    /**
     * Reloads the folder from the last load, through the same dialog and background path.
     */
    public void refreshThumbFrame(){
        loadFiles(folderName);
    }

    /**
     * Dismisses a spinner that is still showing before clearing the page.
     */
    public void onClose(){
        mExited = true;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        clearPage();
    }

    /**
     * mAdapter is null until the first load finishes, so its listener is cleared only if it
     * exists. Each listener is unregistered before its field is set to null. A load still running
     * will not rebuild the adapter afterwards.
     */
    public void clearPage(){
        mExited = true;
        removeView(mContainer);
        photoLayoutInstance = null;
        ImageLoaderUtils.releaseMemory();
        if (mAdapter != null) {
            mAdapter.setOnImageListItemClickListener(null);
        }
        MyAlbumFrame.sInstance.setOnImportListener(null);
        importListener = null;
        // Asks SystemPhotoFrame to take this image-list layout off screen.
        SystemPhotoFrame.sInstance.removeImageListLayout(getContext());
        MyAlbumFrame.sInstance.removeOnTabClickListener(tabListener);
        MyAlbumFrame.sInstance.setOnBackListener(null);
        MyAlbumFrame.sInstance.hideImportBar();
        tabListener = null;
        actionBar.release();
    }

    /**
     * Tab id 1 hides the app bar; other tab ids are ignored.
     */
    private MyAlbumFrame.OnTabClickListener tabListener = new MyAlbumFrame.OnTabClickListener(){
        @Override
        public void onTabClick(int id) {
            if (id == 1){
                MyAlbumFrame.sInstance.hideAppBar();
            }
        }
    };

    /**
     * Imports only when at least one path is selected; otherwise it shows a toast. The paths are
     * passed to MyAlbumFrame.onUploadBack as a String[] under the key "imgs".
     */
    private MyAlbumFrame.OnImportListener importListener = new MyAlbumFrame.OnImportListener() {
        @Override
        public void onImportClick() {
            HashMap<String,Object> temp = new HashMap<>();
            if (selectPhotoUrl != null && selectPhotoUrl.size() > 0){
                // The array must be built before exportImageAndGoHomeFrame, because clearPage sets
                // photoLayoutInstance to null.
                temp.put("imgs", photoLayoutInstance.selectPhotoUrl.toArray(new String[photoLayoutInstance.selectPhotoUrl.size()]));
                exportImageAndGoHomeFrame();
                MyAlbumFrame.sInstance.onUploadBack(temp);
            }else {
                Toast.makeText(getContext(), "还没有选择图片上传", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Closes this page after an import so the album view returns, and hides the import bar.
     */
    private void exportImageAndGoHomeFrame(){
        clearPage();
        MyAlbumFrame.sInstance.hideImportBar();
    }
}

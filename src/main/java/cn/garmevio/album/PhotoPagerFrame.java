/*
 * Full-screen pager that previews an album's photos and videos one at a time. One of the two open
 * methods copies either the cloud list or the local photo list, picks the start page, and installs
 * the adapter and a page listener. That listener keeps currentIndex, currentPhotoInfo and
 * mMediaObjectUrl pointing at the visible item. The top and bottom action bars act on those
 * fields: back or home exits, the bottom left button deletes (cloud) or imports (local), one
 * button exports a watermarked copy, and send opens an editor. Export runs on a worker thread and
 * posts its UI updates back, while mExportStateDictionary remembers per URL whether the export
 * button is enabled; taps on images and videos arrive through the adapter delegate and fade the
 * bars in or out.
 */
package cn.garmevio.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.adapter.PhotoPagerAdapter;
import cn.garmevio.album.manager.SharedPreferenceManager;
import cn.garmevio.album.model.PhotoInfo;
import cn.garmevio.album.utils.ClickEffectUtil;
import cn.garmevio.album.utils.FileUtils;
import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.album.view.VideoPlayView;
import cn.garmevio.album.view.ZoomImageView;
import cn.garmevio.album.view.actionbar.ActionBar;
import cn.garmevio.album.view.cell.DividerCell;
import cn.garmevio.album.view.cell.ViewPagerCell;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.setting.SettingInfoMgr;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialogV1;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预览页
 */
public class PhotoPagerFrame extends RelativeLayout implements FaceChatAlbumPage.FrameCallBack, View.OnClickListener, PhotoPagerAdapter.AlbumPhotoPagerAdapterDelegate {
    public ViewPager photoViewPager;
    public PhotoPagerAdapter mAdapter;
    private ActionBar actionBar;
    private ActionBar bottomActionBar;
    /**
     * Tracks whether the bars are faded out; the tap handlers flip it before choosing to hide or
     * show, and the hide and show methods set it again when they actually animate.
     */
    private boolean isInFullScreen = false;
    private DividerCell mDividerCell;
    private DividerCell mDividerCell2;
    /**
     * Gate for the send button: while false, onSendClick only shows a loading toast. It is only
     * read here and is set from outside this class.
     */
    public boolean canSendToOthers;
    /**
     * Which list the pager was opened from; it selects delete versus import on the bottom left
     * button and decides how send and back behave. The open methods set only the two NORMAL
     * values, while the handlers also accept the HOMESCREEN ones.
     */
    private EnterFrom enterFrom;
    public enum EnterFrom {
        FROM_CLOUD_ALBUM_NORMAL,
        FROM_CLOUD_ALBUM_HOMESCREEN,
        FROM_LOCAL_ALBUM_NORMAL,
        FROM_LOCAL_ALBUM_HOMESCREEN,
    }
    private int currentIndex;  //表示当前滑动到的位置
    private PhotoInfo currentPhotoInfo;
    /**
     * Shallow copy of the source list, filled with addAll by the open methods and handed to the
     * adapter; it is not cleared first, so opening twice on the same frame would append the items
     * again.
     */
    private List<PhotoInfo> infoList = new ArrayList<PhotoInfo>();
    /**
     * Page index that onPageScrolled last reported in the cloud flow; when a scroll reports a
     * different position, the video on this earlier page is stopped.
     */
    private int lastPosition;
    /**
     * Cell most recently looked up by its "myView" + index tag, reused as scratch by the send and
     * scroll handlers.
     */
    private ViewPagerCell currentViewCell;

    public PhotoPagerFrame(Context context) {
        super(context);
        initView();
    }

    /**
     * Builds the layout in z-order: the pager fills the frame first, so the top bar, its divider,
     * the bottom bar and its divider, added after it, sit on top of the pictures.
     */
    private void initView() {
        setBackgroundColor(0xff000000);
        setClickable(true);

        photoViewPager = new ViewPager(getContext());
        // The gray is restored by showAcionBar and replaced by black only after hideActionBar's
        // fade ends.
        photoViewPager.setBackgroundColor(0xfff7f7f7);  // 默认是灰色
        photoViewPager.setClickable(true);
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(photoViewPager, params1);

        FCTagMgr.GetTagValue(getContext(), "");
        actionBar = new ActionBar(getContext());
        actionBar.setId(R.id.topActionbar);
        actionBar.setBackgroundColor(0xffffffff);
        actionBar.setUpLeftImageBtn(R.drawable.back_sendwho_bg);
        actionBar.setUpRightImageBtn(R.drawable.tohome_bg);
        actionBar.setOnActionbarMenuItemClick(new ActionBar.onActionbarMenuItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == 0) { //返回
                    // Only the local normal flow releases the image loader's memory before popping
                    // the frame.
                    if (enterFrom == EnterFrom.FROM_LOCAL_ALBUM_NORMAL) {
                        ImageLoaderUtils.releaseMemory();
                    }
                    clearAndExitFrame();
                } else if (id == 1) { //返回
                    clearResourceAndExitPage();
                }
            }
        });
        // Heights are given in xhdpi design pixels and scaled for the screen by PxToDpi_xhdpi.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(96));
        params.addRule(ALIGN_PARENT_TOP);
        addView(actionBar, params);

        mDividerCell = new DividerCell(getContext());
        LayoutParams paramsDivider = new LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(1));
        // Placed below the top bar by its id, which is why the bar gets R.id.topActionbar before
        // being added.
        paramsDivider.addRule(RelativeLayout.BELOW, R.id.topActionbar);
        mDividerCell.setLayoutParams(paramsDivider);
        addView(mDividerCell);

        bottomActionBar = new ActionBar(getContext());
        bottomActionBar.setId(R.id.bottomActionbar);
        bottomActionBar.setUpRightAnimationBtn();
        bottomActionBar.setOnActionbarMenuItemClick(new ActionBar.onActionbarMenuItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == 0) { // 删除
                    if (enterFrom == EnterFrom.FROM_CLOUD_ALBUM_NORMAL || enterFrom == EnterFrom.FROM_CLOUD_ALBUM_HOMESCREEN) {
                        showDeletePhotoDialog();
                    } else if (enterFrom == EnterFrom.FROM_LOCAL_ALBUM_NORMAL || enterFrom == EnterFrom.FROM_LOCAL_ALBUM_HOMESCREEN) {
                        //导入
                        uploadAndGoBackAlbumHomePage();
                    }
                } else if (id == 2) { // 下载
                    // Export order: show the blocking dialog, store false for the current URL so
                    // returning to it keeps the button disabled, disable the button now, then
                    // start the worker thread; the failure path sets the entry back to true.
                    mProgressDialog.show();
                    String url = currentPhotoInfo.getUrl();
                    mExportStateDictionary.put(mMediaObjectUrl, false);
                    showDownloadBtnAccordingToState(false);
                    exportMedia(getContext(), url);
                }
            }

            @Override
            public void onSendClick() {// 转发，进行编辑。有容错处理。
                if (canSendToOthers) {
                    String mediaPath = currentPhotoInfo.getBigUrl();
                    if (enterFrom == EnterFrom.FROM_CLOUD_ALBUM_NORMAL || enterFrom == EnterFrom.FROM_CLOUD_ALBUM_HOMESCREEN) {
                        if (mediaPath != null) {
                            // 根据当前页显示的是图片还是视频，分别进入对应的编辑页
                            currentViewCell = (ViewPagerCell) photoViewPager.findViewWithTag("myView" + currentIndex);
                            if (currentViewCell.mCurrentActiveView instanceof ImageView) {
                                FaceChatAlbumPage.sInstance.mSite.openEditPhotoPageFromLocalAlbum(mediaPath, FaceChatAlbumPage.sPeer, FaceChatAlbumPage.sIsOfficialMsg);
                            } else if (currentViewCell.mCurrentActiveView instanceof VideoPlayView) {
                                // 重新定义为 视频
                                mediaPath = currentPhotoInfo.getUrl();
                                FaceChatAlbumPage.sInstance.mSite.openEditVideoPageAndSend(mediaPath, FaceChatAlbumPage.sPeer, FaceChatAlbumPage.sIsOfficialMsg);
                            }
                        }
                    } else if (enterFrom == EnterFrom.FROM_LOCAL_ALBUM_NORMAL || enterFrom == EnterFrom.FROM_LOCAL_ALBUM_HOMESCREEN) {
                        // 这里先对发送的进行检测，然后再分别进行处理
                        int result = -1;
                        if (mediaPath != null) {
                            result = checkMediaType(mediaPath);
                        }
                        if (result == 0) { // photo
                            FaceChatAlbumPage.sInstance.mSite.openEditPhotoPageFromLocalAlbum(mediaPath, FaceChatAlbumPage.sPeer, FaceChatAlbumPage.sIsOfficialMsg);
                        } else if (result == 1) { // video
                            // 暂时不支持发送视频
                            Toast.makeText(getContext(), "暂不支持发送视频", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "正在加载",Toast.LENGTH_SHORT).show();
                }
            }
        });
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(98));
        params2.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomActionBar, params2);

        mDividerCell2 = new DividerCell(getContext());
        LayoutParams paramsDivider2 = new LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(1));
        // Placed above the bottom bar by its id, mirroring the top divider.
        paramsDivider2.addRule(RelativeLayout.ABOVE, R.id.bottomActionbar);
        mDividerCell2.setLayoutParams(paramsDivider2);
        addView(mDividerCell2);

        // Not cancelable, so it stays up until the export code dismisses it.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage("正在导出");
        mProgressDialog.setCancelable(false);
    }

    /**
     * Export button state per media URL: true shows the clickable save icon, false shows the
     * exported icon and disables it. Keys are the video URL for videos and the big image URL for
     * photos.
     */
    private Map<String, Boolean> mExportStateDictionary = new HashMap<String, Boolean>();
    /**
     * URL of the visible item, getUrl for a video and getBigUrl for a photo; it keys
     * mExportStateDictionary and is the path handed to import.
     */
    private String mMediaObjectUrl;
    ProgressDialog mProgressDialog;
    /**
     * Cloud entry point, called after construction. It copies FaceChatAlbumPage.sPhotoInfos and
     * shows a one-based title, for example "3/5" for index 2 of five items. It installs the pager
     * only when index falls inside the list.
     */
    public void openPhotoPagerFromCloudAlbum(int index) {
        // cloud album
        currentIndex = index;
        lastPosition = currentIndex;
        enterFrom = EnterFrom.FROM_CLOUD_ALBUM_NORMAL;
        infoList.addAll(FaceChatAlbumPage.sPhotoInfos);
        if (currentIndex < infoList.size()) {
            // 相当于一个指针
            currentPhotoInfo = infoList.get(currentIndex);
        }
        int totalCount = infoList.size();
        String title = String.format("%d/%d", index + 1, totalCount);
        actionBar.setUpActionbarTitle(title);

        mAdapter = new PhotoPagerAdapter(getContext(), infoList,this);
        // In the cloud flow the bottom left button is the delete icon.
        bottomActionBar.setUpLeftImageBtn(R.drawable.facechat_album_delete_bg);

        // With an out-of-range index currentPhotoInfo stays null, and the pager is left without an
        // adapter or listener.
        if (currentPhotoInfo != null) {
            mMediaObjectUrl = currentPhotoInfo.isVideo() ? currentPhotoInfo.getUrl() : currentPhotoInfo.getBigUrl();
            // The starting item's entry is set to true, so its export button starts enabled.
            mExportStateDictionary.put(mMediaObjectUrl, true);
            showDownloadBtnAccordingToState(true);

            photoViewPager.setAdapter(mAdapter);
            // setCurrentItem runs before the listener is added, so the starting page never reaches
            // onPageSelected here.
            photoViewPager.setCurrentItem(index);
            photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // 如果滑动到其他页面，则停止上一页正在播放的视频
                    if (lastPosition != position) {
                        // Looks up the page being left by its tag; findViewWithTag returns null
                        // when no child carries that tag, hence the null check.
                        currentViewCell = (ViewPagerCell) photoViewPager.findViewWithTag("myView" + lastPosition);
                        if (currentViewCell != null && currentViewCell.mCurrentActiveView instanceof VideoPlayView) {
                            VideoPlayView videoPlayView = (VideoPlayView) currentViewCell.mCurrentActiveView;
                            if (videoPlayView.isVideoShow()) {
                                videoPlayView.stopOrPauseDisplayingVideo();
                            }
                        }
                        // lastPosition moves on whatever the page being left held.
                        lastPosition = position;
                    }
                }
                @Override
                public void onPageSelected(int position) {
                    photoViewPager.setCurrentItem(position);
                    // On selection the title is rebuilt with the adapter's current count, then
                    // index, item and URL move to the new page, and the export button is restored
                    // from that URL's stored state.
                    updateActionbarTitle(position, mAdapter.getCount());
                    currentIndex = position;
                    currentPhotoInfo = infoList.get(currentIndex);

                    mMediaObjectUrl = currentPhotoInfo.isVideo() ? currentPhotoInfo.getUrl() : currentPhotoInfo.getBigUrl();
                    checkImgState(mMediaObjectUrl);
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Local entry point, parallel to the cloud one but copying ThumbPhotoFrame's photo list; it
     * installs the pager without a range check, so index must lie within that list.
     */
    public void openPhotoPagerFromLocalAlbum(int index) {
        enterFrom = EnterFrom.FROM_LOCAL_ALBUM_NORMAL;
        currentIndex = index;
        lastPosition = currentIndex;
        // In the local flow the bottom left button is a text button, and id 0 from it means
        // import.
        bottomActionBar.setLeftTextBtn("导入", true);

        infoList.addAll(ThumbPhotoFrame.photoLayoutInstance.sPhotoInfos);
        if (currentIndex < infoList.size()) {
            // 相当于一个指针
            currentPhotoInfo = infoList.get(currentIndex);
        }
        mMediaObjectUrl = currentPhotoInfo.isVideo() ? currentPhotoInfo.getUrl() : currentPhotoInfo.getBigUrl();
        int totalCount = infoList.size();
        String title = String.format("%d/%d", index + 1, totalCount);
        actionBar.setUpActionbarTitle(title);

        mAdapter = new PhotoPagerAdapter(getContext(), infoList, this);
        photoViewPager.setAdapter(mAdapter);
        photoViewPager.setCurrentItem(index);
        // Unlike the cloud listener, this one neither stops videos while scrolling nor consults
        // the export state.
        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /*************************************************************************************************************************************************************************
             *
             * 仅仅适用于 local album
             *
             *************************************************************************************************************************************************************************/
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                photoViewPager.setCurrentItem(position);
                currentIndex = position;
                currentPhotoInfo = infoList.get(currentIndex);
                mMediaObjectUrl = currentPhotoInfo.isVideo() ? currentPhotoInfo.getUrl() : currentPhotoInfo.getBigUrl();
                // totalCount is captured when the listener is built, so the title's total stays at
                // the size the list had on opening.
                actionBar.setUpActionbarTitle(String.valueOf(position + 1) + "/" + totalCount);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * true shows the default save icon and makes it clickable; false shows the exported icon and
     * makes it unclickable.
     */
    private void showDownloadBtnAccordingToState(boolean isDownloaded) {
        if (isDownloaded) {
            bottomActionBar.setDownLoadItem(R.drawable.facechat_album_save_default).setClickable(true);
        } else {
            bottomActionBar.setDownLoadItem(R.drawable.album_export_already).setClickable(false);
        }
    }

    /**
     * 释放资源，并退出当前 Frame
     */
    private void clearAndExitFrame() {
        // Releases the adapter's pages and the bottom bar before the album page pops this frame;
        // the thumbnail page reference is kept.
        mAdapter.release();
        bottomActionBar.release();
        FaceChatAlbumPage.sInstance.onFrameBack(this);
    }

    private void clear() {
        mAdapter.release();
        bottomActionBar.release();
        // Beyond what clearAndExitFrame does, this drops the static thumbnail page reference,
        // which suits leaving the whole album rather than returning to the thumbnails.
        ThumbPhotoFrame.photoLayoutInstance = null;
        FaceChatAlbumPage.sInstance.onFrameBack(this);
    }

    /**
     * 释放资源，并且退出 Page
     */
    private void clearResourceAndExitPage() {
        clear();
        // The frame is popped first, then the album page itself goes back.
        FaceChatAlbumPage.sInstance.back();
    }

    private void uploadAndGoBackAlbumHomePage() {
        // The frame is popped and the thumbnail and system photo list layouts are removed before
        // the upload starts, so the user ends up back on the album home page.
        clearAndExitFrame();

        ThumbPhotoFrame.photoLayoutInstance.clearPage();
        SystemPhotoFrame.sInstance.removeImageListLayout(getContext());
        // The import uploads mMediaObjectUrl. In the local flow that value is set when the frame
        // opens and updated when the page changes.
        if (mMediaObjectUrl != null) {
            MyAlbumFrame.sInstance.onUploadImage(mMediaObjectUrl);
        } else {
            Toast.makeText(getContext(),"导入失败,无法找到该图片的路径",Toast.LENGTH_SHORT).show();
        }
    }

    //隐藏上下ActionBar
    private void hideActionBar() {
        // Animates only when both bars are still at least partly visible, fading them together
        // from 1 to 0 in 100 ms; the dividers are hidden either way.
        if (actionBar.getAlpha() > 0 && bottomActionBar.getAlpha() > 0) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(actionBar, "Alpha", 1f, 0f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottomActionBar, "Alpha", 1f, 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animator, animator2);
            animatorSet.setDuration(100);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Black is applied only after the fade ends, so the gray backdrop stays
                    // visible during the animation.
                    photoViewPager.setBackgroundColor(0xff000000);
                }
            });
            animatorSet.start();
            isInFullScreen = true;
        }
        hideDivider();
    }

    //显示上下ActionBar
    private void showAcionBar() {
        // The gray backdrop returns at once, before the fade-in starts.
        photoViewPager.setBackgroundColor(0xfff7f7f7);
        // Fades in only when both bars are fully transparent; otherwise the flag is left as it is
        // and only the dividers reappear.
        if (!(actionBar.getAlpha() > 0) && !(bottomActionBar.getAlpha() > 0)) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(actionBar, "Alpha", 0f, 1f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottomActionBar, "Alpha", 0f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animator, animator2);
            animatorSet.setDuration(100);
            animatorSet.start();
            isInFullScreen = false;
        }
        showDivider();
    }

    private void hideDivider() {
        if (mDividerCell.getVisibility() == VISIBLE) {
            mDividerCell.setVisibility(GONE);
        }
        if (mDividerCell2.getVisibility() == VISIBLE) {
            mDividerCell2.setVisibility(GONE);
        }
    }

    private void showDivider() {
        if (mDividerCell.getVisibility() != VISIBLE) {
            mDividerCell.setVisibility(VISIBLE);
        }
        if (mDividerCell2.getVisibility() != VISIBLE) {
            mDividerCell2.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onBackCall() {
        // Back pops only this frame and returns true, so the caller treats the key as handled.
        clearAndExitFrame();
        return true;
    }

    private AlertDialogV1 dialog;
    private TextView dialogMessage, deleteView, cancelView;

    /**
     * 展示删除提示框
     */
    private void showDeletePhotoDialog() {
        // Each call builds a new dialog and new view references that replace the fields; onClick
        // compares the clicked view against these latest references.
        dialog = new AlertDialogV1(getContext());
        dialog.setRadius(ShareData.PxToDpi_xhdpi(32));

        View dialogContentView = LayoutInflater.from(getContext()).inflate(R.layout.facechat_album_dialog_delete_photo, null);
        dialogMessage = (TextView) dialogContentView.findViewById(R.id.tv_message);
        deleteView = (TextView) dialogContentView.findViewById(R.id.tv_delete);
        cancelView = (TextView) dialogContentView.findViewById(R.id.tv_cancel);

        ClickEffectUtil.addTextViewClickEffect(cancelView, Color.parseColor("#a1a1a1"), Color.parseColor("#80a1a1a1"));

        dialogMessage.setText("确定要从“故事”删除吗?");

        LayoutParams params3 = new LayoutParams(ShareData.PxToDpi_xhdpi(540), ShareData.PxToDpi_xhdpi(350));
        params3.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);

        // The dialog is shown before its content view is added, and then the delete and cancel
        // texts are wired to this frame's onClick.
        dialog.show();
        dialog.addContentView(dialogContentView, params3);

        deleteView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Deletes the visible item only in the cloud normal flow; other entry modes leave the lists
     * untouched.
     */
    private void deletePhoto() {
        // cloud album : 删除所有图片的时候会回到 AlbumHome 页面
        if (enterFrom == EnterFrom.FROM_CLOUD_ALBUM_NORMAL) {
            // The server id is read from the shared list before anything is removed;
            // Integer.valueOf throws NumberFormatException if the id text is not a decimal
            // integer.
            int id = Integer.valueOf(FaceChatAlbumPage.sPhotoInfos.get(currentIndex).getId());
            // 取得具体的 currentPhotoInfo 对象，之后根据这个对象，进行删除
            setCurrentPhotoMannually();

            // The same object is removed from the shared list and from the local copy, matched by
            // equals rather than by index.
            FaceChatAlbumPage.sPhotoInfos.remove(currentPhotoInfo);
            infoList.remove(currentPhotoInfo);

            MyAlbumFrame.sInstance.deleteInBig(id);

            // The title is rebuilt from the pager's current item and the adapter's count before
            // the page leaves the adapter; when that count is 0, the frame exits instead.
            int curItemIndex = photoViewPager.getCurrentItem();
            updateActionbarTitle(curItemIndex, mAdapter.getCount());
            if (mAdapter.getCount() <= 0) {
                clearAndExitFrame();
                return;
            } else {
                mAdapter.removePage(curItemIndex);
                mAdapter.notifyDataSetChanged();
                photoViewPager.setCurrentItem(curItemIndex);
            }
            // After the page is dropped, the item now at currentIndex is reread so the export
            // button reflects the item that moved into that slot.
            setCurrentPhotoMannually();
            checkImgState(mMediaObjectUrl);
        }
    }

    @Override
    public void onClose() {
        // Closing from the album page uses the full teardown, including dropping the thumbnail
        // reference.
        clear();
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog; only delete goes on to remove the photo.
        if (v == deleteView) {
            dialog.dismiss();
            deletePhoto();
        } else if (v == cancelView) {
            dialog.dismiss();
        }
    }

    /**
     * 暴露给 PhotoPagerAdapter 使用，处理图片点击
     * @return
     */
    @Override
    public ZoomImageView.OnZoomViewClickEvent getImageClickInterface() {
        // Each call returns a fresh listener. A tap flips isInFullScreen first, so from the
        // visible state (false) it becomes true and hides the bars, and the next tap shows them
        // again.
        return new ZoomImageView.OnZoomViewClickEvent() {
            @Override
            public void onViewClick() {
                isInFullScreen = !isInFullScreen;
                if (isInFullScreen) {
                    hideActionBar();
                } else {
                    showAcionBar();
                }
            }
        };
    }

    @Override
    public VideoPlayView.onVideoViewClickListener getVideoPlayViewInterface() {
        return new VideoPlayView.onVideoViewClickListener() {
            @Override
            public void onVideoToPlayClick() {
                // Starting playback hides the bars and stopping shows them, whatever the flag
                // holds; other taps toggle like an image tap.
                hideActionBar();
            }

            @Override
            public void onVideoStopClick() {
                showAcionBar();
            }

            @Override
            public void onVideoOtherStateClick() {
                isInFullScreen = !isInFullScreen;
                if (isInFullScreen) {
                    hideActionBar();
                } else {
                    showAcionBar();
                }
            }
        };
    }

    @Override
    public EnterFrom enterFrom() {
        return enterFrom;
    }

    /**
     * 重新回到该页面时，恢复VideoView里面的视频
     */
    public void onResume() {
        // Each video view the adapter keeps is resumed with true when the page comes back.
        for (VideoPlayView view : mAdapter.getVideoViewList()) {
            view.onResume(true);
        }
    }

    private void exportMedia(final Context context, final String url) {
        // Decoding, watermarking and saving run off the UI thread; in the photo branch every view,
        // toast and preference change is posted to the main thread through actionBar.post.
        Thread exportThread = new Thread() {
            @Override
            public void run() {
                // The branch is picked from the passed URL's extension, but each branch then
                // rereads its own path from currentPhotoInfo: the big image for a photo, the URL
                // for a video.
                int result = checkMediaType(url);
                if (result == 0) { // photo
                    final String finalUrl = currentPhotoInfo.getBigUrl();

                    File file = new File(finalUrl);
                    if (file.exists()) {
                        // add water mark to bmp
                        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bmp != null) {
                            Bitmap waterMarkBmp = FileUtils.addWatermark(context, bmp);
                            // addWatermark may return the input bitmap itself, so the original is
                            // recycled only when a separate bitmap came back.
                            if (waterMarkBmp != bmp) {
                                bmp.recycle();
                            }
                            String savePath = FileUtils.saveBitmap(context, waterMarkBmp);
                            if (!TextUtils.isEmpty(savePath)) {
                                // A non-empty save path is scanned and the success update is
                                // posted; an empty or null path posts a missing-path toast
                                // instead.
                                Utils.FileScan(getContext(), savePath);
                                // 更新 actionbar 上的按钮
                                actionBar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();

                                        Toast.makeText(getContext(),"导出照片成功",Toast.LENGTH_SHORT).show();
                                        ImageView v = bottomActionBar.setDownLoadItem(R.drawable.album_export_already);
                                        v.setClickable(false);
                                        // Success stores "1" for the big image URL in preferences;
                                        // mExportStateDictionary keeps the false set when the
                                        // export began, so the button stays disabled when the user
                                        // returns to this item.
                                        savePreference(finalUrl, "1");
                                    }
                                });
                            } else {
                                actionBar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();

                                        Toast.makeText(getContext(), "图片路径缺失",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            // The watermarked bitmap is recycled right after posting, which works
                            // because the posted runnables never touch it.
                            if (waterMarkBmp != null) {
                                waterMarkBmp.recycle();
                            }
                        } else {
                            // An undecodable image, like a missing file below, goes to
                            // postExportFailed, which enables the button again.
                            postExportFailed(finalUrl);
                        }
                    } else {
                        postExportFailed(finalUrl);
                    }
                } else if (result == 1) { // video
                    final String videoUrl = currentPhotoInfo.getUrl();
                    // Videos are not copied here: the configured photo save directory and the
                    // video URL go to fileScanVideo, and the toast names that directory.
                    final String saveDir = SettingInfoMgr.GetSettingInfo(context).GetPhotoSavePath();
                    FileUtils.fileScanVideo(context, saveDir, videoUrl);
                    mProgressDialog.dismiss();
                    bottomActionBar.post(new Runnable() {
                        @Override
                        public void run() {
                            bottomActionBar.setDownLoadItem(R.drawable.album_export_already).setClickable(false);
                            savePreference(videoUrl, "1");
                            ToastUtils.showToast(getContext(), "视频导出在" + saveDir + "/文件夹下");
                        }
                    });
                }
            }
        };
        exportThread.start();
    }

    private void savePreference(String url, String value) {
        // The media URL itself is the preference key.
        SharedPreferenceManager.getInstacne(getContext()).setTagValue(url, value);
    }

    /**
     * Runs on the main thread: dismisses the dialog and sets the URL's entry back to true so the
     * export button can be used again.
     */
    private void postExportFailed(final String mediaUrl) {
        actionBar.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                mExportStateDictionary.put(mediaUrl, true);
                showDownloadBtnAccordingToState(true);
            }
        });
    }

    /*******************************************
     * 这一段主要是用来检测下载状态是否 发生改变
     * 主要用于 要改变图片时，或者是删除当前图片时
     **
     * @param url
     *******************************************/
    private void checkImgState(String url) {
        /**
         *  选中另外一项时， 查看一下他的下载状态。如果之前有下载过就显示之前一样，如果没有就设置未下载
         */
        Boolean pic_DownLoadState = mExportStateDictionary.get(url);
        // A stored value is reused as is; an unseen URL is recorded as true and shows the enabled
        // save icon.
        if (pic_DownLoadState != null) {
            showDownloadBtnAccordingToState(pic_DownLoadState);
        } else {
            showDownloadBtnAccordingToState(true);
            mExportStateDictionary.put(url, true);
        }
    }

    /**
     * 根据path路径判断 图片返回0 , video返回1
     **
     * @param path
     * @return
     */
    private int checkMediaType(String path) {
        // Only the text after the last dot counts, compared in upper case: "clip.Mp4" gives ".MP4"
        // and returns 1, "a.jpg" returns 0, and a path without a dot leaves suffix null and
        // returns 0. path must not be null.
        String suffix = null;
        int lastIndex = path.lastIndexOf(".");
        if (lastIndex > -1 && lastIndex < path.length()) {
            suffix = path.substring(lastIndex, path.length());
        }
        String finalPath = null;
        boolean result = false;
        if (suffix != null) {
            finalPath = suffix.toUpperCase();
            result = finalPath.endsWith("MP4") || finalPath.endsWith("AVI");
        }
        if (result) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 根据 currentIndex 重新取得当前项及其路径
     */
    private void setCurrentPhotoMannually() {
        // currentIndex must be a valid index into infoList; the URL follows the same video or
        // photo rule as elsewhere.
        currentPhotoInfo = infoList.get(currentIndex);
        mMediaObjectUrl = currentPhotoInfo.isVideo() ? currentPhotoInfo.getUrl() : currentPhotoInfo.getBigUrl();
    }

    /**
     * 更新顶部actionbar的 title
     * @param curItemIndex
     * @param cnt
     */
    private void updateActionbarTitle(int curItemIndex, int cnt) {
        // Converts the zero-based index to one-based, so index 0 of 4 gives "1/4".
        String title = String.format("%d/%d", curItemIndex + 1, cnt);
        actionBar.setUpActionbarTitle(title);
    }

}

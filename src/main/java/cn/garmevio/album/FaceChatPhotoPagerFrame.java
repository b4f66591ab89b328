/*
 * Shows album photos and videos full screen in a swipeable pager, with a top bar for leaving and a
 * bottom bar for deleting, importing or sending the visible item. One of the two open methods must
 * run first, because it sets the entry source, the starting index, the shared static list and the
 * adapter that the button handlers and exit paths rely on. A page listener keeps the index,
 * current item and title in step with the visible page. Taps on the zoom and video views toggle
 * the bars through the adapter's delegate callbacks. Every exit path releases the adapter and the
 * bottom bar, then hands control back to the album page.
 */
package cn.garmevio.album;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.adapter.AlbumPhotoPagerAdapter;
import cn.garmevio.album.model.PhotoInfo;
import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.album.view.VideoPlayView;
import cn.garmevio.album.view.ZoomImageView;
import cn.garmevio.album.view.actionbar.ActionBar;
import cn.garmevio.album.view.cell.ViewPagerCell;
import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.widget.AlertDialogV1;

import java.util.List;
import java.util.Locale;

/**
 * Serves as the album page's frame callback for back, close and entry-source queries, and as the
 * adapter's delegate that supplies the click listeners.
 */
public class FaceChatPhotoPagerFrame extends RelativeLayout implements FaceChatAlbumPage.FrameCallBack, View.OnClickListener, AlbumPhotoPagerAdapter.AlbumPhotoPagerAdapterDelegate {

  public boolean onResume;
  private ViewPager photoViewPager;
  private ActionBar actionBar;
  private ActionBar bottomActionBar;
  /**
   * Flipped by the tap listeners and also set by the hide and show helpers, so it tracks whether
   * the bars were last hidden.
   */
  private boolean isInFullScreen = false;
  /**
   * Position of the visible page; it drives the title, the id used for deletion and the "myView"
   * tag lookup of the current cell.
   */
  private int currentIndex;
  private EnterFrom enterFrom;
  public AlbumPhotoPagerAdapter mAdapter;
  private PhotoInfo currentPhotoInfo;
  private ViewPagerCell currentViewCell;
  private AlertDialogV1 dialog;
  private View deleteView, cancelView;
  private TextView dialogMessage;
  /**
   * Page last reported by onPageScrolled, used to find the cell whose video must stop when the
   * user swipes away.
   */
  private int lastPosition;

  public enum EnterFrom {
    FROM_CLOUD_ALBUM_NORMAL,
    FROM_CLOUD_ALBUM_HOMESCREEN,
    FROM_LOCAL_ALBUM_NORMAL,
    FROM_LOCAL_ALBUM_HOMESCREEN,
  }

  /**
   * Public gate for sending; while false, send only shows a short toast.
   */
  public boolean canSendToOthers;

  public FaceChatPhotoPagerFrame(Context context) {
    super(context);
    initView();
  }

  private void initView() {
    setBackgroundColor(Color.BLACK);
    // Being clickable makes this frame consume touches, so they do not fall through to views
    // beneath it.
    setClickable(true);
    photoViewPager = new ViewPager(getContext());
    photoViewPager.setBackgroundColor(Color.parseColor("#F7F7F7"));
    photoViewPager.setClickable(true);
    LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // The bars are added after the pager, so they draw on top of it.
    addView(photoViewPager, params1);
    actionBar = new ActionBar(getContext());
    actionBar.setId(R.id.topActionbar);
    actionBar.setUpLeftImageBtn(R.drawable.back_sendwho_bg);
    actionBar.setUpRightImageBtn(R.drawable.tohome_bg);
    actionBar.setOnActionbarMenuItemClick(new ActionBar.onActionbarMenuItemClick() {
      @Override
      public void onItemClick(int index) {
        // Index 0 returns to the previous frame; index 1 also closes the whole album page.
        if (index == 0) {
          if ((enterFrom == EnterFrom.FROM_LOCAL_ALBUM_NORMAL)) {
            ImageLoaderUtils.releaseMemory();
          }
          clearAndExitFrame();
        } else if (index == 1) {
          clearResourceAndExitPage();
        }
      }
    });
    LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(96));
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    addView(actionBar, params);

    bottomActionBar = new ActionBar(getContext());
    bottomActionBar.setId(R.id.bottomActionbar);
    bottomActionBar.setUpRightAnimationBtn();
    bottomActionBar.setOnActionbarMenuItemClick(new ActionBar.onActionbarMenuItemClick() {
      @Override
      public void onItemClick(int index) {
        // The same left button deletes for cloud entries and imports for local ones.
        if (index == 0) {
          if (enterFrom == EnterFrom.FROM_CLOUD_ALBUM_NORMAL || enterFrom == EnterFrom.FROM_CLOUD_ALBUM_HOMESCREEN) {
            showDeletePhotoDialog();
          } else if (enterFrom == EnterFrom.FROM_LOCAL_ALBUM_NORMAL || enterFrom == EnterFrom.FROM_LOCAL_ALBUM_HOMESCREEN) {
            uploadAndGoBackAlbumHomePage();
          }
        }
      }

      @Override
      public void onSendClick() {
        if (canSendToOthers) {
          // Images are sent by their big URL; cloud videos replace this with getUrl() below.
          String path = currentPhotoInfo.getBigUrl();
          if (enterFrom == EnterFrom.FROM_CLOUD_ALBUM_NORMAL || enterFrom == EnterFrom.FROM_CLOUD_ALBUM_HOMESCREEN) {
            if (path != null) {
              // The adapter's cells must be tagged "myView" plus their position; the type of the
              // cell's active view decides between the photo and video edit pages.
              currentViewCell = (ViewPagerCell) photoViewPager.findViewWithTag("myView" + currentIndex);
              if (currentViewCell.mCurrentActiveView instanceof ImageView) {
                FaceChatAlbumPage.sInstance.mSite.openEditPhotoPageFromLocalAlbum(path, FaceChatAlbumPage.sPeer, FaceChatAlbumPage.sIsOfficialMsg);
              } else if (currentViewCell.mCurrentActiveView instanceof VideoPlayView) {
                path = currentPhotoInfo.getUrl();
                FaceChatAlbumPage.sInstance.mSite.openEditVideoPageAndSend(path, FaceChatAlbumPage.sPeer, FaceChatAlbumPage.sIsOfficialMsg);
              }
            }
          } else if ((enterFrom == EnterFrom.FROM_LOCAL_ALBUM_NORMAL || enterFrom == EnterFrom.FROM_LOCAL_ALBUM_HOMESCREEN) && path != null) {
            boolean isImage = true;
            // Local items are classified by extension only: "Clip.MP4" lowercases to "clip.mp4",
            // so it counts as video and only gets a toast. Locale.ROOT keeps the lowercasing
            // independent of the device language.
            String lowerPath = path.toLowerCase(Locale.ROOT);
            if (lowerPath.endsWith("mp4") || lowerPath.endsWith("avi")) {
              isImage = false;
            }
            if (isImage) {
              FaceChatAlbumPage.sInstance.mSite.openEditPhotoPageFromLocalAlbum(path, FaceChatAlbumPage.sPeer, FaceChatAlbumPage.sIsOfficialMsg);
            } else {
              Toast.makeText(getContext(), "暂不支持发送视频", Toast.LENGTH_SHORT).show();
            }
          }
        } else {
          Toast.makeText(getContext(), "正在加载", Toast.LENGTH_SHORT).show();
        }
      }
    });
    LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(98));
    params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    addView(bottomActionBar, params2);
  }

  public void openPhotoPagerFromCloudAlbum(final int index) {
    currentIndex = index;
    lastPosition = index;
    enterFrom = EnterFrom.FROM_CLOUD_ALBUM_NORMAL;
    final List<PhotoInfo> infoList = FaceChatAlbumPage.sPhotoInfos;
    currentPhotoInfo = infoList.get(currentIndex);
    final int totalCount = FaceChatAlbumPage.sPhotoInfos.size();
    // Evaluated left to right, the int addition runs before the concatenation: for index 0 of 5
    // this gives 1, then "1/", then "1/5".
    StringBuilder str = new StringBuilder(index + 1 + String.valueOf("/") + totalCount);
    actionBar.setUpActionbarTitle(str);
    // Passing this as delegate lets the adapter pull the click listeners and the entry source.
    mAdapter = new AlbumPhotoPagerAdapter(getContext(), infoList, this);
    bottomActionBar.setUpLeftImageBtn(R.drawable.facechat_album_delete_bg);
    photoViewPager.setAdapter(mAdapter);

    // Selecting after setAdapter makes the pager start on the tapped item, not on page 0.
    photoViewPager.setCurrentItem(index);
    photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
        // As soon as the reported position differs from the one remembered, the previously
        // remembered cell's video is stopped if it is showing, so playback does not continue off
        // screen.
        if (lastPosition != i) {
          currentViewCell = (ViewPagerCell) photoViewPager.findViewWithTag("myView" + lastPosition);
          if (currentViewCell.mCurrentActiveView instanceof VideoPlayView) {
            VideoPlayView video = (VideoPlayView) currentViewCell.mCurrentActiveView;
            if (video.isVideoShow()) {
              video.stopOrPauseDisplayingVideo();
            }
          }
          lastPosition = i;
        }
      }

      @Override
      public void onPageSelected(final int position) {
        photoViewPager.setCurrentItem(position);
        // Title, index and current item are refreshed together, so send and delete act on the
        // visible page.
        actionBar.setUpActionbarTitle((position + 1) + "/" + totalCount);
        currentIndex = position;
        currentPhotoInfo = infoList.get(currentIndex);
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });
  }

  /**
   * The local variant uses text for the bottom left button and does not stop videos on scroll.
   */
  public void openPhotoPagerFromLocalAlbum(int index) {
    enterFrom = EnterFrom.FROM_LOCAL_ALBUM_NORMAL;
    currentIndex = index;
    lastPosition = index;
    bottomActionBar.setLeftTextBtn("导入");
    // The list comes from the thumbnail frame's static instance, which clear() nulls, so this must
    // run before any clear.
    final List<PhotoInfo> infoList = FaceChatThumbPhotoFrame.photoLayoutInstance.sPhotoInfos;
    currentPhotoInfo = infoList.get(currentIndex);
    final int totalCount = infoList.size();
    StringBuilder str = new StringBuilder(index + 1 + String.valueOf("/") + totalCount);
    actionBar.setUpActionbarTitle(str);
    mAdapter = new AlbumPhotoPagerAdapter(getContext(), infoList, this);
    photoViewPager.setAdapter(mAdapter);
    photoViewPager.setCurrentItem(index);
    photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageSelected(final int position) {
        photoViewPager.setCurrentItem(position);
        currentIndex = position;
        currentPhotoInfo = infoList.get(currentIndex);
        actionBar.setUpActionbarTitle((position + 1) + "/" + totalCount);
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });
  }

  /**
   * Needs mAdapter from an open method. The page back call comes last, after the resources are
   * released.
   */
  private void clearAndExitFrame() {
    mAdapter.release();
    bottomActionBar.release();
    FaceChatAlbumPage.sInstance.onFrameBack(this);
  }


  private void clear() {
    mAdapter.release();
    bottomActionBar.release();
    // Unlike clearAndExitFrame, this also drops the thumbnail frame's static instance.
    FaceChatThumbPhotoFrame.photoLayoutInstance = null;
    FaceChatAlbumPage.sInstance.onFrameBack(this); //将Frame切换置切换前的一个
  }


  private void clearResourceAndExitPage() {
    clear();
    FaceChatAlbumPage.sInstance.back();  //退出本地相册页面
  }

  /**
   * Order matters: this frame exits and the thumbnail and system photo frames are cleared before
   * the upload starts. currentPhotoInfo is still a field here, so it stays readable after the
   * release. A null big URL only shows a failure toast.
   */
  private void uploadAndGoBackAlbumHomePage() {
    clearAndExitFrame();
    FaceChatThumbPhotoFrame.photoLayoutInstance.clearPage();
    SystemPhotoFrame.sInstance.removeImageListLayout(getContext());  //清空上一页面的Frame
    if (currentPhotoInfo.getBigUrl() != null) {
      MyAlbumFrame.sInstance.onUploadImage(currentPhotoInfo.getBigUrl());
    } else {
      Toast.makeText(getContext(), "导入失败,无法找到该图片的路径", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 隐藏顶部和底部ActionBar
   */
  private void hideActionBar() {
    // Runs only when both bars are still visible, so repeated taps do not restart the fade. It
    // always animates from 1 to 0 over 100 ms.
    float alpha = actionBar.getAlpha();
    float alpha1 = bottomActionBar.getAlpha();
    if (alpha > 0 && alpha1 > 0) {
      ObjectAnimator animator1 = ObjectAnimator.ofFloat(actionBar,
              "Alpha", 1.0f, 0.0F);
      ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottomActionBar,
              "Alpha", 1.0f, 0.0F);
      final AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(animator1, animator2);
      animatorSet.setDuration(100);
      animatorSet.start();
      isInFullScreen = true;
    }
  }

  /**
   * 显示顶部和底部ActionBar
   */
  private void showAcionBar() {
    float alpha = actionBar.getAlpha();
    float alpha1 = bottomActionBar.getAlpha();
    // The mirror of hideActionBar: it only fades in when both bars are fully transparent.
    if (alpha <= 0 && alpha1 <= 0) {
      ObjectAnimator animator1 = ObjectAnimator.ofFloat(actionBar,
              "Alpha", 0.0f, 1.0f);
      ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottomActionBar,
              "Alpha", 0.0f, 1.0f);
      final AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(animator1, animator2);
      animatorSet.setDuration(100);
      animatorSet.start();
      isInFullScreen = false;
    }
  }

  @Override
  public boolean onBackCall() {
    // Consumes back by returning true. Unlike the top bar's back button, it never releases the
    // image loader memory.
    clearAndExitFrame();
    return true;
  }

  private void showDeletePhotoDialog() {
    // A new dialog and views are built on each call; onClick tells delete from cancel by comparing
    // against these latest view references.
    dialog = new AlertDialogV1(getContext());
    View view = LayoutInflater.from(getContext()).inflate(R.layout.facechat_album_dialog_delete_photo, null);
    dialogMessage = (TextView) view.findViewById(R.id.tv_message);
    deleteView = view.findViewById(R.id.tv_delete);
    cancelView = view.findViewById(R.id.tv_cancel);
    dialogMessage.setText("确定要从“故事”删除吗?");
    LayoutParams layoutParams = new LayoutParams(ShareData.PxToDpi_xhdpi(540), ShareData.PxToDpi_xhdpi(350));
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    dialog.show();
    dialog.addContentView(view, layoutParams);
    deleteView.setOnClickListener(this);
    cancelView.setOnClickListener(this);
  }

  private void deletePhoto() {
    // Only FROM_CLOUD_ALBUM_NORMAL deletes. For any other entry source, confirming just dismisses
    // the dialog.
    if (enterFrom == EnterFrom.FROM_CLOUD_ALBUM_NORMAL) {
      // The id string must be a decimal integer; otherwise Integer.valueOf throws
      // NumberFormatException.
      int currentPhotoId = Integer.valueOf(FaceChatAlbumPage.sPhotoInfos.get(currentIndex).getId());
      MyAlbumFrame.sInstance.deleteInBig(currentPhotoId);
      clearAndExitFrame();
    }
  }

  @Override
  public void onClose() {
    clear();   //在切换Frame之前执行清空操作
  }

  @Override
  public void onClick(View v) {
    if (v == deleteView) {
      // The dialog is dismissed before deleting, because deletePhoto may also exit the frame.
      dialog.dismiss();
      deletePhoto();
    } else if (v == cancelView) {
      dialog.dismiss();
    }
  }

  @Override
  public ZoomImageView.OnZoomViewClickEvent getImageClickInterface() {
    return new ZoomImageView.OnZoomViewClickEvent() {
      @Override
      public void onViewClick() {
        // The flag is flipped first, then acted on: starting from false, it becomes true and the
        // bars hide.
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
        // Play always hides and stop always shows; the helpers update the flag themselves.
        hideActionBar();
      }

      @Override
      public void onVideoStopClick() {
        showAcionBar();
      }

      @Override
      public void onVideoOtherStateClick() {
        // Other taps on the video behave like an image tap and toggle the bars.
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
    // Null until one of the open methods has set it.
    return enterFrom;
  }

  /**
   * 页面重新激活时通知所有视频视图
   */
  public void onResume() {
    // Requires mAdapter from an open method; every video view the adapter reports is resumed with
    // true.
    List<VideoPlayView> list = mAdapter.getVideoViewList();
    for (VideoPlayView videoPlayView : list) {
      videoPlayView.onResume(true);
    }
  }
}

/*
 * Builds a photo picker that shows either a folder list or an image grid, and keeps the user's
 * chosen images in one ordered list that feeds a thumbnail strip and the final result. The caption
 * bar's All and More buttons swap the page shown in mContainer through setActivePage, which
 * records each page in mPageStack so that onBack can step back through them. A magnifier tap on
 * the grid opens an ImageViewer preview over the grid with its own top bar and a choose button,
 * and the grid, the preview and the strip all update mChoosedImages together with each ImageInfo's
 * selected flag. Callers configure the page through SetData after it is built, and the chosen
 * paths go to an OnChooseImageListener if one is set, otherwise to the site.
 */
package cn.garmevio.PhotoPicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.PhotoPicker.FolderPage.OnItemClickListener;
import cn.garmevio.PhotoPicker.ImageStore.FolderInfo;
import cn.garmevio.PhotoPicker.ImageStore.ImageInfo;
import cn.garmevio.PhotoPicker.site.PhotoPickerPageSite;
import cn.garmevio.facechat.R;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.ShareData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择器首页
 * 
 */
public class PhotoPickerPage extends IPage
{
	/**
	* 模块，MODE_SINGLE是单选模块，选择后返回url 。
	*/
	public static final int MODE_SINGLE=0;
	/**
	* 模块，MODE_MULTI是多选模块，选择后返回url数组。
	*/
	public static final int MODE_MULTI=1;
	/**
	* 模块，MODE_PUZZLES是拼图模块，可以选择多张图片，并选择跳转到拼图页。
	*/
	public static final int MODE_PUZZLES=2;
	/**
	 * Modes 4 and 5 pick their own OK-button image; mode 4 also lets the same image be added more
	 * than once, and mode 5 hides the maximum label and the thumbnail row. Modes 6 and 7 are read
	 * only as next-mode values that change the single-mode preview button's label, and 8 is the
	 * default next mode.
	 */
	public static final int MODE_REPEAT=4;
	public static final int MODE_CLOUD=5;
	public static final int MODE_BEAUTY=6;
	public static final int MODE_ADVANCE=7;
	public static final int MODE_OTHER=8;
	
	
	// 控件
	private RelativeLayout mContainer;
	private ImageView mBackBtn;// 返回按钮
	private TextView mTitle;// 选择相册
	private LinearLayout mTopBarBtnGroup;// 两个按钮
	
	// 按钮
	private ImageView mBtnAll;// 全部
	private ImageView mBtnMore;// 更多

	/**
	 * Rebuilt by each playImages call: a full-width LinearLayout bar in MODE_SINGLE and a small
	 * check-mark ImageView in the multi-select modes, which is why the code checks instanceof
	 * ImageView before swapping its image.
	 */
	private View mChooseBtn;

	// 其他
	private ImageList mImageList;
	private IPage mPage;//当前显示的页
	/**
	 * Ordered chosen images; this order becomes the order of the returned paths. Entries are added
	 * and removed together with ImageInfo.selected and the strip's thumbnails, and in MODE_REPEAT
	 * the same object may appear more than once.
	 */
	private ArrayList<ImageInfo> mChoosedImages;

	/**
	 * Field initializers run before the constructor body, so initialize always sees MODE_SINGLE
	 * and starts with the strip hidden; setMode shows it later.
	 */
	private int mMode = MODE_SINGLE;// 默认模式为单选模式
	/**
	 * Read only by playImages, and only to pick the label of the single-mode choose button.
	 */
	private int mNextMode=MODE_OTHER;
	
	/**
	 * Page ids, newest last, with each id stored at most once (see pushToPageStack).
	 */
	private ArrayList<Integer> mPageStack;

	/**
	 * Tracks which caption tab (All or More) the user is browsing under, and stays PAGE_FOLDERLIST
	 * while inside a folder's images; onBack uses it to rebuild the caption bar when leaving the
	 * preview.
	 */
	private int mCurPage;

	protected PhotoPickerPageSite m_site;
	private OnChooseImageListener mOnChooseImageListener;
	/**
	 * Enforced in onPreChoose; it is also the count shown by the strip label once
	 * setChooseMaxNumber runs.
	 */
	private int mChooseMaxNumber = 1;// 选择图片最大张数
	/**
	 * Checked only when the strip's OK button is pressed.
	 */
	private int mChooseMinNumber = 1;// 选择图片最小张数

	/**
	 * Lower bound on short side divided by long side for images in the validated modes; for
	 * example 1000x4000 gives 0.25 and is refused, while 1000x3000 gives about 0.333 and passes.
	 */
	private float mRatioRestrict=0.3125f;
	
	/**
	 * The site must be a PhotoPickerPageSite, because pages are built through its folder and image
	 * sub-sites.
	 */
	public PhotoPickerPage(Context context, BaseSite site)
	{
		super(context, site);
		mChoosedImages = new ArrayList<ImageInfo>();
		mPageStack = new ArrayList<Integer>();
		mCurPage = PAGE_FOLDERLIST;

		m_site = (PhotoPickerPageSite) site;
		// initialize ends by opening the all-images grid, so the PAGE_FOLDERLIST value set just
		// above is overwritten before the constructor returns.
		initialize(context);
	}

	private void initialize(Context context)
	{
		 setBackgroundColor(0xffedede9);
		RelativeLayout fr = new RelativeLayout(getContext());
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		fl.gravity=Gravity.LEFT|Gravity.TOP;
		addView(fr, fl);

		// 添加标题栏
		FrameLayout captionBar = new FrameLayout(context);
		captionBar.setId(R.id.photo_picker_caption_bar);
// One horizontally tiled drawable is used as the background of both the caption bar and the
// preview top bar.
BitmapDrawable bmpDraw=new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),R.drawable.frame_topbar_bk));
//repeatX
bmpDraw.setTileModeX(Shader.TileMode.REPEAT);
		captionBar.setBackgroundDrawable(bmpDraw);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		fr.addView(captionBar, rl);

		// 添加顶部视图
		mPlayTopBar=new FrameLayout(context);
		// The preview bar sits inside the caption bar beneath the later-added controls; playImages
		// hides those controls and shows this bar.
		mPlayTopBar.setVisibility(View.GONE);
		mPlayTopBar.setBackgroundDrawable(bmpDraw);
		FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl1.gravity=Gravity.CENTER;
		// The back, close and title views of the preview bar all share mOnClickListener, which
		// routes the back and close buttons to onBack.
		captionBar.addView(mPlayTopBar,fl1);
		
		FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl2.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		mPlayViewBackBtn=new ImageView(context);
		mPlayViewBackBtn.setImageDrawable(CommonUtils
				.CreateXHDpiBtnSelector((Activity) (getContext()),
						R.drawable.framework_back_btn_out,
						R.drawable.framework_back_btn_over));
		mPlayTopBar.addView(mPlayViewBackBtn, fl2);
		mPlayViewBackBtn.setOnClickListener(mOnClickListener);
		
		FrameLayout.LayoutParams fl3 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl3.gravity=Gravity.CENTER;
		mTitleView=new TextView(getContext());
		mTitleView.setTextColor(0xff666666);
		
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		mPlayTopBar.addView(mTitleView, fl3);
		
		
		FrameLayout.LayoutParams fl4 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl4.gravity=Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		mCloseBtn=new ImageView(context);
		mCloseBtn.setImageDrawable(CommonUtils
				.CreateXHDpiBtnSelector((Activity) (getContext()),
						R.drawable.puzzle_close_btn_out,
						R.drawable.puzzle_close_btn_over));
		mPlayTopBar.addView(mCloseBtn, fl4);
		mCloseBtn.setOnClickListener(mOnClickListener);
		
		mBackBtn = new ImageView(getContext());
		mBackBtn.setImageDrawable(CommonUtils
				.CreateXHDpiBtnSelector((Activity) (getContext()),
						R.drawable.framework_back_btn_out,
						R.drawable.framework_back_btn_over));
		FrameLayout.LayoutParams l2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		l2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		captionBar.addView(mBackBtn, l2);
		mBackBtn.setOnClickListener(mOnClickListener);

		// 添加两个按钮
		mTopBarBtnGroup = new LinearLayout(context);
		mTopBarBtnGroup.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams l3 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		l3.gravity = Gravity.CENTER;
		captionBar.addView(mTopBarBtnGroup, l3);

		mBtnAll = new ImageView(context);
		// The "choosed" image marks the All tab as active, matching the all-images grid that
		// initialize opens.
		mBtnAll.setImageResource(R.drawable.imagelayout_allbtn_choosed);
		mTopBarBtnGroup.addView(mBtnAll);
		mBtnAll.setOnClickListener(mOnClickListener);

		mBtnMore = new ImageView(context);
		mBtnMore.setImageResource(R.drawable.imagelayout_morebtn);
		mTopBarBtnGroup.addView(mBtnMore);
		mBtnMore.setOnClickListener(mOnClickListener);

		// 添加标题
		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setTextColor(0xff6e6e6e);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		mTitle.setSingleLine();
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitle.setText("选择相册");
		// The title is shown only inside a folder's image list, where it carries the folder name
		// in place of the tab buttons.
		mTitle.setVisibility(View.GONE);
		// With getRealPixel2, on a 1080-pixel-wide screen the width is 1080*250/480 = 562 pixels.
		FrameLayout.LayoutParams l4 = new FrameLayout.LayoutParams(
				getRealPixel2(250), FrameLayout.LayoutParams.WRAP_CONTENT);
		l4.gravity = Gravity.CENTER;
		captionBar.addView(mTitle, l4);

		// 多选界面
		mImageList = new ImageList(context);
		mImageList.setId(R.id.photo_picker_image_list);
		// This test always hides the strip here, because mMode is still MODE_SINGLE.
		if (mMode == MODE_SINGLE) {
			mImageList.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		fr.addView(mImageList, rl2);

		// 切换图片窗口
		mContainer = new RelativeLayout(context);
		mContainer.setBackgroundColor(0xffe8e8e8);
		RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// These rules depend on the ids set on the caption bar and the strip, so the page area
		// fills exactly the space between the two.
		rl3.addRule(RelativeLayout.BELOW, R.id.photo_picker_caption_bar);
		rl3.addRule(RelativeLayout.ABOVE, R.id.photo_picker_image_list);
        // A negative top margin pulls the page area up under the caption bar's lower edge.
        rl3.topMargin = ShareData.PxToDpi_hdpi(-4);
		fr.addView(mContainer, rl3);

		// listImages must run after mContainer exists, because setActivePage clears it and adds
		// the new page to it.
		mCurPage = PAGE_IMAGELIST;
		listImages(null);
	}

	/**
	 * 设置选择监听器
	 * 
	 * @param l
	 *            被设置的监听器
	 */
	public void setOnChooseListener(OnChooseImageListener l)
	{
		mOnChooseImageListener = l;
	}

	/**
	 * 设置最大选择数量
	 * 
	 * @param max
	 *            最大选择数量
	 */
	protected void setChooseMaxNumber(int max)
	{
		// The strip is built before any caller can reach this method, so its label follows the new
		// maximum.
		mChooseMaxNumber = max;
		if (mImageList != null)
			mImageList.setMaxNumber(max);
	}

	/**
	 * 设置最小选择数量
	 * 
	 * @param min
	 *            最小选择数量
	 */
	protected void setChooseMinNumber(int min)
	{
		mChooseMinNumber = min;

	}

	/**
	 * 设置选择器模式，单选or多选
	 * 
	 * @param mode
	 *            被设置的模式
	 */
	protected void setMode(int mode)
	{
		mMode = mode;

		// Single mode hides the strip; every other mode shows it and first restores the defaults
		// so that switching away from MODE_CLOUD leaves nothing hidden.
		if (mMode == MODE_SINGLE) {
			if (mImageList != null) {
				mImageList.setVisibility(View.GONE);
			}
		} else {
			if (mImageList != null) {
				mImageList.setVisibility(View.VISIBLE);

				// These values undo what MODE_CLOUD hides.
				mImageList.setMaxVisible(View.VISIBLE);
				mImageList.setScrollVisible(View.VISIBLE);
				mImageList.setPreText("当前选中");
				mImageList.setNextText("");
			}
		}

		// Only modes 1, 2, 4 and 5 change the OK button image; the remaining modes keep the image
		// the strip was built with or the one set by setOkBtnStyle.
		switch (mMode) {
		case MODE_SINGLE:
			break;
		case MODE_MULTI:
			mImageList
					.setOkBtnImage(R.drawable.imagelayout_btn_insert,
							R.drawable.imagelayout_btn_insert_over);
			break;
		case MODE_REPEAT:
			mImageList
					.setOkBtnImage(R.drawable.imagelayout_btn_add,
							R.drawable.imagelayout_btn_add_over);
			break;
		case MODE_PUZZLES:

			mImageList
					.setOkBtnImage(R.drawable.imagelayout_btn_puzzle_out,
							R.drawable.imagelayout_btn_puzzle_over);
			break;
		case MODE_CLOUD:
			mImageList.setMaxVisible(View.GONE);
			mImageList.setScrollVisible(View.GONE);
			mImageList.setPreText("已选择");
			mImageList.setNextText("张照片");
			mImageList
					.setOkBtnImage(R.drawable.imagelayout_btn_upload,
							R.drawable.imagelayout_btn_upload_over);
			break;
		default:
			break;

		}
	}

	/**
	 * 设置单选时，点击后进入的下一步模式
	 * @param nextMode
	 */
	public void setNextMode(int nextMode){
		// Has effect only if set before a preview opens, because playImages reads it when it
		// builds the button.
		mNextMode=nextMode;
	}
	
	
	/**
	 * Overrides the OK image chosen by setMode, so it should be called after setMode.
	 */
	public void setOkBtnStyle(int out, int over)
	{
		if (mImageList != null) {
			mImageList.setOkBtnImage(out, over);
		}
	}
	
	
	/**
	 * Scans every image ImageStore returns and keeps those whose selected flag is set, in store
	 * order.
	 */
	public static ImageInfo[] getSelImgs(Context context) {
		ArrayList<ImageInfo> o=new ArrayList<ImageInfo>();
		ArrayList<ImageInfo> a=ImageStore.getImages(context);
		if(a!=null)
		{
			ImageInfo[] imgs=a.toArray(new ImageInfo[a.size()]);
			for(int i=0;i<imgs.length;i++)
			{
				ImageInfo img=imgs[i];
				if(img.selected)
					o.add(img);
			}
		}
		// Returns null rather than an empty array when nothing is selected or the store returns
		// null.
		return (o.size()>0)?o.toArray(new ImageInfo[o.size()]):null;
	}
	
	/**
	 * 设置已选择的图片信息
	 * 
	 * @param paths
	 *            -已选择的图片的路径
	 */
	private void setSelImgs(ArrayList<String> paths)
	{
		// Resolves each path to the store's own ImageInfo objects, so the chosen list, the strip
		// and the grid all refer to the same instances.
		ArrayList<ImageInfo> mSelImgs = new ArrayList<ImageInfo>();
		ArrayList<ImageInfo> a = ImageStore.getImages(getContext());
		if (a != null) {
			ImageInfo[] images = a.toArray(new ImageInfo[a.size()]);
			for (int i = 0; i < paths.size(); i++) {

				for (int j = 0; j < images.length; j++) {
					// Paths are compared case-insensitively and the first match wins; a path with
					// no match is skipped, and a path listed twice adds the same object twice.
					if (paths.get(i).equalsIgnoreCase(images[j].image)) {
						ImageInfo img = images[j];
						mSelImgs.add(img);
						break;
					}
				}
			}
		}

		ImageInfo[] selImgs = mSelImgs.toArray(new ImageInfo[mSelImgs.size()]);
		if (selImgs != null) {
			for (int i = 0; i < selImgs.length; i++) {
				ImageInfo img = selImgs[i];
				// In MODE_REPEAT the selected flag is cleared, so the grid does not mark these
				// images even though they are in the chosen list.
				if(mMode!=MODE_REPEAT)
					img.selected = true;
				else
					img.selected=false;
				// This reads mMode, which is why SetData applies the mode before the preset
				// images.
				mChoosedImages.add(img);
				mImageList.addImage(img);
			}
		}
	}

	private void setSelImgs(ImageInfo[] selImgs) {
		if (selImgs != null) {
			// Only the paths are kept, so the caller's objects are replaced by the store's own
			// instances with the same paths.
			ArrayList<String> imgs = new ArrayList<String>();
			for (int i = 0; i < selImgs.length; i++) {
				imgs.add(selImgs[i].image);
			}
			setSelImgs(imgs);
		}
	}
	
	private void listImages(String folder)
	{
		// setActivePage discards the old page and builds a new ImagePage, so both listeners must
		// be attached again every time; a null folder is what the All tab passes.
		IPage page = setActivePage(PAGE_IMAGELIST);
		if (page != null) {
			ImagePage imgPage = (ImagePage) page;
			imgPage.loadFiles(folder);
			// Selection changes from the grid go to mImageChooseListener, and the grid's
			// pre-selection checks go to mOnPreChooseImageListener.
			imgPage.setOnImageSelectListener(mImageChooseListener);
			imgPage.setOnPreChooseImageListener(mOnPreChooseImageListener);
		}
	}

	private void listFolders()
	{
		// Unlike listImages this does not check for null, so it depends on the folder site
		// returning a FolderPage.
		FolderPage page = (FolderPage) setActivePage(PAGE_FOLDERLIST);
		page.loadFolders();
		page.setOnItemClickListener(mFolderItemClickListener);
	}

	private void playImages(ImageInfo[] imgs, int index)
	{
		// Hides the normal caption controls and shows the preview bar; onBack reverses this
		// according to mCurPage.
		mTopBarBtnGroup.setVisibility(View.GONE);
		mBackBtn.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
		
		mPlayTopBar.setVisibility(View.VISIBLE);

		// The grid is only hidden, not removed, so its scroll position and selection survive when
		// the preview closes.
		if (mPage instanceof ImagePage) {
			((ImagePage) mPage).setVisibility(View.GONE);
		}

		// Each preview gets a new viewer; setActivePage, onBack and onClose clear it and set the
		// field to null, which the rest of the code uses as "no preview open".
		mPlayView = new ImageViewer(getContext());
		mPlayView.setBackgroundColor(0xffffffff);
		mPlayView.setSwitchListener(new ImageViewer.OnSwitchListener() {
			
			@Override
			public void onSwitch(ImageInfo img,int index) {
				// Shows a 1-based position, for example index 0 of 12 images gives "1/12", and
				// re-marks the check button for the newly shown image.
				mTitleView.setText((index+1)+"/"+mPlayView.getImageCount());
			
				if(mChooseBtn!=null&&mChooseBtn instanceof ImageView){
					if (!mChoosedImages.contains(img)) {
						((ImageView)mChooseBtn).setImageResource(R.drawable.photopicker_choose_out);
					}else{
						((ImageView)mChooseBtn).setImageResource(R.drawable.photopicker_choose_over);
					}
				}
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mContainer.addView(mPlayView, params);
		mPlayView.setImages(imgs);
		mPlayView.enter(index);
		mPlayView.setOnClickListener(mOnClickListener);
		mTitleView.setText((index+1)+"/"+mPlayView.getImageCount());
		// MODE_SINGLE gets a labelled bottom bar, the multi-select modes get a check mark in the
		// bottom-right corner, and the remaining modes get no new button.
		switch (mMode) {
		case MODE_SINGLE:
			// The bar's id lets the viewer be placed above it through the ABOVE rule set below.
			mChooseBtn=new LinearLayout(getContext());
			mChooseBtn.setId(R.id.photo_picker_btn_choose);
			mChooseBtn.setOnClickListener(mOnClickListener);
			((LinearLayout)mChooseBtn).setGravity(Gravity.CENTER);
			mChooseBtn.setBackgroundResource(R.drawable.puzzle_next_bg);
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mChooseBtn.setLayoutParams(params);
			mContainer.addView(mChooseBtn);
			
			TextView text=new TextView(getContext());
			text.setTextColor(0xffffffff);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			TextPaint tp=text.getPaint();
			tp.setFakeBoldText(true);
			text.setText("使用相片");
			if(mNextMode==MODE_BEAUTY){
				text.setText("进入美颜");
			}else if(mNextMode==MODE_ADVANCE){
				text.setText("进入美化");
			}
			LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			((LinearLayout)mChooseBtn).addView(text,ll);
			
			ImageView img=new ImageView(getContext());
			img.setImageResource(R.drawable.puzzle_next_arrow);
			ll=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			ll.leftMargin=ShareData.PxToDpi_hdpi(16);
			((LinearLayout)mChooseBtn).addView(img,ll);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Replaces the viewer's earlier parameters so the image does not extend under the bar.
			params.addRule(RelativeLayout.ABOVE, R.id.photo_picker_btn_choose);
			params.bottomMargin=ShareData.PxToDpi_hdpi(1);
			mPlayView.setLayoutParams(params);
			
			break;
		case MODE_MULTI:
		case MODE_PUZZLES:
		case MODE_REPEAT:
		case MODE_CLOUD:
			// The initial check image reflects whether the image at the starting index is already
			// in mChoosedImages.
			mChooseBtn = new ImageView(getContext());
			mChooseBtn.setOnClickListener(mOnClickListener);
			((ImageView) mChooseBtn)
					.setImageResource(mChoosedImages.contains(mPlayView.getCurImage())
							? R.drawable.photopicker_choose_over
							: R.drawable.photopicker_choose_out);
			mChooseBtn.setPadding(ShareData.PxToDpi_hdpi(10),
					ShareData.PxToDpi_hdpi(10), ShareData.PxToDpi_hdpi(10),
					ShareData.PxToDpi_hdpi(10));
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mChooseBtn.setLayoutParams(params);
			mContainer.addView(mChooseBtn);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the grid's selection changes and updates mChoosedImages and the strip from each
	 * image's selected flag.
	 */
	private ImagePage.OnImageSelectListener mImageChooseListener = new ImagePage.OnImageSelectListener()
	{

		@Override
		public void onSelected(ImageInfo[] imgs)
		{
			if (imgs != null) {
				if (imgs.length > 0) {
					// Single mode never collects a list; its result is sent from onPreChoose
					// instead.
					if (mMode != MODE_SINGLE) {
						ImageInfo info;
						for (int i = 0; i < imgs.length; i++) {
							info = imgs[i];
							// An image that is selected but not in the list is added; one that is
							// in the list but no longer selected is removed; all other cases leave
							// the list unchanged.
							if (!mChoosedImages.contains(info)) {
								if (info.selected) {
									mChoosedImages.add(info);
									if (mImageList != null)
										mImageList.addImage(info);
								}
							} else {
								if (!info.selected) {
									mChoosedImages.remove(info);
									if (mImageList != null)
										mImageList.delImage(info);
								}
							}
						}
					}
				}
			}
		}

		@Override
		public void onScaleBtnSelected(ImageInfo[] imgs, int index)
		{
			// The grid's magnifier button opens the preview at the tapped index.
			if (imgs != null)
				playImages(imgs, index);
		}

	};

	private OnClickListener mOnClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (v == mBackBtn) {
				// 返回
				PhotoPickerPage.this.onBack();
			} else if (v == mBtnMore) {
				// 更多
				mCurPage = PAGE_FOLDERLIST;
				// Switching to the folder tab swaps the two tab images and rebuilds the folder
				// page.
				mTopBarBtnGroup.setVisibility(View.VISIBLE);
				mBtnMore.setImageResource(R.drawable.imagelayout_morebtn_choosed);
				mBtnAll.setImageResource(R.drawable.imagelayout_allbtn);
				mTitle.setVisibility(View.GONE);
				listFolders();
			} else if (v == mBtnAll) {
				// 全部
				mCurPage = PAGE_IMAGELIST;
				mTopBarBtnGroup.setVisibility(View.VISIBLE);
				mBtnMore.setImageResource(R.drawable.imagelayout_morebtn);
				mBtnAll.setImageResource(R.drawable.imagelayout_allbtn_choosed);
				mTitle.setVisibility(View.GONE);
				listImages(null);
			} else if (v == mPlayView) {
				// 点击大图时退出预览
				PhotoPickerPage.this.onBack();
			} else if (v == mChooseBtn) {
				// In the preview, the choose button acts on the single image currently displayed.
				ImageInfo[] imgs = null;
				if (mPlayView != null) {
					imgs = new ImageInfo[] { mPlayView
							.getCurImage() };
				}
				// A true result means onPreChoose has either refused the image or already handled
				// it; in MODE_SINGLE it has already sent the result, and the switch below does
				// nothing.
				boolean flag = mOnPreChooseImageListener.onPreChoose(imgs);

				switch (mMode) {
				case MODE_MULTI:
				case MODE_PUZZLES:
				case MODE_REPEAT:
				case MODE_CLOUD:
					if (imgs != null && imgs.length > 0) {
						for (int i = 0; i < imgs.length; i++) {
							ImageInfo info = imgs[i];
							// Skips only a refused attempt to add; a refused tap on an image that
							// is already chosen still deselects it.
							if (flag && !info.selected && !mChoosedImages.contains(info))
								continue;
							// Flips the flag and mirrors it into the grid so both views stay in
							// sync.
							info.selected = !info.selected;
							if (mPage instanceof ImagePage) {
								((ImagePage) mPage).setSelected(info,
										info.selected);
							}
							// Adds only if not already chosen and not refused; otherwise a
							// deselected image is removed, and the check mark and the strip
							// follow.
							if (!mChoosedImages.contains(info)
									&& !flag) {
								if (info.selected) {
									mChoosedImages.add(info);
									if (mChooseBtn != null
											&& mChooseBtn instanceof ImageView) {
										((ImageView) mChooseBtn)
												.setImageResource(R.drawable.photopicker_choose_over);
									}
									if (mImageList != null)
										mImageList.addImage(info);
								}
							} else {
								if (!info.selected) {
									mChoosedImages.remove(info);
									if (mChooseBtn != null
											&& mChooseBtn instanceof ImageView) {
										((ImageView) mChooseBtn)
												.setImageResource(R.drawable.photopicker_choose_out);
									}
									if (mImageList != null)
										mImageList.delImage(info);
								}
							}
						}
					}
					break;
				default:
					break;
				}
			} else if (v == mCloseBtn) {
				PhotoPickerPage.this.onBack();
			} else if (v == mPlayViewBackBtn) {
				PhotoPickerPage.this.onBack();
			}
		}

	};

	private ImagePage.OnPreChooseImageListener mOnPreChooseImageListener = new ImagePage.OnPreChooseImageListener()
	{

		@Override
		public boolean onPreChoose(ImageInfo[] imgs)
		{
			// Returns true when the caller must not apply the tap itself, either because the image
			// is refused or because this method has already handled it.
			if (imgs == null)
				return false;
			// Repeat mode handles the first image here and always returns true, so callers never
			// toggle it; the duplicate dialog is asynchronous, and its Add button appends the
			// image later.
			if (mMode==MODE_REPEAT) {
				if (imgs.length > 0) {
					final ImageInfo img = imgs[0];
					File file = new File(img.image);
					// A missing file is refused before any count check.
					if (file.exists() == false) {
						Toast toast = Toast.makeText(getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
						toast.show();
						toast.setGravity(Gravity.CENTER, 0, 0);
						return true;
					}
					// At the limit a toast is shown and nothing is added; for example, with a
					// maximum of 4 and 4 entries, even a duplicate is refused.
					if (mChoosedImages.size() < mChooseMaxNumber) {
						if (!mChoosedImages.contains(img)) {
							mChoosedImages.add(img);
							if (mImageList != null) {
								mImageList.addImage(img);
							}
						} else {
							// 重复选择时确认是否继续添加
							AlertDialog dlg = new AlertDialog.Builder(getContext())
									.create();
							// A path already in the list is added again only after the user
							// confirms.
							dlg.setTitle("确实添加");
							dlg.setMessage("这张图刚才已经选过了，是否继续添加？");
							dlg.setCanceledOnTouchOutside(false);
							dlg.setButton(AlertDialog.BUTTON_POSITIVE, "添加",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mChoosedImages.add(img);
											if (mImageList != null) {
												mImageList.addImage(img);
											}
										}
									});
							dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
									(DialogInterface.OnClickListener) null);
							dlg.show();

						}
					}else{
						Toast.makeText(getContext(), "当前已选择了"+mChooseMaxNumber+"张图片", Toast.LENGTH_SHORT).show();
					}
				}
				return true;

			}
			// This list does not include modes 6, 7 and 8, so images in those modes skip the file
			// and ratio checks.
			if (mMode == MODE_PUZZLES|| mMode==MODE_REPEAT || mMode==MODE_CLOUD || mMode==MODE_SINGLE || mMode==MODE_MULTI) {
				for (int i = 0; i < imgs.length; i++) {
					ImageInfo info = imgs[i];
					// Images that are already selected are being deselected, so they are not
					// checked.
					if (info.selected)
						continue;
					if (info.image != null) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// Only the image bounds are decoded, so no pixel memory is allocated for
						// the size check.
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(info.image, opts);
						// Bounds that cannot be read refuse the image only when the file is
						// missing; an existing file that cannot be decoded passes without a ratio
						// check.
						if (opts.outWidth <= 0 || opts.outHeight <= 0) {
							// 文件已被删除
							File file = new File(info.image);
							if (file.exists() == false) {
								Toast toast = Toast.makeText(getContext(),
										"无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
								toast.show();
								toast.setGravity(Gravity.CENTER, 0, 0);
								return true;
							}
						} else {
							// Ratios above 1 are inverted so portrait and landscape images are
							// judged alike; for example 3000x1000 becomes 1000/3000, about 0.333.
							float ratio = (float) opts.outWidth
									/ (float) opts.outHeight;
							if(ratio>1)ratio=1.f/ratio;
							if (ratio < mRatioRestrict) {
								Toast toast = Toast.makeText(getContext(),
										"不支持此比例的图片", Toast.LENGTH_SHORT);
								toast.show();
								toast.setGravity(Gravity.CENTER, 0, 0);
								return true;
							}
						}
					}
				}
			}
			// Single mode returns the first image at once, without using the chosen list or the
			// strip.
			if (mMode == MODE_SINGLE) {
				onChoosedImages(new String[] { imgs[0].image });
				return true;
			}
			// Chosen images that this tap would deselect are subtracted first; with a maximum of 9
			// and 9 chosen, tapping a chosen image gives 8 and is allowed, while tapping a new one
			// gives 9 and is refused.
			int number = mChoosedImages.size();
			ImageInfo info;
			for (int i = 0; i < imgs.length; i++) {
				info = imgs[i];
				if (mChoosedImages.contains(info)) {
					if (info.selected) {
						number--;
					}
				}
			}
			if (mMode == MODE_MULTI || mMode==MODE_PUZZLES || mMode==MODE_CLOUD) {
				if (number >= mChooseMaxNumber) {
					Toast.makeText(getContext(), "当前已选择了" + mChooseMaxNumber + "图片",
							Toast.LENGTH_SHORT).show();
					return true;
				}
			}
			// False lets the caller toggle the image and update the chosen list itself.
			return false;
		}
	};

	private OnItemClickListener mFolderItemClickListener = new OnItemClickListener()
	{

		@Override
		public void onItemClick(FolderInfo info)
		{
			// Inside a folder the tab buttons give way to the back button and the folder name;
			// mCurPage stays PAGE_FOLDERLIST so that onBack can restore this bar later.
			if (info != null) {
				mBackBtn.setVisibility(View.VISIBLE);
				
					mTopBarBtnGroup.setVisibility(View.GONE);
					
					if(info.folder!=null)
					mTitle.setText(info.folder);
					mTitle.setVisibility(View.VISIBLE);
			
				// Opening the folder pushes PAGE_IMAGELIST on top of the stack, so onBack can pop
				// back to the folder list.
				listImages(info.folder);
			}
		}

	};

	/**
	 * Rebuilds the container for the given page and returns it, or null for an unknown id or when
	 * the site returns no view.
	 */
	private IPage setActivePage(int page)
	{
		mCurrentPage = page;
		// Clears the container, which also removes any open preview and its choose button, before
		// the old page is closed and the viewer is cleared.
		mContainer.removeAllViews();
		if (mPage != null) {
			mPage.onClose();
			mPage = null;
		}
		if (mPlayView != null) {
			mPlayView.clear();
			mPlayView = null;
		}
		// The page is recorded even if no view is built for it.
		pushToPageStack(page);
		View view = null;
		switch (page) {
		case PAGE_FOLDERLIST:
			view = m_site.m_folderSite.MakePage(getContext());
			break;
		case PAGE_IMAGELIST:
			view = m_site.m_imageSite.MakePage(getContext());
			break;
		default:
			break;
		}
		if (view != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			mContainer.addView(view, params);
			mPage = (IPage) view;
		}
		// The view is cast to IPage, so the site's page factories must produce IPage views.
		return mPage;
	}

	/**
	 * The last page built by setActivePage, as opposed to mCurPage, which tracks the caption tab;
	 * delImage reads this one.
	 */
	private int mCurrentPage;
	private final int PAGE_FOLDERLIST = 1;// 文件夹页
	private final int PAGE_IMAGELIST = 2;// 图片列表
	private ImageViewer mPlayView;
	private FrameLayout mPlayTopBar;
	private TextView mTitleView;
	private ImageView mCloseBtn;
	private ImageView mPlayViewBackBtn;

	/**
	 * Called when a thumbnail's close button is tapped; it clears the image's selected flag,
	 * updates the grid if it is showing, and removes the image from the list and the strip.
	 */
	private void delImage(ImageInfo img)
	{
		if (img != null) {
			img.selected = false;
		}
		// The cast relies on the page built for PAGE_IMAGELIST being an ImagePage.
		if (mCurrentPage == PAGE_IMAGELIST) {
			ImagePage page = (ImagePage) mPage;
			page.setSelected(img, img.selected);
		}
		// ArrayList.remove removes only the first equal entry, and the strip also stops at its
		// first match, so in MODE_REPEAT one tap removes one copy.
		if (mChoosedImages.contains(img)) {
			mChoosedImages.remove(img);
		}
		if (mImageList != null)
			mImageList.delImage(img);
		// If a preview is open, its check mark is recomputed for the displayed image, which may
		// differ from the removed one.
		if (mChooseBtn != null && mChooseBtn instanceof ImageView) {
			if (mPlayView != null) {
				ImageInfo info = mPlayView.getCurImage();
				if (!mChoosedImages.contains(info)) {
					((ImageView) mChooseBtn)
							.setImageResource(R.drawable.photopicker_choose_out);
				} else {
					((ImageView) mChooseBtn)
							.setImageResource(R.drawable.photopicker_choose_over);
				}
			}
		}

	}

	private void onChoosedImages(String[] imgs)
	{
		// A listener set by setOnChooseListener takes precedence; otherwise the site receives a
		// map with "mode" and "imgs".
		if (mOnChooseImageListener != null) {
			mOnChooseImageListener.onChoose(imgs);
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("mode", mMode);
			params.put("imgs", imgs);
			m_site.OnSelPhoto(params);
		}
	}

	private void onMyBack()
	{
		// Leaving the picker follows the same rule: the listener if present, otherwise the site.
		if (mOnChooseImageListener != null) {
			mOnChooseImageListener.onBack();
		} else {
			m_site.OnBack();
		}
	}

	private void pushToPageStack(int page)
	{
		// Moves an existing id to the top instead of adding a duplicate; for example, [2] becomes
		// [2,1] after More is tapped and [1,2] after a folder is opened.
		for (int i = 0; i < mPageStack.size(); i++) {
			if (mPageStack.get(i) == page) {
				mPageStack.remove(i);
				break;
			}
		}
		mPageStack.add(page);
	}

	private int popPageStack()
	{
		int ret = -1;
		// Returns the id below the top and drops the top; from [1,2] it returns 1 and leaves [1],
		// and with one entry or none it returns -1.
		if (mPageStack.size() > 1) {
			ret = mPageStack.get(mPageStack.size() - 2);
			mPageStack.remove(mPageStack.size() - 1);
		}
		return ret;
	}
	
	public static int getRealPixel2(int pxSrc) {
		// Scales a size laid out for a 480-pixel-wide screen to the current width, multiplying
		// before dividing; 130 on a 720-pixel screen gives 195.
		return ShareData.m_screenWidth * pxSrc / 480;
	}

	/**
	 * The bottom strip: a top bar with the count label, the limit label and the OK button, above a
	 * horizontal row of removable thumbnails for mChoosedImages.
	 */
	private class ImageList extends RelativeLayout
	{
		private TextView mTxMax;
		private TextView mTxNumber;
		/**
		 * Written only by setMaxNumber to build the label; the limit itself is enforced with the
		 * outer mChooseMaxNumber.
		 */
		private int mMax = 0;
		private ImageView mBtnOk;

		/**
		 * Kept in the same order as the children of mThumbIconLayout; delImage and the count label
		 * rely on this.
		 */
		private ArrayList<ThumbItem> mThumbItems;
		private LinearLayout mThumbIconLayout;
		private HorizontalScrollView mScrollContainer;
		private TextView mPreText;
		private TextView mNextText;

		public ImageList(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			mThumbItems = new ArrayList<ImageList.ThumbItem>();
			initialize(context);
		}

		public ImageList(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			mThumbItems = new ArrayList<ImageList.ThumbItem>();
			initialize(context);
		}

		public ImageList(Context context)
		{
			super(context);
			mThumbItems = new ArrayList<ImageList.ThumbItem>();
			initialize(context);
		}

		private void initialize(Context context)
		{
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);

			RelativeLayout topBar = new RelativeLayout(context);
			addView(topBar, params);
			topBar.setBackgroundResource(R.drawable.imagelayout_puzzle_background);
			topBar.setId(R.id.photo_picker_top_bar);

			params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, R.id.photo_picker_top_bar);
			mScrollContainer = new HorizontalScrollView(context);
			mScrollContainer.setHorizontalScrollBarEnabled(false);
			addView(mScrollContainer, params);
			
			params = new LayoutParams(LayoutParams.FILL_PARENT,
					getRealPixel2(130));
			mThumbIconLayout = new LinearLayout(context);
			mThumbIconLayout.setOrientation(LinearLayout.HORIZONTAL);
			mScrollContainer.addView(mThumbIconLayout, params);
			
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.leftMargin = ShareData.PxToDpi_hdpi(18);
			mPreText = new TextView(context);
			mPreText.setText("当前选中 ");
			mPreText.setTextColor(0xff6e6e6e);
			mPreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			topBar.addView(mPreText, params);
			mPreText.setId(R.id.photo_picker_top_bar_text);

			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.photo_picker_top_bar_text);
			mTxNumber = new TextView(context);
			TextPaint tp=mTxNumber.getPaint();
			tp.setFakeBoldText(true);
			mTxNumber.setText("0");
			mTxNumber.setTextColor(0xff6e6e6e);
			mTxNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			topBar.addView(mTxNumber, params);
			mTxNumber.setId(R.id.photo_picker_top_bar_number);

			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.photo_picker_top_bar_number);

			mTxMax = new TextView(context);
			// Built from the outer mChooseMaxNumber, which is still 1 at construction;
			// setMaxNumber later rewrites the label.
			mTxMax.setText(" 张  ( 最多" + mChooseMaxNumber + "张 )");
			mTxMax.setTextColor(0xff6e6e6e);
			mTxMax.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			topBar.addView(mTxMax, params);

			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// Sits in the same spot as mTxMax; MODE_CLOUD hides mTxMax and fills this text, so
			// only one of them shows.
			params.addRule(RelativeLayout.RIGHT_OF, R.id.photo_picker_top_bar_number);

			mNextText = new TextView(context);
			mNextText.setText("");
			mNextText.setTextColor(0xff6e6e6e);
			mNextText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			topBar.addView(mNextText, params);

			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					getRealPixel2(60));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.rightMargin = getRealPixel2(16);

			mBtnOk = new ImageView(context);
			mBtnOk.setImageDrawable(CommonUtils
					.CreateXHDpiBtnSelector((Activity) (getContext()),
							R.drawable.imagelayout_btn_puzzle_out,
							R.drawable.imagelayout_btn_puzzle_over));
			mBtnOk.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			topBar.addView(mBtnOk, params);
			mBtnOk.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The paths are listed in the order they were chosen, with duplicates kept in
					// MODE_REPEAT.
					String[] imgs = new String[mChoosedImages.size()];
					for (int i = 0; i < imgs.length; i++) {
						imgs[i] = mChoosedImages.get(i).image;
					}
					// Only the minimum is checked here; with min 1 and nothing chosen a toast is
					// shown and no result is sent.
					if (imgs.length < mChooseMinNumber) {
						Toast.makeText(ImageList.this.getContext(),
								 "至少选择"+mChooseMinNumber+"张图片",Toast.LENGTH_SHORT).show();
					} else {
						onChoosedImages(imgs);
					}
				}
			});
		}

		public void setMaxNumber(int max)
		{
			mMax = max;
			mTxMax.setText(" 张  ( 最多" + mMax + "张 )");
		}

		public void setOkBtnImage(int normal, int press)
		{
			mBtnOk.setImageDrawable(CommonUtils
					.CreateXHDpiBtnSelector((Activity) (getContext()),
							normal,
							press));
		}

		public void setMaxVisible(int visible)
		{
			mTxMax.setVisibility(visible);
		}

		public void setScrollVisible(int visible)
		{
			mScrollContainer.setVisibility(visible);
		}

		public void setPreText(String text)
		{
			mPreText.setText(text);
		}

		public void setNextText(String text)
		{
			mNextText.setText(text);
		}

		public void addImage(ImageInfo img)
		{
			if (img != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = ShareData.PxToDpi_hdpi(8);
				params.rightMargin = ShareData.PxToDpi_hdpi(8);

				ThumbItem item = new ThumbItem(getContext());

				params.gravity = Gravity.CENTER_VERTICAL;
				// Appended at the end of the row, so the thumbnail order matches mChoosedImages.
				mThumbIconLayout.addView(item, params);
				mThumbItems.add(item);
				item.setImage(img);

				// The scroll is posted so it runs after the new thumbnail has been laid out and
				// the row width includes it.
				Handler handler = new Handler();
				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						// 滚动到最后一张缩略图
						if (mThumbIconLayout.getWidth() >= mScrollContainer
								.getWidth()) {
							mScrollContainer.smoothScrollTo(mThumbIconLayout
									.getWidth()
									- mScrollContainer.getWidth(), 0);
						}
					}
				});
				// The count is the number of thumbnails, which includes any repeated entries.
				mTxNumber.setText("" + mThumbItems.size());
			}
		}

		public void delImage(ImageInfo img)
		{
			int count = mThumbItems.size();
			for (int i = 0; i < count; i++) {
				ThumbItem item = mThumbItems.get(i);
				// Matches by object identity and removes at most one thumbnail; the count is
				// refreshed even when nothing matched.
				if (item.getImage() == img) {
					mThumbIconLayout.removeView(item);
					mThumbItems.remove(item);
					break;
				}
			}
			mTxNumber.setText("" + mThumbItems.size());
		}

		class ThumbItem extends FrameLayout
		{
			public ImageInfo mImg;
			public ImageView mImgPic;
			public ImageView mBtnColose;

			public ThumbItem(Context context)
			{
				super(context);
				// Layout: a 112 frame holds a 96 background at the bottom centre with 4 padding
				// around a 90 centre-cropped image, and a close button overlaps its top-right
				// corner.
				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
						getRealPixel2(112), getRealPixel2(112));
				frameParams.gravity = Gravity.CENTER;
				RelativeLayout cLayout=new RelativeLayout(context);
				addView(cLayout, frameParams);
				
				RelativeLayout.LayoutParams relLayoutParams=new RelativeLayout.LayoutParams(getRealPixel2(96), getRealPixel2(96));
				FrameLayout bgFrame=new FrameLayout(getContext());
				bgFrame.setBackgroundResource(R.drawable.imagelayout_btn_puzzle_choose_background);
				relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				relLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				bgFrame.setPadding(getRealPixel2(4),getRealPixel2(4), getRealPixel2(4), getRealPixel2(4));
				cLayout.addView(bgFrame,relLayoutParams);
				
				FrameLayout.LayoutParams frameParams1 = new FrameLayout.LayoutParams(
						getRealPixel2(90), getRealPixel2(90));
				mImgPic = new ImageView(context);
				mImgPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				frameParams1.gravity = Gravity.CENTER;
				bgFrame.addView(mImgPic, frameParams1);
			
				relLayoutParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				mBtnColose = new ImageView(context);
				mBtnColose.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				mBtnColose.setImageDrawable(CommonUtils
						.CreateXHDpiBtnSelector((Activity) (getContext()),
								R.drawable.imagelayout_btn_puzzle_choose_close,
								R.drawable.imagelayout_btn_puzzle_choose_close_over));
				cLayout.addView(mBtnColose, relLayoutParams);
				mBtnColose.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Removal is posted so that this thumbnail, which owns the clicked button,
						// is taken out of the row after the click handling returns.
						Handler handler = new Handler();
						handler.post(new Runnable()
						{

							@Override
							public void run()
							{
								PhotoPickerPage.this.delImage(mImg);
							}

						});
					}
				});
			}

			public void setImage(ImageInfo img)
			{
				mImg = img;
				if (mImg != null) {
					// The thumbnail is fetched synchronously when the item is bound; a null image
					// clears the picture.
					Bitmap bmp = ImageStore.getThumbnail(getContext(), mImg);
					mImgPic.setImageBitmap(bmp);
				} else {
					mImgPic.setImageBitmap(null);
				}
			}

			public ImageInfo getImage()
			{
				return mImg;
			}
		}

	}

	@Override
	public void onStop()
	{
		if (mPage != null) {
			mPage.onStop();
		}
	}

	@Override
	public void onPause()
	{
		if (mPage != null) {
			mPage.onPause();
		}
	}

	@Override
	public void onDestroy()
	{
		// Both caches are cleared before the active page is destroyed.
		ImageStore.clear(true);
		FolderPage.clearGlobalCache();

		if (mPage != null) {
			mPage.onDestroy();
		}
	}

	@Override
	public void onStart()
	{
		if (mPage != null) {
			mPage.onStart();
		}
	}

	@Override
	public void onResume()
	{
		if (mPage != null) {
			mPage.onResume();
		}
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return (mPage != null) ? mPage.onActivityResult_2(requestCode,
				resultCode, data) : false;
	}

	@Override
	public void onClose()
	{
		if (mPage != null) {
			mPage.onClose();
		}
		// Closing the page also clears the caches and discards any open preview.
		FolderPage.clearGlobalCache();
		ImageStore.clearCache();
		if (mPlayView != null) {
			mContainer.removeView(mPlayView);
			mPlayView.clear();
			mPlayView = null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void SetData(HashMap<String, Object> params)
	{
		// Each key is applied only when its value has the expected type; mode is set first because
		// setSelImgs reads it.
		Object obj = params.get("mode");
		if (obj instanceof Integer)
			setMode((Integer) obj);
		obj = params.get("max");
		if (obj instanceof Integer)
			setChooseMaxNumber((Integer) obj);
		obj = params.get("min");
		if (obj instanceof Integer)
			setChooseMinNumber((Integer) obj);
		// --选中图片--
		obj = params.get("imgInfo");
		// Preset images can be given as ImageInfo objects or as a list of path strings; either way
		// they are matched against the store by path.
		if (obj instanceof ImageInfo[]) {
			setSelImgs((ImageInfo[]) obj);
		} else if (obj instanceof ArrayList) {
			setSelImgs((ArrayList<String>) obj);
		}
	}

	@Override
	public void onBack()
	{
		// The first level of back only closes the preview, removing the viewer and its choose
		// button, and rebuilds the caption bar from mCurPage.
		if (mPlayView != null) {
			mContainer.removeView(mPlayView);	
			mPlayView.clear();
			mPlayView = null;
			mContainer.removeView(mChooseBtn);	
			
			mTopBarBtnGroup.setVisibility(View.VISIBLE);
			mPlayTopBar.setVisibility(View.GONE);
			
			if (mPage instanceof ImagePage) {
				((ImagePage) mPage).setVisibility(View.VISIBLE);
			}
			
			// Under the folder tab the back button and folder title return; under the All tab the
			// tab buttons return.
			if (mCurPage== PAGE_FOLDERLIST) {
				mTopBarBtnGroup.setVisibility(View.GONE);
				mBackBtn.setVisibility(View.VISIBLE);
				mTitle.setVisibility(View.VISIBLE);
			}else{
				mTopBarBtnGroup.setVisibility(View.VISIBLE);
				mBackBtn.setVisibility(View.VISIBLE);
				mTitle.setVisibility(View.GONE);
			}
			return;
		}
		
		// The tab group is hidden only inside a folder, so this branch returns to the folder list
		// through the page stack.
		if (mPage != null) {
			if (mTopBarBtnGroup.getVisibility() == View.GONE) {
				// Rebuilding a page attaches a fresh instance, so its listeners are set again
				// below.
				int pageId = popPageStack();
				if (pageId == PAGE_FOLDERLIST) {
					mTopBarBtnGroup.setVisibility(View.VISIBLE);
					mTitle.setVisibility(View.GONE);
					FolderPage page = (FolderPage) setActivePage(PAGE_FOLDERLIST);
					page.setOnItemClickListener(mFolderItemClickListener);
					page.setRestore();
					return;
				} else if (pageId == PAGE_IMAGELIST) {
					ImagePage page = (ImagePage) setActivePage(PAGE_IMAGELIST);
					page.setOnImageSelectListener(mImageChooseListener);
					page.setOnPreChooseImageListener(mOnPreChooseImageListener);
					return;
				}
			}
		}
		// Reached when no preview is open and no earlier page is available, so the picker itself
		// is left.
		onMyBack();
	}

	/**
	 * Set with setOnChooseListener to receive chosen paths and back events instead of the site.
	 */
	public interface OnChooseImageListener
	{
		public void onChoose(String names[]);

		public void onBack();
	}

}

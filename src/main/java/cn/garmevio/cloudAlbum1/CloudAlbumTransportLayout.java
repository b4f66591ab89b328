/*
 * Abstract Android screen that lists upload and download transfer records in an expandable list
 * and can switch into an edit mode for deleting them. setPageData stores the resource-id map and
 * folder names, sets the background and lets the subclass set up animations. It then calls initUI,
 * which inflates the page, points every clickable view at one shared listener and calls getData;
 * getData creates the adapter once and opens the tab named by the static
 * CloudAlbumOperationCallback.mIsUploaded. The current tab and the selected items live in static
 * fields of CloudAlbumOperationCallback, which the adapter reads too. Subclasses supply the list
 * data and handle back, edit, cancel and delete.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.albumAdapter.CloudAlbumExpandableListViewAdapter;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.widget.PressedButton;

import java.util.List;
import java.util.Map;

public abstract class CloudAlbumTransportLayout extends CloudAlbumBaseLayout
{
	protected TextView mUpload_btn;                        //上传按钮
	protected TextView mDownload_btn;                       //下载按钮
	protected CloudAlbumExpandableListViewAdapter mCloudAlbumExpandableListViewAdapter;    //分组数据的适配器
	protected List<String> mFolderNameList;
	/**
	 * Maps config keys to Android resource ids for layouts, views, animations and icons; it must
	 * hold every key looked up here, since a missing key gives null, which fails when unboxed to
	 * an int id.
	 */
	protected Map<String, Integer> mTransportPageIds;
	protected RelativeLayout mTransportTitle;
	protected RelativeLayout mTransport_model;
	protected RelativeLayout mTransportLayout;
	protected PressedButton mBackBtn;
	protected Button mEditBtn;
	protected Button mCancelBtn;
	protected Button mAllSelectBtn;
	protected PressedButton mSettingBtn; //更多
	protected LinearLayout mTransEditLayout;
	protected ExpandableListView mCloudExpandableListView;
	protected TextView mDeleteTx;    //删除按钮文字
	protected ImageView mDeleteIcon; //删除按钮
	protected View mLeftLine;   //底部两个按钮的线
	protected View mRightLine; //底部两个按钮的线
	protected TextView mCenterTitleText; //编辑模式的标题
	protected int index;
	
	/**
	 * Builds no views; setPageData must be called before any other method, because the view fields
	 * stay null until then.
	 */
	public CloudAlbumTransportLayout(Context context)
	{
		super(context);
	}
	
	protected boolean mCanEdit = false;
	//底部编辑部分的高度
	private int mEditHeight;
	
	
	/**
	 * 设置页面数据并初始化界面
	 * @param bm1 背景
	 * @param isUploaded 是否显示上传列表
	 * @param transportPageIds 资源id表
	 * @param folderNameList 文件夹名称列表
	 */
	public void setPageData(Drawable bm1, boolean isUploaded, Map<String, Integer> transportPageIds, List<String> folderNameList)
	{
		//设置背景
		if(bm1 != null) {
			setBackgroundDrawable(bm1);
		}
		else
		{
			// Opaque fallback colour, used only when no background drawable is given.
			setBackgroundColor(0xfff7afb2);
		}
		
		// Stored in the shared static flag so that getData, reached through initUI, opens this tab
		// first.
		CloudAlbumOperationCallback.mIsUploaded = isUploaded;
		this.mTransportPageIds = transportPageIds;
		this.mFolderNameList = folderNameList;
		
		//设置动画
		setAnim();
		
		// Must run after the map is stored, because every lookup in initUI goes through
		// mTransportPageIds.
		initUI();
	}
	
	
	/**
	 * UI
	 */
	@Override
	protected void initUI()
	{
		// Inflated with no parent, so the root is sized only by the MATCH_PARENT params passed to
		// addView below.
		mTransportLayout = (RelativeLayout)infalter.inflate(mTransportPageIds.get(mCloudAlbumConfig1.cloudalbum_transportlist_page), null);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(mTransportLayout, layoutParams);
		
		//上传下载的ListView
		mCloudExpandableListView = (ExpandableListView)mTransportLayout.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transportlist_expendlist));
		
		//编辑布局
		mTransEditLayout = (LinearLayout)mTransportLayout.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.act_transport_delete_layout));
		// Kept so that edit mode can give the list a bottom margin of this height and keep its
		// last rows above the delete bar.
		mEditHeight = mTransEditLayout.getLayoutParams().height;//底部编辑部分的高度
		// The whole bar acts as the delete button and is routed to cancelTransList by the shared
		// listener.
		mTransEditLayout.setOnClickListener(mOnClickListener);
		mTransEditLayout.setVisibility(View.GONE);
		mDeleteIcon = (ImageView)mTransEditLayout.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.view_transport_delete_btn));
		mDeleteTx = (TextView)mTransEditLayout.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.view_transport_delete_text));

		
		//标题
		mTransportTitle = (RelativeLayout)mTransportLayout.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transport_title));
		mBackBtn = (PressedButton)mTransportTitle.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.left_btn));
		mBackBtn.setOnClickListener(mOnClickListener);
		mAllSelectBtn = (Button)mTransportTitle.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.left_allselectbtn));
		mAllSelectBtn.setOnClickListener(mOnClickListener);
		//更多
		mSettingBtn = (PressedButton)mTransportTitle.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.right_btn));
		// Starting non-edit title: more hidden, edit shown, centre title hidden and the
		// upload/download tabs shown.
		mSettingBtn.setVisibility(View.GONE); //更多
		//编辑
		mEditBtn = (Button)mTransportTitle.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.right_editbtn));
		mEditBtn.setOnClickListener(mOnClickListener);
		mEditBtn.setVisibility(View.VISIBLE);
		//取消
		mCancelBtn = (Button)mTransportTitle.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.right_cancelbtn));
		mCancelBtn.setOnClickListener(mOnClickListener);
		//标题
		mCenterTitleText = (TextView)mTransportTitle.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.center_tiltle_txt));
		mCenterTitleText.setVisibility(View.GONE);
		
		//transport_model
		mTransport_model = (RelativeLayout)mTransportTitle.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transport_model));
		mTransport_model.setVisibility(View.VISIBLE);
		//transport_model的上传按钮
		mUpload_btn = (TextView)mTransport_model.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transportlist_upload_btn));
		mUpload_btn.setOnClickListener(mOnClickListener);
		mLeftLine = mTransport_model.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transportlist_left_line));
		//transport_model的下载按钮
		mDownload_btn = (TextView)mTransport_model.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transportlist_download_btn));
		mDownload_btn.setOnClickListener(mOnClickListener);
		mRightLine = mTransport_model.findViewById(mTransportPageIds.get(mCloudAlbumConfig1.transportlist_right_line));
		
		//初始化数据
		getData(true);
	}
	
	
	/**
	 * 数据
	 */
	@Override
	protected void getData(boolean useProgress)
	{
		// The adapter is made only once, so repeated getData calls reuse it and merely pick the
		// tab again, which reloads the data.
		if(mCloudAlbumExpandableListViewAdapter == null)
		{
			//初始化数据适配器
			mCloudAlbumExpandableListViewAdapter = new CloudAlbumExpandableListViewAdapter(mImageLoader, infalter, mTransportPageIds,mCloudAlbumConfig1,
					mCloudExpandableListView);
			//设置适配器
			mCloudExpandableListView.setAdapter(mCloudAlbumExpandableListViewAdapter);
		}
		//刷新数据源
		
		if(CloudAlbumOperationCallback.mIsUploaded)
		{
			// 0 opens the upload tab and 1 the download tab; both paths end in setListViewData.
			isSelectPage(0);
		}
		else
		{
			isSelectPage(1);
		}
	}
	
	/**
	 * The refresh-interface variant does nothing on this page.
	 */
	@Override
	protected void getData(CloudAlbumRefreshInterface cloudAlbumRefreshInterface, boolean useProgress)
	{
	}
	
	@Override
	protected void decoData()
	{
	
	}
	
	
	/**
	 * Called from setPageData before initUI, so at that moment the view fields have not been
	 * filled yet.
	 */
	protected abstract void setAnim();
	
	/**
	 * Called on every tab switch after mIsUploaded has been set, so implementations can read that
	 * flag to choose upload or download data.
	 */
	protected abstract void setListViewData();
	
	protected abstract void onBackPressed();
	
	protected abstract void onEditTransCancelClick();
	
	protected abstract void onEditTransClick();
	
	/**
	 * Runs when the bottom delete bar is tapped.
	 */
	protected abstract void cancelTransList();
	
	
	/**
	 * 点击事件
	 */
	protected View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Decides by view identity, so one listener instance serves all the wired views.
			if(v == mBackBtn)//返回
			{
				onBackPressed();
			}
			else if(v == mUpload_btn) //上传片库
			{
				isSelectPage(0);
			}
			else if(v == mDownload_btn) //下载片库
			{
				isSelectPage(1);
			}
			else if(v == mEditBtn)  //编辑按钮
			{
				onEditTransClick();
			}
			else if(v == mCancelBtn)//取消
			{
				onEditTransCancelClick();
			}
			else if(v == mTransEditLayout)//删除
			{
				cancelTransList();
			}
			else if(v == mAllSelectBtn)//全选按钮
			{
				// The button's own label serves as the toggle state; closeEditTransModel puts it
				// back to the select-all label.
				if(mAllSelectBtn.getText().equals("全选"))
				{
					mAllSelectBtn.setText("取消全选");
					mCloudAlbumExpandableListViewAdapter.setAllSelect();
				}
				else
				{
					mAllSelectBtn.setText("全选");
					mCloudAlbumExpandableListViewAdapter.cancelAllSelect();
				}
				
				// Redraws the rows so their checkmarks match the new selection.
				mCloudAlbumExpandableListViewAdapter.notifyDataSetChanged();
				
				//没有选中项时，删除按钮显示为不可用
				if(CloudAlbumOperationCallback.mSelectTransInfos.size() > 0)
				{
					// The delete bar looks enabled only when the shared selection list is
					// non-empty after the adapter updated it, e.g. select-all on an empty list
					// still leaves it disabled.
					mDeleteIcon.setImageResource(mTransportPageIds.get(mCloudAlbumConfig1.cloud_album_deletephoto_btn_ic_normal));
					mDeleteTx.setTextColor(0xffffffff);
				}
				else
				{
					mDeleteIcon.setImageResource(mTransportPageIds.get(mCloudAlbumConfig1.cloud_album_deletephoto_btn_ic_pressed));
					mDeleteTx.setTextColor(0x33ffffff);
				}
				
			}
		}
	};
	
	
	/**
	 * 0 selects upload and 1 selects download; any other value changes nothing. The active tab
	 * gets full white text and its underline, the other tab is dimmed, and the flag is set before
	 * the data reloads.
	 */
	protected void isSelectPage(int isSelectposition)
	{
		if(isSelectposition == 0)
		{
			mUpload_btn.setTextColor(0xffffffff);
			mLeftLine.setVisibility(View.VISIBLE);
			mDownload_btn.setTextColor(0x7fffffff);
			mRightLine.setVisibility(View.GONE);
			
			CloudAlbumOperationCallback.mIsUploaded = true;
			//刷新数据为上传数据
			setListViewData();
		}
		else if(isSelectposition == 1)
		{
			mUpload_btn.setTextColor(0x7fffffff);
			mLeftLine.setVisibility(View.GONE);
			mDownload_btn.setTextColor(0xffffffff);
			mRightLine.setVisibility(View.VISIBLE);
			
			CloudAlbumOperationCallback.mIsUploaded = false;
			//刷新数据为下载的数据
			setListViewData();
		}
	}
	
	
	/**
	 * 进入删除编辑模式
	 */
	protected void setEditTransModel()
	{
		// Selections left over from before are dropped on entering edit mode.
		if(CloudAlbumOperationCallback.mSelectTransInfos.size() > 0)
		{
			CloudAlbumOperationCallback.mSelectTransInfos.clear();
		}
		
		//没有选中项时，删除按钮显示为不可用
		if(CloudAlbumOperationCallback.mSelectTransInfos.size() > 0)
		{
			mDeleteIcon.setImageResource(mTransportPageIds.get(mCloudAlbumConfig1.cloud_album_deletephoto_btn_ic_normal));
			mDeleteTx.setTextColor(0xffffffff);
		}
		else
		{
			// The list was just emptied, so this disabled look is the one applied.
			mDeleteIcon.setImageResource(mTransportPageIds.get(mCloudAlbumConfig1.cloud_album_deletephoto_btn_ic_pressed));
			mDeleteTx.setTextColor(0x33ffffff);
		}
		//设置选中的列表数量的变化
		mCloudAlbumExpandableListViewAdapter.notifyDataSetChanged();
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mCloudExpandableListView.getLayoutParams();
		// Set at once, before the bar animates in, so the list already leaves room for it.
		params.setMargins(0, 0, 0, mEditHeight);
		
		// Title hides and slides up now; 200 ms later its swapped contents slide back down.
		mTransportTitle.setVisibility(View.GONE);
		mTransportTitle.startAnimation(AnimationUtils.loadAnimation(mContext, mTransportPageIds.get(mCloudAlbumConfig1.cloudalbum_top_up)));
		
		//播放动画
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on mHandler after the delay: select-all and cancel replace back and edit,
				// the tabs and underlines hide, and a centred title names the list being edited.
				mAllSelectBtn.setVisibility(View.VISIBLE);
				mCancelBtn.setVisibility(View.VISIBLE);
				
				mBackBtn.setVisibility(View.GONE);
				mEditBtn.setVisibility(View.GONE);
				
				mCenterTitleText.setVisibility(View.VISIBLE);
				mUpload_btn.setVisibility(View.GONE);
				mLeftLine.setVisibility(View.GONE);
				mDownload_btn.setVisibility(View.GONE);
				mRightLine.setVisibility(View.GONE);
				if(CloudAlbumOperationCallback.mIsUploaded)
				{
					mCenterTitleText.setText("上传编辑");
				}
				else
				{
					mCenterTitleText.setText("下载编辑");
				}
				
				//transport_title动画
				mTransportTitle.startAnimation(AnimationUtils.loadAnimation(getContext(), mTransportPageIds.get(mCloudAlbumConfig1.cloudalbum_top_dowm)));
				mTransportTitle.setVisibility(View.VISIBLE);
				//transport_edit打开动画
				mTransEditLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), mTransportPageIds.get(mCloudAlbumConfig1.cloudalbum_bottom_up)));
				mTransEditLayout.setVisibility(View.VISIBLE);
			}
		}, 200);
	}
	
	/**
	 * 取消删除编辑模式
	 */
	protected void closeEditTransModel()
	{
		// Clears the shared edit-mode flag kept in CloudAlbumOperationCallback.
		CloudAlbumOperationCallback.isOpenEditTransport = false;
		if(CloudAlbumOperationCallback.mSelectTransInfos.size() > 0)
		{
			// Each selected item's select flag is reset before the list is cleared, so the redraw
			// shows every row unchecked.
			for(int i = 0; i < CloudAlbumOperationCallback.mSelectTransInfos.size(); i++)
			{
				CloudAlbumOperationCallback.mSelectTransInfos.get(i).select = false;
			}
			CloudAlbumOperationCallback.mSelectTransInfos.clear();
		}
		
		//没有选中项时，删除按钮显示为不可用
		if(CloudAlbumOperationCallback.mSelectTransInfos.size() > 0)
		{
			mDeleteIcon.setImageResource(mTransportPageIds.get(mCloudAlbumConfig1.cloud_album_deletephoto_btn_ic_normal));
			mDeleteTx.setTextColor(0xffffffff);
		}
		else
		{
			mDeleteIcon.setImageResource(mTransportPageIds.get(mCloudAlbumConfig1.cloud_album_deletephoto_btn_ic_pressed));
			mDeleteTx.setTextColor(0x33ffffff);
		}
		//取消的时候直接刷新数据
		mCloudAlbumExpandableListViewAdapter.notifyDataSetChanged();
		
		//设置全选转态为全选
		mAllSelectBtn.setText("全选");
		
		mTransportTitle.setVisibility(View.GONE);
		mTransportTitle.startAnimation(AnimationUtils.loadAnimation(mContext, mTransportPageIds.get(mCloudAlbumConfig1.cloudalbum_top_up)));
		
		// Restores the tab styling the same way isSelectPage does, but without calling
		// setListViewData, so the data is not reloaded.
		if(CloudAlbumOperationCallback.mIsUploaded)
		{
			mUpload_btn.setVisibility(View.VISIBLE);
			mUpload_btn.setTextColor(0xffffffff);
			mLeftLine.setVisibility(View.VISIBLE);
			
			mDownload_btn.setTextColor(0x7fffffff);
			mDownload_btn.setVisibility(View.VISIBLE);
			mRightLine.setVisibility(View.GONE);
		}
		else
		{
			mUpload_btn.setTextColor(0x7fffffff);
			mUpload_btn.setVisibility(View.VISIBLE);
			mLeftLine.setVisibility(View.GONE);
			
			mDownload_btn.setVisibility(View.VISIBLE);
			mDownload_btn.setTextColor(0xffffffff);
			mRightLine.setVisibility(View.VISIBLE);
		}
		
		mCenterTitleText.setVisibility(View.GONE);
		
		//播放动画
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Normal title buttons come back after the delay, together with the title's
				// slide-down.
				mAllSelectBtn.setVisibility(View.GONE);
				mCancelBtn.setVisibility(View.GONE);
				mBackBtn.setVisibility(View.VISIBLE);
				mEditBtn.setVisibility(View.VISIBLE);
				
				//transport_title动画
				mTransportTitle.startAnimation(AnimationUtils.loadAnimation(getContext(), mTransportPageIds.get(mCloudAlbumConfig1.cloudalbum_top_dowm)));
				mTransportTitle.setVisibility(View.VISIBLE);
				//transport_edit关闭动画
				mTransEditLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), mTransportPageIds.get(mCloudAlbumConfig1.cloudalbum_bottom_dowm)));
				mTransEditLayout.setVisibility(View.GONE);
				
				//恢复列表底部边距
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mCloudExpandableListView.getLayoutParams();
				// The bottom margin is removed only here, after the bar starts hiding, while
				// entering edit mode sets it right away.
				params.setMargins(0, 0, 0, 0);
			}
		}, 200);
	}

}

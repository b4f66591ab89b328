/*
 * Builds the cloud album's main page as an abstract view. setPageData stores the background and
 * the map from config keys to resource IDs, then initUI inflates the page, finds each control
 * through that map and, when a user ID and access token are set, calls getData. The folder-list
 * callback in getData either fills the grid, with a create-album tile added at the front, through
 * decoData, or shows the empty-album tip. Every control's clicks go through one shared listener to
 * abstract hooks that subclasses implement, so setPageData must run before anything reads
 * mMainPageIdMap.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.cloudAlbum1.albumAdapter.CloudAlbumMainAdapter;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.widget.PressedButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CloudAlbumMainLayout extends CloudAlbumBaseLayout
{
	protected RelativeLayout mMainTitle;
	protected PressedButton mBackBtn;
	protected PressedButton mSettingBtn;
	protected LinearLayout mCloudAlbumCreateNewAlbumTipLayout;
	protected ImageButton mCreateNewAlbumBtn;
	protected RelativeLayout mMainBar;
	protected TextView mTransportsStateBarText;
	protected PressedButton mCancelBarBtn;
	protected RelativeLayout mCloudAlbumContainer;
	protected GridView mGridView;
	protected LinearLayout mCloudAlbumRenameBubbleLayout;
	protected ImageButton mRenameBtn;
	protected RelativeLayout mMainUploadBtn;

	/**
	 * Folders shown in the grid. After a non-empty load, index 0 is the create tile from
	 * initCreateFolderInfo, so grid positions match this list one to one.
	 */
	protected List<FolderInfo> mFolderInfoList;
	/**
	 * Names of the real folders only. They are collected before the create tile is inserted and
	 * are passed to openInnerPage.
	 */
	protected List<String> mFolderNameList;
	protected CloudAlbumMainAdapter mCloudAlbumMainAdapter;
	
	/**
	 * Maps keys from mCloudAlbumConfig1 to layout and view IDs. Every lookup in initUI and
	 * decoData goes through it, so it must hold each key used there, because unboxing a null
	 * Integer throws.
	 */
	protected Map<String, Integer> mMainPageIdMap;
	protected int index = 0;

	public CloudAlbumMainLayout(Context context)
	{
		super(context);

	}
	
	/**
	 * Must be called before the page is usable: it stores the ID map that initUI reads and then
	 * builds the UI.
	 */
	public void setPageData(Drawable value, Map<String, Integer> mainPageIdMap)
	{
		mMainBg = value;
		mMainPageIdMap = mainPageIdMap;
		if(mMainBg != null)
		{
			// Clears any earlier background before the new drawable is applied.
			setBackgroundDrawable(null);
			setBackgroundDrawable(mMainBg);
		}	
		else
		{
			// Without a drawable, the page falls back to a fixed solid color.
			setBackgroundColor(0xfff7afb2);
		}
		initUI();
	}

	@Override
	protected void initUI()
	{
		// The layout is inflated without a parent, so its full-size layout params come from the
		// addView call below.
		mCloudAlbumContainer = (RelativeLayout) infalter.inflate(mMainPageIdMap.get(mCloudAlbumConfig1.cloudalbum_main_page), null);
		ViewGroup.LayoutParams rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mCloudAlbumContainer, rParams);
		
		mMainTitle = (RelativeLayout) mCloudAlbumContainer.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.main_title));
		mMainTitle.setVisibility(VISIBLE);
		mBackBtn = (PressedButton)mMainTitle.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.left_btn));
		mBackBtn.setOnClickListener(mOnClickListener);
		mSettingBtn = (PressedButton)mMainTitle.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.right_btn));
		mSettingBtn.setOnClickListener(mOnClickListener);

		mCloudAlbumCreateNewAlbumTipLayout = (LinearLayout)mCloudAlbumContainer.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.cloudablum_create_new_album_tip));
		mCreateNewAlbumBtn = (ImageButton)mCloudAlbumCreateNewAlbumTipLayout.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.create_new_album_btn));
		mCreateNewAlbumBtn.setOnClickListener(mOnClickListener);
		
		mMainBar = (RelativeLayout)mCloudAlbumContainer.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.main_bar));
		mMainBar.setOnClickListener(mOnClickListener);
		// The transfer bar starts hidden, and so does the rename bubble below.
		mMainBar.setVisibility(GONE);
		mCancelBarBtn = (PressedButton)mMainBar.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.cancel_bar_btn));
		mCancelBarBtn.setOnClickListener(mOnClickListener);
		mTransportsStateBarText = (TextView)mMainBar.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.transports_state_bar_text));
		
		mGridView = (GridView)mCloudAlbumContainer.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.cloud_album_gridview));mGridView.setVisibility(VISIBLE);
		mCloudAlbumRenameBubbleLayout = (LinearLayout)mCloudAlbumContainer.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.cloudalbum_rename_bubble));
		mCloudAlbumRenameBubbleLayout.setVisibility(GONE);
		mRenameBtn = (ImageButton)mCloudAlbumContainer.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.rename_btn));
		mRenameBtn.setOnClickListener(mOnClickListener);
		mMainUploadBtn = (RelativeLayout)mCloudAlbumContainer.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.main_upload_btn));
		mMainUploadBtn.setOnClickListener(mOnClickListener);
		mMainUploadBtn.setVisibility(VISIBLE);
		
		// The non-short-circuit & evaluates both null checks. Folders are requested only when both
		// credentials exist; otherwise the page keeps its inflated defaults.
		boolean flag = mUserId != null & mAccessToken != null;
		if(flag)
		{
			getData(true);
		}
	}


	@Override
	protected void getData(boolean flag)
	{
		AlbumDataDealt.getFolderListData(mContext,mUserId,mAccessToken,mHandler,flag,new AlbumDataCallBack<FolderInfos>()
		{
			@Override
			public void noDataComeBack()
			{

			}

			@Override
			public void callback(FolderInfos item)
			{
				// A non-empty list shows the grid and hides the empty-album tip. An empty one does
				// the reverse and leaves mFolderInfoList as a fresh empty list without calling
				// decoData.
				if(item.mFolderInfos.size()>0)
				{
					mMainTitle.setVisibility(VISIBLE);
					mGridView.setVisibility(VISIBLE);
					mCloudAlbumCreateNewAlbumTipLayout.setVisibility(GONE);
					mMainUploadBtn.setVisibility(VISIBLE);
					// mFolderInfoList becomes the same list as item.mFolderInfos, so the insert at
					// position 0 below changes item.mFolderInfos too.
					mFolderInfoList = item.mFolderInfos;
					mFolderNameList = new ArrayList<String>();
					for(int i = 0; i < mFolderInfoList.size(); i++)
					{
						mFolderNameList.add(mFolderInfoList.get(i).mFolderName);
					}
					// The create tile's cover URL is the resource ID from the map, converted to a
					// string.
					FolderInfo createFolderInfo = initCreateFolderInfo(mMainPageIdMap.get(mCloudAlbumConfig1.cloudalbum_create_add_album)+"");
					mFolderInfoList.add(0,createFolderInfo);
					
					// After the insert, index 0 is the create tile with an empty name, and a size
					// of 2 means exactly one real folder. For example, a user whose only album is
					// 我的相片 sees the rename bubble.
					if(item.mFolderInfos.get(1).mFolderName.equals("我的相片") && item.mFolderInfos.size() == 2 && item.mFolderInfos.get(0).mFolderName.equals(""))
						mCloudAlbumRenameBubbleLayout.setVisibility(VISIBLE);
					else
						mCloudAlbumRenameBubbleLayout.setVisibility(GONE);
					decoData();
				}
				else
				{
					mFolderInfoList = new ArrayList<FolderInfo>();
					mCloudAlbumCreateNewAlbumTipLayout.setVisibility(VISIBLE);
					mCloudAlbumRenameBubbleLayout.setVisibility(GONE);
					mGridView.setVisibility(GONE);
					mMainUploadBtn.setVisibility(GONE);
				}
					
			}

			@Override
			public void comeBackMain()
			{
				comeBackMainPage();
			}
		});
	}

	@Override
	protected void decoData()
	{
		// The adapter is created once and reused, so later loads only replace its data.
		if(mCloudAlbumMainAdapter == null)
			mCloudAlbumMainAdapter = new CloudAlbumMainAdapter(mMainPageIdMap,infalter,mImageLoader,mCloudAlbumConfig1);
		// Covers decode as RGB_565 with the empty-image resource as their option; mWidth is passed
		// along with the list.
		mCloudAlbumMainAdapter.setData(mFolderInfoList,getOptions(Bitmap.Config.RGB_565, mMainPageIdMap.get(mCloudAlbumConfig1.cloudalbum_emptyimg)),mWidth);
		mGridView.setAdapter(mCloudAlbumMainAdapter);
		mCloudAlbumMainAdapter.notifyDataSetChanged();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 with an empty name is the create tile. Any other cell opens that
				// folder's inner page together with the real folder names.
				if(position == 0 && mFolderInfoList.get(position).mFolderName.equals(""))
				{
					openCreateFolderPage();
				}
				else
				{
					openInnerPage(mFolderInfoList.get(position),mFolderNameList);
				}

			}
		});
		// getPageData runs after the adapter is bound, as the last step of each successful load.
		getPageData();
	}

	/**
	 * Builds the placeholder entry. Its empty name marks it as the create tile for the checks in
	 * getData and onItemClick, and it reports zero photos.
	 */
	protected FolderInfo initCreateFolderInfo(String folderUrl)
	{
		FolderInfo createFolderInfo = new FolderInfo();
		createFolderInfo.mFolderName = "";
		createFolderInfo.mPhotoCount = "0";
		createFolderInfo.mCoverImgUrl = folderUrl;
		return createFolderInfo;
	}
	
	/**
	 * One listener serves all the page's controls and dispatches by comparing the clicked view
	 * with the stored fields by identity.
	 */
	protected OnClickListener mOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == mBackBtn)
			{
				onBackPressed();
			}
			else if(v == mSettingBtn)
			{
				openSettingPage();
			}
			else if(v == mCreateNewAlbumBtn)
			{
				onCreateNewAlbumClick(mCreateNewAlbumBtn);
			}
			else if(v == mCancelBarBtn)
			{
				cancelBarBtn();
			}
			else if(v == mRenameBtn)
			{
				// Rename hides the title, the grid and the bubble before the subclass handles the
				// click.
				mMainTitle.setVisibility(GONE);mGridView.setVisibility(GONE);
				mCloudAlbumRenameBubbleLayout.setVisibility(GONE);
				onRenameClick(mRenameBtn);
			}
			else if(v == mMainBar)
			{
				onTransportsBar();
			}
			else if(v == mMainUploadBtn)
			{
				openMovepage();
			}
		}
	};

	protected abstract void comeBackMainPage();

	protected abstract void onTransportsBar();

	protected abstract void cancelBarBtn();

	protected abstract void onBackPressed();

	protected abstract void onCreateNewAlbumClick(View view);

	protected abstract void openSettingPage();

	protected abstract void onRenameClick(View view);

	protected abstract void openInnerPage(FolderInfo folderInfo, List<String> folderNameList);

	protected abstract void openCreateFolderPage();

	protected abstract void getPageData();

	protected abstract void openMovepage();
}

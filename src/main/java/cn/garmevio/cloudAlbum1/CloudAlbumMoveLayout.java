/*
 * Builds the folder picker page, used either to choose a destination folder for an upload or to
 * move photos out of a folder, depending on the open code. setPageData stores the ID map, source
 * folder ID, photo IDs and open code, calls setAnim, then runs initUI, which sets the title and
 * loads folders when credentials exist. In move modes the folder-list callback first drops the
 * source folder through switchCode. decoData then binds the list and routes item taps to
 * moveFolder or upLoadPhoto. Completion and navigation go to abstract hooks in subclasses.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.albumAdapter.CloudAlbumMoveAdapter;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.widget.PressedButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CloudAlbumMoveLayout extends CloudAlbumBaseLayout
{
	protected LinearLayout mMoveLayout;
	protected RelativeLayout mMoveLayoutTitle;
	protected PressedButton mBackBtn;
	protected PressedButton mSetBtn;
	protected TextView mCenterTitle;
	protected ListView mFoldersNameList;

	protected Map<String,Integer> mMovePageIdMap;
	/**
	 * Photo IDs passed unchanged to movePhotoData; they come from the logs argument of
	 * setPageData.
	 */
	protected String mPhotoIds = "";
	protected CloudAlbumMoveAdapter mCloudAlbumMoveAdapter;
	// 4097: choose a folder to upload to; 12289 / 20481: move photos from the inner / big page
	protected int mOpenCode;
	protected FolderInfo mSelectInfo;
	/**
	 * ID of the folder the photos come from. In move modes it is removed from the targets and sent
	 * as the source in moveFolder.
	 */
	protected String mOldfolderID;
	protected List<String> mFolderNames;
	protected List<FolderInfo> mFolderInfoList;


	public CloudAlbumMoveLayout(Context context)
	{
		super(context);
	}

	/**
	 * Must run before initUI, since the open code decides both the title and what a tapped folder
	 * does.
	 */
	public void setPageData(Drawable value, Map<String, Integer> move_page_id_map, String oldfolderid, String logs, int intExtra)
	{
		if(value != null)
		{
			mMainBg = value;
			setBackgroundDrawable(mMainBg);
		}
		else
		{
			setBackgroundColor(0xfff7afb2);
		}

		mMovePageIdMap = move_page_id_map;
		mOldfolderID = oldfolderid;
		mPhotoIds = logs;
		mOpenCode = intExtra;
		// setAnim runs before any view is inflated.
		setAnim();
		initUI();

	}

	@Override
	protected void initUI()
	{
		mMoveLayout = (LinearLayout) infalter.inflate(mMovePageIdMap.get(mCloudAlbumConfig1.cloudalbum_movetofolder), null);
		ViewGroup.LayoutParams rParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mMoveLayout, rParams);
		mMoveLayoutTitle = (RelativeLayout) mMoveLayout.findViewById(mMovePageIdMap.get(mCloudAlbumConfig1.movepage_title));
		mBackBtn = (PressedButton)mMoveLayoutTitle.findViewById(mMovePageIdMap.get(mCloudAlbumConfig1.left_btn));mBackBtn.setOnClickListener(mOnClickListener);
		mSetBtn = (PressedButton)mMoveLayoutTitle.findViewById(mMovePageIdMap.get(mCloudAlbumConfig1.right_btn));mSetBtn.setVisibility(GONE);
		mCenterTitle = (TextView) mMoveLayoutTitle.findViewById(mMovePageIdMap.get(mCloudAlbumConfig1.center_tiltle_txt));
		// Only 4097 gets the choose-album title; every other code, including unknown ones, gets
		// the move title.
		if(mOpenCode == 4097)
			mCenterTitle.setText("选择相册");
		else
			mCenterTitle.setText("移动相片至相册");
		mFoldersNameList = (ListView) mMoveLayout.findViewById(mMovePageIdMap.get(mCloudAlbumConfig1.album_folders));
		// Both null checks are evaluated, and folders load only when both credentials are set.
		boolean flag = mUserId != null & mAccessToken != null;

		if(flag)
			getData(true);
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
				// An empty result leaves the list unbound, so decoData is only reached with at
				// least one folder.
				if(item.mFolderInfos.size() > 0)
				{
					mFolderInfoList = item.mFolderInfos;
					mFolderNames = new ArrayList<String>();
					for(int i = 0; i < mFolderInfoList.size(); i++)
					{
						mFolderNames.add(mFolderInfoList.get(i).mFolderName);
					}
					// switchCode runs before decoData so that a removed source folder never
					// reaches the adapter.
					switchCode(mOpenCode);
					decoData();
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
		// This is reached when removing the source folder empties the list, for example when a
		// user with a single folder moves photos from it. The list then holds one entry named -1.
		if(mFolderInfoList.size() == 0)
		{
			FolderInfo tempInfo = new FolderInfo();
			tempInfo.mFolderName = "-1";
			mFolderInfoList.add(tempInfo);
		}
		// A new adapter is built on every call, unlike the main page, which reuses its adapter.
		mCloudAlbumMoveAdapter = new CloudAlbumMoveAdapter(infalter,mImageLoader,mMovePageIdMap,mCloudAlbumConfig1);
		mCloudAlbumMoveAdapter.setData(mFolderInfoList,getOptions(Bitmap.Config.RGB_565,  mMovePageIdMap.get(mCloudAlbumConfig1.cloudalbum_emptyimg)));
		mFoldersNameList.setAdapter(mCloudAlbumMoveAdapter);
		mCloudAlbumMoveAdapter.notifyDataSetChanged();
		mFoldersNameList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Move codes send the photos to the tapped folder, and 4097 stores the folder and
				// starts the upload. Any other code ignores taps.
				if(mOpenCode == 12289   ||  mOpenCode == 20481)
				{
					moveFolder(mFolderInfoList.get(position).mFolderId);
				}
				else if(mOpenCode == 4097)
				{	
					mSelectInfo = mFolderInfoList.get(position);
					upLoadPhoto(mSelectInfo);
				}
			}
		});
		// Create clicks inside the list go to openCreateFolderPage.
		mCloudAlbumMoveAdapter.setCreateClickListener(mCreateListener);
		getPageDate();
	}

	protected CloudAlbumMoveAdapter.CreateClickListener mCreateListener = new CloudAlbumMoveAdapter.CreateClickListener()
	{
		@Override
		public void onCreateClick()
		{
			openCreateFolderPage();
		}
	};
	
	protected void switchCode(int openCode)
	{
		// 4097 falls through to default, which only breaks.
		switch (openCode)
		{
		case 20481:
			setBigMoveModel();
			break;

		case 12289:
			setInnerMoveModel();
			break;
		case 4097:
			setMainMoveModel();
		default:
			break;
		}
	}

	protected void setMainMoveModel()
	{
		mCenterTitle.setText("选择相册");
	}

	/**
	 * Removes the first folder whose ID equals mOldfolderID and stops. Because equals is called on
	 * mOldfolderID, it must not be null in this mode.
	 */
	protected void setInnerMoveModel()
	{
		for (int i = 0; i < mFolderInfoList.size(); i++)
		{
			if(mOldfolderID.equals(mFolderInfoList.get(i).mFolderId))
			{
				mFolderInfoList.remove(mFolderInfoList.get(i));
				break;
			}
		}
	}

	/**
	 * Same removal as setInnerMoveModel; the two move modes differ only in which success hook runs
	 * after a move.
	 */
	protected void setBigMoveModel()
	{
		for (int i = 0; i < mFolderInfoList.size(); i++)
		{
			if(mOldfolderID.equals(mFolderInfoList.get(i).mFolderId))
			{
				mFolderInfoList.remove(mFolderInfoList.get(i));
				break;
			}
		}
	}
	
	
	/**
	 * Moves mPhotoIds from mOldfolderID to folderId. On a response, the hook matching the open
	 * code runs, and 4097 runs neither.
	 */
	protected void moveFolder(String folderId)
	{
		AlbumDataDealt.movePhotoData(mContext, mUserId, mAccessToken, mOldfolderID, folderId, mPhotoIds, mHandler, new AlbumDataCallBack<BaseResponseInfo>()
		{
			@Override
			public void noDataComeBack()
			{

			}

			@Override
			public void callback(BaseResponseInfo item)
			{
				if(mOpenCode == 12289)
				{
					innerMoveSuccess();
				}	
				if(mOpenCode == 20481)
				{
					bigMoveSuccess();
				}
				
			}

			@Override
			public void comeBackMain()
			{
				comeBackMainPage();
			}
		});
	}
	
	/**
	 * Only the back button is wired to this listener.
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
		}
	};

	protected abstract void setAnim();

	protected abstract void onBackPressed();

	protected abstract void comeBackMainPage();

	protected abstract void getPageDate();
	
	protected abstract void openCreateFolderPage();
	
	protected abstract void innerMoveSuccess();
	
	protected abstract void bigMoveSuccess();
	
	protected abstract void upLoadPhoto(FolderInfo selectInfo);
}

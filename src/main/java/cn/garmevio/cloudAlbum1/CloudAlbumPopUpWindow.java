/*
 * Bottom popup menu for a folder, offering edit, multi-select, delete-folder and cancel. The
 * constructor takes the inflater, page-id map and config; setData stores the user, folder and
 * callback and then builds the view, so it must run before the window is shown. Each button click
 * first dismisses the window, then reports a POPUP_SIGN_* code through PopUpWindowCallback;
 * multi-select is reported only while it is enabled through setCanMoreSelect. changeDate formats
 * the folder's add and update times into date strings, and removeCalbackAndData releases the held
 * references.
 */
package cn.garmevio.cloudAlbum1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.garmevio.storage2.entity.FolderInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CloudAlbumPopUpWindow extends PopupWindow{
	
	private FolderInfo mFolderInfo;
	private List<String> mFolderNameList;
	
	private Context mContext;
	private LayoutInflater inflater;
	private View mainview;
	
	private Button mEditbtn;
	private Button mMoreSelectBtn;
	private Button mDeletebtn;
	private Button mCancelbtn;
	
	protected WindowManager wm;

	private String createDate;
	private String updateDate;
	
	private String mUserId = null;
	private String mAccessToken = null;
	
	private Map<String, Integer> mInnerPageIdMap;
	private CloudAlbumConfig1 mCloudAlbumConfig1;

	/**
	 * May be set before initView; initView reapplies it once the button exists.
	 */
	private boolean mIsCanSelect = true;//是否能进入多选模式
	private PopUpWindowCallback popUpWindowCallback;
	private Handler mHandler;

	public interface PopUpWindowCallback{

		public void popUpClick(int sign);

		public void toBackMainPage();
	}

	public CloudAlbumPopUpWindow(Context context, LayoutInflater innerInflater,Map<String, Integer> pageId,CloudAlbumConfig1 cloudAlbumConfig1) {
		super(context);
		mContext = context;
		inflater = innerInflater;
		this.mInnerPageIdMap = pageId;
		mCloudAlbumConfig1 = cloudAlbumConfig1;
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mHandler = new Handler();
	}
	
	public void setData(String userId,String acecssToken,FolderInfo folderInfo, List<String> folderNameList,PopUpWindowCallback  margePopUpCallback){
		this.mUserId = userId;
		this.mAccessToken = acecssToken;
		this.mFolderInfo = folderInfo;
		this.mFolderNameList = folderNameList;
		this.popUpWindowCallback = margePopUpCallback;
		initView();
	}

	/**
	 * The disabled state only dims the text to alpha 0x33 (51 of 255, about 20%); the click
	 * listener checks mIsCanSelect on its own.
	 */
	public void setCanMoreSelect(boolean isCanMoreSelect){
		mIsCanSelect = isCanMoreSelect;
		if(mMoreSelectBtn != null) {
			if (mIsCanSelect) {
				mMoreSelectBtn.setTextColor(0xff000000);
			} else {
				mMoreSelectBtn.setTextColor(0x33000000);
			}
		}

	}

	/**
	 * The page-id map and the folder-name list are the caller's objects stored by reference, so
	 * clearing them here empties them for the caller too; afterwards initView cannot run because
	 * it reads the nulled map, so call this only when the window is finished with.
	 */
	public void removeCalbackAndData() {
		if (popUpWindowCallback != null) {
			popUpWindowCallback = null;
		}
		if (mInnerPageIdMap != null) {
			mInnerPageIdMap.remove(mInnerPageIdMap);
			mInnerPageIdMap.clear();
			mInnerPageIdMap = null;
		}
		if (mFolderNameList != null) {
			mFolderNameList.removeAll(mFolderNameList);
			mFolderNameList.clear();
			mFolderNameList = null;
		}
		if (mHandler != null) {
			mHandler = null;
		}
		if (mFolderInfo != null ) {
			mFolderInfo = null;
		}
	}

	@SuppressLint("InflateParams")
	private void initView(){

		mainview = inflater.inflate(mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_more_window_layout), null);
		int width = wm.getDefaultDisplay().getWidth();
		// Each button is the full display width and one twelfth of the display height, for example
		// 160 px on a display 1920 px tall.
		int height = wm.getDefaultDisplay().getHeight()/12;
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(width, height);
		
		mEditbtn = (Button) mainview.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.window_rename_btn));
		mEditbtn.setOnClickListener(mOnClickListene);
		mEditbtn.setLayoutParams(lparams);
		
		mMoreSelectBtn = (Button) mainview.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.window_msg_btn));
		mMoreSelectBtn.setOnClickListener(mOnClickListene);
		mMoreSelectBtn.setLayoutParams(lparams);
		setCanMoreSelect(mIsCanSelect);

		mDeletebtn = (Button) mainview.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.window_delete_btn));
		mDeletebtn.setOnClickListener(mOnClickListene);
		mDeletebtn.setLayoutParams(lparams);
		
		mCancelbtn = (Button) mainview.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.window_cancel_btn));
		mCancelbtn.setOnClickListener(mOnClickListene);
		mCancelbtn.setLayoutParams(lparams);
		
		setContentView(mainview);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup receives the back key and touches ahead of the page beneath it.
		setFocusable(true);
		this.setAnimationStyle(mInnerPageIdMap.get(mCloudAlbumConfig1.mystyle));//style 中的动画效果
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		setBackgroundDrawable(dw);
	}
	
	//点击事件
	private View.OnClickListener mOnClickListene = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The window is dismissed before dispatch, so every button closes the menu, and cancel
			// does nothing else; the null checks matter because removeCalbackAndData clears the
			// callback.
			dismiss();
			if(v == mEditbtn){
				if(popUpWindowCallback != null){
					popUpWindowCallback.popUpClick(CloudAlbumOperationCallback.POPUP_SIGN_EDIT);
				}
			}else if(v == mMoreSelectBtn){//进入选择模式
				if(mIsCanSelect){
					if(popUpWindowCallback != null){
						popUpWindowCallback.popUpClick(CloudAlbumOperationCallback.POPUP_SIGN_MORESELECT);
					}
				}
			}else if(v == mDeletebtn){
				if(popUpWindowCallback != null){
					popUpWindowCallback.popUpClick(CloudAlbumOperationCallback.POPUP_SIGN_DELETEFOLDER);
				}
				
			}else if(v == mCancelbtn){
				
			}
		}
		
	};
	
	public void changeDate(){
		SimpleDateFormat simpleDateFormat;
		long timmer;
		long timmer2;
		try {
			simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
			// Folder times are timestamps in seconds, so "1600000000" becomes 1600000000000 ms
			// before being formatted as yyyy/MM/dd; a bad or null value, or a null mFolderInfo, is
			// caught and leaves both strings unchanged.
			timmer = Long.valueOf(mFolderInfo.mAddTime);
			timmer2 = Long.valueOf(mFolderInfo.mUpdateTime);
			createDate = simpleDateFormat.format(new Date(timmer * 1000));
			updateDate = simpleDateFormat.format(new Date(timmer2 * 1000));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}

/*
 * Shows the signed-in user's cloud album as a date-grouped photo list, lets the user toggle photos
 * into a selection, and deletes or exports that selection. The constructor binds the views and
 * then starts the group-list request with the stored user id and access token; mGroupCB receives
 * the result and installs an FCPhotoListAdapter built from the date map. Row taps toggle photos in
 * mSelectedPhotos, while scale taps go to the OnToPlayImgsListener. onClick switches the header
 * and bottom bars between normal and select mode, and starts a delete (reported through mCallBack
 * toasts) or an export that downloads original images through MainActivity.s_downloader behind a
 * progress dialog.
 */
package cn.garmevio.album;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.adapter.FCPhotoGridAdapter;
import cn.garmevio.album.adapter.FCPhotoListAdapter;
import cn.garmevio.album.site.MyAlbumPageSite;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.album.FCAlbumBiz;
import cn.garmevio.facechatlib.album.FCAlbumTool;
import cn.garmevio.facechatlib.album.entity.FCGroupList;
import cn.garmevio.facechatlib.album.entity.FCPhotoInfo;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.IDownload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyAlbumPage extends IPage implements View.OnClickListener {
	private MyAlbumPageSite mSite;
	private ListView mGroupListView;
	private RelativeLayout mLl_normal_view;

	private RelativeLayout mLl_select_view;

	private RelativeLayout mLL_bottom_action_bar;
	private LinearLayout mLL_bottom_album_bar;
	private TextView mTvSelect_all;
	private TextView mTvChoose;

	private TextView mTvCancel;

	private ImageView mIvAlbumBack;

	private TextView mTvAlbumDelete;

	private TextView mTvAlbumExport;

	private Button mBtnMyAlbum;

	private Button mBtnSysAlbum;

	private FCPhotoListAdapter mAdapter;

	/**
	 * Date-keyed photo groups; replaced on each successful load that reports a positive sum, and
	 * the insertion order of the LinkedHashMap is kept when it is handed to the adapter.
	 */
	private LinkedHashMap<String, ArrayList<FCPhotoInfo>> mDateMap;
	private Context mContext;
	/**
	 * Bound to the looper of the thread that builds the page; it is passed to the album requests
	 * along with their callbacks.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Login data read in initData; only its "user_id" and "access_token" entries are used.
	 */
	private Map<String, String> mUsrMap;
	/**
	 * Starts empty and is changed only by row taps, so it is never null; cancelling select mode
	 * changes the bars but leaves this list as it is.
	 */
	private ArrayList<FCPhotoInfo> mSelectedPhotos = new ArrayList<>();
	/**
	 * A null response shows a network-error toast. Code 0 installs the list only when mSum is
	 * above zero and otherwise shows a no-photos toast. Code 50001 shows a data-error toast, and
	 * any other code is ignored.
	 */
	public RequestCallback<FCGroupList> mGroupCB = new RequestCallback<FCGroupList>() {

		@Override
		public void callback(FCGroupList info) {
			if (info != null) {
				Log.w("album", "info code is:" + info.mCode);
				Log.w("album", "info  is:" + info.toString());
				// response code
				switch (info.mCode) {
				case 0:
					// success
					if (info.mSum > 0) {
						mDateMap = info.mGoupMap;
						initListView(mDateMap);
					} else {
						Toast.makeText(mContext, "暂无照片", Toast.LENGTH_SHORT).show();
					}

					break;
				case 50001:
					// data exception
					Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * initView must run before initData so that mGroupListView exists when the group callback sets
	 * an adapter.
	 */
	public MyAlbumPage(Context context, BaseSite site) {
		super(context, site);
		mContext = context;
		mSite = (MyAlbumPageSite) site;
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.page_album_group_date_list, null);
		initView(view);
		initData();
		addView(view);
	}

	@Override
	public void SetData(HashMap<String, Object> params) {

	}

	@Override
	public void onBack() {
		mSite.onReturn(null);
	}

	/**
	 * A null map leaves the current adapter in place. Each non-null map gets a fresh adapter wired
	 * to the shared row listener.
	 */
	public void initListView(LinkedHashMap<String, ArrayList<FCPhotoInfo>> map) {
		if (map != null) {
			mAdapter = new FCPhotoListAdapter(mContext, map);
			mAdapter.setOnListItemClickListener(listener);
			mGroupListView.setAdapter(mAdapter);
		}
	}

	/**
	 * Turns delete response codes 0 and 10001 to 10005 into specific toasts, any other code into a
	 * generic failure toast, and a null response into a network-error toast. It neither reloads
	 * the list nor clears the selection.
	 */
	private RequestCallback<FCBaseRespInfo> mCallBack = new RequestCallback<FCBaseRespInfo>() {
		@Override
		public void callback(FCBaseRespInfo info) {
			if (info != null) {
				// response code
				switch (info.mCode) {
				case 0:
					// success
					ToastUtils.showToast(mContext, "删除成功");
					break;
				case 10001:
					// params error
					ToastUtils.showToast(mContext, "参数错误");
					break;
				case 10002:
					// no photo given
					ToastUtils.showToast(mContext, " 图片为空");
					break;
				case 10003:
					// permission is restrict
					ToastUtils.showToast(mContext, " 权限受限");
					break;
				case 10004:
					// operation fail
					ToastUtils.showToast(mContext, "操作失败");
					break;
				case 10005:
					// params Format error
					ToastUtils.showToast(mContext, "传入的图片ID错误，请注意格式");
					break;
				default:
					ToastUtils.showToast(mContext, "操作失败");
					break;
				}
			} else {
				ToastUtils.showToast(mContext, "网络出错");
			}
		}
	};
	/**
	 * Toggles membership using contains/remove, so FCPhotoInfo equality decides the outcome. For
	 * example, tapping the same photo twice adds it and then removes it, leaving the selection
	 * unchanged.
	 */
	private FCPhotoListAdapter.OnListItemClickListener listener = new FCPhotoListAdapter.OnListItemClickListener() {

		@Override
		public void onItemClick(ArrayList<FCPhotoInfo> photoInfos, int index) {
			Log.w("scale", "click position(hook) is: " + index);
			Log.w("scale", "photo length(hook) is: " + photoInfos.size());
			FCPhotoInfo photo = photoInfos.get(index);
			if (mSelectedPhotos.contains(photo)) {
				mSelectedPhotos.remove(photo);
			} else {
				mSelectedPhotos.add(photo);
			}
		}

		@Override
		public void onScaleClick(ArrayList<FCPhotoInfo> photoInfos, int index) {
			Log.w("scale", "click position(scale Album) is: " + index);
			Log.w("scale", "photo length(scale) Album is: " + photoInfos.size());
			if (mOnToPlayImgsLisnter != null) {
				mOnToPlayImgsLisnter.onSelected(photoInfos, index);
			}
		}
	};
	private OnToPlayImgsListener mOnToPlayImgsLisnter;

	public interface OnToPlayImgsListener {
		public void onSelected(ArrayList<FCPhotoInfo> photoInfos, int index);
	}

	public void setOnToPlayImgsListener(OnToPlayImgsListener listener) {
		this.mOnToPlayImgsLisnter = listener;
	}

	/**
	 * 获取选中的图片
	 * 
	 * @return the selected photos, or null if none are selected
	 */
	public ArrayList<FCPhotoInfo> getSelectedPhotos() {
		return (mSelectedPhotos!=null&&mSelectedPhotos.size()>0)?mSelectedPhotos:null;
	}
	private FCPhotoGridAdapter.OnScaleClickListener mScaleListener = new FCPhotoGridAdapter.OnScaleClickListener() {

		@Override
		public void onScaleBtnClick(ArrayList<FCPhotoInfo> photoInfos,
				int clickIndex) {
			Log.w("scale", "click position(scale Album) is: " + clickIndex);

			Log.w("scale", "photo length(scale Album ) is: " + photoInfos.size());
		}
	};

	/**
	 * Sends getSelectedPhotos(), which is null when nothing is selected; the server's answer
	 * arrives in mCallBack.
	 */
	private void deletePhotoInCloud() {
		FCAlbumTool.deletePhoto(mContext, getSelectedPhotos(), mHandler, mCallBack);
	}

	/**
	 * Without stored login data this only logs, and the list stays empty.
	 */
	public void initData() {
		mUsrMap = FCLoginBiz.getUsrTokenId(mContext);
		if (mUsrMap != null) {
			FCAlbumBiz.getMyAlbumList(mUsrMap.get("user_id"),
					mUsrMap.get("access_token"), mHandler, mGroupCB);
		} else {
			Log.w("album", "mUsrMap is null");
		}
	}

	/**
	 * Checks each bar first so that only bars not already GONE are changed.
	 */
	public void setBottomViewGone() {
		if (mLL_bottom_action_bar.getVisibility() != View.GONE) {
			mLL_bottom_action_bar.setVisibility(View.GONE);
		}
		if (mLL_bottom_album_bar.getVisibility() != View.GONE) {
			mLL_bottom_album_bar.setVisibility(View.GONE);
		}
	}

	/**
	 * Leaves the same bar state as leaving select mode through cancel.
	 */
	public void initBottomView() {
		mLL_bottom_album_bar.setVisibility(View.VISIBLE);
		mLL_bottom_action_bar.setVisibility(View.GONE);
	}

	/**
	 * 在指定界面初始化控件
	 * 
	 * @param view the inflated page layout
	 */
	public void initView(View view) {
		mLl_normal_view = (RelativeLayout) view.findViewById(R.id.ll_normal_view);
		mLl_normal_view.setOnClickListener(this);
		mLl_select_view = (RelativeLayout) view.findViewById(R.id.ll_select_view);
		mLl_select_view.setOnClickListener(this);
		mLL_bottom_album_bar = (LinearLayout) view
				.findViewById(R.id.ll_bottom_album_bar);
		mLL_bottom_action_bar = (RelativeLayout) view
				.findViewById(R.id.ll_bottom_action_bar);
		mTvChoose = (TextView) view.findViewById(R.id.tv_choose);
		mTvChoose.setOnClickListener(this);
		mTvCancel = (TextView) view.findViewById(R.id.tv_album_cancel);
		mTvCancel.setOnClickListener(this);
		mIvAlbumBack = (ImageView) view.findViewById(R.id.iv_album_back);
		mIvAlbumBack.setOnClickListener(this);
		mTvSelect_all = (TextView) view.findViewById(R.id.tv_select_all);
		mTvSelect_all.setOnClickListener(this);
		mTvAlbumDelete = (TextView) view.findViewById(R.id.tv_delete_album);
		mTvAlbumDelete.setOnClickListener(this);
		mTvAlbumExport = (TextView) view.findViewById(R.id.tv_export_album);
		mTvAlbumExport.setOnClickListener(this);
		mBtnMyAlbum = (Button) view.findViewById(R.id.btn_my_album);
		mBtnMyAlbum.setOnClickListener(this);
		mBtnSysAlbum = (Button) view.findViewById(R.id.btn_sys_album);
		mBtnSysAlbum.setOnClickListener(this);
		mGroupListView = (ListView) view.findViewById(R.id.group_list);
	}

	/**
	 * Shared by export calls and the download callbacks; nulled on group completion or single-item
	 * failure so that the next export creates a new dialog.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * 导出图片
	 */
	public void exportCloudAlbum() {
		if (mSelectedPhotos != null && mSelectedPhotos.size() > 0) {
			final ArrayList<ImageRes> imageList = new ArrayList<ImageRes>();
			for (FCPhotoInfo info : mSelectedPhotos) {
				ImageRes imageRes = new ImageRes();
				if (info.mSource_photo_url != null) {
					// download original photo
					imageRes.mUrlOrgImg = info.mSource_photo_url;
					imageList.add(imageRes);
				}
			}
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				mProgressDialog = ProgressDialog.show(mContext, "", "正在导出图片...");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
			}
			final int size = imageList.size();
			mProgressDialog.setMax(size);
			final ImageRes[] imgArray = imageList.toArray(new ImageRes[size]);
			MainActivity.s_downloader.DownloadRes(imgArray, false,
					new AbsDownloadMgr.Callback2() {

						@Override
						public void OnProgress(int downloadId, IDownload res,
								int progress) {
							Log.w("export", "downloadId: " + downloadId
									+ " progress: " + progress);
						}

						@Override
						public void OnGroupProgress(int downloadId, IDownload[] res,
								int progress) {
							// The group progress value is passed straight to the dialog.
							mProgressDialog.setProgress(progress);
						}

						@Override
						public void OnGroupFail(int downloadId, IDownload[] res) {
							Log.w("export", "downloadId: " + downloadId
									+ " GroupFail");
						}

						@Override
						public void OnGroupComplete(int downloadId, IDownload[] res) {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
							ImageRes img = imgArray[0];
						}

						@Override
						public void OnFail(int downloadId, IDownload res) {
							Log.w("export", "downloadId: " + downloadId + " fail");
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}

						@Override
						public void OnComplete(int downloadId, IDownload res) {
							Log.w("export", "downloadId: " + downloadId + " complete");
						}
					});
		} else {
			ToastUtils.showToast(mContext, "请选择图片");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select_all:
			Toast.makeText(mContext, "album select all ", Toast.LENGTH_SHORT).show();
			break;
		case R.id.iv_album_back:
			Toast.makeText(mContext, "album back ", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_choose:
			mLl_select_view.setVisibility(View.VISIBLE);
			mLl_normal_view.setVisibility(View.GONE);
			mLL_bottom_action_bar.setVisibility(View.VISIBLE);
			mLL_bottom_album_bar.setVisibility(View.GONE);
			break;
		case R.id.tv_album_cancel:
			mLl_select_view.setVisibility(View.GONE);
			mLl_normal_view.setVisibility(View.VISIBLE);
			mLL_bottom_action_bar.setVisibility(View.GONE);
			mLL_bottom_album_bar.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_delete_album:
			deletePhotoInCloud();
			break;
		case R.id.tv_export_album:
			exportCloudAlbum();
			break;
		default:
			break;
		}
	}
}

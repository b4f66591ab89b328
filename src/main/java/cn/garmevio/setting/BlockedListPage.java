/*
 * Shows the user's blocked list. The constructor inflates the layout, wires the views and requests
 * the list right away, so SetData has nothing to do. The reply hides the spinner and then shows
 * either the list through BlockedListAdapter or the empty layout. The adapter reports later
 * changes through DataChangeLisenner, so the page can switch to the empty layout when the last
 * entry goes. A null reply only shows a failure toast.
 */
package cn.garmevio.setting;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.facechat.R;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.setting.adapter.BlockedListAdapter;
import cn.garmevio.setting.entity.BlockedListInfo;
import cn.garmevio.setting.site.BlockedListPageSite;
import cn.garmevio.setting.utils.SettingBiz;

import java.util.HashMap;
import java.util.List;

/**
 * 界面：屏蔽列表
 */
public class BlockedListPage extends IPage implements View.OnClickListener{
	private Context mContext;
	private BlockedListPageSite mSite;
	private ListView mLVBlockedList;
	private RelativeLayout mRlayoutNoneUser;
	/**
	 * Created on the constructing thread and shared with SettingBiz and the adapter.
	 */
	private Handler mHandler = new Handler();
	private BlockedListAdapter mAdapter;
	private ProgressBar mPBLoading;

	public BlockedListPage(Context context, BaseSite site) {
		super(context, site);
		mContext = context;
		mSite = (BlockedListPageSite) site;

		View view = LayoutInflater.from(mContext).inflate(R.layout.page_blockedlist, null);
		// Views are looked up before the request starts, so the fields are set when the callback
		// arrives.
		initView(view);
		addView(view);
		getBlockedList();
	}

	private void initView(View view) {
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		mLVBlockedList = (ListView)view.findViewById(R.id.list_blocked);
		mRlayoutNoneUser = (RelativeLayout)view.findViewById(R.id.rl_listNone);
		mPBLoading = (ProgressBar)view.findViewById(R.id.pb_blocked_loading);
	}

	@Override
	public void SetData(HashMap<String, Object> params) {

	}

	@Override
	public void onBack() {
		this.mSite.onBack();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_back:
				this.mSite.onBack();
				break;
		}
	}

	/**
	 * 获取黑名单
	 */
	public void  getBlockedList(){
		SettingBiz.getBlockedList(mContext, mHandler, new RequestCallback<BlockedListInfo>() {
			@Override
			public void callback(BlockedListInfo info) {
				if(info != null){
					mPBLoading.setVisibility(View.GONE);
					// A non-zero status code is shown the same way as an empty list.
					if(info.getData().getStatus().getCode() == 0){
						List<BlockedListInfo.DataBean.ResultBean> result = info.getData().getResult();
						if(result != null && result.size() > 0){
							mRlayoutNoneUser.setVisibility(View.INVISIBLE);
							mAdapter = new BlockedListAdapter(result,mContext,mHandler);
							mAdapter.setDataChangeLisenner(new BlockedListAdapter.DataChangeLisenner() {
								@Override
								public void currentData(List<BlockedListInfo.DataBean.ResultBean> resultBeanList) {
									// While entries remain, only the empty layout is hidden; the
									// list's own visibility is left unchanged. Once the list is
									// hidden here, this page does not show it again.
									if(resultBeanList != null && resultBeanList.size() > 0){
										mRlayoutNoneUser.setVisibility(View.INVISIBLE);
									}else{
										mRlayoutNoneUser.setVisibility(View.VISIBLE);
										mLVBlockedList.setVisibility(View.GONE);
									}
								}
							});
							mLVBlockedList.setAdapter(mAdapter);
						}else{
							mRlayoutNoneUser.setVisibility(View.VISIBLE);
							mLVBlockedList.setVisibility(View.GONE);
						}

					}else{
						mRlayoutNoneUser.setVisibility(View.VISIBLE);
						mLVBlockedList.setVisibility(View.GONE);
					}
				}else{
					// On a null reply the spinner is hidden and a toast shown; the empty layout
					// and list keep their current visibility.
					mPBLoading.setVisibility(View.GONE);
					Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

}

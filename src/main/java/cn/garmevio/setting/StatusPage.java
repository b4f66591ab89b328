/*
 * Shows the user's selectable statuses in a list and sets the tapped entry as the user's default
 * status. The list is fetched once on construction, as page one of 20. A successful set triggers a
 * fresh fetch, which replaces both mStatusList and the list adapter, so the rows shown and
 * mStatusList always come from the same response. The edit button hands mStatusList to the edit
 * page through the site, and the back and add actions are also delegated to the site.
 */
package cn.garmevio.setting;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.setting.adapter.StatusListAdapter;
import cn.garmevio.setting.entity.GetStatusListInfo;
import cn.garmevio.setting.site.StatusPageSite;
import cn.garmevio.setting.utils.SettingBiz;

import java.util.HashMap;
import java.util.List;

/**
 * @Description 状态页面
 */
public class StatusPage extends IPage implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Created with the page, so it is bound to the looper of the thread that builds the page; it
     * is passed to every SettingBiz request here.
     */
    private Handler mHandler = new Handler();
    private Context mContext;
    private StatusPageSite mSite;
    private ListView mLvState;
    /**
     * Null until the first fetch with code 0 arrives; each later successful fetch replaces it, and
     * list item positions index straight into it.
     */
    private List<GetStatusListInfo.DataBean.ResultBean> mStatusList;
    private TextView mTvCurrentState;
    /**
     * Only page one is ever requested, so at most this many statuses are shown.
     */
    private final int pageSize = 20;
    /**
     * Blocks a second set-default request while one is pending; it is cleared at the start of the
     * callback whatever the outcome.
     */
    private boolean isLoading = false;

    public StatusPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (StatusPageSite) site;
        View view = LayoutInflater.from(context).inflate(R.layout.page_setsate, null);
        addView(view);
        initView(view);
        getStatusDate(mContext, 1, pageSize);
    }

    private void initView(View view) {
        if (view != null) {
            view.findViewById(R.id.btn_back).setOnClickListener(this); //返回按钮
            view.findViewById(R.id.tv_toStateEdit).setOnClickListener(this); //编辑界面跳转按钮
            mTvCurrentState = (TextView) view.findViewById(R.id.tv_currentState); //当前状态
            view.findViewById(R.id.rlayout_toAddStatusPage).setOnClickListener(this); //添加状态跳转
            mLvState = (ListView) view.findViewById(R.id.list_state); //状态列表
            mLvState.setOnItemClickListener(this);
        }
    }

    @Override
    public void SetData(HashMap<String, Object> params) {

    }


    @Override
    public void onBack() {
        mSite.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                //返回按钮
                mSite.onBack();
                break;

            case R.id.tv_toStateEdit:
                //编辑按钮跳转编辑页面
                HashMap<String, Object> params = new HashMap<>();
                // Passes the list as currently loaded, which is null before the first successful
                // fetch.
                params.put("status", mStatusList);
                mSite.toEditStatusPage(mContext, params);
                break;

            case R.id.rlayout_toAddStatusPage:
                //添加状态跳转
                params = new HashMap<>();
                mSite.toAddStatusPage(mContext, null);
                break;
        }
    }

    /**
     * 获取状态列表
     */
    private synchronized void getStatusDate(Context context, int page, int page_size) {
        SettingBiz.getStatusList(context, page, page_size, mHandler, new RequestCallback<GetStatusListInfo>() {
            @Override
            public void callback(GetStatusListInfo info) {
                // A null response is dropped with no message; a non-zero status code shows the
                // server's message and keeps the current list.
                if (info != null) {
                    if (info.getData().getStatus().getCode() == 0) {
                        mStatusList = info.getData().getResult();
                        // A new adapter is built on every successful fetch instead of updating the
                        // old one.
                        StatusListAdapter adapter = new StatusListAdapter(mContext, mStatusList);
                        mLvState.setAdapter(adapter);
                    } else {
                        Toast.makeText(mContext, info.getData().getStatus().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击状态设置用户状态为点击的状态
        //获取点击的那个item的状态id
        //发起设置状态接口
        //成功后提示并刷新当前页面
        setUserStatus(position);
    }

    /**
     * 设置用户状态
     *
     * @param position
     */
    private synchronized void setUserStatus(int position) {
        // The position maps straight into mStatusList, the same list the current adapter was built
        // from.
        final GetStatusListInfo.DataBean.ResultBean statuBean = mStatusList.get(position);
        final String sta_id = statuBean.getSta_id();
        if (!isLoading) {
            isLoading = true;
            SettingBiz.setDefaultStatus(mContext, sta_id, mHandler, new RequestCallback<BaseEntityInfo>() {
                @Override
                public void callback(BaseEntityInfo info) {
                    isLoading = false;
                    // Only a result of 0 counts as success; any other result, or a null response,
                    // leaves the list unchanged with no message.
                    if (info != null && info.getData().getResult() == 0) {
                        Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                        //重新获取状态列表
                        getStatusDate(mContext, 1, pageSize);
                    }
                }
            });
        }
    }
}

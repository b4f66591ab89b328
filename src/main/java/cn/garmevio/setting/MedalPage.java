/*
 * Shows the user's currently displayed medal in a collapsing header and all medals in a grid, and
 * lets the user display a lit medal, stop displaying it, or long-press one to read its
 * description. The constructor inflates the layout and wires the views, then starts three server
 * requests: the current medal, the medal list and, when the stored new-medal count is positive,
 * marking new-medal messages read. Each request is given the shared mHandler and a callback, and
 * the callbacks update views and persisted FCTagMgr tags. The isOpen flag set by the current-medal
 * callback drives both the header title switching and whether a grid tap offers cancel or set.
 * Grid taps index into mMedalResult, which is filled by the list callback before the grid gets its
 * adapter.
 */
package cn.garmevio.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.setting.adapter.MedalGridViewAdapter;
import cn.garmevio.setting.customView.MyMedalGridView;
import cn.garmevio.setting.customView.MyMedalRelativeLayout;
import cn.garmevio.setting.entity.GetUserMedalInfo;
import cn.garmevio.setting.entity.GetUserMedalListInfor;
import cn.garmevio.setting.site.MedalPageSite;
import cn.garmevio.setting.utils.SettingBiz;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.BeepAndVibratesUtils;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for button clicks and for grid taps and long presses, so all of them
 * are dispatched to this page's methods.
 */
public class MedalPage extends IPage implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    private View mView;
    private Button mBtnBack;
    private AppBarLayout mAppBarLayout;
    private ScrollView mScrollViewMedal;
    private MyMedalRelativeLayout mRLayoutMedalSet;
    private ImageView mIvCurrentMedal;
    private TextView mTvNoMedal;
    private MyMedalGridView mMedalGridView;
    private ImageViewX mIvCancelMedal;
    /**
     * Handler given to every request helper together with its callback.
     */
    private Handler mHandler = new Handler();
    private Context mContext;
    /**
     * Medal list from the last successful list request; grid positions index directly into it
     * because the adapter is built from the same list.
     */
    private List<GetUserMedalListInfor.DataBean.ResultBean> mMedalResult;
    /**
     * Set only when the current-medal request returns code 0 and not cleared on code 10001, so it
     * is read together with isOpen.
     */
    private GetUserMedalInfo.DataBean.ResultBean mCurrentMedal;
    private WindowManager wm;
    private BaseDialog mMedalSetDialog;
    private MedalPageSite mSite;
    private BaseDialog mMedalCancelDialog;
    private BaseDialog mMedalDescribeDialog;
    private TextView mTvTitle;
    private View tvShowTitle;
    private int statusBarHeight, toolBarHeight;
    private int _xDelta;
    private int _yDelta;
    private int mTranslateY;
    /**
     * Starts true, so the header uses the medal-shown title threshold until the first
     * current-medal response arrives.
     */
    boolean isTranslation = false;
    boolean isOpen = true;

    /**
     * The view must be inflated and initView run before the list request, because that request's
     * callback sets the adapter on mMedalGridView.
     */
    public MedalPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (MedalPageSite) site;
        mView = LayoutInflater.from(mContext).inflate(R.layout.page_medal_layout2, null);
        addView(mView);
        initView(mView);
        getUserMedalList();
        // The NEW_MEDAL tag holds an integer as text; an empty value skips marking, "0" skips it,
        // and e.g. " 2 " trims to 2 and marks new medals read.
        String new_Medal = FCTagMgr.GetTagValue(mContext, FCTags.NEW_MEDAL);
        if(!TextUtils.isEmpty(new_Medal)){
            int parseInt = Integer.parseInt(new_Medal.trim());
            if (parseInt > 0){
                markNewMedal();
            }
        }
    }

    /**
     * Does nothing when the view is null; otherwise binds views, sets the nickname, installs the
     * header scroll listener and finally requests the current medal.
     */
    private void initView(View view) {
        if (view != null) {
            //返回上一页
            mBtnBack = (Button) view.findViewById(R.id.btn_back);
            mBtnBack.setOnClickListener(this);
            mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
            //当前勋章
            view.findViewById(R.id.rl_currentMedal);
            //所有勋章
            mRLayoutMedalSet = (MyMedalRelativeLayout) view.findViewById(R.id.rl_medalSet);
            mIvCurrentMedal = (ImageView) view.findViewById(R.id.iv_currentMedal);
            mIvCurrentMedal.setOnClickListener(this);
            //还没有勋章
            mTvNoMedal = (TextView) view.findViewById(R.id.tv_noMedal);
            //9格
            mMedalGridView = (MyMedalGridView) view.findViewById(R.id.gv_showMedals);
            mMedalGridView.setOnItemClickListener(this);
            mMedalGridView.setOnItemLongClickListener(this);
            // 用户名
            TextView userName = (TextView) view.findViewById(R.id.tv_userName);
            // The nickname comes from the locally stored tag, not from a request.
            String nick = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
            userName.setText(nick);
            //头像右上角关闭按钮
            mIvCancelMedal = (ImageViewX) view.findViewById(R.id.iv_cancelMedal);
            mIvCancelMedal.setOnClickListener(this);
            //获得窗口管理器
            wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            //toolbar的title
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvShowTitle = view.findViewById(R.id.tv_isShowMedal);
            // Both heights are read once here, from the system status bar dimension and the
            // theme's action bar size.
            statusBarHeight = getStatusBarHeight();
            toolBarHeight = getToolbarHeight();
            // verticalOffset is 0 when the bar is fully expanded and grows negative while it
            // collapses, so its absolute value is the collapsed distance.
            mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    int translationY = Math.abs(verticalOffset);
                    int top = mAppBarLayout.getTop() - translationY;
                    int height = mBtnBack.getHeight();
                    // With a medal shown, the toolbar title replaces the header text once at least
                    // 58% of the bar has collapsed, e.g. height 500 and offset -290 gives 290 >=
                    // 290.
                    if(isOpen){
                        if(translationY >= mAppBarLayout.getHeight() * 0.58){
                            tvShowTitle.setVisibility(View.INVISIBLE);
                            mTvTitle.setVisibility(View.VISIBLE);
                        }else {
                            tvShowTitle.setVisibility(View.VISIBLE);
                            mTvTitle.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        // Without a medal, the switch happens once the visible part is at most 86%
                        // of the height, i.e. 14% collapsed: height 500 and translation 70 gives
                        // 430 <= 430.
                        if(mAppBarLayout.getHeight() - translationY <= mAppBarLayout.getHeight() * 0.86){
                            tvShowTitle.setVisibility(View.INVISIBLE);
                            mTvTitle.setVisibility(View.VISIBLE);
                        }else {
                            tvShowTitle.setVisibility(View.VISIBLE);
                            mTvTitle.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });

            // Called last so that every view the callback touches is already bound.
            getCurrentMedal();

        }
    }

    @Override
    public void SetData(HashMap<String, Object> params) {

    }

    /**
     * Shows a rotating loading image, then asks the server for the displayed medal; code 0 shows
     * it and colours the header, 10001 shows the no-medal state, and any other code or a null
     * response changes nothing.
     */
    private void getCurrentMedal() {
        mIvCurrentMedal.setImageResource(R.mipmap.ic_login_loading); //加载中的图片
        mIvCurrentMedal.setVisibility(View.VISIBLE);
        AnimationUtils.rotateANIM(mIvCurrentMedal);
        SettingBiz.getCurrentMedal(mContext, mHandler, new RequestCallback<GetUserMedalInfo>() {
            @Override
            public void callback(GetUserMedalInfo userInfo) {
                if (userInfo != null) {
                    switch (userInfo.getData().getStatus().getCode()) {
                        case 0://已设置显示勋章,获取成功
                            // Switches the header to the 58% title threshold and lets grid taps on
                            // this medal open the cancel dialog.
                            isOpen = true;
                            mCurrentMedal = userInfo.getData().getResult();
                            String mIvUrl = mCurrentMedal.getMedal_icon(); //勋章图片链接
                            String mSmallIvUrl = mCurrentMedal.getMedal_small_icon(); //勋章小图片链接
                            // Initialised before the display calls that follow.
                            ImageLoaderUtils.init(mContext);
                            // The rotation started above is cleared only when this large icon
                            // loads successfully.
                            ImageLoaderUtils.displayImage(mIvUrl, mIvCurrentMedal, R.mipmap.ic_login_loading, ImageView.ScaleType.CENTER_CROP, new ImageLoaderUtils.LoadImageCallback() {
                                @Override
                                public void imageLoadedSuccesfully() {
                                    //停止播放动画
                                    mIvCurrentMedal.clearAnimation();
                                }

                                @Override
                                public void failToLoad() {

                                }
                            });
                            // The small icon is drawn into the corner button that also opens the
                            // cancel dialog.
                            ImageLoaderUtils.displayImage(mSmallIvUrl, mIvCancelMedal, ImageView.ScaleType.CENTER_CROP, false, false);
                            mIvCurrentMedal.setVisibility(View.VISIBLE);
                            String bg_color = mCurrentMedal.getMedal_bg_color();
                            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and
                            // throws IllegalArgumentException for text it cannot parse.
                            int parseColor = Color.parseColor(bg_color);
                            mAppBarLayout.setBackgroundColor(parseColor);
                            mIvCancelMedal.setVisibility(View.VISIBLE);
                            mTvNoMedal.setVisibility(View.GONE);
                            break;
                        case 10001: //未设置显示勋章
                            // Switches the header to the 86% title threshold and routes every lit
                            // grid tap to the set dialog.
                            isOpen = false;
                            mIvCurrentMedal.clearAnimation();
                            mIvCurrentMedal.setVisibility(View.GONE);
                            mAppBarLayout.setBackgroundResource(R.color.text_color_white3);
                            mIvCancelMedal.setVisibility(View.GONE);
                            mTvNoMedal.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        });

    }

    /**
     * Back is passed to the site, the same as the back button.
     */
    @Override
    public void onBack() {
        mSite.onBack();
    }

    @Override
    public void onClick(View v) {
        // The large medal image and its corner button both lead to the cancel dialog.
        switch (v.getId()) {
            case R.id.btn_back:
                mSite.onBack();
                break;
            case R.id.iv_currentMedal:
                showMedalCancelDialog();
                break;
            case R.id.iv_cancelMedal:
                showMedalCancelDialog();
                break;
        }

    }

    /**
     * Loads all medals, counts the lit ones, compares that count with the stored "LightenMedal"
     * tag, records whether it changed, then fills the grid; a non-zero code, an empty list or a
     * null response leaves the grid without an adapter.
     */
    public void getUserMedalList() {
        SettingBiz.getUserMedalList(mContext, mHandler, new RequestCallback<GetUserMedalListInfor>() {
            @Override
            public void callback(GetUserMedalListInfor bean) {
                if (bean != null) {
                    switch (bean.getData().getStatus().getCode()) {
                        case 0:
                            mMedalResult = bean.getData().getResult();
                            if (mMedalResult != null && mMedalResult.size() > 0) {
                                FCTagMgr.GetTagValue(mContext, "HasNemMedal");
                                String count = FCTagMgr.GetTagValue(mContext, "LightenMedal");
                                // A missing count is treated as 0, so on a first visit any lit
                                // medal counts as a change, while zero lit medals gives 0 == 0 and
                                // no change.
                                if (TextUtils.isEmpty(count)){
                                    count = "0";
                                }
                                int intCountBefore = Integer.parseInt(count);
                                int sizeAfter = 0;
                                for (int i = 0; i < mMedalResult.size(); i++) {
                                    GetUserMedalListInfor.DataBean.ResultBean resultBean = mMedalResult.get(i);
                                    // 是否点亮 0未点亮 1已点亮
                                    String medal_level = resultBean.getLighten();
                                    // "1" means lit; any other value is counted as unlit.
                                    if(medal_level.equals("1")){
                                        sizeAfter++;
                                    }
                                }
                                // Any difference counts, a decrease as well as an increase: stored
                                // "3" with 4 lit now stores "4" and sets "HasNemMedal" to "1".
                                if(intCountBefore !=sizeAfter){
                                    intCountBefore = sizeAfter;
                                    FCTagMgr.SetTagValue(mContext, "LightenMedal", String.valueOf(intCountBefore));
                                    FCTagMgr.SetTagValue(mContext, "HasNemMedal", "1");
                                    // Save persists the tag changes set just above.
                                    FCTagMgr.Save(mContext);

                                    // Stored as true only when the lit count has changed.
                                    FCLoginBiz.saveIsShowSatisfiedPoP(mContext, true);

                                }else{
                                    FCTagMgr.SetTagValue(mContext, "HasNemMedal", "0");
                                    FCTagMgr.Save(mContext);
                                }


                                // A fresh adapter is built each time from the same list that the
                                // click handlers index.
                                MedalGridViewAdapter adapter = new MedalGridViewAdapter(mMedalResult, mContext);
                                mMedalGridView.setAdapter(adapter);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Only lit medals react to a tap; the medal already on display opens the cancel dialog and any
     * other lit medal opens the set dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击的Item被点亮才可做操作
        GetUserMedalListInfor.DataBean.ResultBean medal = mMedalResult.get(position);

        String medal_level = medal.getLighten();
        if(medal_level.equals("1")){
            // isOpen is checked first because mCurrentMedal can still hold an old medal after the
            // server reports none on display.
            if(isOpen && mCurrentMedal != null){
                // Ids are compared as strings.
                if(medal.getMedal_id().equals(mCurrentMedal.getMedal_id())){   //如果点击的勋章和当前展示的勋章一样提示取消
                    showMedalCancelDialog();
                }else{
                    showMedalSetDialog(position);
                }
            }else{
                showMedalSetDialog(position);
            }
        }else{
            Toast.makeText(mContext,"你未点亮该勋章，点亮后才可以查看点亮规则",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always vibrates, then shows the description for lit medals or a hint for unlit ones;
     * returning true consumes the long press so the tap handler does not also run.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        BeepAndVibratesUtils.playVibrate(mContext);
        GetUserMedalListInfor.DataBean.ResultBean resultBean = mMedalResult.get(position);
        String medal_level = resultBean.getLighten();
        if(medal_level.equals("1")){
            showMedalDescribeDialog(position);
        }else{
            Toast.makeText(mContext,"点亮该勋章即可查看点亮规则",Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Opens a confirm dialog for displaying the medal at position; the cast means mContext must be
     * an Activity, whose whole window is set to half opacity while the dialog is up.
     */
    private void showMedalSetDialog(final int position) {
        mMedalSetDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_medal_set_layout);
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = 0.5f;
        ((Activity) mContext).getWindow().setAttributes(params);
        mMedalSetDialog.setCanceledOnTouchOutside(true);
        // Restores full window opacity; it runs on cancel(), which is why the closing paths call
        // cancel() after dismiss().
        mMedalSetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
                param.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(param);
            }
        });
        mMedalSetDialog.show();
        mMedalSetDialog.setCancelable(true);
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        mMedalSetDialog.dismiss();
                        mMedalSetDialog.cancel();
                        break;
                    case R.id.btn_enter:
                        // The string id is parsed to an int for the request, using the position
                        // captured when the dialog was opened.
                        String medal_id = mMedalResult.get(position).getMedal_id();
                        int intMedal_id = Integer.parseInt(medal_id);
                        SettingBiz.SetUserMedal(mContext, intMedal_id, mHandler, new RequestCallback<BaseEntityInfo>() {
                            @Override
                            public void callback(BaseEntityInfo bean) {
                                if (bean != null) {
                                    switch (bean.getData().getStatus().getCode()) {
                                        case 0:
                                            Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                                            // Records in the stored tags that settings data
                                            // changed, and persists it straight away.
                                            FCTagMgr.SetTagValue(mContext, FCTags.SET_DATA_CHANG, "1");
                                            FCTagMgr.Save(mContext);
                                            mMedalSetDialog.dismiss();
                                            mMedalSetDialog.cancel();
                                            // Refreshes the header and isOpen from the server
                                            // instead of assuming the new medal.
                                            getCurrentMedal();
                                            break;
                                    }
                                }
                            }
                        });
                        break;
                }
            }
        };
        mMedalSetDialog.findViewById(R.id.btn_enter).setOnClickListener(dialogOnClickListener);
        mMedalSetDialog.findViewById(R.id.tv_cancel).setOnClickListener(dialogOnClickListener);
    }

    /**
     * 获取到 状态栏高度
     */
    private int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name; returns 0 when the resource
        // is not found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Reads actionBarSize from the current theme, falling back to 0, and recycles the TypedArray
     * once the value has been read.
     */
    private int getToolbarHeight() {
        int[] abSzAttr = new int[]{android.R.attr.actionBarSize};
        TypedArray a = mContext.getTheme().obtainStyledAttributes(abSzAttr);
        int height = (int) a.getDimension(0, 0);
        a.recycle();
        return height;
    }

    /**
     * Reuses the set-dialog layout with a different title and button background, and on confirm
     * asks the server to stop displaying the medal.
     */
    private void showMedalCancelDialog() {
        mMedalCancelDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_medal_set_layout);
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = 0.5f;
        ((Activity) mContext).getWindow().setAttributes(params);
        mMedalCancelDialog.setCanceledOnTouchOutside(true);
        mMedalCancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
                param.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(param);
            }
        });
        mMedalCancelDialog.show();
        mMedalCancelDialog.setCancelable(true);
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        mMedalCancelDialog.dismiss();
                        mMedalCancelDialog.cancel();
                        break;
                    case R.id.btn_enter:
                        // The cancel request carries no medal id; it applies to whichever medal is
                        // on display.
                        SettingBiz.cancelMedal(mContext, mHandler, new RequestCallback<BaseEntityInfo>() {
                            @Override
                            public void callback(BaseEntityInfo bean) {
                                if (bean != null) {
                                    switch (bean.getData().getStatus().getCode()) {
                                        case 0:
                                            Toast.makeText(mContext, "已取消勋章显示", Toast.LENGTH_SHORT).show();
                                            FCTagMgr.SetTagValue(mContext, FCTags.SET_DATA_CHANG, "1");
                                            FCTagMgr.Save(mContext);
                                            mMedalCancelDialog.dismiss();
                                            mMedalCancelDialog.cancel();
                                            // Refreshes from the server so the header, isOpen and
                                            // the tap routing match the new state.
                                            getCurrentMedal();
                                            break;
                                    }
                                }
                            }
                        });
                        break;
                }
            }
        };
        Button btnEnter = (Button) mMedalCancelDialog.findViewById(R.id.btn_enter);
        TextView tvTitle = (TextView) mMedalCancelDialog.findViewById(R.id.tv_title);
        tvTitle.setText("确定取消勋章后面的勋章展示吗？");
        btnEnter.setBackgroundResource(R.drawable.exit_enter_bg);
        btnEnter.setOnClickListener(dialogOnClickListener);
        mMedalCancelDialog.findViewById(R.id.tv_cancel).setOnClickListener(dialogOnClickListener);

    }

    /**
     * Shows a lit medal's colour, description and icon; it has no buttons, so touching outside or
     * pressing back cancels it, which also restores window opacity.
     */
    private void showMedalDescribeDialog(final int position) {
        mMedalDescribeDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_medal_describe_layout);
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = 0.5f;
        ((Activity) mContext).getWindow().setAttributes(params);
        mMedalDescribeDialog.setCanceledOnTouchOutside(true);
        mMedalDescribeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
                param.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(param);
            }
        });
        mMedalDescribeDialog.show();
        mMedalDescribeDialog.setCancelable(true);
        String medal_bg_color = mMedalResult.get(position).getMedal_bg_color();
        // Same colour parsing rule as the header, applied to the dialog's icon area.
        int parseColor = Color.parseColor(medal_bg_color);
        View rlMedalIcon = mMedalDescribeDialog.findViewById(R.id.rl_medalIcon);
        rlMedalIcon.setBackgroundColor(parseColor);
        TextView tvMedalDescribe = (TextView) mMedalDescribeDialog.findViewById(R.id.tv_medalDescribe);
        String medal_desc = mMedalResult.get(position).getMedal_desc();
        tvMedalDescribe.setText(medal_desc);

        ImageViewX ivMedalIcon = (ImageViewX) mMedalDescribeDialog.findViewById(R.id.iv_medalIcon);
        String medal_icon = mMedalResult.get(position).getMedal_icon();
        ImageLoaderUtils.displayImage(medal_icon,ivMedalIcon);
    }

    /**
     * 将新勋章消息标记为已读
     */
    private void markNewMedal() {
        // Asks the server to mark new-medal messages read; on code 0 it flags changed data and
        // resets NEW_MEDAL to "0", so later page openings skip this call, while any other result
        // leaves the tags untouched.
        FCFriengBiz.markReadAll(mContext, SysIMDb.GET_NEW_MEDAL, 1, mHandler, new RequestCallback<BaseEntityInfo>() {
            @Override
            public void callback(BaseEntityInfo bean) {
                if(bean != null){
                    switch (bean.getData().getStatus().getCode()) {
                        case 0:
                            FCTagMgr.SetTagValue(mContext, FCTags.SET_DATA_CHANG, "1");
                            FCTagMgr.SetTagValue(mContext, FCTags.NEW_MEDAL, "0");
                            FCTagMgr.Save(mContext);
                            break;
                        default:
                            break;

                    }
                }

            }
        });
    }


}

/*
 * Shows the entry screen with login and register buttons and a booting icon. Login and register
 * taps are each counted through two statistics calls and then passed on to the site. Login
 * forwards the params kept by SetData, while register passes null. Tapping the icon five times
 * opens a mode chooser, and SetData can also persist the first-launch flag.
 */
package cn.garmevio.login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.customView.ChoseModelFragment;
import cn.garmevio.login.site.StartPageSite;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.statistics.TongJi2;

import com.baidu.mobstat.StatService;

import java.util.HashMap;

public class StartPage extends IPage implements View.OnClickListener {

    private static final String TAG = "StartPage";
    private ImageView mIvBootingIcon;
    private ImageView mIvLogin;
    private ImageView mIvRegister;
    private StartPageSite mSite;
    private Context mContext;

    /**
     * Starts as an empty map, so login receives an empty map unless SetData got a map containing
     * "keyword". In that case the whole incoming map, with all its keys, is kept.
     */
    private HashMap<String, Object> mParams = new HashMap<>();

    public StartPage(Context context, BaseSite site) {
        super(context, site);
        mSite = (StartPageSite) site;
        mContext = context;

        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.app_start, null);

        mIvLogin = (ImageView) view.findViewById(R.id.login);
        mIvRegister = (ImageView) view.findViewById(R.id.register);

        mIvBootingIcon = (ImageView) view.findViewById(R.id.iv_booting_icon);
        mIvBootingIcon.setOnClickListener(this);

        mIvLogin.setOnClickListener(this);
        mIvRegister.setOnClickListener(this);

        addView(view);

    }

    @Override
    public void SetData(HashMap<String, Object> params) {

        if (params != null) {

            if (params.containsKey("keyword")) {
                mParams = params;
            }
            if (params.containsKey("is_from_boot_guide_page")) {
                // The cast throws ClassCastException if the value is not a String. Only the exact
                // text "true" clears the flag.
                String is_from_boot_guide_page = (String) params.get("is_from_boot_guide_page");

                if (!StrUtils.isEmpty(is_from_boot_guide_page) &&
                        is_from_boot_guide_page.equals("true")) {
                    // The tag is set first and then written out by Save.
                    FCSystemMgr.SetTagValue(mContext, "app_first_install_open", "false");
                    FCSystemMgr.Save(mContext);
                }
            }
        }

        Log.w(TAG, "SetData is resolved");
    }

    @Override
    public void onBack() {
        // Leaves this screen through the framework's back navigation with a left translation
        // animation.
        MyFramework.SITE_Back(mContext, null, Framework.ANIM_TRANSLATION_LEFT); //关闭本界面
    }

    /**
     * Counts icon taps with no time limit, so five taps spread over any period still trigger the
     * chooser.
     */
    private int mClickCount = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_booting_icon:
                //连续点击5次弹出模式选择框
                mClickCount++;
                if (mClickCount == 5) {
                    // Resetting to zero makes every fifth tap open the chooser again.
                    mClickCount = 0;
                    Activity activity = (Activity) mContext;
                    ChoseModelFragment choseModelFragment = new ChoseModelFragment();
                    choseModelFragment.show(activity.getFragmentManager(), "chose_model");
                }
                break;

            case R.id.register://注册
                // The same integer resource feeds TongJi2 directly and is sent to StatService as
                // its string form, with the matching string resource as the label.
                TongJi2.AddCountByRes(mContext, R.integer.登陆注册首页_注册数据_点击注册次数);//统计android
                StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.登陆注册首页_注册数据_点击注册次数)), getResources().getString(R.string.登陆注册首页_注册数据_点击注册次数));
                mSite.onTurnToBetaRegister(null);

                break;
            case R.id.login://登陆
                TongJi2.AddCountByRes(mContext, R.integer.登陆注册首页_注册数据_点击登陆次数);//统计android
                StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.登陆注册首页_注册数据_点击登陆次数)), getResources().getString(R.string.登陆注册首页_注册数据_点击登陆次数));
                mSite.onTurnToLogin(mParams);

                break;
        }
    }

}

/*
 * Collects a suggestion typed by the user and sends it by one of two paths. The logged-in path
 * goes through SettingBiz. When the caller marked the page as opened without login, the suggestion
 * is instead sent with a phone number through FCLoginBiz. SetData must run before submit for those
 * two values to apply; otherwise the logged-in path is taken. The thanks button either returns to
 * a thanks page that opened this one or opens a new one, passing this page's site so that page can
 * make the same choice in reverse. A touch outside the focused text field hides the soft keyboard.
 */
package cn.garmevio.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.setting.site.SuggestPageSite;
import cn.garmevio.setting.site.ThanksListPageSite;
import cn.garmevio.setting.utils.SettingBiz;

import java.util.HashMap;

/**
 * @Description 意见建议页面
 */
public class SuggestPage extends IPage implements View.OnClickListener {
    private Context mContext;
    private SuggestPageSite mSite;
    private EditText mETInputSuggest;
    private Handler mHandler = new Handler();
    /**
     * Parameter key whose value, if present, must be a non-null Boolean, since it is unboxed when
     * read.
     */
    public static final String KEY_FROM_NO_LOG = "key_from_no_log";
    private boolean mIsFromNoLog = false;
    //手机的key value
    public static final String KEY_PHONE_NUM = "key_phone_num";
    private String mPhoneNumStr = "";
    /**
     * Kept as given, even when null, so the thanks button can check which site opened this page.
     */
    private HashMap<String, Object> mParams;

    public SuggestPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (SuggestPageSite) site;
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_suggest, null);
        initView(view);
        addView(view);
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.tv_Submit).setOnClickListener(this);
        mETInputSuggest = (EditText) view.findViewById(R.id.et_inputSuggest);
        view.findViewById(R.id.btn_toThanksPage).setOnClickListener(this);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        if (params != null) {
            if (params.containsKey(KEY_FROM_NO_LOG)) {
                mIsFromNoLog = (boolean) params.get(KEY_FROM_NO_LOG);
            }
            if (params.containsKey(KEY_PHONE_NUM)) {
                mPhoneNumStr = (String) params.get(KEY_PHONE_NUM);
            }
        }
        mParams = params;
    }

    @Override
    public void onBack() {
        mSite.onBack(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                //返回按钮
                mSite.onBack(mContext);
                break;

            case R.id.tv_Submit:
                //提交按钮，弹出提示信息
                //获取输入框内容
                String suggest = mETInputSuggest.getText().toString().trim();
                // The input is trimmed first, so whitespace-only text counts as empty and gets the
                // prompt instead of a request.
                if (!TextUtils.isEmpty(suggest)) {
                    submitSuggest(suggest);
                } else {
                    Toast.makeText(mContext, "请输入您的建议", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_toThanksPage:
                //感谢列表按钮
                if (mParams != null) {
                    // A "site" entry of type ThanksListPageSite means this page was opened from
                    // the thanks page, so going back returns there instead of stacking another
                    // thanks page. Every other case opens the thanks page, including no params and
                    // no "site" key.
                    if (mParams.containsKey("site")) {
                        if (mParams.get("site") instanceof ThanksListPageSite) {
                            //如果是ThanksListPageSite
                            mSite.onBack(mContext);
                        } else {
                            //如果不是
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("site", mSite);
                            mSite.toThanksPage(mContext, params);
                        }
                    } else {
                        //不包含个个key
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("site", mSite);
                        mSite.toThanksPage(mContext, params);
                    }
                } else {
                    //if params 为空
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("site", mSite);
                    mSite.toThanksPage(mContext, params);
                }
                break;
        }
    }

    /**
     * Returns true only when v is an EditText and the raw touch point lies strictly outside its
     * on-screen rectangle. For a field at left 0, top 100, 300 wide and 50 high, the box spans x
     * 0–300 and y 100–150. A touch at y 200 returns true, a touch at (150, 120) returns false, and
     * a touch exactly on an edge such as x 0 also returns true. A null or non-EditText view
     * returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Precondition: mContext must be an Activity. getCurrentFocus may return null, but
                // isShouldHideInput returns false for null, so getWindowToken is reached only with
                // a non-null view.
                View v = ((Activity) mContext).getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (isShouldHideInput(v, ev)) {
                    imm.hideSoftInputFromWindow(
                            v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            default:
                break;
        }
        // Hiding the keyboard is only a side effect; the return value comes from the superclass,
        // so interception behaves as it would without this override.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 提交建议方法
     */
    private void submitSuggest(String content) {
        if (!mIsFromNoLog) {
            SettingBiz.suggest(mContext, content, mHandler, new RequestCallback<BaseEntityInfo>() {
                @Override
                public void callback(BaseEntityInfo info) {
                    // A null response leaves the page open with no message, so the typed text
                    // stays for another try.
                    if (info != null) {
                        // Code 0 shows the thanks message and any other code shows the server's
                        // message; both then close the page.
                        if (info.getData().getStatus().getCode() == 0) {
                            Toast.makeText(mContext, "提交成功，感谢您的建议，我们会认真听取您的意见！谢谢！！", Toast.LENGTH_LONG).show();
                            mSite.onBack(mContext);
                        } else {
                            Toast.makeText(mContext, info.getData().getStatus().getMsg(), Toast.LENGTH_SHORT).show();
                            mSite.onBack(mContext);
                        }
                    }
                }
            });
        } else {
            //从无登陆首页跳转过来的
            if (!StrUtils.isEmpty(mPhoneNumStr)) {
                FCLoginBiz.sendSuggest(mPhoneNumStr, content, mHandler, new RequestCallback<FCBaseRespInfo>() {
                    @Override
                    public void callback(FCBaseRespInfo info) {

                        if (info != null) {
                            // Only mCode 0 counts as success; every other code shows a fixed
                            // message and still closes the page. A null reply shows a network
                            // message and keeps the page open.
                            switch (info.mCode) {
                                case 0:
                                    ToastUtils.showToast(mContext, "提交成功，感谢您的建议，我们会认真听取您的意见！谢谢！！");
                                    mSite.onBack(mContext);
                                    break;
                                default:
                                    ToastUtils.showToast(mContext, "参数错误");
                                    mSite.onBack(mContext);
                                    break;
                            }
                        } else {
                            ToastUtils.showToast(mContext, "网络异常");
                        }

                    }
                });
            }
        }
    }

}

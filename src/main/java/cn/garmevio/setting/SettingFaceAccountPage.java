/*
 * Lets the user set their account ID once. Building the page prefills the field from the stored
 * FACE_ACCOUNT tag and reads the user id and access token. The Save button is enabled only while
 * the text field reports finished input. Saving checks the network, trims and validates the text,
 * hides the keyboard and sends it through FCAlbumBiz.modifyFaceAccount. mCallBack turns the result
 * code into a toast, storage of the new ID, or a logout broadcast.
 */
package cn.garmevio.setting;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.album.FCAlbumBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.MsgUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.customView.FCClearEditText;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.setting.site.SettingFaceAccountPageSite;
import cn.garmevio.utils.NetWorkUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//设置简讯号页面

public class SettingFaceAccountPage extends IPage implements View.OnClickListener, FCClearEditText.OnTextChangeListener {
    private Context mContext;
    /**
     * Set from the constructor's site argument, so that argument must be a
     * SettingFaceAccountPageSite or the cast throws ClassCastException.
     */
    private SettingFaceAccountPageSite mSite;

    private ImageView mIvModifyBack;
    private TextView mTvModifyTitle;
    private TextView mTvModifySave;

    private FCClearEditText mEtModifyNickname;

    /**
     * Matches the whole string: 4 to 12 ASCII letters only. "abcd" passes, "abc" and "abcd1" fail,
     * and 13 letters fail.
     */
    private static final String FACE_NUM_PATTERN = "^[a-zA-Z]{4,12}$";

    private Handler mHandler = new Handler();
    /**
     * Holds the prefilled value until save, then the trimmed input that saveFaceAccount stores on
     * success.
     */
    private String mFaceStr;
    private String mUser_id;
    /**
     * Read once in initView, so a token changed while the page is open is not picked up.
     */
    private String mAccess_token;

    public SettingFaceAccountPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (SettingFaceAccountPageSite) site;
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_setting_face_account, null);
        initView(view);
        addView(view);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {

    }

    @Override
    public void onBack() {
        mSite.onBack(null);
    }

    /**
     * Looks up and wires the views, fixes the title and button texts, and loads the stored tags.
     */
    public void initView(View view) {
        mIvModifyBack = (ImageView) view.findViewById(R.id.iv_modify_back);
        mIvModifyBack.setOnClickListener(this);
        mTvModifyTitle = (TextView) view.findViewById(R.id.tv_modify_title);
        mTvModifyTitle.setText("设置简讯号");
        mTvModifySave = (TextView) view.findViewById(R.id.tv_modify_save);
        mTvModifySave.setText("保存");
        mTvModifySave.setOnClickListener(this);

        mEtModifyNickname = (FCClearEditText) view.findViewById(R.id.et_modify_nickname);
        mEtModifyNickname.setTextChangeListener(this);
        mFaceStr = FCTagMgr.GetTagValue(mContext, FCTags.FACE_ACCOUNT);
        if (!StrUtils.isEmpty(mFaceStr)) {
            mEtModifyNickname.setText(mFaceStr);
        }

        mUser_id = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
        mAccess_token = FCTagMgr.GetTagValue(mContext, FCTags.ACCESS_TOKEN);
    }

    /**
     * Compiles the pattern on each call; matches() requires the entire input to fit, not just a
     * part of it.
     */
    public boolean isMatch(String pattern, String matcherString) {
        Pattern p = Pattern.compile(pattern);//correspondance du pattern
        Matcher m = p.matcher(matcherString);
        return m.matches();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_modify_back:
                mSite.onBack(null);
                break;
            case R.id.tv_modify_save:
                prepareForSetting();
                break;
        }
    }

    @Override
    public void onClose() {
        // Hides the soft keyboard if the field is still shown, then runs the base close logic.
        if (mEtModifyNickname != null && mEtModifyNickname.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtModifyNickname.getWindowToken(), 0);
        }
        super.onClose();
    }

    /**
     * 设置简讯号
     */
    private void prepareForSetting() {
        // Without a network only a toast is shown and nothing is sent.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "暂无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // Trimming comes before the checks, so "  abcd " is validated and sent as "abcd",
            // while all-space input counts as empty.
            mFaceStr = mEtModifyNickname.getText().toString().trim();
            if (StrUtils.isEmpty(mFaceStr)) {
                ToastUtils.showToast(mContext, "请输入简讯号");
            } else {
                if (!isMatch(FACE_NUM_PATTERN, mFaceStr)) {
                    ToastUtils.showToast(mContext, "输入简讯号格式错误");
                } else {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtModifyNickname.getWindowToken(), 0);
                    // The reply goes to mCallBack, which stores the ID and leaves the page only on
                    // code 0.
                    FCAlbumBiz.modifyFaceAccount(mContext, mUser_id, mAccess_token, mFaceStr, mHandler, mCallBack);
                }
            }
        }
    }

    private void saveFaceAccount() {
        // Also sets SET_DATA_CHANG to "1" and saves both tags together.
        if (!StrUtils.isEmpty(mFaceStr)) {
            //保存标签
            FCTagMgr.SetTagValue(mContext, FCTags.FACE_ACCOUNT, mFaceStr);
            FCTagMgr.SetTagValue(mContext, FCTags.SET_DATA_CHANG, "1");
            FCTagMgr.Save(mContext);
        }
    }

    /**
     * Code 0 shows a toast, stores the ID and closes the page. Codes 10001 to 10004 show their own
     * error toasts, and 205 sends the logout broadcast. Any other code is ignored, and a null info
     * shows the network error toast.
     */
    private RequestCallback<FCBaseRespInfo> mCallBack = new RequestCallback<FCBaseRespInfo>() {
        @Override
        public void callback(FCBaseRespInfo info) {
            if (info != null) {
                switch (info.mCode){
                    case 0:
                        ToastUtils.showToast(mContext, "设置完成");
                        saveFaceAccount();
                        mSite.onBack(null);
                        break;
                    case 10001:
                        ToastUtils.showToast(mContext, "服务器简讯号格式错误");
                        break;
                    case 10002:
                        ToastUtils.showToast(mContext, "存在同名简讯号");
                        break;
                    case 10003:
                        ToastUtils.showToast(mContext, "已经设置过简讯号");
                        break;
                    case 10004:
                        ToastUtils.showToast(mContext, " 设置失败!");
                        break;
                    case 205:
                        MsgUtils.sendLogOutBroadCast(mContext);
                        break;
                    default:
                        break;
                }
            } else {
                ToastUtils.showToast(mContext, "网络异常");
            }
        }
    };

    @Override
    public void onChange(FCClearEditText view, boolean isInputFinish) {
        // Enabling, clickability and text colour change together, so the button looks disabled
        // whenever taps are blocked.
        if (isInputFinish) {
            mTvModifySave.setEnabled(true);
            mTvModifySave.setClickable(true);
            mTvModifySave.setTextColor(getResources().getColor(R.color.modify_nickname_save_enable));
        } else {
            mTvModifySave.setEnabled(false);
            mTvModifySave.setClickable(false);
            mTvModifySave.setTextColor(getResources().getColor(R.color.modify_nickname_save_disable));
        }
    }
}

/*
 * Shows a nickname editing screen prefilled from stored user tags. It checks the entered name,
 * sends it to the server, and stores it locally once the server accepts it. The constructor runs
 * initView before initData, so the edit box exists before the stored nickname is put into it.
 * Pressing save runs prepareForModify, and mCallBack then turns the reply code into saving and
 * going back, a logout broadcast, or a toast. The text watcher methods share cursorPos,
 * inputAfterText and resetText to undo a leading invalid character or an inserted emoji.
 */
package cn.garmevio.setting;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import cn.garmevio.setting.site.SettingNickNamePageSite;
import cn.garmevio.setting.utils.EditTextUtils;
import cn.garmevio.utils.NetWorkUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingNickNamePage extends IPage implements View.OnClickListener, FCClearEditText.OnTextChangeListener, TextWatcher {
    private ImageView mIvBack;
    private TextView mTvTitle;
    private FCClearEditText mEtNickName;
    private TextView mTvSaveModify;
    private String mEditName;
    private String mUsrId, mUsrAccessToken;
    private SettingNickNamePageSite mSite;
    /**
     * Matches a first character that is not a digit, followed by zero to ten Chinese characters,
     * letters or digits, so one to eleven characters in all; for example "a1b" matches and "1ab"
     * does not.
     */
    private final static String NICK_NAME_PATTERN = "^[^0-9][\\u4E00-\\u9FA5\\uF900-\\uFA2Da-zA-Z\\d]{0,10}$";
    /**
     * Created on the thread that builds the page and handed to every nickname request.
     */
    private Handler mHandler = new Handler();


    private Context mContext;

    public SettingNickNamePage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (SettingNickNamePageSite) site;
        // Inflated without a parent and then attached with addView once the views are wired and
        // filled.
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_setting_nick_name, null);
        initView(view);
        initData();
        addView(view);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {

    }

    @Override
    public void onBack() {
        mSite.onBack(mContext, null);
    }

    public void initView(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.tv_modify_title);
        mTvTitle.setText("修改昵称");
        mIvBack = (ImageView) view.findViewById(R.id.iv_modify_back);
        mIvBack.setOnClickListener(this);
        mEtNickName = (FCClearEditText) view.findViewById(R.id.et_modify_nickname);
        // setFilters replaces any filters set on the view, so the filter built for 20 is the only
        // one applied.
        InputFilter[] filters = {EditTextUtils.getEditTextLengthInputFilter(20)};
        mEtNickName.setFilters(filters);
        mEtNickName.setTextChangeListener(this);
        mTvSaveModify = (TextView) view.findViewById(R.id.tv_modify_save);
        mTvSaveModify.setOnClickListener(this);
    }

    public void initData() {
        mEditName = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
        mUsrId = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
        mUsrAccessToken = FCTagMgr.GetTagValue(mContext, FCTags.ACCESS_TOKEN);
        // When no nickname is stored, the box is left with its layout text.
        if (mEditName != null) {
            mEtNickName.setText(mEditName);
        }

    }

    /**
     * 判断字符串是否完全匹配正则表达式
     */
    public boolean isMatch(String pattern, String value) {
        // The pattern is compiled again on every call, and matches() requires the whole value to
        // fit, not just a part of it.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(value);
        return m.matches();
    }


    /***
     * 更新昵称
     */
    private RequestCallback<FCBaseRespInfo> mCallBack = new RequestCallback<FCBaseRespInfo>() {
        @Override
        public void callback(FCBaseRespInfo info) {
            // A null reply is treated as a network failure rather than a server error code.
            if (info != null) {
                switch (info.mCode) {
                    // Success stores mEditName, which prepareForModify set to the submitted text,
                    // and then closes the page.
                    case 0:
                        saveUsrInfo();
                        mSite.onBack(mContext, null);
                        break;
                    // Code 205 sends the logout broadcast and leaves this page open without a
                    // toast.
                    case 205:
                        MsgUtils.sendLogOutBroadCast(mContext);
                        break;

                    case 10001:
                        ToastUtils.showToast(mContext, "昵称错误");
                        break;
                    case 10002:
                        ToastUtils.showToast(mContext, "参数错误");
                        break;
                    case 10003:
                        ToastUtils.showToast(mContext, "没有数据被更新");
                        break;
                    case 10006:
                        ToastUtils.showToast(mContext, " 用户不存在");
                        break;
                    // Any code not listed above, including unknown server codes, shows the generic
                    // update failure toast.
                    default:
                        ToastUtils.showToast(mContext, " 更新失败");
                        break;
                }
            } else {
                ToastUtils.showToast(mContext, "网络异常");
            }

        }
    };

    /**
     * 保存昵称
     */
    public void saveUsrInfo() {
        // The trim here matches the trimmed value sent to the server, so the stored and remote
        // names agree.
        if (mEditName != null) {
            FCTagMgr.SetTagValue(mContext, FCTags.NICKNAME, mEditName.trim());
            FCTagMgr.Save(mContext);
        }
    }

    /***
     * 点击发送更新昵称请求
     */
    public void prepareForModify() {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            ToastUtils.showToast(mContext, " 暂无网络连接");
        } else {
            // mEditName is overwritten here before validation, so a rejected input still replaces
            // the loaded nickname in this field.
            mEditName = mEtNickName.getText().toString();
            // Rejects empty input and input made only of whitespace; for example "  " trims to ""
            // and shows the prompt toast.
            if (!TextUtils.isEmpty(mEditName) && !mEditName.equals("") && !TextUtils.isEmpty(mEditName.trim())) {
                // The user id and token come from initData, so missing login tags stop the request
                // before any network call.
                if (!StrUtils.isEmpty(mUsrId) && !StrUtils.isEmpty(mUsrAccessToken)) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the request so the reply's toast or page close
                    // is not covered by it.
                    imm.hideSoftInputFromWindow(mEtNickName.getWindowToken(), 0); //强制隐藏键盘
                    // The name is trimmed before sending, and mCallBack receives the result.
                    FCAlbumBiz.modifyNickName(mContext, mUsrId, mUsrAccessToken, mEditName.trim(), mHandler, mCallBack);
                } else {
                    ToastUtils.showToast(mContext, "有空值");
                }
            } else {
                ToastUtils.showToast(mContext, " 请输入昵称");
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_modify_back:
                mSite.onBack(mContext, null);
                break;
            case R.id.tv_modify_save:
                prepareForModify();
                break;
        }
    }

    @Override
    public void onClose() {
        // The keyboard is only hidden while the edit box is visible, and super.onClose runs in
        // every case.
        if (mEtNickName != null && mEtNickName.getVisibility() == View.VISIBLE) {
            //强制隐藏键盘
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtNickName.getWindowToken(), 0);
        }
        super.onClose();
    }

    @Override
    public void onChange(FCClearEditText view, boolean isInputFinish) {
        // The save button is enabled or disabled to follow the input-finished flag reported by the
        // clear-edit view.
        if (isInputFinish) {
            mTvSaveModify.setEnabled(true);
            mTvSaveModify.setClickable(true);
            mTvSaveModify.setTextColor(getResources().getColor(R.color.modify_nickname_save_enable));
        } else {
            mTvSaveModify.setEnabled(false);
            mTvSaveModify.setClickable(false);
            mTvSaveModify.setTextColor(getResources().getColor(R.color.modify_nickname_save_disable));
        }

    }

    /**
     * Holds the text as it was just before the current change, which is restored when the change
     * is rejected.
     */
    private String inputAfterText;
    /**
     * Start offset of the current change, which onTextChanged uses to cut out the inserted
     * characters.
     */
    private int cursorPos;
    /**
     * Set just before this class calls setText itself, so the change event that setText raises is
     * skipped once rather than checked again.
     */
    private boolean resetText;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No snapshot is taken during a revert, so the text saved before the rejected edit is
        // kept.
        if (!resetText) {
            cursorPos = start;
            inputAfterText = s.toString();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (s.length() > 0) {

            // This branch consumes the event raised by the revert's own setText and clears the
            // flag for the next real edit.
            if (resetText) {
                resetText = false;
            } else {
                String inputText = s.toString();
                // Only the first character is checked, so an invalid character typed later in the
                // name is not reverted here.
                if (EditTextUtils.isSpecialCharacter(inputText.substring(0, 1))) {
                    resetText = true;
                    //首字符不合法就将文本还原为输入之前的内容
                    Toast.makeText(mContext, "首字符不能是标点或数字", Toast.LENGTH_SHORT).show();
                    mEtNickName.setText(inputAfterText);
                    CharSequence text = mEtNickName.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        // Puts the cursor at the end of the restored text, since setText would
                        // otherwise leave it at the start.
                        Selection.setSelection(spanText, text.length());
                    }
                }
                // Single-unit inserts are skipped; for example, an emoji made of two UTF-16 units
                // inserted at offset 3 gives count 2 and checks characters 3 to 5.
                if (count >= 2) {
                    //表情符号的字符长度最小为2
                    CharSequence input = s.subSequence(cursorPos, cursorPos + count);
                    if (EditTextUtils.containsEmoji(input.toString())) {
                        resetText = true;
                        //是表情符号就将文本还原为输入表情符号之前的内容
                        Toast.makeText(mContext, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
                        mEtNickName.setText(inputAfterText);
                        CharSequence text = mEtNickName.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                    }
                }

            }
        } else {
            // Emptying the box also clears the flag, so a revert to empty text does not leave the
            // next edit skipped.
            resetText = false;
        }

    }

    @Override
    public void afterTextChanged(Editable s) {


    }
}

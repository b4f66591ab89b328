/*
 * Page where the user types a status line and saves it to the server. A TextWatcher undoes any
 * edit that leaves a character EditTextUtils treats as special at the front, and an input filter
 * built with 40 limits the length. Saving goes through SettingBiz behind an isLoading guard. Code
 * 0 closes the page through the site, and any other code opens a dimmed dialog with a message
 * chosen by that code. Touching outside the focused field hides the soft keyboard.
 */
package cn.garmevio.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ClearEditText;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.setting.site.AddStatusPageSite;
import cn.garmevio.setting.utils.EditTextUtils;
import cn.garmevio.setting.utils.SettingBiz;

import java.util.HashMap;

public class AddStatusPage extends IPage implements View.OnClickListener, TextWatcher {
    private Context mContext;
    private Handler mHandler = new Handler();
    private AddStatusPageSite mSite;
    private ClearEditText mEtInputStatus;
    /**
     * True from the moment a request is sent until its callback runs; while it is true, further
     * save taps are ignored.
     */
    private boolean isLoading = false;
    public AddStatusPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        // The cast means this page must be built with an AddStatusPageSite.
        mSite = (AddStatusPageSite) site;
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_addstatus, null);
        addView(view);

        initView(view);
    }

    private void initView(View view) {
        if (view != null)
        {
            view.findViewById(R.id.btn_back).setOnClickListener(this);
            view.findViewById(R.id.tv_saveStatus).setOnClickListener(this);
            mEtInputStatus = (ClearEditText) view.findViewById(R.id.et_inputStatus);
            mEtInputStatus.addTextChangedListener(this);
            InputFilter[] filters = {EditTextUtils.getEditTextLengthInputFilter(40)};
            mEtInputStatus.setFilters(filters);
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
        switch (v.getId())
        {
            case R.id.btn_back: {
                mSite.onBack();
            }break;
            case R.id.tv_saveStatus: {
                String status = mEtInputStatus.getText().toString();
                // The text is sent untrimmed; only a completely empty field is ignored.
                if (status != null && status.length() > 0) {
                    setUserStatus(status);
                }
            }break;
            default:break;
        }
    }

    /**
     * 判断是否可以隐藏输入法，对于所有输入框均有效，不仅仅是搜索
     *
     * @param view
     * @param event
     * @return
     */
    public boolean isShouldHideInput(View view, MotionEvent event) {
        // True only when the view is an EditText and the touch lies strictly outside its screen
        // rectangle. Example: a field at left 100, top 200, 300 wide and 50 high spans x 100 to
        // 400 and y 200 to 250; a touch at (450, 220) gives true, and so does one exactly on x =
        // 100, because the bounds are exclusive.
        if (view != null && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的位置
            view.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !(event.getRawX() > left && event.getRawX() < right && event.getRawY() > top && event.getRawY() < bottom);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // mContext must be an Activity. With no focused view, isShouldHideInput returns
                // false, so v is never dereferenced.
                View v = ((Activity) mContext).getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (isShouldHideInput(v, ev)) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
        // The event is only observed, not consumed, so child views still receive it.
        return super.onInterceptTouchEvent(ev);
    }

    public synchronized void setUserStatus(String status) {
        if (!isLoading) {
            isLoading = true;
            // isLoading is cleared in the callback for any result, including null info, so a save
            // that fails can be retried.
            SettingBiz.setUserStatus(mContext, status, mHandler, new RequestCallback<BaseEntityInfo>() {
                @Override
                public void callback(BaseEntityInfo info) {
                    isLoading = false;
                    if (info != null) {
                        // Only code 0 counts as success; every other code, listed or not, goes to
                        // showRemindDialog.
                        switch (info.getData().getStatus().getCode()) {
                            case 0: {
                                Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                                mSite.onBack();
                            }break;
                            default:
                                showRemindDialog(info.getData().getStatus().getCode());
                                break;
                        }
                    }
                }
            });
        }
    }
    /**
     * Set while this watcher restores the text itself, so the nested callbacks raised by setText
     * neither save nor check that text again.
     */
    private boolean resetText;
    private String inputAfterText;
    private int cursorPos;
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!resetText) {
            cursorPos = mEtInputStatus.getSelectionEnd();
            // 这里用s.toString()而不直接用s是因为如果用s，
            // 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
            // inputAfterText也就改变了，那么还原文本就失败了
            inputAfterText = s.toString();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            if (!resetText) {
                // Only the first character is checked: a special character typed later in the text
                // passes, but any edit that leaves one at the front, such as deleting the leading
                // letter, is undone.
                String s1 = s.toString().substring(0, 1);
                if (EditTextUtils.isSpecialCharacter(s1)) {
                    resetText = true;
                    Toast.makeText(mContext, "首字符不能是标点或数字", Toast.LENGTH_SHORT).show();
                    //首字符是特殊字符就将文本还原为输入之前的内容
                    mEtInputStatus.setText(inputAfterText);

                    // After the restore, the cursor goes to the end of the text rather than to
                    // where it was before the edit.
                    CharSequence text = mEtInputStatus.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
            } else {
                // Reached in the nested onTextChanged raised by setText above; clearing the flag
                // makes the next user edit get checked again.
                resetText = false;
            }
        } else {
            // 因为在TextWatcher中又将编辑框的文字设置为空，
            // 这里让TextWatcher不递归
            resetText = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    /**
     * 错误和操作提示
     *
     * @param code
     */
    private void showRemindDialog(int code) {
        // The host Activity window is dimmed to alpha 0.7 while the dialog shows, and the cancel
        // listener sets it back to 1.
        final BaseDialog rmindDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.layout_msg_been_destroy);
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = 0.7f;

        ((Activity) mContext).getWindow().setAttributes(params);
        // Touching outside does not close the dialog; the button calls cancel, which runs the
        // cancel listener and so restores the alpha.
        rmindDialog.setCanceledOnTouchOutside(false);
        rmindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
                param.alpha = 1;
                ((Activity) mContext).getWindow().setAttributes(param);
            }
        });
        rmindDialog.show();

        TextView tvTitle = (TextView) rmindDialog.findViewById(R.id.tv_msg_destroy_tip);
        Button btnEnter = (Button) rmindDialog.findViewById(R.id.btn_msg_i_know);

        // Codes other than 10001 to 10005 leave the title with whatever text the layout defines.
        switch (code) {
            case 10001: {
                tvTitle.setText("保存失败");
            }break;
            case 10002: {
                tvTitle.setText("字符限制在20个以内");
            }break;
            case 10003: {
                tvTitle.setText("不支持特殊字符");
            }break;
            case 10004: {
                tvTitle.setText("首字符非中英文");
            }break;
            case 10005: {
                tvTitle.setText("最多可添加20个状态");
            }break;
        }

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rmindDialog.cancel();
            }
        });
    }
}

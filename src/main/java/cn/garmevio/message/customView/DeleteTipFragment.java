/*
 * Shows a small cancellable tip dialog whose title, text and width depend on a type number passed
 * in the arguments. newInstance packs the type and an optional phone number into a Bundle;
 * onCreate unpacks them before onCreateDialog builds the view, so the type is known when texts and
 * width are chosen. The button records a flag for the delete tip or starts a new login for the
 * password-change tip, then dismisses; a fling on the content is handed to ComUtil.checkForDismiss
 * with its vertical velocity.
 */
package cn.garmevio.message.customView;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.login.site.LoginPageSite;
import cn.garmevio.message.utils.ComUtil;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.tianutils.ShareData;

import java.util.HashMap;

public class DeleteTipFragment extends DialogFragment implements View.OnClickListener, GestureDetector.OnGestureListener {
    private Context mContext;

    /**
     * 用于显示提示信息的弹窗，根据type的不同来显示不同的弹窗内容
     */
    private static final String FRAGMENT_TYPE = "fragment_type";
    public static final int FRAGMENT_TYPE_DELETE_TIP = 1;   // 删除提示弹窗
    public static final int FRAGMENT_TYPE_COMPLAIN_TIP = 2; // 投诉结果提示弹窗
    public static final int FRAGMENT_TYPE_MODIFY_PWD = 3;   // 修改密码时的弹窗
    public static final String KEY_PHONE_NUMBER = "key_phone_number";   // 修改密码用于再次自动登录
    /**
     * Stays -1 when no arguments were given; then no text branch matches, the inflated layout
     * keeps its own texts, and the width falls to 540.
     */
    private int mFragmentTyppe = -1;
    /**
     * Null without arguments, and an empty string when the arguments lack the key.
     */
    private String mPhoneNum;

    private TextView mTvTitle;
    private TextView mTvContent;
    private Button mBtnIknow;

    /**
     * Created in onCreate, before the content view's touch listener can fire.
     */
    private GestureDetector mGestureDetector;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both the back key and a touch outside close the dialog.
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(initView());

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            // The delete tip uses 520 and every other type 540, each passed through
            // ShareData.PxToDpi_xhdpi.
            if (mFragmentTyppe == FRAGMENT_TYPE_DELETE_TIP) {
                wlp.width = ShareData.PxToDpi_xhdpi(520);
            } else {
                wlp.width = ShareData.PxToDpi_xhdpi(540);
            }
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment calls onCreate before onCreateDialog, so the type read here is already
        // set when initView picks the texts.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mFragmentTyppe = bundle.getInt(FRAGMENT_TYPE);
            mPhoneNum = bundle.getString(KEY_PHONE_NUMBER, "");  // 获取手机号
        }
        initData();
    }

    private void initData() {
        mGestureDetector = new GestureDetector(getActivity(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the KEY_PHONE_NUMBER entry of params is used; its value is cast to String, so a value
     * of another type throws ClassCastException. Null params or a missing key simply leave the
     * phone number out.
     */
    public static DeleteTipFragment newInstance(int fragment_type, HashMap<String, Object> params) {
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPE, fragment_type);

        if (params != null && params.containsKey(KEY_PHONE_NUMBER)) {
            bundle.putString(KEY_PHONE_NUMBER, (String) params.get(KEY_PHONE_NUMBER));
        }

        DeleteTipFragment fragment = new DeleteTipFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private View initView() {
        // Inflated without a parent because the dialog installs it as its content view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_tip, null);

        mTvTitle = (TextView) view.findViewById(R.id.tv_fragment_title);
        mTvContent = (TextView) view.findViewById(R.id.tv_fragment_content);

        if (mFragmentTyppe == FRAGMENT_TYPE_DELETE_TIP) {
            mTvTitle.setText("功能提示");
            mTvContent.setText(R.string.message_delete_tip_24h);
        } else if (mFragmentTyppe == FRAGMENT_TYPE_COMPLAIN_TIP) {
            mTvTitle.setText("谢谢");
            mTvContent.setText(R.string.complain_result_tip);
        } else if (mFragmentTyppe == FRAGMENT_TYPE_MODIFY_PWD) {
            mTvTitle.setText("提示");
            mTvContent.setText(R.string.modify_pwd_relogin);
        }

        mBtnIknow = (Button) view.findViewById(R.id.btn_delete_i_know);
        mBtnIknow.setOnClickListener(this);

        // Returning true consumes every touch on the content, so the detector receives the full
        // down, move and up sequence it needs to report a fling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete_i_know:
                // 删除提示点击知道了之后保存属性
                if (mFragmentTyppe == FRAGMENT_TYPE_DELETE_TIP) {
                    // The flag is saved only for the delete tip; the complaint tip just closes.
                    FCLoginBiz.saveProperty(MainActivity.main, "is_first_delete_tip", true);
                } else if (mFragmentTyppe == FRAGMENT_TYPE_MODIFY_PWD) {
                    // 点击了我知道了按钮,直接重新登录
                    HashMap<String, Object> params = null;
                    // The number is forwarded under "PhoneNumber" only when non-empty; otherwise
                    // reLogin receives null params.
                    if (!StrUtils.isEmpty(mPhoneNum)) {
                        params = new HashMap<>();
                        params.put("PhoneNumber", mPhoneNum);
                    }
                    LoginPageSite.reLogin(MainActivity.main, params);
                }

                // Every type dismisses after its action, including an unknown type.
                this.dismiss();
                break;
        }
    }

    /**
     * Only onFling does work; the other gesture callbacks return false or do nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The result of ComUtil.checkForDismiss is returned as whether the fling was consumed.
        return ComUtil.checkForDismiss(getActivity(), this, velocityY);
    }
}

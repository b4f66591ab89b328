/*
 * Asks a logged-in user to pick a sex and sends it to the server. onCreate loads the user id,
 * access token and nickname from the tag store, and initView builds the layout with confirm
 * disabled. Tapping either image selects it, clears the other and enables confirm. Confirm sends
 * the choice through FCLoginBiz.suppleUserInfo with mHandler and mCallBack. On code 0 the callback
 * saves the sex locally and closes the dialog; any other code shows an error toast and closes it.
 */
package cn.garmevio.login.customView;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.tianutils.ShareData;

/**
 * 补充用户性別
 */
public class SuppleSexInfoFragment extends DialogFragment implements View.OnClickListener{

    private ImageView mIvMale;
    private ImageView mIvFemale;
    /**
     * The image click handlers keep these two flags mutually exclusive, so at most one is true.
     */
    private boolean mIsMaleSelected = false;
    private boolean mIsFemaleSelected = false;
    private Button mBtnConfirm;
    private String mUsrId;
    private String mUsrToken;
    private String mUsrNickName;
    private String mSelectSex;

    /**
     * new Handler() binds to the Looper of the thread that creates the fragment; it is handed to
     * suppleUserInfo together with mCallBack.
     */
    private Handler mHandler = new Handler();

    private RequestCallback<FCBaseRespInfo> mCallBack = new RequestCallback<FCBaseRespInfo>() {
        @Override
        public void callback(FCBaseRespInfo info) {
            // A null response does nothing: no toast is shown, and the dialog stays open with
            // confirm still enabled.
            if (info != null) {
                switch (info.mCode) {
                    case 0:
                        ToastUtils.showToast(getActivity(), "设置完成");

                        // The local tag is written only after the server reports code 0, using the
                        // mSelectSex value fixed when confirm was pressed.
                        FCTagMgr.SetTagValue(getActivity(), FCTags.SEX, mSelectSex);
                        FCTagMgr.Save(getActivity());
                        dismiss();
                        break;
                    default:
                        ToastUtils.showToast(getActivity(), "出错啦");
                        dismiss();
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These values are read once, when the fragment is created, so later tag changes do not
        // reach requests sent from this dialog.
        mUsrId = FCTagMgr.GetTagValue(getActivity(), FCTags.USER_ID);
        mUsrToken = FCTagMgr.GetTagValue(getActivity(), FCTags.ACCESS_TOKEN);
        mUsrNickName = FCTagMgr.GetTagValue(getActivity(), FCTags.NICKNAME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Confirm is enabled only after an image tap, so exactly one flag is true here:
                // the female flag gives "女", otherwise the result stays "男".
                mSelectSex = "男";

                if (mIsFemaleSelected)
                    mSelectSex = "女";

                // The dialog stays open until mCallBack runs, since neither branch of onClick
                // dismisses it.
                FCLoginBiz.suppleUserInfo(getActivity(), mUsrId, mUsrToken, mUsrNickName, mSelectSex, mHandler, mCallBack);
                break;
            case R.id.iv_male:
                // The other image is reset to its normal icon before this one is highlighted,
                // which keeps the two choices exclusive.
                if(mIsFemaleSelected){
                    mIvFemale.setImageResource(R.mipmap.ic_female_nor);
                    mIsFemaleSelected = false;
                }
                mIvMale.setImageResource(R.mipmap.ic_male_select);
                mIsMaleSelected = true;
                enableClick();
                break;
            case R.id.iv_female:
                if(mIsMaleSelected){
                    mIvMale.setImageResource(R.mipmap.ic_male_nor);
                    mIsMaleSelected = false;
                }
                mIvFemale.setImageResource(R.mipmap.ic_female_select);
                mIsFemaleSelected = true;
                enableClick();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(initView());
        Window window = dialog.getWindow();
        // getWindow can return null; in that case the width and height overrides are skipped and
        // the dialog keeps its default size.
        if(window != null){
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = ShareData.PxToDpi_xhdpi(582);
            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }
        return dialog;
    }

    private View initView(){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.supple_sex_fragment, null);
        mIvMale = (ImageView) view.findViewById(R.id.iv_male);
        mIvMale.setOnClickListener(this);
        mIvFemale = (ImageView) view.findViewById(R.id.iv_female);
        mIvFemale.setOnClickListener(this);
        mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        // Confirm starts disabled, so no request can be sent before a sex is chosen.
        disableClick();
        return view;
    }

    private void enableClick(){
        // The null check covers any call made before initView has assigned the button.
        if(mBtnConfirm != null){
            mBtnConfirm.setEnabled(true);
            mBtnConfirm.setClickable(true);
        }
    }

    private void disableClick(){
        if(mBtnConfirm != null){
            mBtnConfirm.setEnabled(false);
            mBtnConfirm.setClickable(false);
        }
    }

}

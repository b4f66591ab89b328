/*
 * Runs an about page that shows a version label, passes back and protocol taps to its site, and
 * offers invitations through a bottom share popup. Each popup target needs an invitation result
 * (code, download URL, wap URL) from ShareBiz.getInvitationDetail: the first fetch goes through
 * getInvitationInfo and is cached in mInvitationResult, and later taps pass the cache straight to
 * shareToSNS. The tv_email entry instead opens a confirm dialog that starts a contact pick with
 * request code 1001. onActivityResult_2 then reads a phone number, fetches invitation data again
 * and opens an SMS composer with request code 1002. One LoadingDialog and the isCancelLoading flag
 * are shared by both flows: pressing back on the dialog sets the flag, and late callbacks check it
 * before sending anything.
 */
package cn.garmevio.setting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.framework.IPage;
import cn.garmevio.setting.customView.LoadingDialog;
import cn.garmevio.setting.site.AboutUsPageSite;
import cn.garmevio.share.ShareTools;
import cn.garmevio.share.entity.InvitationDetailInfo;
import cn.garmevio.share.utils.ShareBiz;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.system.ConfigIni;
import cn.garmevio.utils.Utils;

import com.baidu.mobstat.StatService;

import java.util.HashMap;

/**
 * 关于我们
 */
public class AboutUsPage extends IPage implements View.OnClickListener {

    /**
     * Handed to each ShareBiz.getInvitationDetail call; a no-argument Handler is bound to the
     * looper of the thread that constructs the page.
     */
    private Handler mHandler = new Handler();
    private final View mView;
    private Context mContext;
    private TextView mTvVersion;
    /**
     * Cast from the site given to the constructor, so the page must be built with an
     * AboutUsPageSite or construction throws ClassCastException.
     */
    private AboutUsPageSite mSite;
    /**
     * Created once per page; onActivityResult_2 hands it every activity result before the page's
     * own handling.
     */
    private ShareTools mShareTools;
    private View mPopupShareView;
    private PopupWindow mPopupShareWindow;
    /**
     * Path of the saved share icon, replaced each time the popup opens; every target except
     * tv_sina uses it as the share image.
     */
    private String mLogPath;
    /**
     * Single loading dialog shared by the popup flow and the contact/SMS flow; whichever runs
     * first creates it, and each later run reuses it and replaces its key listener.
     */
    private LoadingDialog mProgressDialog;
    /**
     * Set true when back is pressed while the loading dialog shows, and reset to false on each
     * popup button tap; shareToSNS and the contact-flow callback send nothing while it is true.
     */
    private boolean isCancelLoading;
    /**
     * Invitation result cached by getInvitationInfo; once non-null, popup taps share from it
     * without a new request. The contact/SMS flow never reads or writes it.
     */
    private InvitationDetailInfo.DataBean.ResultBean mInvitationResult;

    /**
     * Inflates the about layout, adds it to this page and wires its clickable views; the site
     * argument must be an AboutUsPageSite.
     */
    public AboutUsPage(Context context, BaseSite site) {
        super(context, site);
        this.mContext = context;
        mSite = (AboutUsPageSite) site;
        mShareTools = new ShareTools(mContext);
        this.mView = LayoutInflater.from(context).inflate(R.layout.page_about_us, null);
        this.addView(mView);
        initView(mView);
    }

    /**
     * Looks up the version label and the three tappable views, and routes all of their clicks to
     * this page's onClick.
     */
    private void initView(View view) {
        mTvVersion = view.findViewById(R.id.iv_Version);
        FCBizConfig config = FCBizConfig.getInstance();
        // The parts are joined with no separator, e.g. an API version of 3.2 and a mini version of
        // 1 would read V3.21.
        mTvVersion.setText("V" + config.getApiVer() + ConfigIni.getMiniVer());
        //设置返回
        View ivBack = view.findViewById(R.id.btn_back);
        ivBack.setOnClickListener(this);

        //分享到社交网络
        View opShareSns = view.findViewById(R.id.rl_opShareSnS);
        opShareSns.setOnClickListener(this);

        //查看服务协议
        TextView tvRuleProcol = view.findViewById(R.id.tv_toProtocol);
        tvRuleProcol.setOnClickListener(this);
    }

    /**
     * Ignores its parameters; the page builds all of its content in the constructor.
     */
    @Override
    public void SetData(HashMap<String, Object> params) {

    }

    /**
     * The hardware back key goes to the site, the same as the on-screen back button.
     */
    @Override
    public void onBack() {
        mSite.onBack();
    }

    /**
     * Dispatches on view id; any id other than the three wired in initView does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                mSite.onBack();
                break;
            case R.id.rl_opShareSnS:
                //点击分享到社交网络
                showSharePoP();
                break;

            case R.id.tv_toProtocol:
                //服务协议
                mSite.goToProtocol(mContext);
                break;
            default:
                break;
        }
    }

    /**
     * Every result goes to ShareTools first and to the base class last, whatever happens here;
     * only RESULT_OK results are handled locally. Codes 0 to 3 only show toasts, 1001 is the
     * contact chosen from showInvitDialog, and 1002 is the return from the SMS composer started
     * below.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        mShareTools.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                // A contact was picked: read its phone number, fetch an invite code, then open an
                // SMS composer addressed to that number.
                case 1001:
                    // data is the picker's result and its Uri points at the chosen contact row.
                    Uri uri = data.getData();
                    // 获得通行录ContentResolver
                    ContentResolver reContentResolverol = mContext.getContentResolver();
                    // 查询结果的保存的容器Cursor
                    Cursor cursor = reContentResolverol.query(uri, null, null,
                            null, null);
                    // 将游标移动到第一项
                    // 调用方法获得电话号码
                    final String num = cursor != null && cursor.moveToFirst() ? getContactPhone(cursor) : "";
                    // The contact cursor is closed whether or not a row was read; num is empty
                    // when the query returned null, returned no row, or the contact has no phone.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // An empty number ends the flow with a toast, and no request is made.
                    if(!TextUtils.isEmpty(num)){
                        // Reuses the dialog if the popup flow already built it; touching outside
                        // does not close it, so back is the only way to abort while loading.
                        if (mProgressDialog == null) {
                            mProgressDialog = new LoadingDialog(mContext, R.style.BaseDialogStyle);
                            mProgressDialog.setCanceledOnTouchOutside(false);
                        }
                        // The key listener is set on every run because the popup flow sets its own
                        // on the same dialog; back while showing returns true, so the key is
                        // consumed.
                        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                boolean ret = false;
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_BACK: {
                                        //返回键
                                        ret = true;
                                        if (mProgressDialog.isShowing()) {
                                            Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                                            // The flag is set before cancel, so a reply arriving
                                            // afterwards is dropped by the check at the top of the
                                            // callback.
                                            isCancelLoading = true;
                                            mProgressDialog.cancel();
                                        }
                                    }
                                    break;
                                    default:
                                        break;
                                }
                                return ret;
                            }
                        });
                        mProgressDialog.show();
                        // Fresh invitation data is requested every time; this path neither reads
                        // nor fills mInvitationResult.
                        ShareBiz.getInvitationDetail(mContext, null, null, 0L, mHandler, new RequestCallback<InvitationDetailInfo>() {
                            @Override
                            public void callback(InvitationDetailInfo info) {
                                // After a back press the dialog has already been cancelled by the
                                // key listener, so a late reply is simply ignored.
                                if (isCancelLoading) {
                                    return;
                                }
                                // A null reply and a reply with no result both end in the same
                                // failure toast.
                                if(info != null && info.getData().getResult() != null){
                                    InvitationDetailInfo.DataBean.ResultBean result = info.getData()
                                            .getResult();
                                    String url = result.getDownload_url();
                                    FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                    String code = result.getCode();

                                    // Both the code and the download URL must be non-empty; if
                                    // either is empty, only a failure toast is shown.
                                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(code)) {
                                        mProgressDialog.dismiss();
                                        mProgressDialog.cancel();
                                        // The message embeds the invite code, then appends the
                                        // download URL directly after the exclamation mark with no
                                        // space.
                                        String content = "我在简讯等你“聊”，加我：" + code + "，体验真人表情聊天神器!" + url;
                                        // ACTION_SENDTO with an smsto: Uri opens an SMS composer
                                        // for that number, and the sms_body extra pre-fills the
                                        // text.
                                        String uriToSendMsgTo = "smsto:" + num;
                                        Uri smstoUri = Uri.parse(uriToSendMsgTo);
                                        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smstoUri);
                                        mIntent.putExtra("sms_body", content);
                                        try {
                                            // The context must be an Activity; a failed cast or a
                                            // missing SMS app both land in the catch, which only
                                            // shows a toast. Request code 1002 comes back to
                                            // onActivityResult_2.
                                            Activity act = (Activity) mContext;
                                            act.startActivityForResult(mIntent, 1002);
                                        } catch (Throwable e) {
                                            Toast.makeText(mContext, "打开短信发送页失败", Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                    } else {
                                        mProgressDialog.dismiss();
                                        mProgressDialog.cancel();
                                        Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    mProgressDialog.dismiss();
                                    mProgressDialog.cancel();
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }else{
                        Toast.makeText(mContext, "获取联系人失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Return from the SMS composer. The dialog was dismissed before the composer was
                // launched, so these calls only make sure it stays closed; 1002 is started only
                // after mProgressDialog was created.
                case 1002:
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    break;
            }
        }
        // The base class always receives the result, and its return value becomes this method's
        // return value.
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Returns a phone number of the contact at the cursor's current row, or an empty string when
     * has_phone_number is 0. The caller must have moved the cursor onto a row; phone rows are then
     * queried by contact_id.
     */
    private String getContactPhone(Cursor cursor) {
        int phoneColumn = cursor.getColumnIndex("has_phone_number");
        int phoneNum = cursor.getInt(phoneColumn);
        String cphone = "";
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex("_id");
            // The id is read as a string and concatenated into the selection, e.g. id 57 gives the
            // selection contact_id=57.
            String contactId = cursor.getString(idColumn);
            // 获得联系人的电话号码的cursor;
            Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    "contact_id=" + contactId,
                    null,
                    null);
            // 因为每个联系人可能有多个电话号码，所以需要遍历
            if (phones.moveToFirst()) {
                // Walks every phone row and overwrites cphone on each pass, so the last row's
                // number is returned. E.g. rows 111 (type 1) then 222 (type 2) yield 222, while
                // the reverse order yields 111.
                for (; !phones.isAfterLast(); phones.moveToNext()) {
                    int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phones.getInt(typeindex);
                    String phoneNumber = phones.getString(index);
                    cphone = phoneNumber;
                    switch (phone_type) {
                        case 2:
                            cphone = phoneNumber;
                            break;
                    }
                }
            }
            // The phone cursor is closed here whether or not it had any rows.
            if (!phones.isClosed()) {
                phones.close();
            }
        }
        return cphone;
    }

    /**
     * Fetches invitation data for a popup tap when nothing is cached, then shares to target
     * positonSNS with the given image path. It creates the shared dialog if absent and closes the
     * share popup right away, before the reply arrives.
     */
    private void getInvitationInfo(final int positonSNS, final String path) {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(mContext, R.style.BaseDialogStyle);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
        // Same back handling as the contact flow: back while loading sets isCancelLoading, cancels
        // the dialog and consumes the key.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {
                        //返回键
                        ret = true;
                        if (mProgressDialog.isShowing()) {
                            Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                            isCancelLoading = true;
                            mProgressDialog.cancel();
                        }
                    }
                    break;
                    default:
                        break;
                }
                return ret;
            }
        });
        mProgressDialog.show();
        ShareBiz.getInvitationDetail(mContext, null, null, 0L, mHandler, new RequestCallback<InvitationDetailInfo>() {
            @Override
            public void callback(InvitationDetailInfo info) {
                // The dialog is closed before the reply is examined, in every case.
                mProgressDialog.dismiss();
                mProgressDialog.cancel();
                // A non-null reply is cached even when its result is null. A null result shares
                // nothing, and the next tap fetches again; a null reply shows a failure toast.
                // After a cancelled load the result is still cached, but shareToSNS sends nothing.
                if (info != null) {
                    mInvitationResult = info.getData()
                            .getResult();
                    if (mInvitationResult != null) {
                        shareToSNS(positonSNS, path, mInvitationResult);
                    }
                } else {
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Dismissing the popup also runs its dismiss listener, which restores full window opacity
        // while the request is still pending.
        mPopupShareWindow.dismiss();
    }


    /**
     * PopupWindow 分享到社交网络
     */
    private void showSharePoP() {
        //footprint:行为统计_点击设置页_客观评分_满意并点击分享到社交平台
        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.设置_客观评分_满意_告诉朋友们)), getResources().getString(R.string.设置_客观评分_满意_告诉朋友们));
        // Each opening of the popup is counted through both StatService and TongJi2 under the same
        // resource id.
        TongJi2.AddCountByRes(mContext, R.integer.设置_客观评分_满意_告诉朋友们);

        //保存分享用的图标
        Bitmap logBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_share_log);
        // The icon is decoded and saved again on every opening, and the returned path replaces
        // mLogPath.
        mLogPath = Utils.SaveImg(mContext, logBitmap, FileCacheMgr.GetPagePath(this), 100, false);

        // The popup view and window are built once and then reused, so later openings only show
        // them again and reattach listeners.
        if (mPopupShareView == null) {
            mPopupShareView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_layout_share_aboutus, null);
        }
        if (mPopupShareWindow == null) {
            mPopupShareWindow = new PopupWindow(mPopupShareView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopupShareWindow.setFocusable(true);
            mPopupShareWindow.setTouchable(true);
            mPopupShareWindow.setAnimationStyle(R.style.popup_invit_anim);
            mPopupShareWindow.setOutsideTouchable(true);
            mPopupShareWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        //背景变暗
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        // Dims the host Activity window to 0.7 alpha while the popup is shown; the dismiss
        // listener below sets it back to 1.
        lp.alpha = 0.7f;
        ((Activity) mContext).getWindow().setAttributes(lp);


        mPopupShareWindow.showAtLocation(mPopupShareView, Gravity.BOTTOM, 0, 0);

        // Returning true for ACTION_OUTSIDE consumes outside touches before the popup handles
        // them, so tapping outside does not close it.
        mPopupShareWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_OUTSIDE:
                        ret = true;
                        break;
                    default:
                        break;
                }
                return ret;
            }
        });
        //关闭时恢复背景
        mPopupShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal: from the cancel button, from getInvitationInfo or from
                // the tv_email entry.
                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                lp.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(lp);
            }
        });


        if (!mPopupShareWindow.isShowing()) {
            mPopupShareWindow.showAtLocation(mPopupShareView, Gravity.BOTTOM, 0, 0);
        }

        // One listener serves all seven popup buttons. Each target tap clears isCancelLoading,
        // then either shares from the cached mInvitationResult or, when nothing is cached, goes
        // through getInvitationInfo, which fetches first. The numbers 0 to 4 select the branch in
        // shareToSNS.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancelLoading = false;
                switch (v.getId()) {

                    case R.id.tv_weixin:
                        //微信
                        if (mInvitationResult != null) {
                            // With a cached result the popup stays open, because only
                            // getInvitationInfo and the cancel and email branches dismiss it.
                            shareToSNS(0, mLogPath, mInvitationResult);
                        } else {
                            getInvitationInfo(0, mLogPath);
                        }
                        break;
                    case R.id.tv_weixinfriend:
                        //微信朋友
                        if (mInvitationResult != null) {
                            shareToSNS(1, mLogPath, mInvitationResult);
                        } else {
                            getInvitationInfo(1, mLogPath);
                        }
                        break;
                    // This target uses its own icon, decoded and saved on each tap, instead of
                    // mLogPath.
                    case R.id.tv_sina:
                        //新浪微博
                        final String sinaLogPath = Utils.SaveImg(mContext, BitmapFactory.decodeResource(mContext.getResources()
                                , R.drawable.ic_share_log_sina), FileCacheMgr.GetPagePath(AboutUsPage.this), 100, false);
                        if (mInvitationResult != null) {
                            shareToSNS(2, sinaLogPath, mInvitationResult);
                        } else {
                            getInvitationInfo(2, sinaLogPath);
                        }
                        break;
                    case R.id.tv_qq:
                        //QQ
                        if (mInvitationResult != null) {
                            shareToSNS(3, mLogPath, mInvitationResult);
                        } else {
                            getInvitationInfo(3, mLogPath);
                        }
                        break;
                    case R.id.tv_qqzone:
                        //QQ空间
                        if (mInvitationResult != null) {
                            shareToSNS(4, mLogPath, mInvitationResult);
                        } else {
                            getInvitationInfo(4, mLogPath);
                        }
                        break;
                    // Closes the popup and opens the invite dialog, which leads to the contact
                    // picker and then to the 1001 branch of onActivityResult_2.
                    case R.id.tv_email:
                        //电子邮箱
                        mPopupShareWindow.dismiss();
                        showInvitDialog();
                        break;
                    case R.id.tv_cancelClean:
                        //取消
                        mPopupShareWindow.dismiss();
                        break;
                }
            }
        };


        // Listeners are attached on every opening; setOnClickListener replaces the previous one,
        // so each button keeps a single listener.
        mPopupShareView.findViewById(R.id.tv_cancelClean).setOnClickListener(clickListener);
        mPopupShareView.findViewById(R.id.tv_weixin).setOnClickListener(clickListener);
        mPopupShareView.findViewById(R.id.tv_weixinfriend).setOnClickListener(clickListener);
        mPopupShareView.findViewById(R.id.tv_sina).setOnClickListener(clickListener);
        mPopupShareView.findViewById(R.id.tv_qq).setOnClickListener(clickListener);
        mPopupShareView.findViewById(R.id.tv_qqzone).setOnClickListener(clickListener);
        mPopupShareView.findViewById(R.id.tv_email).setOnClickListener(clickListener);

    }

    /**
     * Builds the invite text from the result's code and download URL and sends it to target 0 to
     * 4, passing wap_url as the link where the call takes one; any other number sends nothing.
     * When isCancelLoading is true, nothing is sent.
     */
    private void shareToSNS(int positonSNS, String path, InvitationDetailInfo.DataBean.ResultBean result) {
        String url = result.getDownload_url();
        FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
        String code = result.getCode();
        // Same message layout as the SMS path: the code, then the download URL appended directly.
        String content = "我在简讯等你“聊”，加我：" + code + "，体验真人表情聊天神器!" + url;
        String wap_url = result.getWap_url();
        if (!isCancelLoading) {
            switch (positonSNS) {
                case 0: {
                    //微信
                    mShareTools.sendUrlToWeiXin(path, wap_url, "体验真人表情聊天神器", content, true, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                case ShareTools.SUCCESS:
                                    //footprint:行为统计_分享到社交平台_微信好友
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_微信好友)), getResources().getString(R.string.分享_微信好友));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_微信好友);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
                break;
                case 1: {
                    //微信朋友圈
                    mShareTools.sendUrlToWeiXin(path, wap_url, "体验真人表情聊天神器", content, false, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                case ShareTools.SUCCESS:
                                    //footprint:行为统计_分享到社交平台_微信朋友圈
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_微信朋友圈)), getResources().getString(R.string.分享_微信朋友圈));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_微信朋友圈);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
                break;
                case 2: {
                    //新浪微博
                    mShareTools.sendToSina(content, path, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                case ShareTools.SUCCESS:
                                    //footprint:行为统计_分享到社交平台_新浪微博
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_sina)), getResources().getString(R.string.分享_sina));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_sina);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
                break;
                case 3: {
                    //qq
                    mShareTools.sendUrlToQQ("体验真人表情聊天神器", content, path, wap_url, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                case ShareTools.SUCCESS:
                                    //footprint:行为统计_分享到社交平台_QQ
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_QQ)), getResources().getString(R.string.分享_QQ));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_QQ);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
                break;
                case 4: {
                    //qq空间
                    mShareTools.sendUrlToQzone(path, "体验真人表情聊天神器", content, wap_url, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                case ShareTools.SUCCESS:
                                    //footprint:行为统计_分享到社交平台_QQ空间
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_QQZone)), getResources().getString(R.string.分享_QQZone));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_QQZone);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
                break;
            }
        }
    }


    /**
     * Shows a confirm dialog. Its enter button closes it and opens the contacts picker with
     * request code 1001, which onActivityResult_2 handles; its cancel icon only closes it.
     */
    private void showInvitDialog() {
        final BaseDialog dialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_invit_down_layout);
        dialog.show();
        // The cancel listener is empty, so cancelling the dialog has no further effect.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        //btn事件
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_cancel:
                        dialog.dismiss();
                        dialog.cancel();
                        break;
                    case R.id.btn_enter:
                        dialog.dismiss();
                        dialog.cancel();

                        /*
                         *打开通讯录选择联系人
                         */
                        Intent intent = new Intent();
                        // ACTION_PICK on the contacts URI returns the chosen contact's Uri, which
                        // the 1001 branch queries for has_phone_number and _id.
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        // A failed cast to Activity or a missing picker both end in the catch,
                        // which only shows a toast.
                        try {
                            ((Activity) mContext).startActivityForResult(intent, 1001);
                        } catch (Throwable e) {
                            Toast.makeText(mContext, "打开通讯录失败", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        // Both buttons share one listener that switches on view id.
        dialog.findViewById(R.id.btn_enter).setOnClickListener(listener);
        dialog.findViewById(R.id.iv_cancel).setOnClickListener(listener);
    }

}

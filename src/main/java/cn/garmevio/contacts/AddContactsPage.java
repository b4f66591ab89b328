/*
 * Builds the add-contacts screen and routes its taps to back navigation, to site navigation for
 * face search, QR capture and location, to invitation sharing on several social targets, and to an
 * SMS invite that goes through the contact picker. Every share needs an invitation record from
 * ShareBiz.getInvitationDetail. The first share tap fetches it behind a loading dialog and caches
 * it in mInvitationResult, so later taps share at once. A Back press on that dialog sets
 * isCancelLoading, and each fetch callback checks that flag before acting. The SMS invite spans
 * two calls: showInvitDialog launches the contact picker with request code 1001, and
 * onActivityResult_2 reads the picked number and opens an SMS composer holding the invitation
 * text.
 */
package cn.garmevio.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.site.AddContactsPageSite;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.framework.IPage;
import cn.garmevio.message.utils.ComUtil;
import cn.garmevio.setting.customView.LoadingDialog;
import cn.garmevio.share.ShareTools;
import cn.garmevio.share.entity.InvitationDetailInfo;
import cn.garmevio.share.utils.ShareBiz;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.utils.Utils;

import com.baidu.mobstat.StatService;

import java.util.HashMap;

/**
 * Extends IPage so the host can forward back presses and activity results here. The page is also
 * the single click listener for every view that initView wires, and onClick dispatches on the view
 * id.
 */
public class AddContactsPage extends IPage implements View.OnClickListener{
    /**
     * Context supplied by the host. It is cast to Activity when the contact picker and the SMS
     * composer are started, and those launches catch a failed cast together with other errors.
     */
    private Context mContext;
    /**
     * The site passed to the constructor, cast to AddContactsPageSite. Back, face search, capture
     * and location navigation all go through it.
     */
    private AddContactsPageSite mSite;
    private boolean isShow=false;
    /**
     * Path of the saved share icon. It is rewritten at the start of each share tap, before any
     * request is made, so a later fetch callback sends the icon saved for the target that was
     * tapped.
     */
    private String mLogPath;
    private ShareTools mShareTools;
    /**
     * Cached invitation record, null until the first fetch succeeds. It is assigned only inside
     * fetch callbacks. Once it is set, every share case and the SMS path skip the network request
     * and reuse its code, download url and wap url.
     */
    private InvitationDetailInfo.DataBean.ResultBean mInvitationResult;
    /**
     * Loading dialog shared by all share cases and the SMS path. It is created lazily on the first
     * fetch and reused afterwards, and its key listener is attached again on each use.
     */
    private LoadingDialog mProgressDialog;
    private TextView mTvLocation;
    private View mLlayoutLocation;
    private ImageView ivIsOpenLbs;
    /**
     * Created together with the page, so it is bound to the Looper of the thread that builds the
     * page. It is passed to every getInvitationDetail call alongside the callback.
     */
    private Handler mHandler = new Handler();
    /**
     * Set to false at the start of each share tap and by the email case. Only a Back press on the
     * loading dialog sets it to true. Fetch callbacks read it so that a result arriving after the
     * user backed out is not used for sharing.
     */
    private boolean isCancelLoading = false;
    private boolean isOpenLbs = false; // 是否已经验证过开启LBS。
    /**
     * Address shown in the location row. initLocation refreshes it from FCLoginBiz only while
     * location is on.
     */
    private String mAddress;

    /**
     * Reads the location setting, builds mShareTools and inflates page_addcontacts, then wires the
     * view in initView and attaches it with addView. mShareTools exists before any click or
     * activity result can reach the page.
     */
    public AddContactsPage(Context context, BaseSite site) {
        super(context, site);
        this.mContext = context;
        mSite=(AddContactsPageSite) site;
        isOpenLbs = FCLoginBiz.getIsOpenLbs(mContext);
        mShareTools = new ShareTools(mContext);
        // The layout is inflated with no parent, so its root gets no parent layout params here.
        // addView attaches it afterwards.
        View view = LayoutInflater.from(context).inflate(R.layout.page_addcontacts,null);
        initView(view);
        addView(view);
    }

    /**
     * Registers this page as click listener for the back button, the six share icons, the three
     * add-from rows and iv_setOpenLBS. It keeps the location row's text and indicator, gives the
     * three rows ripple backgrounds and fills the location row. If inflation yields no view, the
     * null check leaves everything unwired.
     */
    private void initView(View view) {
        if (view != null) {
            view.findViewById(R.id.btn_toBack).setOnClickListener(this);
            view.findViewById(R.id.iv_page_addcontacts_weixin).setOnClickListener(this);
            view.findViewById(R.id.iv_weixinFriend).setOnClickListener(this);
            view.findViewById(R.id.iv_page_addcontacts_sina).setOnClickListener(this);
            view.findViewById(R.id.iv_page_addcontacts_tencent).setOnClickListener(this);
            view.findViewById(R.id.iv_page_addcontacts_qqZone).setOnClickListener(this);
            view.findViewById(R.id.iv_page_addcontacts_email).setOnClickListener(this);
            view.findViewById(R.id.rlayout_page_addContacts_fromFace).setOnClickListener(this);
            view.findViewById(R.id.rlayout_page_addContacts_fromQRcode).setOnClickListener(this);
            mLlayoutLocation = view.findViewById(R.id.rlayout_page_addContacts_fromLocat);
            // The location row is kept in a field as well as wired, and the text and indicator
            // inside it are looked up next for initLocation.
            mLlayoutLocation.setOnClickListener(this);
            mTvLocation = (TextView) view.findViewById(R.id.tv_page_addContacts_fromLocat);
            ivIsOpenLbs = (ImageView) view.findViewById(R.id.iv_IsOpenLBS);
            view.findViewById(R.id.iv_setOpenLBS).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext, view.findViewById(R.id.rlayout_page_addContacts_fromFace));
            ComUtil.setRippleBackground(mContext, view.findViewById(R.id.rlayout_page_addContacts_fromQRcode));
            ComUtil.setRippleBackground(mContext, view.findViewById(R.id.rlayout_page_addContacts_fromLocat));
            // Runs last because it writes to mTvLocation and ivIsOpenLbs, which are only assigned
            // in the lines above.
            initLocation();
        }

    }

    /**
     * Re-reads the location flag each time it runs. When location is on, it shows the indicator
     * and a label built from the stored address. When location is off, it hides the indicator and
     * shows the addcontacts_fromLocat string.
     */
    private void initLocation() {
        isOpenLbs = FCLoginBiz.getIsOpenLbs(mContext);
        if(isOpenLbs){
            ivIsOpenLbs.setVisibility(View.VISIBLE);
            mAddress = FCLoginBiz.getUserAddress(mContext);
            // With no stored address the label has no brackets, so the length cap below does not
            // apply.
            if(TextUtils.isEmpty(mAddress)){
                mTvLocation.setText("已开启定位功能");
            }else{
                // The prefix with its full-width opening bracket is 8 characters and the closing
                // bracket adds 1, so the finished label has 9 characters plus the address.
                String opLocationText = "已开启定位功能（" + mAddress + "）";
                // Labels under 16 characters are shown whole. A 6-character address gives 8 + 6 +
                // 1 = 15 characters and is shown in full, while a 7-character address gives 16 and
                // is cut.
                if(opLocationText.length() < 16){
                    mTvLocation.setText(opLocationText);
                }else{
                    // Keeps the first 14 characters, which are the 8-character prefix and 6
                    // characters of the address, then appends the ellipsis and closing bracket.
                    // Every truncated label is therefore exactly 16 characters; a 10-character
                    // address turns a 19-character label into 16.
                    opLocationText = opLocationText.substring(0,14) + "…）";
                    mTvLocation.setText(opLocationText);
                }

            }
        }else{
            // Hidden with GONE rather than INVISIBLE, so the indicator takes no space when
            // location is off.
            ivIsOpenLbs.setVisibility(View.GONE);
            mTvLocation.setText(mContext.getResources().getText(R.string.addcontacts_fromLocat));
        }
    }

    /**
     * Takes nothing from the host. The page gets the rest of its data from FCLoginBiz and the
     * invitation request.
     */
    @Override
    public void SetData(HashMap<String, Object> params) {

    }

    /**
     * Host back presses and the on-screen back button both end in mSite.onBack, so the page has a
     * single way out.
     */
    @Override
    public void onBack() {
        mSite.onBack(mContext);
    }

    /**
     * The four social share cases have one shape. Save the share icon, then either share at once
     * from the cached invitation or show the loading dialog, fetch, cache and share from the
     * callback. The email case starts the SMS invite, and the three rows navigate through mSite
     * after logging statistics for QR and location.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toBack:
                mSite.onBack(mContext);
                break;
            case R.id.iv_page_addcontacts_weixin:
                // Decodes the ic_share_log drawable and saves it at quality 100 under this page's
                // cache path. The returned path becomes the share image. This happens before the
                // branch, so the immediate share and the fetched share use the same file.
                mLogPath = Utils.SaveImg(mContext,
                        BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.ic_share_log
                        ),
                        FileCacheMgr.GetPagePath(this),
                        100,
                        false
                ); //设置分享图标路径
                // Clears a cancellation left by an earlier Back press, so the result of this tap's
                // fetch is not ignored.
                isCancelLoading = false;
                // Immediate branch, with no request. mInvitationResult is only assigned in fetch
                // callbacks, and those run after mProgressDialog was created, so the dialog exists
                // whenever this branch runs.
                if(mInvitationResult != null){
                    String url = mInvitationResult.getDownload_url();
                    FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                    String code = mInvitationResult.getCode();
                    String wap_url = mInvitationResult.getWap_url();
                    // Closes the loading dialog before handing off to the share tools. cancel()
                    // after dismiss() finds the dialog already closed.
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    // The invitation code sits between the fixed lead-in and the tagline, and the
                    // download url is appended with no separator. With code K and url U, the text
                    // is the lead-in, K, the tagline, then U.
                    String content = "我在简讯等你“聊”，加我："+code+"，体验真人表情聊天神器!"+url;
                    if(!TextUtils.isEmpty(content)){
                        // Only two things separate this case from iv_weixinFriend: the fifth
                        // argument, true here and false there, and the statistic id, 分享_微信好友 here
                        // and 分享_微信朋友圈 there. The wap url is the link and the fixed tagline is the
                        // title.
                        mShareTools.sendUrlToWeiXin(
                                mLogPath,
                                wap_url,
                                "体验真人表情聊天神器",
                                content,
                                true,
                                new ShareTools.SendCompletedListener() {
                                    @Override
                                    public void getResult(int requestCode) {
                                        switch (requestCode){
                                            case ShareTools.SUCCESS:
                                                StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.分享_微信好友)),getResources().getString(R.string.分享_微信好友));
                                                TongJi2.AddCountByRes(mContext, R.integer.分享_微信好友);
                                                Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
                                                break;
                                            case ShareTools.CANCEL:
                                                Toast.makeText(mContext,"取消分享",Toast.LENGTH_SHORT).show();
                                                break;
                                            case ShareTools.FAIL:
                                            case ShareTools.NOT_SENT:
                                                Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    }
                                }
                        );
                    }else {
                        mProgressDialog.dismiss();
                        mProgressDialog.cancel();
                        Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                    }
                }else {


                    // Created on the first fetch only and kept for later taps. Touching outside
                    // cannot close it, so Back, through the key listener below, is the only way
                    // for the user to leave it.
                    if(mProgressDialog == null) {
                        mProgressDialog = new LoadingDialog(mContext, R.style.BaseDialogStyle);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.show();
                    }
                    // Back is consumed (returns true) whether or not the dialog is showing, so the
                    // dialog's own Back handling never runs. While the dialog is showing, Back
                    // shows the cancel toast, marks the load cancelled and closes the dialog.
                    // Other keys return false and get default handling.
                    mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    if (mProgressDialog.isShowing()){
                                        Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                                        isCancelLoading = true;
                                        mProgressDialog.cancel();

                                    }
                                    return true;
                                default:
                                    return false;

                            }
                        }
                    });
                    // Called on every fetch, so a dialog reused from an earlier tap is shown
                    // again.
                    mProgressDialog.show();
                    // Requests the invitation with null, null and 0 as the other arguments. The
                    // callback shares only when a result arrived and Back was not pressed
                    // meanwhile.
                    ShareBiz.getInvitationDetail(mContext, null, null, 0, mHandler, new RequestCallback<InvitationDetailInfo>() {
                        @Override
                        public void callback(InvitationDetailInfo result) {
                            // A non-null result that arrives after a Back press matches neither
                            // condition. Nothing is cached and no toast appears, so the next tap
                            // fetches again.
                            if(result != null && !isCancelLoading){
                                // Caching here sends later taps on any share target, and the SMS
                                // path, straight to their immediate branch.
                                mInvitationResult = result.getData().getResult();
                                String url = mInvitationResult.getDownload_url();
                                FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                String code = mInvitationResult.getCode();
                                String wap_url = mInvitationResult.getWap_url();
                                mProgressDialog.dismiss();
                                mProgressDialog.cancel();
                                String content = "我在简讯等你“聊”，加我："+code+"，体验真人表情聊天神器!"+url;
                                if(!TextUtils.isEmpty(content)){
                                    mShareTools.sendUrlToWeiXin(
                                            mLogPath,
                                            wap_url,
                                            "体验真人表情聊天神器",
                                            content,
                                            true,
                                            new ShareTools.SendCompletedListener() {
                                                @Override
                                                public void getResult(int requestCode) {
                                                    switch (requestCode){
                                                        case ShareTools.SUCCESS:
                                                            StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.分享_微信好友)),getResources().getString(R.string.分享_微信好友));
                                                            TongJi2.AddCountByRes(mContext, R.integer.分享_微信好友);
                                                            Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
                                                            break;
                                                        case ShareTools.CANCEL:
                                                            Toast.makeText(mContext,"取消分享",Toast.LENGTH_SHORT).show();
                                                            break;
                                                        case ShareTools.FAIL:
                                                        case ShareTools.NOT_SENT:
                                                            Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                                            break;
                                                    }
                                                }
                                            }
                                    );
                                }else {
                                    mProgressDialog.dismiss();
                                    mProgressDialog.cancel();
                                    Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                }

                            }else if(result == null){
                                // A null result counts as a failed fetch: the dialog closes and
                                // the failure toast shows.
                                mProgressDialog.dismiss();
                                mProgressDialog.cancel();
                                Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
                break;

            // Same flow as the iv_page_addcontacts_weixin case. The share flag is false and
            // SUCCESS is counted under 分享_微信朋友圈.
            case R.id.iv_weixinFriend:

                mLogPath = Utils.SaveImg(mContext,
                        BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.ic_share_log
                        ),
                        FileCacheMgr.GetPagePath(this),
                        100,
                        false
                ); //设置分享图标路径
                // Reset for the same reason as in the first share case, so this tap's fetch result
                // is used.
                isCancelLoading = false;
                if(mInvitationResult != null){
                    final String url = mInvitationResult.getDownload_url();
                    FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                    String code = mInvitationResult.getCode();
                    String wap_url = mInvitationResult.getWap_url();
                    // The dialog exists here for the same reason as in the first share case: the
                    // cache is only filled after the dialog was created.
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    String content = "我在简讯等你“聊”，加我："+code+"，体验真人表情聊天神器!"+url;
                    if(!TextUtils.isEmpty(content) && !isCancelLoading){
                        mShareTools.sendUrlToWeiXin(
                                mLogPath,
                                wap_url,
                                "体验真人表情聊天神器",
                                content,
                                false,
                                new ShareTools.SendCompletedListener() {
                                    @Override
                                    public void getResult(int requestCode) {
                                        switch (requestCode){
                                            case ShareTools.SUCCESS:
                                                StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.分享_微信朋友圈)),getResources().getString(R.string.分享_微信朋友圈));
                                                TongJi2.AddCountByRes(mContext,R.integer.分享_微信朋友圈);
                                                Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
                                                break;
                                            case ShareTools.CANCEL:
                                                Toast.makeText(mContext,"取消分享",Toast.LENGTH_SHORT).show();
                                                break;
                                            case ShareTools.FAIL:
                                            case ShareTools.NOT_SENT:
                                                Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    }
                                }
                        );
                    }else {
                        mProgressDialog.dismiss();
                        mProgressDialog.cancel();
                        Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                    }
                }else {

                    // Same lazy creation and reuse of the shared loading dialog as in the first
                    // share case.
                    if(mProgressDialog == null) {
                        mProgressDialog = new LoadingDialog(mContext, R.style.BaseDialogStyle);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.show();
                    }
                    mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    if (mProgressDialog.isShowing()){
                                        Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                                        isCancelLoading = true;
                                        mProgressDialog.cancel();

                                    }
                                    return true;
                                default:
                                    return false;

                            }
                        }
                    });
                    mProgressDialog.show();
                    ShareBiz.getInvitationDetail(mContext, null, null, 0, mHandler, new RequestCallback<InvitationDetailInfo>() {
                        @Override
                        public void callback(InvitationDetailInfo result) {
                            // Same rule as the first case: a result is used only if it arrived and
                            // the user did not back out.
                            if(result != null && !isCancelLoading){
                                mInvitationResult = result.getData().getResult();
                                String url = mInvitationResult.getDownload_url();
                                FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                String code = mInvitationResult.getCode();
                                String wap_url = mInvitationResult.getWap_url();
                                mProgressDialog.dismiss();
                                mProgressDialog.cancel();
                                String content = "我在简讯等你“聊”，加我："+code+"，体验真人表情聊天神器!"+url;
                                if(!TextUtils.isEmpty(content)){
                                    mShareTools.sendUrlToWeiXin(
                                            mLogPath,
                                            wap_url,
                                            "体验真人表情聊天神器",
                                            content,
                                            false,
                                            new ShareTools.SendCompletedListener() {
                                                @Override
                                                public void getResult(int requestCode) {
                                                    switch (requestCode){
                                                        case ShareTools.SUCCESS:
                                                            StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.分享_微信朋友圈)),getResources().getString(R.string.分享_微信朋友圈));
                                                            TongJi2.AddCountByRes(mContext,R.integer.分享_微信朋友圈);
                                                            Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
                                                            break;
                                                        case ShareTools.CANCEL:
                                                            Toast.makeText(mContext,"取消分享",Toast.LENGTH_SHORT).show();
                                                            break;
                                                        case ShareTools.FAIL:
                                                        case ShareTools.NOT_SENT:
                                                            Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                                            break;
                                                    }
                                                }
                                            }
                                    );
                                }else {
                                    mProgressDialog.dismiss();
                                    mProgressDialog.cancel();
                                    Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                }

                            }else if(result == null){
                                mProgressDialog.dismiss();
                                mProgressDialog.cancel();
                                Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;

            // Same fetch-and-share flow, but it saves the ic_share_log_sina drawable as the image.
            // sendToSina receives only the message text and the image path, and no wap url is read
            // on this path.
            case R.id.iv_page_addcontacts_sina:
                mLogPath = Utils.SaveImg(mContext,
                        BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.ic_share_log_sina
                        ),
                        FileCacheMgr.GetPagePath(this),
                        100,
                        false
                ); //设置分享图标路径
                isCancelLoading = false;
                if(mInvitationResult != null){
                    String url = mInvitationResult.getDownload_url();
                    FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                    String code = mInvitationResult.getCode();
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    String content = "我在简讯等你“聊”，加我："+code+"，体验真人表情聊天神器!"+url;
                    if(!TextUtils.isEmpty(content)){
                        mShareTools.sendToSina(
                                content,
                                mLogPath,
                                new ShareTools.SendCompletedListener() {
                                    @Override
                                    public void getResult(int requestCode) {
                                        switch (requestCode){
                                            case ShareTools.SUCCESS:
                                                // Counts a completed share under 分享_sina in both
                                                // statistics services, using the same pattern as the
                                                // other targets.
                                                StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.分享_sina)),getResources().getString(R.string.分享_sina));
                                                TongJi2.AddCountByRes(mContext,R.integer.分享_sina);
                                                Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
                                                break;
                                            case ShareTools.CANCEL:
                                                Toast.makeText(mContext,"取消分享",Toast.LENGTH_SHORT).show();
                                                break;
                                            case ShareTools.FAIL:
                                            case ShareTools.NOT_SENT:
                                                Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    }
                                }
                        );
                    }else {
                        mProgressDialog.dismiss();
                        mProgressDialog.cancel();
                        Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Same lazy creation as in the other share cases. The flag set on the first
                    // creation carries over to later reuses.
                    if(mProgressDialog == null) {
                        mProgressDialog = new LoadingDialog(mContext, R.style.BaseDialogStyle);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.show();
                    }
                    mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    if (mProgressDialog.isShowing()){
                                        Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                                        isCancelLoading = true;
                                        mProgressDialog.cancel();

                                    }
                                    return true;
                                default:
                                    return false;

                            }
                        }
                    });
                    mProgressDialog.show();
                    // The callback caches the record exactly as the other cases do, so a later tap
                    // on any target skips this request.
                    ShareBiz.getInvitationDetail(mContext, null, null, 0, mHandler, new RequestCallback<InvitationDetailInfo>() {
                        @Override
                        public void callback(InvitationDetailInfo result) {
                            if(result != null && !isCancelLoading) {
                                mInvitationResult = result.getData().getResult();
                                String url = mInvitationResult.getDownload_url();
                                FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                String code = mInvitationResult.getCode();
                                mProgressDialog.dismiss();
                                mProgressDialog.cancel();
                                String content = "我在简讯等你“聊”，加我："+code+"，体验真人表情聊天神器!"+url;
                                if(!TextUtils.isEmpty(content)){
                                    mShareTools.sendToSina(
                                            content,
                                            mLogPath,
                                            new ShareTools.SendCompletedListener() {
                                                @Override
                                                public void getResult(int requestCode) {
                                                    switch (requestCode){
                                                        case ShareTools.SUCCESS:
                                                            StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.分享_sina)),getResources().getString(R.string.分享_sina));
                                                            TongJi2.AddCountByRes(mContext,R.integer.分享_sina);
                                                            Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
                                                            break;
                                                        case ShareTools.CANCEL:
                                                            Toast.makeText(mContext,"取消分享",Toast.LENGTH_SHORT).show();
                                                            break;
                                                        case ShareTools.FAIL:
                                                        case ShareTools.NOT_SENT:
                                                            Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                                            break;
                                                    }
                                                }
                                            }
                                    );
                                }else {
                                    mProgressDialog.dismiss();
                                    mProgressDialog.cancel();
                                    Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                }
                            }else if(result == null){
                                mProgressDialog.dismiss();
                                mProgressDialog.cancel();
                                Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
                break;

            // Uses the same fetch-and-share flow. sendUrlToQQ receives the fixed title, the
            // message built from the code and download url, the image path and the wap url as
            // link. Unlike the weixin and sina cases, the message is sent without an emptiness
            // check.
            case R.id.iv_page_addcontacts_tencent:

                mLogPath = Utils.SaveImg(mContext,
                        BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.ic_share_log
                        ),
                        FileCacheMgr.GetPagePath(this),
                        100,
                        false
                ); //设置分享图标路径
                isCancelLoading = false;
                if(mInvitationResult != null) {
                    String nickname = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                    String content = mInvitationResult.getContent();
                    String time = mInvitationResult.getTime();
                    String url = mInvitationResult.getDownload_url();
                    String code = mInvitationResult.getCode();
                    String wap_url = mInvitationResult.getWap_url();
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    // Built in the same format as the other targets, so every target gets an
                    // identical invitation text.
                    String content1 = "我在简讯等你“聊”，加我："+code+"，体验真人表情聊天神器!"+url;
                    mShareTools.sendUrlToQQ(
                            "体验真人表情聊天神器",
                            content1,
                            mLogPath,
                            wap_url,
                            new ShareTools.SendCompletedListener() {
                                @Override
                                public void getResult(int requestCode) {
                                    switch (requestCode){
                                        case ShareTools.SUCCESS:
                                            // Counts a completed share under 分享_QQ in both
                                            // statistics services.
                                            StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.分享_QQ)),getResources().getString(R.string.分享_QQ));
                                            TongJi2.AddCountByRes(mContext,R.integer.分享_QQ);
                                            Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
                                            break;
                                        case ShareTools.CANCEL:
                                            Toast.makeText(mContext,"取消分享",Toast.LENGTH_SHORT).show();
                                            break;
                                        case ShareTools.FAIL:
                                        case ShareTools.NOT_SENT:
                                            Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            }
                    );
                }else {
                    // Same lazy creation and reuse of the shared loading dialog as in the other
                    // share cases.
                    if(mProgressDialog == null) {
                        mProgressDialog = new LoadingDialog(mContext, R.style.BaseDialogStyle);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.show();
                    }
                    mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    if (mProgressDialog.isShowing()){
                                        Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                                        isCancelLoading = true;
                                        mProgressDialog.cancel();

                                    }
                                    return true;
                                default:
                                    return false;

                            }
                        }
                    });
                    mProgressDialog.show();
                    ShareBiz.getInvitationDetail(mContext, null, null, 0, mHandler, new RequestCallback<InvitationDetailInfo>() {
                        @Override
                        public void callback(InvitationDetailInfo result) {
                            // On success the record is cached and the share starts. As elsewhere,
                            // a non-null result after a Back press is ignored.
                            if(result != null && !isCancelLoading){
                                mInvitationResult = result.getData().getResult();
                                String nickname = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                String content = mInvitationResult.getContent();
                                String time = mInvitationResult.getTime();
                                String url = mInvitationResult.getDownload_url();
                                String code = mInvitationResult.getCode();
                                String wap_url = mInvitationResult.getWap_url();
                                mProgressDialog.dismiss();
                                mProgressDialog.cancel();
                                String content1 = "我在简讯等你“聊”，加我："+code+"，体验真人表情聊天神器!"+url;
                                mShareTools.sendUrlToQQ(
                                        "体验真人表情聊天神器",
                                        content1,
                                        mLogPath,
                                        wap_url,
                                        new ShareTools.SendCompletedListener() {
                                            @Override
                                            public void getResult(int requestCode) {
                                                switch (requestCode){
                                                    case ShareTools.SUCCESS:
                                                        StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.分享_QQ)),getResources().getString(R.string.分享_QQ));
                                                        TongJi2.AddCountByRes(mContext,R.integer.分享_QQ);
                                                        Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
                                                        break;
                                                    case ShareTools.CANCEL:
                                                        Toast.makeText(mContext,"取消分享",Toast.LENGTH_SHORT).show();
                                                        break;
                                                    case ShareTools.FAIL:
                                                    case ShareTools.NOT_SENT:
                                                        Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                                        break;
                                                }
                                            }
                                        }
                                );
                            }else if(result == null){
                                // A null result closes the dialog and shows the failure toast.
                                mProgressDialog.dismiss();
                                mProgressDialog.cancel();
                                Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
                break;

            // Saves ic_share_log as the image, like the first cases. Before sharing, it decodes
            // the launcher icon and passes it, with the url, nickname, code, time and content, to
            // ShareBiz.createBitmap. sendUrlToQzone then gets mLogPath as its image argument.
            case R.id.iv_page_addcontacts_qqZone:
                mLogPath = Utils.SaveImg(mContext,
                        BitmapFactory.decodeResource(mContext.getResources(),
                               R.drawable.ic_share_log
                        ),
                        FileCacheMgr.GetPagePath(this),
                        100,
                        false
                ); //设置分享图标路径
                isCancelLoading = false;
                if(mInvitationResult != null) {
                    String nickname = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                    String content = mInvitationResult.getContent();
                    String time = mInvitationResult.getTime();
                    String url = mInvitationResult.getDownload_url();
                    String code = mInvitationResult.getCode();
                    String wap_url = mInvitationResult.getWap_url();
                    Bitmap shareBtn = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                    // The empty string is passed in the third position, between the launcher
                    // bitmap and the download url.
                    ShareBiz.createBitmap(mContext, shareBtn, "", url, nickname, code, time, content);
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    String content1 = "我在简讯等你“聊”，加我："+code+"，体验真人表情聊天神器!"+url;
                    // Argument order differs from sendUrlToQQ: image path first, then title,
                    // message and the wap url as link.
                    mShareTools.sendUrlToQzone(
                            mLogPath,
                            "体验真人表情聊天神器",
                            content1,
                            wap_url,
                            new ShareTools.SendCompletedListener() {
                                @Override
                                public void getResult(int requestCode) {
                                    switch (requestCode){
                                        case ShareTools.SUCCESS:
                                            // Counts a completed share under 分享_QQZone in both
                                            // statistics services.
                                            StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.分享_QQZone)),getResources().getString(R.string.分享_QQZone));
                                            TongJi2.AddCountByRes(mContext,R.integer.分享_QQZone);
                                            Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
                                            break;
                                        case ShareTools.CANCEL:
                                            Toast.makeText(mContext,"取消分享",Toast.LENGTH_SHORT).show();
                                            break;
                                        case ShareTools.FAIL:
                                        case ShareTools.NOT_SENT:
                                            Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            }
                    );
                }else {
                    // Same lazy creation of the shared loading dialog as in the other share cases.
                    if(mProgressDialog == null) {
                        mProgressDialog = new LoadingDialog(mContext, R.style.BaseDialogStyle);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.show();
                    }
                    mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    if (mProgressDialog.isShowing()){
                                        Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                                        isCancelLoading = true;
                                        mProgressDialog.cancel();

                                    }
                                    return true;
                                default:
                                    return false;

                            }
                        }
                    });
                    mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    if (mProgressDialog.isShowing()){
                                        Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                                        isCancelLoading = true;
                                        mProgressDialog.cancel();

                                    }
                                    return true;
                                default:
                                    return false;

                            }
                        }
                    });
                    mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    if (mProgressDialog.isShowing()){
                                        Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                                        isCancelLoading = true;
                                        mProgressDialog.cancel();

                                    }
                                    return true;
                                default:
                                    return false;

                            }
                        }
                    });
                    mProgressDialog.show();
                    // The callback repeats the immediate branch's steps, including the
                    // createBitmap call, after caching the record.
                    ShareBiz.getInvitationDetail(mContext, null, null, 0, mHandler, new RequestCallback<InvitationDetailInfo>() {
                        @Override
                        public void callback(InvitationDetailInfo result) {
                            if(result != null && !isCancelLoading){
                                mInvitationResult = result.getData().getResult();
                                String nickname = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                String content = mInvitationResult.getContent();
                                String time = mInvitationResult.getTime();
                                String url = mInvitationResult.getDownload_url();
                                String code = mInvitationResult.getCode();
                                String wap_url = mInvitationResult.getWap_url();
                                Bitmap shareBtn = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                                ShareBiz.createBitmap(mContext, shareBtn, "", url, nickname, code, time, content);
                                mProgressDialog.dismiss();
                                mProgressDialog.cancel();
                                String content1 = "我在简讯等你“聊”，加我："+code+"，体验真人表情聊天神器!"+url;
                                mShareTools.sendUrlToQzone(
                                        mLogPath,
                                        "体验真人表情聊天神器",
                                        content1,
                                        wap_url,
                                        new ShareTools.SendCompletedListener() {
                                            @Override
                                            public void getResult(int requestCode) {
                                                switch (requestCode){
                                                    case ShareTools.SUCCESS:
                                                        StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.分享_QQZone)),getResources().getString(R.string.分享_QQZone));
                                                        TongJi2.AddCountByRes(mContext,R.integer.分享_QQZone);
                                                        Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
                                                        break;
                                                    case ShareTools.CANCEL:
                                                        Toast.makeText(mContext,"取消分享",Toast.LENGTH_SHORT).show();
                                                        break;
                                                    case ShareTools.FAIL:
                                                    case ShareTools.NOT_SENT:
                                                        Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                                        break;
                                                }
                                            }
                                        }
                                );
                            }else if(result == null){
                                mProgressDialog.dismiss();
                                mProgressDialog.cancel();
                                Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
                break;

            // Resets the cancel flag, because the fetch that onActivityResult_2 may start for this
            // invite reads it. Then it opens the invite dialog.
            case R.id.iv_page_addcontacts_email:
                isCancelLoading = false;
                showInvitDialog();
                break;

            case R.id.rlayout_page_addContacts_fromFace:
                // Navigation only; nothing on this page is changed before leaving.
                mSite.toSearchFriendPage(mContext);
                break;

            case R.id.rlayout_page_addContacts_fromQRcode:
                // Logs the QR-open statistic from the add-contacts page in both services before
                // the capture page opens.
                StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.二维码_二维码扫描数据_打开次数_好友添加页打开)),getResources().getString(R.string.二维码_二维码扫描数据_打开次数_好友添加页打开));
                TongJi2.AddCountByRes(mContext, R.integer.二维码_二维码扫描数据_打开次数_好友添加页打开);
                mSite.toCapturePage(mContext);
                break;

            case R.id.rlayout_page_addContacts_fromLocat:
                // Logs entry to the location feature in both services, then navigates to the
                // location page.
                StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.通讯录_LBS_进入签地名功能)),getResources().getString(R.string.通讯录_LBS_进入签地名功能));
                TongJi2.AddCountByRes(mContext, R.integer.通讯录_LBS_进入签地名功能);
                mSite.toLocationPage(mContext);
                break;

            // Any other id falls here and does nothing.
            default:

                break;
        }
    }

    /**
     * Forwards every result to mShareTools first, whatever its codes. Only for RESULT_OK does it
     * then toast for codes 0 to 3 and handle 1001, the contact chosen through showInvitDialog.
     * Code 1002 from the SMS composer has no case here. The method always returns what the parent
     * implementation returns.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        mShareTools.onActivityResult(requestCode,resultCode,data);
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                // Codes 0 to 3 show the same success, cancel and failure toasts as the share
                // listeners, and 2 and 3 share the failure text.
                case 0:
                    Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(mContext,"取消分享",Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                case 3:
                    Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    // data carries the URI of the chosen contact. Moving to the first row lets
                    // getContactPhone read that contact's HAS_PHONE_NUMBER and _ID columns, and
                    // the cursor is closed right after.
                    Uri contactData = data.getData();
                    Cursor mCursor = mContext.getContentResolver().query(contactData, null, null, null, null);
                    mCursor.moveToFirst();
                    String num = getContactPhone(mCursor);
                    mCursor.close();
                    // An empty number, from a contact without phone rows, skips the invite and
                    // shows the contact failure toast.
                    if(!TextUtils.isEmpty(num)){
                        // With a cached invitation the composer opens at once. Otherwise the
                        // invitation is fetched first, behind the loading dialog.
                        if(mInvitationResult != null){
                            String url = mInvitationResult.getDownload_url();
                            FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                            String code = mInvitationResult.getCode();
                            // The composer opens only if both url and code are non-empty.
                            // Otherwise this branch ends with no toast.
                            if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(code)){
                                // The dialog exists here because the cache is filled only in
                                // callbacks that run after the dialog was created.
                                mProgressDialog.dismiss();
                                mProgressDialog.cancel();
                                String content = "我在简讯等你“聊”，加我："+code+"，体验真人表情聊天神器!"+url;
                                // "smsto:" plus number N gives the URI smsto:N for ACTION_SENDTO.
                                // sms_body pre-fills the invitation text, and 1002 tags the
                                // composer's result.
                                String SMSToUri = "smsto:" + num;
                                Uri smsToUri = Uri.parse(SMSToUri);
                                final Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                                mIntent.putExtra("sms_body", content);
                                // Catching Throwable covers both a missing SMS handler and an
                                // mContext that is not an Activity. Either case ends in the long
                                // failure toast.
                                try{
                                    ((Activity)mContext).startActivityForResult(mIntent, 1002);
                                }catch (Throwable e){
                                    Toast.makeText(mContext,"打开短信发送页失败",Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }


                        }else {
                            // Reached when the SMS invite runs before any invitation was fetched.
                            if(mProgressDialog == null) {
                                mProgressDialog = new LoadingDialog(mContext, R.style.BaseDialogStyle);
                                mProgressDialog.setCanceledOnTouchOutside(false);
                            }
                            // Shown once here after the lazy creation, and the Back listener is
                            // attached right after.
                            mProgressDialog.show();
                            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_BACK:
                                            if (mProgressDialog.isShowing()){
                                                Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                                                isCancelLoading = true;
                                                mProgressDialog.cancel();

                                            }
                                            return true;
                                        default:
                                            return false;

                                    }
                                }
                            });
                            // The callback captures num, so the contact picked before the fetch is
                            // the one messaged once the invitation arrives.
                            ShareBiz.getInvitationDetail(mContext, null, null, 0, mHandler, new RequestCallback<InvitationDetailInfo>() {
                                @Override
                                public void callback(InvitationDetailInfo result) {
                                    if(result != null && !isCancelLoading){
                                        // Caches the record here too, so the share icons and later
                                        // SMS invites skip the request.
                                        mInvitationResult = result.getData().getResult();
                                        String url = mInvitationResult.getDownload_url();
                                        FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                        String code = mInvitationResult.getCode();
                                        // Unlike the immediate branch, an empty url or code here
                                        // ends in a visible failure toast.
                                        if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(code)){
                                            mProgressDialog.dismiss();
                                            mProgressDialog.cancel();
                                            String content = "我在简讯等你“聊”，加我："+code+"，体验真人表情聊天神器!"+url;
                                            String SMSToUri = "smsto:" + num;
                                            Uri smsToUri = Uri.parse(SMSToUri);
                                            final Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                                            mIntent.putExtra("sms_body", content);
                                            try{
                                                ((Activity)mContext).startActivityForResult(mIntent, 1002);
                                            }catch (Throwable e){
                                                Toast.makeText(mContext,"打开短信发送页失败",Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }

                                        }else {
                                            mProgressDialog.dismiss();
                                            mProgressDialog.cancel();
                                            Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                        }
                                    }else {
                                        mProgressDialog.dismiss();
                                        mProgressDialog.cancel();
                                        Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }
                    }else {
                        Toast.makeText(mContext, "获取联系人失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * 获取电话号码
     *
     * @param cursor
     */
    private String getContactPhone(Cursor cursor) {
        // Reads HAS_PHONE_NUMBER from the row the caller positioned. Zero returns an empty string
        // without a second query.
        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        String phoneResult = "";
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            // The contact id is concatenated into the selection, which limits the Phone query to
            // rows belonging to this contact.
            String contactId = cursor.getString(idColumn);
            // 获得联系人电话的cursor


            Cursor mCursor = mContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                    null,
                    null
            );
            // If the query yields no rows, phoneResult stays empty and the cursor is still closed
            // below.
            if (mCursor.moveToFirst()) {
                // Every row overwrites phoneResult with its number, so the value returned is the
                // number on the last row visited. For rows holding A, B and then C, the result is
                // C.
                for (; !mCursor.isAfterLast(); mCursor.moveToNext()) {
                    int index = mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    // TYPE is read for each row along with its number.
                    int phone_type = mCursor.getInt(typeindex);
                    String phoneNumber = mCursor.getString(index);
                    phoneResult = phoneNumber;
                    switch (phone_type) {
                        case 2:
                            phoneResult = phoneNumber;
                            break;

                    }

                }
            }
            // Closes the phone cursor it opened. The contact cursor passed in stays with the
            // caller, which closes it.
            if (!mCursor.isClosed()) {
                mCursor.close();
            }
        }
        // Returns the empty string for a contact with no phone numbers or with no matching Phone
        // rows. The caller treats that as failure.
        return phoneResult;
    }

    /**
     * Opens the invite dialog. Its enter button closes the dialog, records the 分享_短信_IM statistic
     * and launches the contact picker with request code 1001, which onActivityResult_2 handles.
     * Its cancel button only closes the dialog.
     */
    private void showInvitDialog() {
        final BaseDialog mDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_invit_down_layout);
        mDialog.show();
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 邀请奖励引导界面取消 返回键或其他方式关闭
            }
        });
        // A single listener serves both buttons and dispatches on the clicked id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_enter:
                        mDialog.dismiss();
                        mDialog.cancel();
                        Intent intent = new Intent();
                        // ACTION_PICK on Contacts.CONTENT_URI returns the chosen contact's URI as
                        // the result data, and case 1001 queries that URI.
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        // 自定义的统计分享短信用户的统计使用；
                        StatService.onEvent(mContext, String.valueOf(mContext.getResources().getInteger(R.integer.分享_短信_IM)), mContext.getResources().getString(R.string.分享_短信_IM));
                        // The statistic is recorded before the launch, so a tap is counted even if
                        // the picker then fails to open.
                        TongJi2.AddCountByRes(mContext, R.integer.分享_短信_IM);

                        // Same Throwable catch as the SMS launch: a failed start shows a long
                        // toast and the page stays open.
                        try{
                            ((Activity)mContext).startActivityForResult(intent, 1001);
                        }catch (Throwable e){
                            Toast.makeText(mContext,"打开通讯录失败",Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }


                        break;
                    case R.id.iv_cancel:

                        // Closes the dialog without opening the picker, so no 1001 result follows.
                        mDialog.dismiss();
                        mDialog.cancel();
                        break;

                }
            }
        };
        // The buttons are looked up on the dialog and wired after show(), while the dialog is
        // open.
        mDialog.findViewById(R.id.btn_enter).setOnClickListener(clickListener);
        mDialog.findViewById(R.id.iv_cancel).setOnClickListener(clickListener);


    }
}

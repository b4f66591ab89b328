/*
 * Fills a ListView with friend-search results; each row shows nickname, status text, an optional
 * medal image, and either an add button or a state label. getView decides the row state from
 * is_blocked and friend.state_seq. Tapping add on an addable row opens showAddFriendDialog, which
 * dims the activity window. On confirm, the dialog either redeems the search keyword as an
 * invitation code through FCFriengBiz.addFriendByCode and sendImByCode, or sends a request by id
 * through addFriendById. Successful adds update the clicked row's holder in place. The context
 * must be an Activity, because the dialog casts it to reach the window.
 */
package cn.garmevio.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.entity.AddContactsInfo;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.contacts.entity.SearchFreindInfo;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.msglib.utils.GlobalUtils;
import cn.garmevio.statistics.TongJi2;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchFriendAdapter extends BaseAdapter {

    private List<SearchFreindInfo.DataBean.ResultBean> mResult;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Search text; it is trimmed on each add click, and on dialog confirm it is tested as an
     * invitation code.
     */
    private String mKeywords;
    private DataChangeListenner mDataChangeListenner;
    private String mUser_id;
    private String mDir;

    public SearchFriendAdapter(Context context, List<SearchFreindInfo.DataBean.ResultBean> result, String keywords) {
        mContext = context;
        mResult = result;
        mKeywords = keywords;
        inflater = LayoutInflater.from(mContext);
        mUser_id = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
        mDir = GlobalUtils.getSdcardPath() + "/JianXun/user/" + mUser_id + "/contacts";
        // Sets up the image loader before any row asks it to display a medal.
        ImageLoaderUtils.init(mContext);
    }

    @Override
    public int getCount() {
        return mResult == null ? 0:mResult.size();
    }

    @Override
    public Object getItem(int position){
        return mResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SearchFriendViewHolder hodler;
        // A recycled row reuses the holder stored as its tag; only fresh rows inflate the layout
        // and look up views.
        if(convertView == null){
            hodler = new SearchFriendViewHolder();
            convertView = inflater.inflate(R.layout.item_addfriend_search, null);
            hodler.tvName = ((TextView) convertView.findViewById(R.id.tv_name));
            hodler.tvFaceAccount = ((TextView) convertView.findViewById(R.id.tv_face_account));
            hodler.tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
            // tvMsg is hidden once when the row is created, and nothing below shows it again.
            hodler.tvMsg.setVisibility(View.GONE);
            hodler.btnAddContacts = (ImageView) convertView.findViewById(R.id.btn_addContacts);
            hodler.iVMedal = (ImageViewX)convertView.findViewById(R.id.ivx_medal);
            hodler.mTvFriendState = (TextView) convertView.findViewById(R.id.tv_friendState);
            convertView.setTag(hodler);
        }else{
            hodler = (SearchFriendViewHolder) convertView.getTag();
        }

        SearchFreindInfo.DataBean.ResultBean bean = mResult.get(position);
        String nickname = bean.getNickname();
        String status = bean.getStatus();
        String medal = bean.getMedal();
        hodler.tvName.setText(nickname);
        hodler.tvFaceAccount.setText(status);
        String user_id = bean.getUser_id();
        // A null or empty medal hides the medal view, so a recycled row does not keep an earlier
        // user's medal.
        if(!TextUtils.isEmpty(medal)){
            ImageLoaderUtils.displayImage(medal,hodler.iVMedal);
            hodler.iVMedal.setVisibility(View.VISIBLE);
        }else{
            hodler.iVMedal.setVisibility(View.GONE);
        }

        // getFriend() must be non-null for every result entry.
        int state_seq = mResult.get(position).getFriend().getState_seq();
        String is_blocked = mResult.get(position).getIs_blocked();
        // Only is_blocked exactly "0" counts as not blocked; null, empty or any other value shows
        // the blocked label. When not blocked, state_seq 0 or 1 means addable and 2 or 3 means
        // already added. Any other state_seq changes neither view, so a recycled row keeps its
        // previous look.
        if (!TextUtils.isEmpty(is_blocked) && is_blocked.equals("0")){
            switch (state_seq){
                case 0:
                case 1:
                    hodler.mTvFriendState.setVisibility(View.GONE);
                    hodler.btnAddContacts.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 3:
                    hodler.mTvFriendState.setVisibility(View.VISIBLE);
                    hodler.mTvFriendState.setText("已添加");
                    hodler.btnAddContacts.setVisibility(View.GONE);
                    break;
            }
        }else{
            hodler.mTvFriendState.setVisibility(View.VISIBLE);
            hodler.mTvFriendState.setText("已屏蔽");
            hodler.btnAddContacts.setVisibility(View.GONE);
        }

        final SearchFriendViewHolder finalHodler = hodler;
        hodler.btnAddContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mKeywords must be non-null; the trimmed value is stored back, and the dialog
                // later tests that value as an invitation code.
                mKeywords = mKeywords.trim();
                // Repeats the bind-time checks on the values captured at bind time, so a row with
                // an unhandled state_seq ignores the click.
                if (!TextUtils.isEmpty(is_blocked) && is_blocked.equals("0")){
                    switch (state_seq){
                        case 0:
                        case 1:
                            showAddFriendDialog(user_id, position, finalHodler);
                            break;
                        case 2:
                        case 3:
                            Toast.makeText(mContext, "已经是好友，无需再次添加", Toast.LENGTH_LONG).show();
                            break;
                    }
                }else{
                    Toast.makeText(mContext, "该用户已被你屏蔽，不可添加", Toast.LENGTH_LONG).show();
                }
            }
        });

        return convertView;
    }

    /**
     * A null or empty message falls back to the default greeting. On code 0 the row switches to
     * the added label and the listener receives true. A non-zero code toasts the server message,
     * and a null info does nothing.
     */
    private void addFriendById(String friend_id, final int position, String message, final SearchFriendViewHolder hodler) {
        String s = TextUtils.isEmpty(message) ? "已添加你为好友" : message;
        FCFriengBiz.addFriendById(mContext, friend_id, s, new Handler(), new RequestCallback<AddContactsInfo>() {
            @Override
            public void callback(AddContactsInfo info) {
                if (info != null){
                    if (info.getData().getStatus().getCode() == 0){
                        Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                        hodler.mTvFriendState.setVisibility(View.VISIBLE);
                        hodler.mTvFriendState.setText("已添加");
                        hodler.btnAddContacts.setVisibility(View.GONE);
                        if (mDataChangeListenner != null){
                            mDataChangeListenner.onDataChange(true);
                        }
                    }else{
                        Toast.makeText(mContext, info.getData().getStatus().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    class SearchIsFriendViewHolder {
        ImageViewX mIVXuserMedal;
        TextView mTvNickname;
        TextView mTvStatus;
    }

    class SearchFriendViewHolder {
        TextView tvName;
        TextView tvFaceAccount;
        TextView tvMsg;
        ImageView btnAddContacts;
        ImageViewX iVMedal;
        TextView mTvFriendState;
    }
    /**
     * 验证即信号码
     */
    public static boolean isIMInvitationCode(String invitationCode){
        // First letter b to z, second letter a to z, then four digits. For example "ba1234"
        // matches and "aa1234" does not. The ^ and $ anchors make find require the whole string to
        // match.
        String regEx = "^[b-z]{1}[a-z]{1}[0-9]{4}$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(invitationCode);
        return m.find();
    }

    public static boolean isInvitationCode(String invitationCode) {
        // Two lowercase letters then four digits, e.g. "ab1234"; every code accepted by
        // isIMInvitationCode also passes here, while codes starting with a pass only here.
        String regEx = "^[a-z]{2}[0-9]{4}$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(invitationCode);
        return m.find();
    }
    public interface DataChangeListenner{
        void onDataChange(boolean isAdd);
    }

    public void setDataChangeListenner(DataChangeListenner changeListenner){
        // A null argument is ignored instead of clearing the current listener.
        if(changeListenner != null){
            mDataChangeListenner = changeListenner;
        }
    }

    /**
     * 弹出添加好友对话框
     */
    private void showAddFriendDialog(final String friend_id, final int position, final SearchFriendViewHolder hodler){
        final BaseDialog mDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_add_friend);
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        // Dims the whole activity window to 0.7 alpha while the dialog is shown; the cancel
        // listener sets it back to 1.
        params.alpha = 0.7f;
        ((Activity) mContext).getWindow().setAttributes(params);
        mDialog.show();
        // Back-key and outside-touch cancelling are blocked, so the alpha is restored only through
        // the explicit cancel() calls in the button handler.
        mDialog.setCancelable(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
                param.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(param);
            }
        });
        final EditText eTMessage = ((EditText) mDialog.findViewById(R.id.ev_msgInput));
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_enter:
                        StatService.onEvent(mContext, String.valueOf(mContext.getResources().getInteger(R.integer.通讯录_添加好友数_搜索_添加)), mContext.getResources().getString(R.string.通讯录_添加好友数_搜索_添加));
                        TongJi2.AddCountByRes(mContext, R.integer.通讯录_添加好友数_搜索_添加);
                        // With empty keywords, confirm records the stats event but neither sends a
                        // request nor closes the dialog.
                        if(!TextUtils.isEmpty(mKeywords)){
                            // Keywords shaped like an invitation code take the code path and
                            // ignore the typed message. Otherwise the request goes by friend id,
                            // carrying the input box text.
                            if(isInvitationCode(mKeywords)){
                                FCFriengBiz.addFriendByCode(mContext, mKeywords, new Handler(), new RequestCallback<String>() {
                                    @Override
                                    public void callback(String info) {
                                        // The IM message is fetched only for codes starting b to
                                        // z, after addFriendByCode returns, whatever its result
                                        // string. Codes starting with a stop here without touching
                                        // the row.
                                        if (isIMInvitationCode(mKeywords)) {
                                            FCFriengBiz.sendImByCode(mContext, mKeywords, new Handler(), new RequestCallback<BaseEntityInfo>() {
                                                @Override
                                                public void callback(BaseEntityInfo info) {
                                                    if (info != null){
                                                        // Any non-null response marks the row as added
                                                        // before the code is checked; codes 0, 10002 and
                                                        // 10003 each show a message, and other codes show
                                                        // none.
                                                        hodler.mTvFriendState.setVisibility(View.VISIBLE);
                                                        hodler.mTvFriendState.setText("已添加");
                                                        hodler.btnAddContacts.setVisibility(View.GONE);
                                                        final int code = info.getData().getStatus().getCode();
                                                        switch (code){
                                                            case 0:
                                                                // position is the one passed when the dialog opened,
                                                                // so the name comes from mResult at that index at
                                                                // callback time.
                                                                Toast.makeText(mContext, "收到"+ mResult.get(position).getShowName() + "分享消息，可进入消息列表查看", Toast.LENGTH_LONG).show();
                                                                break;
                                                            case 10002:
                                                                Toast.makeText(mContext,"提取消息失败", Toast.LENGTH_LONG).show();
                                                                break;
                                                            case 10003:
                                                                Toast.makeText(mContext,"你已经查看过该条消息", Toast.LENGTH_LONG).show();
                                                                break;
                                                        }
                                                    }
                                                }
                                            });
                                        }

                                    }
                                });
                            }else{
                                addFriendById(friend_id, position, eTMessage.getText().toString(), hodler);
                            }
                            // dismiss is followed by cancel so that the cancel listener runs and
                            // restores the window alpha; requests already started keep running
                            // after the dialog closes.
                            mDialog.dismiss();
                            mDialog.cancel();
                        }
                        break;
                    case R.id.iv_cancel:
                        mDialog.dismiss();
                        mDialog.cancel();
                        break;
                }
            }
        };
        // Both buttons share one listener that branches on the view id.
        mDialog.findViewById(R.id.iv_enter).setOnClickListener(dialogOnClickListener);
        mDialog.findViewById(R.id.iv_cancel).setOnClickListener(dialogOnClickListener);
    }
}

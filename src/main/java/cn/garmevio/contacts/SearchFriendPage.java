/*
 * A page for finding friends by keyword. As the user types, the text is converted with getPingYin
 * and shown in a search row. Tapping search, or passing a "keyword" through SetData, sends that
 * converted keyword to the friend search request. The callback switches on the response status
 * code: success fills the list through a new adapter, and other codes show a toast. When the
 * keyword fits the invitation-code pattern and the first result's state_seq is 2 or 3, a second
 * request sends a message by that code. Touches outside a focused EditText hide the soft keyboard.
 */
package cn.garmevio.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.adapter.SearchFriendAdapter;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.contacts.entity.SearchFreindInfo;
import cn.garmevio.contacts.site.SearchFriendPageSite;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.customView.FCClearEditText;
import cn.garmevio.statistics.TongJi2;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SearchFriendPage extends IPage implements View.OnClickListener, TextWatcher {
    private Context mContext;
    private TextView tvAddFriend;
    private FCClearEditText mActKeyword;
    private ListView mLlistFriend;
    /**
     * This handler is created on the thread that constructs the page and is passed to the search
     * request.
     */
    private Handler mHandler = new Handler();
    private SearchFriendPageSite mSite;
    /**
     * Holds the converted form of the typed text, not the raw text. onTextChanged overwrites it on
     * every non-empty change and leaves it unchanged when the field is cleared.
     */
    private String mKeyWord; // 用户输入的关键字
    private TextView tvKeyWord;

    private SearchFriendAdapter mAdapter;
    /**
     * The result list is shared: the search callback replaces it, and onTextChanged empties it
     * when the field is cleared.
     */
    private List<SearchFreindInfo.DataBean.ResultBean> mSearChResult;
    private final Map<String, String> mUsrTokenId;
    private RelativeLayout rlSearchLayout;

    public SearchFriendPage(Context context, BaseSite site) {
        super(context, site);
        this.mContext = context;
        this.mSite = (SearchFriendPageSite) site;
        mUsrTokenId = FCLoginBiz.getUsrTokenId(mContext);

        View view = LayoutInflater.from(context).inflate(R.layout.page_searchfriend, null);
        initView(view);
        addView(view);
    }

    private void initView(View view) {
        if (view != null) {
            view.findViewById(R.id.btn_toBack).setOnClickListener(this);
            mActKeyword = (FCClearEditText) view.findViewById(R.id.et_keyWord);
            mActKeyword.addTextChangedListener(this);
            tvAddFriend = (TextView) view.findViewById(R.id.tv_search);
            tvAddFriend.setOnClickListener(this);
            mLlistFriend = (ListView) view.findViewById(R.id.list_friends);
            rlSearchLayout = (RelativeLayout) view.findViewById(R.id.rl_searchFriend);
            rlSearchLayout.setOnClickListener(this);
            rlSearchLayout.setVisibility(View.GONE);//默认不显示
            tvKeyWord = (TextView) view.findViewById(R.id.tv_showKeyWord);
        }
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        if (params != null) {
            if (params.containsKey("keyword")) {
                mKeyWord = (String) params.get("keyword");
                if (!TextUtils.isEmpty(mKeyWord)) {
                    // setText fires onTextChanged synchronously, which replaces mKeyWord with its
                    // converted form. The search below therefore uses the converted keyword, so a
                    // keyword of 张三 is searched as zhangsan.
                    mActKeyword.setText(mKeyWord);
                    //自动发送请求，查询关键字
                    searchFriend(mKeyWord);
                }
            }
        }
    }


    @Override
    public void onBack() {
        mSite.back(mContext);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toBack:
                mSite.back(mContext);
                break;
            // The search runs only with a non-empty keyword, and it uses the last converted text
            // rather than rereading the field.
            case R.id.tv_search:
                //查询
                if (!TextUtils.isEmpty(mKeyWord)) {
                    searchFriend(mKeyWord);
                }

                break;
            case R.id.rl_searchFriend:

                break;
        }
    }


    /**
     * Only ACTION_DOWN is examined. The method returns the superclass result unchanged, so hiding
     * the keyboard does not change which view receives the touch.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The page's Context must be an Activity, because the focused view is read from
                // it.
                View v = ((Activity) mContext).getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // If there is no focused view, or the focused view is not an EditText,
                // isShouldHideInput returns false and nothing is hidden.
                if (isShouldHideInput(v, ev)) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 根据点击的点是不是输入框，判断是否需要隐藏输入法
     *
     * @param v
     * @param event
     * @return
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean shouldHide = false;
        if (v != null && (v instanceof EditText)) {
            // The field's bounds and the touch are both in screen coordinates. Touches exactly on
            // an edge count as outside.
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationOnScreen(leftTop);
            // Example: for a field at screen position (100, 200) that is 300 wide and 50 high, a
            // touch at raw (150, 220) is inside. A touch at (150, 260) is past the bottom edge at
            // 250, so the keyboard is hidden.
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();


            // 点击位置 x 坐标不在输入框的左右两侧之间
            if (!(event.getRawX() > left && event.getRawX() < right)
                    // 或点击位置 y 坐标不在输入框的上下两侧之间
                    || !(event.getRawY() > top && event.getRawY() < bottom)) {
                shouldHide = true;
            }
        }

        return shouldHide;
    }

    /**
     * 取得相应的拼音
     *
     * @param inputString
     */
    public static String getPingYin(String inputString) {
        // Output is lowercase with no tone marks, and ü is written as v: 张三 becomes zhangsan and 绿
        // becomes lv.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        char[] input = null;
        String output = "";

        // A null or empty string, or the literal text "null", yields "*". A string of only spaces
        // trims to nothing and yields an empty string.
        if(inputString != null && inputString.length() > 0 && !"null".equals(inputString)){
            input = inputString.trim().toCharArray();
            if (input != null && input.length > 0) {
                try {

                    // Only characters from U+4E00 to U+9FA5 are converted, each to its first
                    // listed reading. Letters, digits and other characters pass through unchanged,
                    // so 张a1 becomes zhanga1.
                    for (int i = 0; i < input.length; i++) {
                        //汉字转为拼音
                        if (java.lang.Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
                            String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                            output += temp[0];
                        } else {
                            output += java.lang.Character.toString(input[i]);
                        }

                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // A format error ends the loop early, and the method returns whatever was
                    // built so far.
                    e.printStackTrace();
                }
            }
        }else {
            //如果搜索非法时返回一个*
            output = "*";
        }
        return output;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Non-empty text shows the search row and the list and recomputes the converted keyword.
        // Cleared text hides both, empties the shared result list and refreshes the adapter if one
        // is attached.
        if (s.length() > 0) {
            rlSearchLayout.setVisibility(View.VISIBLE);
            mLlistFriend.setVisibility(View.VISIBLE);
            mKeyWord = new String();
            mKeyWord = getPingYin(s.toString());
            tvKeyWord.setText(mKeyWord);
        } else if (s == null || s.length() <= 0) {
            rlSearchLayout.setVisibility(View.GONE);//默认不显示
            mLlistFriend.setVisibility(View.GONE);
            if (mSearChResult != null) {
                // Calling removeAll with the list itself empties that same list in place.
                mSearChResult.removeAll(mSearChResult);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 搜索好友
     */
    private void searchFriend(final String keywords) {
        // Each search is counted twice, once through StatService and once through TongJi2, using
        // the same resource entry; both happen before the request is sent.
        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.通讯录_添加好友数_搜索)), getResources().getString(R.string.通讯录_添加好友数_搜索));
        TongJi2.AddCountByRes(mContext, R.integer.通讯录_添加好友数_搜索);
        // The callback ignores a null response; otherwise it switches on the response status code.
        FCFriengBiz.searchFriend(mContext, keywords, 0, mHandler, new RequestCallback<SearchFreindInfo>() {
            @Override
            public void callback(SearchFreindInfo info) {
                if (info != null) {
                    switch (info.getData().getStatus().getCode()) {
                        case 0:
                            mSearChResult = info.getData().getResult();
                            // A successful search with no results detaches the list's adapter and
                            // shows a not-found toast.
                            if (mSearChResult == null || mSearChResult.size() <= 0) {
                                mAdapter = null;
                                mLlistFriend.setAdapter(null);
                                Toast.makeText(mContext, "搜索不到此好友", Toast.LENGTH_SHORT).show();
                            } else {
                                mAdapter = new SearchFriendAdapter(mContext, mSearChResult, keywords);
                                mLlistFriend.setAdapter(mAdapter);
                                //邀请码搜索
                                if (isIMInvitationCode(keywords)) {
                                    // For a keyword that matches the invitation-code pattern, only
                                    // the first result is checked. A state_seq of 2 or 3 triggers
                                    // sendImByCode with the same keyword, and any other value does
                                    // nothing more.
                                    final SearchFreindInfo.DataBean.ResultBean resultBean = mSearChResult.get(0);
                                    int state_seq = resultBean.getFriend().getState_seq();
                                    switch (state_seq) {
                                        case 2:
                                        case 3:
                                            //消息发送给当前请求方
                                            FCFriengBiz.sendImByCode(mContext, keywords, new Handler(), new RequestCallback<BaseEntityInfo>() {
                                                @Override
                                                public void callback(BaseEntityInfo info) {
                                                    // Reply status codes 0, 10002 and 10003 each show a
                                                    // long toast; any other code, or a null reply, shows
                                                    // nothing.
                                                    if (info != null) {
                                                        switch (info.getData().getStatus().getCode()) {
                                                            case 0:
                                                                Toast.makeText(mContext, "收到" + resultBean.getShowName() + "分享消息，可进入消息列表查看", Toast.LENGTH_LONG).show();
                                                                break;
                                                            case 10002:
                                                                Toast.makeText(mContext, "提取消息失败", Toast.LENGTH_LONG).show();
                                                                break;
                                                            case 10003:
                                                                Toast.makeText(mContext, "你已经查看过该条消息", Toast.LENGTH_LONG).show();
                                                                break;
                                                        }
                                                    }
                                                }
                                            });
                                            break;
                                    }
                                }
                            }
                            break;
                        case 10002:
                            mAdapter = null;
                            mLlistFriend.setAdapter(null);
                            Toast.makeText(mContext, "该邀请码错误", Toast.LENGTH_SHORT).show();
                            break;
                        // Unlike codes 10002 and 10004, this code leaves the previous results in
                        // the list.
                        case 10003:
                            Toast.makeText(mContext, "该邀请码失效", Toast.LENGTH_SHORT).show();
                            break;
                        case 10004:
                            mAdapter = null;
                            mLlistFriend.setAdapter(null);
                            Toast.makeText(mContext, "未搜索到相关用户信息", Toast.LENGTH_SHORT).show();
                            break;
                        case 10005:
                        case 10009:
                            Toast.makeText(mContext, "不能添加自己为好友", Toast.LENGTH_SHORT).show();
                            break;
                        // Any other code shows the message text carried in the response status.
                        default:
                            Toast.makeText(mContext, info.getData().getStatus().getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
    }


    /**
     * 判断是否是Im邀請码，格式为：前两位为字母，后四位为数字
     */
    public static boolean isIMInvitationCode(String code) {
        // The pattern is anchored at both ends and needs exactly six characters: a lowercase
        // letter from b to z, then any lowercase letter, then four digits. For example, cd1234
        // matches, while ab1234 (first letter a), Cd1234 (uppercase) and cd123 (only three digits)
        // do not.
        String regEx = "^[b-z]{1}[a-z]{1}[0-9]{4}$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(code);
        return matcher.find();
    }

}

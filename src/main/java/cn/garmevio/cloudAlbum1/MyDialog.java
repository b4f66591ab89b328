/*
 * Shows a name-entry dialog for albums, inflating its layout and finding each view through ids
 * looked up in a map under keys held by CloudAlbumConfig1. The constructors build the views and
 * wire the listeners; the caller then calls setInitialState to fill the title, button labels and
 * current name and to attach a text watcher. That watcher recomputes the shared isUsed flag
 * whenever the text changes, and the right-button handler reads it to decide between passing the
 * trimmed name to DialogCallBack and showing a toast. The left button and the Back key both hide
 * the keyboard, call leftBtnCallBack and dismiss.
 */
package cn.garmevio.cloudAlbum1;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.CommonUtils;

import java.util.List;
import java.util.Map;

public class MyDialog extends Dialog {
    private EditText mClearEditText;
    private ImageButton mCleanTextBtn,mLeftTextBtn,mRightTextbtn;
    private TextView mDiaLogTitle,mLeftText,mRightText;
    private RelativeLayout mDialogRightLayout,mDialogLeftLayout;
    /**
     * Set by the text watcher: true when the trimmed input equals mOldText or any entry of the
     * name list passed to setInitialState.
     */
    private boolean isUsed = false;
    /**
     * Name the dialog was opened with. It is assigned only when setInitialState shows the edit
     * box; otherwise it keeps its earlier value, which is null at first.
     */
    private String mOldText;
    private Context mContext;
    private DialogCallBack mDialogCallBack;
    private Map<String, Integer> mMainPageIdMap;
    private CloudAlbumConfig1 mCloudAlbumConfig1;
    /**
     * mOnClickListener is a field initializer, so it is already assigned when initUI runs here
     * after super returns; themeResId selects the dialog theme.
     */
    public MyDialog(Context context, int themeResId,Map<String, Integer> mainPageIdMap, CloudAlbumConfig1 cloudAlbumConfig1,DialogCallBack dialogCallBack  ) {
        super(context, themeResId);
        mContext = context;
        mDialogCallBack = dialogCallBack;
        mMainPageIdMap = mainPageIdMap;
        mCloudAlbumConfig1 = cloudAlbumConfig1;
        initUI();
    }

    public MyDialog(Context context,Map<String, Integer> mainPageIdMap, CloudAlbumConfig1 cloudAlbumConfig1,DialogCallBack dialogCallBack) {
        super(context);
        mContext = context;
        mDialogCallBack = dialogCallBack;
        mMainPageIdMap = mainPageIdMap;
        mCloudAlbumConfig1 = cloudAlbumConfig1;
        initUI();
    }

    private void initUI() {
        // Every config key used in initUI must be in the map, because get returns null for a
        // missing key and unboxing that null to an int throws NullPointerException.
        setContentView(mMainPageIdMap.get(mCloudAlbumConfig1.cloudalbum_rename_dialog_layout));
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of zero leaves the content behind the dialog undimmed.
        lp.dimAmount =0;
        WindowManager m = (WindowManager)mContext.getSystemService(mContext.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        // Multiplies before dividing in int arithmetic, so a 1080-pixel-wide display gives 1080 *
        // 7 = 7560, then / 10 = 756 pixels.
        lp.width = d.getWidth() * 7/10;
        window.setAttributes(lp);

        mDiaLogTitle = (TextView) findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.cloudalbum_rename_dialog_txt_title));
        mClearEditText = (EditText) findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.rename_edit));
        mClearEditText.setSelection(mClearEditText.getText().length());//光标放在最后
        mCleanTextBtn = (ImageButton) findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.dialog_cleantextbtn));
        mCleanTextBtn.setOnClickListener(mOnClickListener);
        mDialogLeftLayout = (RelativeLayout) findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.dialog_left_layout));
        // Looked up inside the left layout rather than the whole dialog, so the search covers only
        // that subtree.
        mLeftText = (TextView) mDialogLeftLayout.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.left_text));
        mLeftTextBtn = (ImageButton) mDialogLeftLayout.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.left_text_btn));
        mLeftTextBtn.setOnClickListener(mOnClickListener);
        mDialogRightLayout = (RelativeLayout) findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.dialog_right_layout));
        mRightText = (TextView) mDialogRightLayout.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.right_text));
        mRightTextbtn = (ImageButton) mDialogRightLayout.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.right_text_btn));
        mRightTextbtn.setOnClickListener(mOnClickListener);
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled like the left button. Returning false leaves the event
                // unconsumed, so the dialog's own key handling still runs.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(),0);
                    mDialogCallBack.leftBtnCallBack();
                    dismiss();
                }
                return false;
            }
        });
    }
    /**
     * Each non-empty message shows its view and sets its text, and a null or empty one hides it.
     * The edit box is shown only when it already holds non-blank text and editTextMsg is
     * non-empty. mNameList holds the names that count as taken.
     */
    public void setInitialState(String leftTextMsg,String righttextMsg,String titleMsg,String editTextMsg,final List<String> mNameList){
        if (mClearEditText.getText().toString().trim() != null && !mClearEditText.getText().toString().trim().equals("")
                && editTextMsg != null && !editTextMsg.equals("")){
            mCleanTextBtn.setVisibility(View.VISIBLE);
            mClearEditText.setVisibility(View.VISIBLE);
            mClearEditText.setText(editTextMsg);
            mOldText = editTextMsg;
            mClearEditText.setSelection(mClearEditText.getText().length());//光标放在最后
        }else {
            mCleanTextBtn.setVisibility(View.GONE);
            mClearEditText.setVisibility(View.GONE);
        }

        if (leftTextMsg != null && !leftTextMsg.equals("")){
            mDialogLeftLayout.setVisibility(View.VISIBLE);
            mLeftTextBtn.setVisibility(View.VISIBLE);
            mLeftText.setText(leftTextMsg);
        }else {
            mDialogLeftLayout.setVisibility(View.GONE);
            mLeftTextBtn.setVisibility(View.GONE);
            mLeftText.setVisibility(View.GONE);
        }
        if (righttextMsg != null && !righttextMsg.equals("")){
            mDialogRightLayout.setVisibility(View.VISIBLE);
            mRightTextbtn.setVisibility(View.VISIBLE);
            mRightText.setText(righttextMsg);
        }else {
            mDialogRightLayout.setVisibility(View.GONE);
            mRightTextbtn.setVisibility(View.GONE);
            mRightText.setVisibility(View.GONE);
        }
        if (titleMsg != null && !titleMsg.equals("")){
            mDiaLogTitle.setVisibility(View.VISIBLE);
            mDiaLogTitle.setText(titleMsg);
        }else {
            mDiaLogTitle.setVisibility(View.GONE);
        }

        // super.afterTextChanged keeps the CommonUtils watcher's own handling before the check
        // below is queued.
        mClearEditText.addTextChangedListener(new CommonUtils.MyTextWatcher(16,32,null){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Posting defers the check to the UI thread's queue, after the current edit and
                // the base watcher's handling have finished.
                mClearEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mClearEditText.getText().toString().trim().length()>0) {
                            mCleanTextBtn.setVisibility(View.VISIBLE);
                            mClearEditText.setSelection(mClearEditText.getText().toString()
                                    .trim().length());
                            // The flag is reset first and then set by either match, so it follows
                            // the latest text. Example: with mOldText "Trip" and a list of "Trip"
                            // and "Home", typing "Home" sets it true and the right button shows
                            // the in-use toast. Typing "Trip" also sets it true, but the right
                            // button still accepts it because it equals mOldText. Typing "Beach"
                            // leaves it false.
                            isUsed = false;
                            if (mClearEditText.getText().toString().trim().equals(mOldText)){
                                isUsed = true;
                            }
                            if (mNameList!=null&&mNameList.size()>0){
                                for (int i = 0; i < mNameList.size(); i++) {
                                    // Exact, case-sensitive match against the trimmed input; the
                                    // first hit ends the scan.
                                    if(mNameList.get(i).equals(mClearEditText.getText().toString().trim())){
                                        isUsed = true;
                                        break;
                                    }
                                }
                            }
                        }else {
                            // Blank input hides the clear button and prompts for an album name on
                            // each such change, including the one the clear button causes.
                            mCleanTextBtn.setVisibility(View.GONE);
                            ToastUtils.showToast(getContext(),"请输入相册名称");
                        }
                    }
                });

            }
        });

    }

    /**
     * Picks the action by comparing the clicked view with the three stored buttons by identity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mLeftTextBtn) {
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(),0);

                mDialogCallBack.leftBtnCallBack();
                dismiss();
            }else if (v == mRightTextbtn){
                // Blank input is rejected with a prompt before isUsed is consulted.
                if (mClearEditText.getText().toString().trim().length()>0){
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(),0);
                    // a name already in use is only accepted when it is the current one
                    if (mClearEditText.getText().toString().trim().equals(mOldText) || !isUsed){
                        // Dismiss is requested before the callback runs, so the callback sees the
                        // dialog already closing.
                        dismiss();
                        mDialogCallBack.rightBtnCallback(mClearEditText.getText().toString().trim());
                    }
                    else if (isUsed && (!mClearEditText.getText().toString().trim().equals(mOldText))){
                        ToastUtils.showToast(mContext,"该相册名已被你使用，要完成创建请修改你输入的相册名");
                    }

                }else {
                    ToastUtils.showToast(mContext,"请输入相册名称");
                }
            }else if (v == mCleanTextBtn){
                // Only non-blank text is cleared, so a click on a blank box does not set the text
                // again.
                if (mClearEditText.getText().toString().trim() != null &&
                        !mClearEditText.getText().toString().trim().equals("")) {
                    mClearEditText.setText("");
                }

            }
        }
    };

    /**
     * Implemented by the caller. rightBtnCallback receives the trimmed accepted name, and
     * leftBtnCallBack is called for both the left button and Back.
     */
    public interface DialogCallBack{
        void  rightBtnCallback(String text);
        void leftBtnCallBack();
    }
}

/*
 * Abstract Android view for a "new album" form: a name field, a list of suggested names, and back,
 * create and clear buttons, all found through layout ids passed to setPageData. setPageData stores
 * its arguments and then runs setAnim and initUI, because initUI reads the id map and, through
 * switchCode, the folder info. The open code picks the mode: 12290 edits an existing folder, and
 * 4096, 4097, 12289 and 20481 create one. On create, a name already in use is rejected. One of the
 * six suggested names gets a category id and is created directly through AlbumDataDealt, and any
 * other name goes to openClassifiedPage. Subclasses supply navigation, animation, button colour
 * and the success handling.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.albumAdapter.CloudAlbumCreateAdapter;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.widget.PressedButton;

import java.util.List;
import java.util.Map;

public abstract  class CloudAlbumCreateFolderLayout extends CloudAlbumBaseLayout {
    //创建新相册
    protected EditText AlbumName;/*标题*/
    protected TextView mCenterTitle;
    protected RelativeLayout CloudAlbumCreateNewAlbum;
    /*创建相册*/
    protected RelativeLayout mCreateTitle;
    protected LinearLayout mCreate_layout;
    protected PressedButton mBackBtn;
    protected PressedButton mSettingBtn;
    protected Button Createbtn;

    protected CloudAlbumCreateAdapter cloudAlbumCreateAdapter;
    /**
     * Suggested names shown in the list. onItemClick indexes this array by row position, and
     * switchNames matches these same six strings, so a change here must be made in both places.
     */
    protected String[] mFoldername = {"旅行相册", "DIY美食", "自拍", "家庭合照", "宝宝", "萌宠"};
    protected ImageButton imageButton;
    protected ListView mCreateList;
    //布局id
    protected Map<String, Integer> mCreatePageIdMap;
    //相册分类id
    protected int mCatId = 0;

    /**
     * Names of the user's existing folders, used for the duplicate check on create. When null, the
     * check is skipped.
     */
    protected List<String> mFolderNames;

    /**
     * Folder being edited in mode 12290. Its mCatId is overwritten by switchNames and by the
     * unchanged-name path in onClick.
     */
    protected FolderInfo mFolderInfo;
    protected String mPhotoId;
    /**
     * Category id saved from mFolderInfo when edit mode starts. It is written back if the user
     * confirms without renaming.
     */
    private String catId;

    /**
     * Mode code from setPageData. It drives switchCode, switchNames and the create-button
     * branches.
     */
    protected int mOpenCode;
    public CloudAlbumCreateFolderLayout(Context context) {
        super(context);
    }

    public void setPageData (Drawable bg, Map<String, Integer> createPageIdMap, List<String> folderNames,FolderInfo folderInfo,String photoId,int openCode) {
        mMainBg = bg;
        mCreatePageIdMap = createPageIdMap;
        mFolderNames = folderNames;
        mFolderInfo = folderInfo;
        mPhotoId = photoId;
        mOpenCode = openCode;
        // With no background drawable, the fixed fallback colour below is used instead.
        if(mMainBg!=null){
            this.setBackgroundDrawable(null);
            this.setBackgroundDrawable(mMainBg);
        }else{
            this.setBackgroundColor(0xfff7afb2);
        }
        //添加入场动画
        setAnim();
        initUI();
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initUI(){
         /*创建相册设置*/
        CloudAlbumCreateNewAlbum = (RelativeLayout) infalter.inflate(mCreatePageIdMap.get(mCloudAlbumConfig1.cloudalbum_create_new_album_edit), null);
        // The inflated form is added filling this layout in both directions.
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(CloudAlbumCreateNewAlbum, rParams);
        mCreate_layout = (LinearLayout) CloudAlbumCreateNewAlbum.findViewById(mCreatePageIdMap.get(mCloudAlbumConfig1.create_layout));
        mCreate_layout.setVisibility(VISIBLE);
        mCreateTitle = (RelativeLayout) CloudAlbumCreateNewAlbum.findViewById(mCreatePageIdMap.get(mCloudAlbumConfig1.create_title));
        mCreateTitle.setVisibility(VISIBLE);
        mBackBtn = (PressedButton) CloudAlbumCreateNewAlbum.findViewById(mCreatePageIdMap.get(mCloudAlbumConfig1.left_btn));
        mBackBtn.setOnClickListener(mOnClickListener);
        mSettingBtn = (PressedButton) CloudAlbumCreateNewAlbum.findViewById(mCreatePageIdMap.get(mCloudAlbumConfig1.right_btn));
        // The right settings button is hidden and the text-style create button is shown in its
        // place.
        mSettingBtn.setVisibility(GONE);
        Createbtn = (Button) CloudAlbumCreateNewAlbum.findViewById(mCreatePageIdMap.get(mCloudAlbumConfig1.right_createbtn));
        Createbtn.setVisibility(VISIBLE);
        Createbtn.setOnClickListener(mOnClickListener);
        AlbumName = (EditText) CloudAlbumCreateNewAlbum.findViewById(mCreatePageIdMap.get(mCloudAlbumConfig1.album_name));
        mCenterTitle = (TextView) CloudAlbumCreateNewAlbum.findViewById(mCreatePageIdMap.get(mCloudAlbumConfig1.center_tiltle_txt));
        mCenterTitle.setText("新建相册");
        imageButton = (ImageButton) CloudAlbumCreateNewAlbum.findViewById(mCreatePageIdMap.get(mCloudAlbumConfig1.cleantextbtn));
        imageButton.setOnClickListener(mOnClickListener);

        mCreateList = (ListView) CloudAlbumCreateNewAlbum.findViewById(mCreatePageIdMap.get(mCloudAlbumConfig1.create_list));
        cloudAlbumCreateAdapter = new CloudAlbumCreateAdapter(mCreatePageIdMap,infalter,mCloudAlbumConfig1);
        mCreateList.setAdapter(cloudAlbumCreateAdapter);
        //设置推荐目录样式及其内容
        cloudAlbumCreateAdapter.setFoldername(mFoldername);
        cloudAlbumCreateAdapter.notifyDataSetChanged();

        AlbumName.addTextChangedListener(new CommonUtils.MyTextWatcher(16,32,null){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Posted, so the check runs after this text-change callback returns and reads the
                // text as it stands then.
                AlbumName.post(new Runnable() {
                    @Override
                    public void run() {
                        // A trimmed non-empty name shows the clear button and highlights the
                        // create button. An empty or whitespace-only name hides it and shows a
                        // toast on every such change, including after the clear button is pressed.
                        if (AlbumName.getText().toString().trim().length() > 0) {
                            imageButton.setVisibility(VISIBLE);
                            setRightTextBtnColor(true);
                        } else {
                            setRightTextBtnColor(false);
                            imageButton.setVisibility(GONE);
                            Toast.makeText(mContext, "请输入相册名", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        mCreateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a suggestion copies it into the field and moves the cursor to the end.
                // This also fires the text watcher.
                AlbumName.setText(mFoldername[position]);
                AlbumName.setSelection(AlbumName.getText().length());
            }
        });

        // The mode is applied only after every view above exists, since the edit mode writes into
        // AlbumName and mCenterTitle.
        switchCode(mOpenCode);

    }


    /**
     * No data is fetched here; the page works only from the values given to setPageData.
     */
    @Override
    protected void getData(boolean isCache) {

    }

    @Override
    protected void decoData() {
    }

    /**
     * 4096 and 12289 call hooks that are empty here. 12290 fills in the edit form. Any other code,
     * for example 4097 or 20481, leaves the default create form.
     */
    protected void switchCode(int openCode){
        switch (openCode){
            case 4096:
                setMainCreateModel();
                break;
            case 12290:
                setInnerCreateModel();
                break;
            case 12289:
                setMoveCreateModel();
                break;
        }
    }

    protected void setMainCreateModel() {
    }

    protected void setInnerCreateModel() {
            // Both checks are repeated so the method is harmless if a subclass calls it outside
            // edit mode or without a folder.
            if (mFolderInfo != null && mOpenCode == 12290) {
                AlbumName.setText(mFolderInfo.mFolderName);
                AlbumName.setSelection(AlbumName.getText().length());
                // The create button starts highlighted because the field already holds a name.
                Createbtn.setTextColor(0xFFFFFFFF);
                imageButton.setVisibility(VISIBLE);
                mCenterTitle.setText("相册编辑");
                catId = mFolderInfo.mCatId;
            }
    }//在编辑相册时，编辑相册名

    protected void setMoveCreateModel() { }

    /**
     * Sends the name with mCatId, which switchNames set just before. Only a response code of 0
     * counts as success: creditIncome runs first, then crateSuccessCallback. Any other code does
     * nothing here.
     */
    protected void createFolder(final String folderName) {
        AlbumDataDealt.createFolderData(mContext, mUserId, mAccessToken, folderName, mCatId, null, null, mHandler, new AlbumDataCallBack<BaseResponseInfo>() {
            @Override
            public void callback(BaseResponseInfo result) {
                if (result.mCode == 0) {
                    creditIncome();
                    crateSuccessCallback(folderName);
                }
            }

            @Override
            public void noDataComeBack() {

            }

            @Override
            public void comeBackMain() {
                comeBackMainPage();
            }
        });
    }

    protected void getFolderInfos() {
        // The success callback passes on only the first folder of the returned list.
        AlbumDataDealt.getFolderListData(mContext, mUserId, mAccessToken, mHandler, true, new AlbumDataCallBack<FolderInfos>() {
            @Override
            public void callback(FolderInfos result) {
                getFolderSuccess(result.mFolderInfos.get(0));
            }

            @Override
            public void noDataComeBack() {

            }

            @Override
            public void comeBackMain() {
                comeBackMainPage();
            }
        });
    }

    protected OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //返回按钮
            if (v == mBackBtn) {
                //关闭软键盘
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(AlbumName.getWindowToken(), 0);
                onBackPressed();

                //创建相册
            } else if (v == Createbtn) {
                //关闭软键盘
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(AlbumName.getWindowToken(), 0);
                // Whitespace-only input counts as empty and falls through to the toast at the end
                // of this branch.
                if (AlbumName.getText().toString().trim() != null && !AlbumName.getText().toString().trim().equals("")) {
                    //判断mOpenCode是内部还是外面
                    if (mOpenCode == 12290){//内部编辑
                        // With the name unchanged, the saved catId is restored, undoing any
                        // category a previous click wrote through switchNames. The folder then
                        // opens unchanged.
                        if (mFolderInfo.mFolderName.equals(AlbumName.getText().toString().trim())) {
                            mFolderInfo.mCatId = catId;
                            openClassifiedPage(AlbumName.getText().toString().trim(), mFolderInfo, mOpenCode);
                        } else {
                            //判断重复
                            boolean b = false;
                            if (mFolderNames != null) {
                                for (int i = 0; i < mFolderNames.size(); i++) {
                                    if (mFolderNames.get(i).equals(AlbumName.getText().toString().trim())) {
                                        b = true;
                                    }
                                }
                            }
                            if (b) {
                                ToastUtils.showToast(mContext, "该相册名已被你使用，要完成编辑请输入的新的相册名");
                            } else {
                                // In edit mode switchNames only updates mFolderInfo.mCatId and
                                // always returns false, so a new, unused name always opens the
                                // classified page.
                                boolean isnameSize=switchNames(AlbumName.getText().toString().trim());
                                if (!isnameSize){
                                    openClassifiedPage(AlbumName.getText().toString().trim(), mFolderInfo, mOpenCode);
                                }

                            }
                        }
                    }else if (mOpenCode == 4096 || mOpenCode == 4097|| mOpenCode == 12289 ||mOpenCode==20481){
                        boolean b = false;
                        if (mFolderNames != null) {
                            for (int i = 0; i < mFolderNames.size(); i++) {
                                if (mFolderNames.get(i).equals(AlbumName.getText().toString().trim())) {
                                    b = true;
                                }
                            }
                        }
                        if (b) {
                            ToastUtils.showToast(mContext, "该相册名已被你使用，要完成创建请输入的新的相册名");
                        } else {
                            // A suggested name returns true and is created at once. For example,
                            // "宝宝" sets mCatId to 2 and calls createFolder. A custom name returns
                            // false and goes to openClassifiedPage so a category can be chosen
                            // there.
                            boolean isnameSize=switchNames(AlbumName.getText().toString().trim());
                            if (isnameSize){
                                createFolder(AlbumName.getText().toString().trim());
                            }else{
                                openClassifiedPage(AlbumName.getText().toString().trim(), mFolderInfo, mOpenCode);
                            }
                        }
                    }
                } else {
                    ToastUtils.showToast(mContext, "请输入相册名");
                }
//清除输入文字
            } else if (v == imageButton) {
                // Clearing fires the text watcher, which hides this button and shows the
                // empty-name toast.
                AlbumName.setText("");
            }
        }
    };

    /**
     * Maps each suggested name to a category id: 0, 1, 3, 3, 2 and 4 in array order. In edit mode
     * the id goes into mFolderInfo and the result stays false. Otherwise it goes into mCatId and
     * the result is true. An unlisted name matches no case, changes nothing and returns false.
     */
    protected boolean switchNames(String nameSize){
        boolean switchNamesSuccess = false;
        switch (nameSize){
            case"旅行相册":
                if (mOpenCode==12290){
                    mFolderInfo.mCatId=String.valueOf(0);
                }else {
                    mCatId=0;
                    switchNamesSuccess = true;
                }
                break;
            case "DIY美食":
                if (mOpenCode==12290){
                    mFolderInfo.mCatId=String.valueOf(1);
                }else {
                    mCatId=1;
                    switchNamesSuccess = true;
                }
                break;
            case "自拍":
                if (mOpenCode==12290){
                    mFolderInfo.mCatId=String.valueOf(3);
                }else {
                    mCatId=3;
                    switchNamesSuccess = true;
                }
                break;
            case "家庭合照":
                if (mOpenCode==12290){
                    mFolderInfo.mCatId=String.valueOf(3);
                }else {
                    mCatId=3;
                    switchNamesSuccess = true;
                }
                break;
            case "宝宝":
                if (mOpenCode==12290){
                    mFolderInfo.mCatId=String.valueOf(2);
                }else {
                    mCatId=2;
                    switchNamesSuccess = true;
                }
                break;
            case "萌宠":
                if (mOpenCode==12290){
                    mFolderInfo.mCatId=String.valueOf(4);
                }else {
                    mCatId=4;
                    switchNamesSuccess = true;
                }
                break;
        }
        return switchNamesSuccess;

    }

    /**
     * Receives the first folder fetched by getFolderInfos.
     */
    protected abstract void getFolderSuccess(FolderInfo folderInfo);

    /**
     * Called from the back button after the keyboard has been closed.
     */
    protected abstract void onBackPressed();

    /**
     * Called with true when the trimmed name is non-empty and with false when it is empty.
     */
    protected abstract void setRightTextBtnColor(boolean isSelect);

    /**
     * Called from setPageData before initUI, so it cannot rely on the inflated child views.
     */
    protected abstract void setAnim();

    /**
     * Called when a data request's comeBackMain callback fires.
     */
    protected abstract void comeBackMainPage();

    /**
     * Opens the next page with the trimmed name, the folder info (which may be null outside edit
     * mode) and the current mode code.
     */
    protected abstract void openClassifiedPage(String folderName,FolderInfo folderInfo,int openCode);

    /**
     * Runs after a folder is created successfully, before crateSuccessCallback.
     */
    protected abstract void creditIncome();

    /**
     * Receives the name of the folder that was just created.
     */
    protected abstract void crateSuccessCallback(String folderName);

}

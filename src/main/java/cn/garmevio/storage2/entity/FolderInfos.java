/*
 * Turns a folder-list JSON response into a FolderInfos holding the envelope's code, message and
 * notice plus a list of FolderInfo, and can write that result to a file and read it back with Java
 * serialization. decode first checks the top-level "code". When it is 200 it reads the "data"
 * object, and only when ret_code is 0 does it build the list from the ret_data array. Any parse
 * error makes decode return null. serialize and deserialize work as a pair on the same file path.
 */
package cn.garmevio.storage2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderInfos extends BaseResponseInfo implements Serializable  {
    /**
     * Equal to FolderInfo's value; if it changes, deserialize cannot read files that serialize
     * wrote before, and it returns null.
     */
    private static final long serialVersionUID = 20160613;

    /**
     * Holds an ArrayList when set by decode, and ArrayList is serializable, so serialize can write
     * the list along with this object.
     */
    public List<FolderInfo> mFolderInfos;

    @Override
    public String toString() {
        String result = "FolderInfos{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mFolderInfos={[";
        // mFolderInfos may be null. decode leaves it null unless ret_code is 0 and ret_data
        // is present.
        if (mFolderInfos != null)
            for (FolderInfo folder:mFolderInfos)
                result += "{ "+ folder.toString() + " },";
        // Each element adds a trailing comma, so two folders give "...{ a },{ b },]}".
        result += "]}";
        return result;
    }

    /**
     * Key names read from the "data" object and from each element of its ret_data array.
     */
    public static final class FolderEntry {
        public static final String CODE = "ret_code";
        public static final String MSG = "ret_msg";
        public static final String NOTICE = "ret_notice";
        public static final String FOLDER_ID = "folder_id";
        public static final String USER_ID = "user_id";
        public static final String FOLDER_NAME = "name";
        public static final String PHOTO_COUNT = "photo_count";
        public static final String COVER_IMG_URL = "cover_img_url";
        public static final String SUMMARY = "summary";
        public static final String ADD_TIME = "add_time";
        public static final String UPDATE_TIME = "update_time";
        public static final String SIZE = "size";
        public static final String CATID = "cat_id";
    }

    /**
     * Returns null for malformed JSON or missing required keys. For a code other than 200, it
     * returns an object whose only field set is mCode.
     */
    public static FolderInfos decode(String strJson) {
        FolderInfos folders = null;
        try {
            JSONObject jsonObj = new JSONObject(strJson);
            // getInt throws when "code" is absent or not numeric; the catch below then turns that
            // into a null result.
            int respondCode = jsonObj.getInt("code");

            if (respondCode == 200) {
                jsonObj = jsonObj.getJSONObject("data");
                folders = new FolderInfos();

                int code = jsonObj.getInt(FolderEntry.CODE);
                folders.mCode = code;
                // ret_msg and ret_notice are required: if either is missing, getString throws and
                // the whole decode returns null.
                folders.mMsg = jsonObj.getString(FolderEntry.MSG);
                folders.mNotice = jsonObj.getString(FolderEntry.NOTICE);

                // With a nonzero ret_code, the result still carries the code, message and notice,
                // but mFolderInfos stays null.
                if (code == 0 && jsonObj.has("ret_data")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("ret_data");
                    List<FolderInfo> folderList = new ArrayList<FolderInfo>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // jsonObj is reused for each element, since the "data" object is not read
                        // again. A ret_data element that is not an object throws here and makes
                        // decode return null.
                        jsonObj = jsonArray.getJSONObject(i);
                        FolderInfo folderRet = new FolderInfo();
                        // Every folder key is optional; a missing key leaves that field null
                        // instead of failing the decode.
                        if (jsonObj.has(FolderEntry.USER_ID))
                            folderRet.mUserId = jsonObj.getString(FolderEntry.USER_ID);

                        if (jsonObj.has(FolderEntry.FOLDER_ID))
                            folderRet.mFolderId = jsonObj.getString(FolderEntry.FOLDER_ID);

                        if (jsonObj.has(FolderEntry.FOLDER_NAME))
                            folderRet.mFolderName = jsonObj.getString(FolderEntry.FOLDER_NAME);

                        if (jsonObj.has(FolderEntry.PHOTO_COUNT))
                            folderRet.mPhotoCount = jsonObj.getString(FolderEntry.PHOTO_COUNT);

                        if (jsonObj.has(FolderEntry.COVER_IMG_URL))
                            folderRet.mCoverImgUrl = jsonObj.getString(FolderEntry.COVER_IMG_URL);

                        if (jsonObj.has(FolderEntry.SUMMARY))
                            folderRet.mSummary = jsonObj.getString(FolderEntry.SUMMARY);

                        if (jsonObj.has(FolderEntry.CATID))
                            folderRet.mCatId = jsonObj.getString(FolderEntry.CATID);

                        if (jsonObj.has(FolderEntry.ADD_TIME))
                            folderRet.mAddTime = jsonObj.getString(FolderEntry.ADD_TIME);

                        if (jsonObj.has(FolderEntry.UPDATE_TIME))
                            folderRet.mUpdateTime = jsonObj.getString(FolderEntry.UPDATE_TIME);

                        if (jsonObj.has(FolderEntry.SIZE))
                            folderRet.mSize = jsonObj.getString(FolderEntry.SIZE);

                        // An element is added even when none of its keys are present, so the list
                        // length always equals the array length.
                        folderList.add(folderRet);
                    }
                    folders.mFolderInfos = folderList;
                }
            } else {
                folders = new FolderInfos();
                folders.mCode = jsonObj.getInt("code");
            }
        } catch (Throwable e) {
            folders = null;
            e.printStackTrace();
        }
        return folders;
    }

    /**
     * A null path does nothing. Otherwise this object and its folder list are written, replacing
     * whatever the file held.
     */
    public void serialize(String strFile) {
        if(strFile != null){
            File file = new File(strFile);
            if(!file.exists()){
                FileUtils.createSDFile(strFile);
            }

            FileOutputStream fos = null;
            try {
                // FileOutputStream truncates an existing file before writing.
                fos = new FileOutputStream(file);
                ObjectOutputStream oo = new ObjectOutputStream(fos);
                oo.writeObject(this);
                System.out.println("Person对象序列化成功！");
                // Closing the object stream also closes fos. The finally block still closes fos
                // when writeObject throws before this line.
                oo.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try { fos.close(); } catch (IOException ignored) { }
                }
            }
        }
    }

    /**
     * Returns null for a null path, a missing or unreadable file, or a class that cannot be
     * resolved. A file holding some other type throws ClassCastException out to the caller,
     * because only ClassNotFoundException and IOException are caught.
     */
    public static FolderInfos deserialize(String strFile){
        FolderInfos person = null;
        if(strFile != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(new File(strFile));
                ObjectInputStream ois = new ObjectInputStream(fis);
                person = (FolderInfos) ois.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try { fis.close(); } catch (IOException ignored) { }
                }
            }
            System.out.println("Person对象反序列化成功！");
        }
        return person;
    }
}

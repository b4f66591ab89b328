/*
 * Shared static state for the cloud album screens, plus two helpers that group photos by day. Each
 * helper parses one string timestamp per photo as seconds and sorts the photos newest first with a
 * nested-loop exchange sort. It then formats each timestamp as a "yyyy年MM月dd日" key and appends the
 * photo to that key's list in a LinkedHashMap, so the map iterates from the newest day to the
 * oldest. The static fields belong to the class itself, so every screen that reads or writes them
 * sees the same values until one resets them.
 */
package cn.garmevio.cloudAlbum1;

import cn.garmevio.storage2.entity.PhotoInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudAlbumOperationCallback {


    public static final int SHOT_TIME_MODEL = 0x0002;
    public static final int UPLOAD_TIME_MODEL = 0x0001;
    public static boolean isOnMoreSelect = false;
    /**
     * CloudAlbumPopUpWindow passes these sign codes to popUpClick for its edit, multi-select and
     * delete-folder buttons.
     */
    public static final int POPUP_SIGN_EDIT = 0x8001;
    public static final int POPUP_SIGN_DELETEFOLDER = 0x8003;
    public static final int POPUP_SIGN_MORESELECT = 0x8002;
    /**
     * This list is static, so selected ids persist across screens until a caller clears it.
     */
    public static List<String> mIsSelectInfoIds = new ArrayList<>();
    /**
     *
     * 是否点击
     */
    public static boolean mIsClick = true;
    public static int TransportImgs_UPLOAD_WAITING_WIFI = 0;
    /**
     * 是否上传
     */
    public static boolean isUpDataSuccess = false;
    /**
     * 是否打开了编辑
     */
    public static boolean isOpenEditTransport = false;
    public static boolean mIsUploaded = true;
    /**
     * 音量变化
     */
    public static boolean volumeIsChange = true;
    /**
     * 文件选中信息
     */
    public static List<TransportImgsInfo> mSelectTransInfos = new ArrayList<>();
    /**
     * 按创建时间将图片按天分类
     */
    protected static Map screenShotPhotoList(List<PhotoInfo> photoInfoList) {

        Map<String, List<PhotoInfo>> dateMap = new LinkedHashMap<>();
        long timmer;
        //设置数组，准备将时间戳按由近到远的顺序排好
        Long[] timeLong = new Long[photoInfoList.size()];
        PhotoInfo[] photoInfosArray = new PhotoInfo[photoInfoList.size()];
        for (int i = 0; i < photoInfoList.size(); i++) {

            try {
                timmer = Long.valueOf(photoInfoList.get(i).mCreateAt);
                timeLong[i] = timmer;
                photoInfosArray[i] = photoInfoList.get(i);
            } catch (Exception e) {
                e.printStackTrace();
                // A timestamp that fails to parse, including a null one, becomes Long.MIN_VALUE
                // while its photo slot stays null, so the sort pushes it to the end and the
                // grouping loop skips it.
                timeLong[i] = Long.MIN_VALUE;
            }
        }

        //将时间戳按由近到远的顺序排好
        for (int i = 0; i < timeLong.length; i++) {
            for (int j = i + 1; j < timeLong.length; j++) {
                // Sorts in descending order: a later element with a larger timestamp is swapped
                // forward, so [1700000000, MIN, 1600000000] ends as [1700000000, 1600000000, MIN].
                if (timeLong[i] < timeLong[j]) {
                    long temp = timeLong[i];
                    PhotoInfo photoInfotemp = photoInfosArray[i];
                    timeLong[i] = timeLong[j];
                    photoInfosArray[i] = photoInfosArray[j];
                    timeLong[j] = temp;
                    photoInfosArray[j] = photoInfotemp;
                }
            }
        }

        //按日期为键值，将该天的图片放进list，在将该天添加进map集合中
        for (int i = 0; i < photoInfoList.size(); i++) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                timmer = timeLong[i];
                if (photoInfosArray[i] == null) {
                    continue;
                }
                // The stored value is in seconds, so it is multiplied by 1000 for Date; the day
                // boundary of the key follows the default time zone.
                String date = simpleDateFormat.format(new Date(timmer * 1000));
                // The first photo of a day creates that day's list and later ones are appended, so
                // photos within a day stay newest first.
                if (dateMap.containsKey(date)) {
                    dateMap.get(date).add(photoInfosArray[i]);
                } else {
                    List<PhotoInfo> list = new ArrayList<>();
                    list.add(photoInfosArray[i]);
                    dateMap.put(date, list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The declared return type is a raw Map, but it holds String day keys mapped to
        // List<PhotoInfo>; an empty input yields an empty map.
        return dateMap;
    }

    /**
     * 按上传时间将图片按天分类
     */
    protected static Map screenUploadPhotoList(List<PhotoInfo> photoInfoList) {

        Map<String, List<PhotoInfo>> dateMap = new LinkedHashMap<>();
        long timmer;
        //设置数组，准备将时间戳按由近到远的顺序排好
        Long[] timeLong = new Long[photoInfoList.size()];
        PhotoInfo[] photoInfosArray = new PhotoInfo[photoInfoList.size()];
        for (int i = 0; i < photoInfoList.size(); i++) {

            try {
                // Identical to screenShotPhotoList except that the timestamp comes from
                // mUpdateTime instead of mCreateAt.
                timmer = Long.valueOf(photoInfoList.get(i).mUpdateTime);
                timeLong[i] = timmer;
                photoInfosArray[i] = photoInfoList.get(i);
            } catch (Exception e) {
                e.printStackTrace();
                timeLong[i] = Long.MIN_VALUE;
            }
        }

        //将时间戳按由近到远的顺序排好
        for (int i = 0; i < timeLong.length; i++) {
            for (int j = i + 1; j < timeLong.length; j++) {
                if (timeLong[i] < timeLong[j]) {
                    long temp = timeLong[i];
                    PhotoInfo photoInfotemp = photoInfosArray[i];
                    timeLong[i] = timeLong[j];
                    photoInfosArray[i] = photoInfosArray[j];
                    timeLong[j] = temp;
                    photoInfosArray[j] = photoInfotemp;
                }
            }
        }

        //按日期为键值，将该天的图片放进list，在将该天添加进map集合中
        for (int i = 0; i < photoInfoList.size(); i++) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                timmer = timeLong[i];
                if (photoInfosArray[i] == null) {
                    continue;
                }
                String date = simpleDateFormat.format(new Date(timmer * 1000));
                if (dateMap.containsKey(date)) {
                    dateMap.get(date).add(photoInfosArray[i]);
                } else {
                    List<PhotoInfo> list = new ArrayList<>();
                    list.add(photoInfosArray[i]);
                    dateMap.put(date, list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dateMap;
    }
}

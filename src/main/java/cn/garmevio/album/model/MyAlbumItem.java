/*
 * Holds one day's photos and splits them into rows of three for display.
 */
package cn.garmevio.album.model;

import java.util.ArrayList;
import java.util.List;

public class MyAlbumItem {

    /** 存相册哪一天*/
    private String mDate;
    /** 存相册哪些图片*/
    private ArrayList<PhotoInfo> mImages;

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public ArrayList<PhotoInfo> getImages() {
        return mImages;
    }

    public void setImages(ArrayList<PhotoInfo> images) {
        mImages = images;
    }

    /**
     * 获取该天有多少行图片
     */
    public int getRow() {
        // For n images this gives (n-1)/3 + 1 rows of three, plus one extra row; for example 7
        // images give 2 + 1 + 1 = 4, and an empty list gives 0 + 1 + 1 = 2, since Java truncates
        // -1/3 to 0.
        return (mImages.size()-1)/3 + 1+1;
    }

    /**
     * 根据位置 返回这行图片
     * @param row 第几行
     */
    public List<PhotoInfo> getRow(int row) {
        List<PhotoInfo> images = new ArrayList<>();
        // Rows are numbered from 1, so row 3 covers indices 6 to 8. The end index is capped at the
        // list size, so a row past the last image returns an empty list.
        int startIndex = (row-1)*3;
        int maxPosition = startIndex+3;
        if(maxPosition>mImages.size()){
            maxPosition = mImages.size();
        }
        for(int i=startIndex;i<maxPosition;i++){
            images.add(mImages.get(i));
        }
        return images;
    }
}

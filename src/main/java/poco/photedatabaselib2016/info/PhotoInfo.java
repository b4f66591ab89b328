/*
 * Result holder for one page of photos fetched from the server: a success flag, the page's Photo
 * list, the next page index to request, the item count of this page and the total page count, all
 * plain fields with getters and setters.
 */
package poco.photedatabaselib2016.info;

import java.util.List;

public class PhotoInfo {
    private boolean isSuccessed;
    private List<Photo> photoList;
    private int nextPgae;//下一页从服务器获取时，传入的pageIndex参数，起始页为1
    private int currentPageSize;//当前页面所包含的item的总个数
    /**
     * Total page count; nothing here checks it against nextPgae.
     */
    private int totlePage;

    public int getTotlePage() {
        return totlePage;
    }

    public void setTotlePage(int totlePage) {
        this.totlePage = totlePage;
    }

    public int getCurrentPageSize() {
        return currentPageSize;
    }

    public boolean isSuccessed() {
        return isSuccessed;
    }

    public void setSuccessed(boolean successed) {
        isSuccessed = successed;
    }

    public void setCurrentPageSize(int currentPageSize) {
        this.currentPageSize = currentPageSize;
    }

    public int getNextPgae() {
        return nextPgae;
    }

    public void setNextPgae(int nextPgae) {
        this.nextPgae = nextPgae;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }
}

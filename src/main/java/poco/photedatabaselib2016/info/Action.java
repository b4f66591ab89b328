/*
 * Data holder for one row of the Action table: its id, the owning user, whether its photos are to
 * be uploaded or deleted, and their paths and ids as comma-separated strings. New instances
 * default to UPLOAD.
 */
package poco.photedatabaselib2016.info;

/**
 * Description : 动作列表的一条记录（待上传或待删除的图片）
 */
public class Action {
    /**
     * Stored in the type column as the ordinal.
     */
    public enum ActionType {
        /**
         * Rows keep the ordinal, so reordering or inserting constants changes the meaning of rows
         * already stored.
         */
        UPLOAD,
        DELETE
    }

    private int id;
    private String userId;
    private ActionType type = ActionType.UPLOAD;
    private String photoUris;//图片路径，多个通过,分隔
    private String photoIds;//图片id，多个通过,分隔

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public String getPhotoUris() {
        return photoUris;
    }

    public void setPhotoUris(String photoUris) {
        this.photoUris = photoUris;
    }

    public String getPhotoIds() {
        return photoIds;
    }

    public void setPhotoIds(String photoIds) {
        this.photoIds = photoIds;
    }
}

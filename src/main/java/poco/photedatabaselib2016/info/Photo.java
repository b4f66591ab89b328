/*
 * Plain data holder for one picture exchanged with the server: a numeric id, the remote path, the
 * server-side file name, the owning user id and a creation time, each read and written through a
 * getter and setter pair with no checks.
 */
package poco.photedatabaselib2016.info;

/**
 * Description : 我们与server交互的图片对象
 */
public class Photo {
    private int id;//图片唯一ID
    private String resUri;//远程图片路径
    private String serverName;//图片对应的服务器存储图片名称
    private String userId;
    /**
     * Boxed Long, so it stays null until a value is set.
     */
    private Long createDate;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResUri() {
        return resUri;
    }

    public void setResUri(String resUri) {
        this.resUri = resUri;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

/*
 * Extends IBase3 with InterPhoto deletion by original URI, lookup by server name, filtering by
 * saved state and retrieval by page.
 */
package poco.photedatabaselib2016.v3;

import java.util.List;

import poco.photedatabaselib2016.info.InterPhoto;

public interface IInterPhoto3 extends IBase3<InterPhoto> {


    /**
     * 按原图地址删除数据
     */
    void deleteValues(String[] oriUris);

    /**
     * 根据网络id获取数据
     */
    InterPhoto getValue(String serverName);


    /**
     * 根据是否储存，获取列表
     */
    List<InterPhoto> getValues(boolean isSaved);


    /**
     * 从某条开始获取多少条
     */
    List<InterPhoto> getSpecificValues(int begin, int limit);

}

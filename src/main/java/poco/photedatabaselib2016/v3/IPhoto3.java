/*
 * Extends IBase3 with Photo deletion and lookup by server name, deletion by resource URI, and
 * retrieval by page.
 */
package poco.photedatabaselib2016.v3;

import java.util.List;

import poco.photedatabaselib2016.info.Photo;

public interface IPhoto3 extends IBase3<Photo> {

    /**
     * 删除某条数据
     */
    void deleteValue(String serverName);

    /**
     * 按资源地址删除数据
     */
    void deleteValues(String[] resUris);

    /**
     * 根据网络id获取数据
     */
    Photo getValue(String serverName);


    /**
     * 从某条开始获取多少条
     */
    List<Photo> getSpecificValues(int begin, int limit);

}

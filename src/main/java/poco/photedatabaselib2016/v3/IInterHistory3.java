/*
 * Adds retrieval and deletion of history by photo id to the IBase3 operations.
 */
package poco.photedatabaselib2016.v3;

import java.util.List;

import poco.photedatabaselib2016.info.InterHistory;

public interface IInterHistory3 extends IBase3<InterHistory> {

    /**
     * 获取当前素材所有历史记录
     */
    List<InterHistory> getValues(int photoId);


    /**
     * 删除当前素材的所有记录
     */
    void deleteValues(int photoId);

}

/*
 * Adds deletion of Action data by action type or by server name to the generic IBase3 operations.
 */
package poco.photedatabaselib2016.v3;

import poco.photedatabaselib2016.info.Action;

public interface IAction3 extends IBase3<Action> {
    /**
     * 删除指定类型的动作库数据
     */
    void deleteValues(Action.ActionType type);

    /**
     * 删除指定动作名称的数据
     */
    void deleteValue(String serverName);
}

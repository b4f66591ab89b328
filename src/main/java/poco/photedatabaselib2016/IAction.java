/*
 * Declares the storage operations for Action records: insert and update one or a list, delete by
 * id, server name, type, id array or all, and read by id, all, or a limit-offset page.
 */
package poco.photedatabaselib2016;

import java.util.List;

import poco.photedatabaselib2016.info.Action;

/**
 * Action接口
 */
public interface IAction {

    int insertAction(Action action);

    int[] insertActions(List<Action> actionList);

    boolean updateAction(Action action);

    boolean[] updateActions(List<Action> actionList);

    void deleteAction(int id);

    void deleteAction(String serverName);

    void deleteActions(Action.ActionType type);

    void deleteActions(int[] actionIds);

    void deleteAllActions();

    Action getAction(int id);

    List<Action> getAllActions();

    List<Action> getSpecificActions(int limit, int offset);
}

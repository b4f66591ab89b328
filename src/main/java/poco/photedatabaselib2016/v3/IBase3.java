/*
 * A generic create, read, update and delete contract by integer id, with batch forms that take
 * lists or id arrays.
 */
package poco.photedatabaselib2016.v3;

import java.util.List;

public interface IBase3<T> {
    int insertValue(T date);

    int[] insertValues(List<T> dates);

    int updateValue(T date);

    int[] updateValues(List<T> dates);

    void deleteAllValues();

    void deleteValue(int id);

    void deleteValues(int[] ids);

    T getValue(int id);

    List<T> getAllValues();

    List<T> getValues(int[] ids);
}

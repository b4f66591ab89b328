/*
 * Declares storage operations for Photo records: insert and update one or a list, delete by id,
 * server name, id or name arrays, or all, and read by id, server name, id array, all, or a
 * limit-offset page.
 */
package poco.photedatabaselib2016;

import java.util.List;

import poco.photedatabaselib2016.info.Photo;

/**
 * Photo接口
 */
public interface IPhoto {

    int insertPhoto(Photo photo);

    int[] insertPhotos(List<Photo> photoList);

    boolean updatePhoto(Photo photo);

    boolean[] updatePhotos(List<Photo> photoList);

    void deletePhoto(int id);

    void deletePhoto(String serverName);

    void deletePhotos(int[] ids);

    void deletePhotos(String[] serverNames);

    void deleteAllPhotos();

    Photo getPhoto(int id);

    Photo getPhoto(String serverName);

    List<Photo> getPhotos(int[] ids);

    List<Photo> getAllPhotos();

    List<Photo> getSpecificPhotos(int limit, int offset);
}

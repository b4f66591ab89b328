/*
 * Declares storage operations for Photo records like IPhoto, but with no delete or lookup by a
 * single server name; reads go by id, id array, all, or a limit-offset page.
 */
package poco.photedatabaselib2016;

import java.util.List;

import poco.photedatabaselib2016.info.Photo;

/**
 * InterPhoto接口（历史记录）
 */
public interface IInterPhoto {

    int insertPhoto(Photo photo);

    int[] insertPhotos(List<Photo> photoList);

    boolean updatePhoto(Photo photo);

    boolean[] updatePhotos(List<Photo> photoList);

    void deletePhoto(int photoId);

    void deletePhotos(int[] photoIds);

    void deletePhotos(String[] serverNames);

    void deleteAllPhotos();

    Photo getPhoto(int id);

    List<Photo> getPhotos(int[] ids);

    List<Photo> getAllPhotos();

    List<Photo> getSpecificPhotos(int limit, int offset);
}

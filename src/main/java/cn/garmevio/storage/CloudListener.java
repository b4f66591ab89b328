/*
 * Callbacks for a cloud transfer task; every method takes the task's acid and an item id, then
 * progress, error, completion, failure or database-write details.
 */
package cn.garmevio.storage;

public interface CloudListener
{
    void OnProgress(int acid, int id, int current, int max);
    void    OnError(int acid, int id, String error);
    void OnComplete(int acid, int id, String path, String tempPath, String url, int type, int index);
    void OnFail(int acid, int id, String path, String url, String key, int index);
    void OnWriteDatabase(int acid, int id, String path, String url, String key, int index, int type);
}

/*
 * Downloads a URL over HTTP into a local file and reports progress and outcome through
 * OnDownloadListener. The two convenience overloads choose a destination path and then hand off to
 * the three-argument downloadFile, which does the transfer. The path is either derived from the
 * URL's last segment under a cache folder, or supplied by the caller. The transfer follows
 * redirects by hand and skips the body when an existing file's length equals the server's
 * Content-Length. Otherwise it streams the body into a ".tmp" sibling, which is renamed into place
 * only when the byte count matches. When it fails it deletes the target path and returns false.
 */
package cn.garmevio.msglib.mqtt;

import android.util.Log;

import cn.garmevio.msglib.utils.GlobalUtils;
import cn.garmevio.msglib.utils.StrUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description 下载指定url的文件
 */

public class FileDownloader {

    /**
     * 下载指定url的文件
     */
    public String downloadFile(String imgurl, OnDownloadListener listener, boolean isUseInAlbum, String localPath) {
        // Three results are possible: "" for an empty URL, null when the download fails, and the
        // local path on success, so callers can tell the cases apart.
        String head = null;
        if (StrUtils.isEmpty(imgurl)) {
            head = "";
        } else {
            String localFilePath = getLocalCacheFile(imgurl, isUseInAlbum, localPath);
            if (!downloadFile(imgurl, localFilePath, listener)) {
                head = null;    // 如果下载不成功，就返回空
            } else {
                head = localFilePath;
            }
        }
        return head;
    }


    /**
     * 下载指定url的文件，本地文件已存在时直接返回
     */
    public String downloadFile(String imgurl, OnDownloadListener listener, String localCacheFile) {
        File file = new File(localCacheFile);
        // An existing file is returned without any network request, whatever its size. The
        // download only runs when the file is absent.
        if (file.exists() || downloadFile(imgurl, localCacheFile, listener)) {
            return localCacheFile;
        } else {
            return null;
        }
    }

    //获取文件的缓存路径
    private static String getLocalCacheFile(String imgurl, boolean isUseInAlbum, String localPath) {
        String localFile = null;
        if (imgurl != null) {
            String name = null;
            // The caller's localPath is used only when isUseInAlbum is true and the path is
            // non-empty. Otherwise the file goes to a fixed folder under the SD card path.
            String localImgPath = (isUseInAlbum && !StrUtils.isEmpty(localPath)) ? localPath : GlobalUtils.getSdcardPath() + "/JianXun/.media";
            File f = new File(localImgPath);
            // The folder is created up front because FileOutputStream does not create missing
            // parent directories.
            if (!f.exists()) {
                f.mkdirs();
            }
            int pos_1 = imgurl.lastIndexOf('/');
            if (pos_1 == -1) {
                name = imgurl;
                Log.w("download", "pic  name is: " + name);
            } else {
                // The substring keeps the leading '/', which acts as the separator when the name
                // is appended to the folder path below.
                name = imgurl.substring(pos_1);
                Log.w("download", "pic  name(substring) is: " + name);
            }
            // 去掉url参数中的特殊字符
            name = name.replace("?", "").replace("&", "").replace("=", "");
            localFile = localImgPath + name;
        }
        return localFile;
    }

    //下载
    public boolean downloadFile(String url, String localfile, OnDownloadListener listener) {
        boolean success = false;
        // A null URL or path fails at once, without calling the listener.
        if (url == null || localfile == null) {
            return success;
        }
        boolean exists = false;
        long eLength = 0;
        File localFile = new File(localfile);
        // A non-empty existing file is remembered so that a matching Content-Length below can skip
        // the transfer.
        if (localFile.exists() && localFile.length() > 0) {
            exists = true;
            eLength = localFile.length();
        }
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection hConnection = null;
        try {
            URL ulr = new URL(url);
            System.out.println(url);
            hConnection = (HttpURLConnection) ulr.openConnection();
            // Automatic redirects are turned off so that the loop below can copy each redirect's
            // Set-Cookie value into the next request as a Cookie header.
            hConnection.setInstanceFollowRedirects(false);
            hConnection.setRequestMethod("GET");
            hConnection.setConnectTimeout(20 * 1000);
            hConnection.setReadTimeout(30 * 1000);
            hConnection.setDoInput(true);
            int responseCode = hConnection.getResponseCode(); //增加对重定向的处理
            // Follows 301, 302, 303 and 307 responses until another code arrives. If a redirect
            // has no Location header the loop stops, and the redirect code falls into the failure
            // branch.
            while (responseCode == 302 || responseCode == 301 || responseCode == 303 || responseCode == 307) {
                String LocationURL = hConnection.getHeaderField("Location");
                String cookieval = hConnection.getHeaderField("set-cookie");
                if (LocationURL == null) {
                    break;
                }
                System.out.println("Location:" + LocationURL);

                // Each hop disconnects the previous connection before opening the next, so
                // hConnection always holds the latest one for the final cleanup.
                hConnection.disconnect();
                ulr = new URL(LocationURL);
                hConnection = (HttpURLConnection) ulr.openConnection();
                hConnection.setRequestMethod("GET");
                hConnection.setConnectTimeout(20 * 1000);
                hConnection.setReadTimeout(30 * 1000);
                hConnection.setDoInput(true);
                if (cookieval != null) {
                    System.out.println("Cookie:" + cookieval);
                    hConnection.setRequestProperty("Cookie", cookieval);
                }
                responseCode = hConnection.getResponseCode();
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                /*获取到文件的大小*/
                int totalBytes = hConnection.getContentLength();
                // For example, a 5000-byte local file with a Content-Length of 5000 counts as
                // already downloaded: onFinish fires without reading the body.
                if (exists && eLength == totalBytes) {
                    // 直接返回下载成功的状态
                    success = true;
                    if (listener != null) {
                        listener.onFinish(localfile);
                    }
                } else {
                    is = hConnection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 缓冲数据
                    byte[] bufferBytes = new byte[2048];
                    int readTotal = 0;

                    // Writing to a ".tmp" sibling keeps a half-written body from appearing under
                    // the final name.
                    String extendname = localfile + ".tmp";
                    fos = new FileOutputStream(extendname);
                    while (true) {
                        int read = is.read(bufferBytes, 0, bufferBytes.length);
                        if (read == -1) {
                            break;
                        }
                        readTotal += read;
                        fos.write(bufferBytes, 0, read);

                        if (listener != null) {
                            // Receives the running byte total and the Content-Length, which is -1
                            // when the server sends none. The first argument is always null.
                            listener.onProgress(null, readTotal, totalBytes);
                        }
                    }
                    // The stream is closed and nulled before the rename so the data is flushed and
                    // the cleanup block below does not close it again.
                    fos.close();
                    fos = null;
                    // Accepts the file when every announced byte arrived, or when no length was
                    // announced. For example, 4096 of 5000 bytes calls onFail instead.
                    if (readTotal == totalBytes || totalBytes < 0) {
                        File downLoadFile = new File(extendname);
                        downLoadFile.renameTo(new File(localfile));
                        success = true;
                        if (listener != null) {
                            listener.onFinish(localfile);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFail();
                        }
                    }
                    baos.close();
                    is.close();
                    is = null;
                }
            } else {
                if (listener != null) {
                    listener.onFail();
                }
                Log.w("mhd", "response message is: " + hConnection.getResponseMessage());
            }

        } catch (Exception e) {
            if (listener != null) {
                listener.onFail();
            }
            Log.w("mhd", "down load exception is: " + e.getMessage());
        }
        // Closes any stream left open because an exception skipped the normal close.
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // On failure the target path is deleted. This includes a file that existed beforehand but
        // whose length did not match.
        File outImg = new File(localfile);
        if (!success && outImg.exists()) {
            outImg.delete();
        }
        if (hConnection != null) {
            hConnection.disconnect();
        }

        return success;
    }

    /**
     * Called synchronously on the thread that runs downloadFile.
     */
    public interface OnDownloadListener {

        void onFinish(final String localPath);

        void onFail();

        /**
         * size_1 is the number of bytes read so far and size_2 is the Content-Length.
         */
        void onProgress(final String ip, final int size_1, final int size_2);

        void onTimeOut();
    }

}

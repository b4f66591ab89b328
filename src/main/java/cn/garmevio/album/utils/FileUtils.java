/*
 * Static helpers for an album feature that copy files under a non-clashing name, register copies
 * with the media store or media scanner, and process bitmaps. createNewFile and copyFile share one
 * naming rule: split the name at its last dot, then try name(1).ext, name(2).ext and so on until a
 * free path turns up, treating an existing file of equal byte length as the same file.
 * fileCopyAndScan and videoCopy pick a free target with createNewFile, copy bytes through
 * fileChannelCopy and then trigger a scan, while fileScanVideo copies through copyFile and then
 * inserts a MediaStore row. The other methods stamp a watermark, save a bitmap under a UUID name,
 * delete folders recursively and shrink a video frame to a thumbnail.
 */
package cn.garmevio.album.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.garmevio.facechat.R;
import cn.garmevio.setting.SettingInfoMgr;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.utils.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.UUID;

public class FileUtils {

    /**
     * Returns a path in photoPath that does not exist yet, or null when a file already there has
     * the same name and byte length as size, so the copy would be a duplicate. The length test
     * runs against each candidate in turn, so a size match on photo(2).jpg also returns null.
     */
    public static File createNewFile(String photoPath, String photoName, long size) {
        String approximatePath = null;
        int index = 1;
        CommonUtils.MakeFolder(photoPath);
        File target = new File(photoPath, photoName);
        String value = photoName;
        // Fallback extension, used only when photoName has no usable dot.
        String format = "jpg"; //后缀名
        int suffixIndex = value.lastIndexOf('.');
        // A dot counts only if it is not the last character: "a.b.png" splits into base "a.b" and
        // format "png", while "photo" keeps the whole name as base and falls back to jpg, giving
        // "photo(1).jpg".
        if (suffixIndex > -1 && suffixIndex < (value.length() -1)) {
            approximatePath = value.substring(0, suffixIndex);
            format = value.substring(suffixIndex + 1);
        } else {
            approximatePath = value;
        }
        // 在原有的文件名，加上 (i) 让复制的文件与源文件不同名
        while (target.exists()) {
            if (target.length() == size) { //相同文件判定标准为文件名加大小
                target = null;
                break;
            }
            // Example: with IMG.png present at a different size, the candidates are IMG(1).png,
            // then IMG(2).png; index only grows, so no name is tried twice.
            String fileName = approximatePath + "(" + index + ")." + format; //文件名
            target = new File(photoPath, fileName);
            index ++;
        }

        return target;
    }

    /**
     * Copy file string.
     * 如果已有新的目录下有相同的名字和大小的文件则说明之前已经存在
     * 直接返回已经存在的文件路径，否则就进行复制到指定目录
     * @param targetFileDir the target file dir
     * @param sourceFile    the source file
     * @param fileName      the file name
     * @param suffix        the suffix used when the file name has none
     * @param onlySelf      always copy, even if the same file already exists
     * @return the string
     */
    public static String copyFile(String targetFileDir, File sourceFile, String fileName, String suffix, boolean onlySelf) {
        // The folder is made first so that exists() and the later copy work against a real
        // directory.
        CommonUtils.MakeFolder(targetFileDir);  //新建目录
        long length = sourceFile.length();
        File target = new File(targetFileDir, fileName);
        int index = 1;
        String value = fileName;
        // suffix is used as the extension only when fileName has no usable dot, following the same
        // split rule as createNewFile.
        String format = suffix; //后缀名
        String approximatePath = null;
        int suffixIndex = value.lastIndexOf('.');
        if (suffixIndex > -1 && suffixIndex < (value.length() -1)) {
            approximatePath = value.substring(0, suffixIndex);
            format = value.substring(suffixIndex + 1);
        } else {
            approximatePath = value;
        }
        // 在原有的文件名，加上 (i) 让复制的文件与源文件不同名
        while (target.exists()) {
            // fileName is reassigned at the end of each pass, so this reads the same path as
            // target, the current candidate.
            File file = new File(targetFileDir, fileName);
            // With onlySelf false an equal-length file counts as the same content and its path is
            // returned without copying; with onlySelf true the loop always moves on to a fresh
            // name, so the source is always copied.
            if(file.length() == length && !onlySelf) {  //如果大小相同，说明是同一个文件
                return file.getAbsolutePath();
            }
            fileName = approximatePath + "(" + index + ")." + format; //文件名
            target = new File(targetFileDir, fileName);
            index ++;
        }
        // Reached only once a free name is found, so no existing file is written over.
        fileChannelCopy(sourceFile, target);
        return target.getAbsolutePath();
    }

    /**
     * File channel copy.
     *
     * @param s the s
     * @param t the t
     */
    public static void fileChannelCopy(File s, File t) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fi = new FileInputStream(s);
            fo = new FileOutputStream(t);
            in = fi.getChannel();//得到对应的文件通道
            out = fo.getChannel();//得到对应的文件通道
            // Moves the whole source, from position 0 for in.size() bytes, in a single transferTo
            // call.
            in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
        } catch (IOException e) {
            // IO failures are printed and swallowed; the method returns normally either way.
            e.printStackTrace();
        } finally {
            // Channels are closed before their streams; close() then handles the streams and skips
            // nulls, so whatever was opened before a failure still gets closed.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            close(fi);
            close(fo);
        }
    }

    /**
     * 从网络图片地址得到文件名
     *
     * @param imgUrl the img url
     * @return name from url
     */
    public static String getNameFromUrl(String imgUrl) {
        String fileName = null;
        if (imgUrl.startsWith("http:") || imgUrl.startsWith("https:")) {
            int index = imgUrl.lastIndexOf("/");
            fileName = imgUrl.substring(index + 1);
        }
        return fileName;
    }

    /**
     * Gets name no suffix.
     * 得到不带后缀的文件名
     * 如果本地路径是 /abc/abc/024.apk，则返回 024
     * 如果本地路径是 /abc/abc/024.clothes，则返回 024
     * @param path the path
     * @return the name no suffix
     */
    public static String getNameNoSuffix(String path){
        String name = null;
        if(TextUtils.isEmpty(path)){
            return null;
        }
        // The name is the text between the last slash and the last dot; with no slash start is -1,
        // so "024.apk" also gives 024.
        int start = path.lastIndexOf("/");
        int end = path.lastIndexOf(".");

        name = path.substring(start+1,end);
        return name;
    }


    /**
     * File copy and scan.
     * 用于复制文件和文件扫描
     *
     * @param imgPath the img path
     */
    public static void fileCopyAndScan(Context context, String imgPath) {
        File source = new File(imgPath);
        // The target folder is the photo save path from the app settings.
        String oldPath = SettingInfoMgr.GetSettingInfo(context).GetPhotoSavePath(); //保存在系统图库地址
        // A null result means the folder already holds a file with this name and size, so nothing
        // is copied or scanned.
        File target = createNewFile(oldPath, source.getName(), source.length());
        if (target != null) {
            fileChannelCopy(source, target);
            Utils.FileScan(context, target.getAbsolutePath()); //文件扫描
        }
    }

    /**
     * 将视频复制到外部存储根目录下
     * @param context
     * @param path
     */
    public static void videoCopy(Context context, String path) {
        File source = new File(path);
        // Same flow as fileCopyAndScan, but the target is the root of external storage.
        String oldPath = Environment.getExternalStorageDirectory().getAbsolutePath(); //外部存储根目录
        File target = createNewFile(oldPath, source.getName(), source.length());
        if (target != null) {
            fileChannelCopy(source, target);
            Utils.FileScan(context, target.getAbsolutePath()); //文件扫描
        }
    }


    /**
     * Copies a video into targetPath under a fresh name and registers it in MediaStore with path,
     * title, size and timestamps. If the insert throws or returns null, it falls back to a media
     * scan of sourcePath with an empty callback. Nothing happens when sourcePath does not exist.
     */
    public static void fileScanVideo(Context context, String targetPath, String sourcePath) {
        CommonUtils.MakeFolder(targetPath);
        File file = new File(sourcePath);
        if(file.exists()) {
            // onlySelf is true, so a copy is always made even if an identical file is already
            // there; ".mp4" applies only to names without an extension.
            String newPath = copyFile(targetPath, file, file.getName(), ".mp4", true);
            File videoFile = new File(newPath);
            long size = videoFile.length();
            String title = videoFile.getName();
            long dateTaken = System.currentTimeMillis();

            // The initial capacity matches the seven values put below.
            ContentValues values = new ContentValues(7);
            values.put(MediaStore.Video.Media.DATA, newPath);
            values.put(MediaStore.Video.Media.TITLE, title);
            values.put(MediaStore.Video.Media.SIZE, size);
            values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, title);
            // DATE_TAKEN holds milliseconds while DATE_MODIFIED and DATE_ADDED hold seconds, hence
            // the division by 1000.
            values.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken / 1000);
            values.put(MediaStore.Video.Media.DATE_ADDED, dateTaken / 1000);

            ContentResolver resolver = context.getContentResolver();
            Uri uri = null;
            if(null != resolver){
                try {
                    uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (uri == null) {
                MediaScannerConnection.scanFile(context, new String[]{sourcePath}, new String[]{"video/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            }
        }

    }

    /**
     * 給图片拼上水印
     *
     * @param context the context
     * @param bitmap  底图
     * @return 添加了水印的bitmap
     */
    public static Bitmap addWatermark(Context context, Bitmap bitmap) {
        Bitmap ret = null;
        if (bitmap != null) {
            // Draws on a mutable ARGB_8888 copy so the caller's bitmap stays unchanged; a null
            // input returns null.
            ret = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(ret);
            Bitmap watermakBitmap = Utils.DecodeImage(context, R.drawable.ic_watermark, 0, -1.0F, -1, -1);
            int canvasWidth = bitmap.getWidth();
            int canvasHeight = bitmap.getHeight();
            // The watermark is scaled to 20% of the image width with its aspect ratio kept, and
            // inset by 2.7% of the width from the left and bottom edges. Example: a 1000x800 photo
            // and a 300x100 watermark give padding 27 and a 200x66.7 box spanning x 27 to 227 and
            // y about 706.3 to 773.
            float mwidth = canvasWidth * 0.2f;
            float mheight = watermakBitmap.getHeight() * mwidth / watermakBitmap.getWidth();
            float padding = canvasWidth * 0.027f;

            RectF rectF = new RectF();
            rectF.left = padding;
            rectF.right = padding + mwidth;
            rectF.bottom = canvasHeight - padding;
            rectF.top = canvasHeight - padding - mheight;
            canvas.drawBitmap(watermakBitmap, null, rectF, null);
        }

        return ret;
    }

    /**
     * 小图保存进照片保存目录下
     *
     * @param context the context
     * @param image   the image
     * @return 小图保存地址 string
     */
    public static String saveBitmap(Context context, Bitmap image) {
        String fileName = null;
        if(image == null) {
            return null;
        }
        // The hex UUID name keeps repeated saves apart; the return value is whatever Utils.SaveImg
        // gives back for that path.
        fileName = FileUtils.getUUID() + ".jpg";
        String savePath = SettingInfoMgr.GetSettingInfo(context).GetPhotoSavePath() + "/"; //保存在系统图库地址
        fileName = Utils.SaveImg(context, image, savePath + fileName, 100, false);
        return fileName;
    }
    /**
     * 关闭流
     *
     * @param closeable the closeable
     */
    public static void close(Closeable closeable) {
        // Accepts null, and close errors are printed and swallowed so it can run inside finally
        // blocks.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 生成UUID字符串
     *
     * @return the uuid
     */
    public static String getUUID() {
        String s = UUID.randomUUID().toString();
        // Cuts the four hyphens out of the 8-4-4-4-12 UUID text by slicing around positions 8, 13,
        // 18 and 23, leaving 32 hex characters.
        return s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18) + s.substring(19, 23) + s.substring(24);
    }

    /**
     * 删除路径下的文件夹
     *
     * @param path the path
     * @return boolean boolean
     */
    public static boolean deleteFile(String path) {
        boolean res = false;
        // A null or empty path returns false without touching the file system.
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            // Children are removed depth-first before f.delete(), since a directory must be empty
            // to be deleted; the result reflects only the delete of path itself.
            if (f.isDirectory()) {
                String[] child_list = f.list();
                // recursively delete contents
                for (String child_name : child_list) {
                    String child_path = path + "/" + child_name;
                    deleteFile(child_path);
                }
            }
            res = f.delete();
        }

        return res;
    }


    /**
     * Returns a thumbnail of the retriever's frame, or of a bundled placeholder when no frame
     * comes back, scaled so its longer side is at most 512 pixels.
     */
    public static Bitmap getFrame(Context mContext, MediaMetadataRetriever retriever) {

        retriever.extractMetadata(9);

        Bitmap map = retriever.getFrameAtTime();
        if (map == null && map == null) {
            map = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_video_default_thumbnails);
        }

        final int inWidth = map.getWidth();
        final int inHeight = map.getHeight();

        final int MAX_SIZE = 512; // thumbnails

        int maxPixels = Math.max(inWidth, inHeight);
        // Frames already within the limit are returned as they are, with nothing recycled.
        if (maxPixels <= MAX_SIZE) {
            return map;
        }
        // Example: a 1920x1080 frame gives scale 512/1920, about 0.2667, and an output of 512x288.
        final float scale = MAX_SIZE / (float) maxPixels;
        final int outWidth = Math.round(inWidth * scale);
        final int outHeight = Math.round(inHeight * scale);
        final Bitmap resizedBitmap = Bitmap.createScaledBitmap(map, outWidth,
                outHeight, true);
        // createScaledBitmap may hand back the same object, so the source is recycled only when a
        // new bitmap was made.
        if (resizedBitmap != map) {
            map.recycle();
        }

        return resizedBitmap;

    }
}

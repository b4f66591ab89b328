/*
 * Local file helpers: list a directory's files filtered by name suffix, detect changes in a
 * folder's total size through a one-line record file, hash with MD5, format sizes, and read or
 * write texts, line lists and byte arrays. The methods share no state. Most failures are printed
 * or swallowed and reported through return values such as null, "", an empty list or false, so
 * callers must check these.
 */
package cn.garmevio.msglib.utils;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileUtils {
    /**
     * 获取目录文件列表
     */
    public static List<String> getFileList(String path, String suffix) {
        // Returns names only, not paths. The list is empty when the path is missing, is not a
        // directory, cannot be listed or holds no matching regular files. An empty suffix matches
        // every file.
        List<String> fileList = new ArrayList<String>();
        File f = new File(path);
        if (!f.exists()) {
            // file is not exists
            return fileList;
        }
        if (f.isDirectory()) {
            File[] fs = f.listFiles();
            if (fs == null || fs.length == 0) {
                return fileList;
            }
            for (int i = 0; i < fs.length; i++) {
                File f2 = fs[i];
                String name = f2.getName();
                if (f2.isFile() && name.endsWith(suffix)) {
                    fileList.add(name);
                }
            }
        }
        return fileList;
    }

    /**
     * Matching names are concatenated with no separator, so "a.txt" and "b.txt" give "a.txtb.txt".
     * listFiles returns null for a non-directory, which yields "".
     */
    public static String getFileListStr(String path, String suffix) {
        String finalListStr = "";
        StringBuffer listStr = new StringBuffer();
        File f = new File(path);
        File[] fs = f.listFiles();
        if (fs == null) {
            return finalListStr;
        }
        for (int i = 0; i < fs.length; i++) {
            File f2 = fs[i];
            String name = f2.getName();
            if (f2.isFile() && name.endsWith(suffix)) {
                listStr.append(name);
            }
        }
        finalListStr = listStr.toString();
        return finalListStr;
    }


    /**
     * 获取目录文件列表
     */
    public static HashMap<String, Long> getFileMap(String path, String suffix) {
        // Returns null rather than an empty map when the path cannot be listed. Keys are file
        // names and values are lengths in bytes.
        HashMap<String, Long> map = null;
        File f = new File(path);
        File[] fs = f.listFiles();
        if (fs != null) {
            map = new HashMap<>();
            for (int i = 0; i < fs.length; i++) {
                File f2 = fs[i];
                String name = f2.getName();
                if (f2.isFile() && name.endsWith(suffix)) {
                    map.put(name, f2.length());
                }
            }
        }
        return map;
    }

    /**
     * 获取目录文件列表
     */
    public static HashMap<String, Long> getFileMapPath(String path, String suffix) {
        // Same filtering as getFileMap(path, suffix), but keys are absolute paths; null when the
        // path cannot be listed.
        HashMap<String, Long> map = null;
        File f = new File(path);
        File[] fs = f.listFiles();
        if (fs != null) {
            map = new HashMap<>();
            for (int i = 0; i < fs.length; i++) {
                File f2 = fs[i];
                String name = f2.getName();
                if (f2.isFile() && name.endsWith(suffix)) {
                    map.put(f2.getAbsolutePath(), f2.length());
                }
            }
        }
        return map;
    }

    /**
     * 获取目录文件列表
     */
    public static HashMap<String, Long> getFileMapPath(String path) {
        // There is no suffix or isFile filter, so subdirectories are included with whatever length
        // File.length reports for them.
        HashMap<String, Long> map = null;
        File f = new File(path);
        File[] fs = f.listFiles();
        if (fs != null) {
            map = new HashMap<>();
            for (int i = 0; i < fs.length; i++) {
                File f2 = fs[i];
                map.put(f2.getAbsolutePath(), f2.length());
            }
        }
        return map;
    }

    /**
     * 获取目录文件列表
     */
    public static HashMap<String, Long> getFileMap(String path) {
        HashMap<String, Long> map = null;
        File f = new File(path);
        File[] fs = f.listFiles();
        if (fs != null) {
            map = new HashMap<>();
            for (int i = 0; i < fs.length; i++) {
                File f2 = fs[i];
                String name = f2.getName();
                map.put(name, f2.length());
            }
        }
        return map;
    }

    /**
     * 文件夹内容是否改变
     *
     * @param FilesPath  文件夹路径
     * @param RecordPath 记录文件，用于对比
     * @throws IOException
     */
    public static boolean isFilesChange(String FilesPath, String suffix, String RecordPath) throws IOException {
        // Compares the total byte size of entries whose names end with suffix against the number
        // on the first line of the record file. When they differ, it rewrites the record and
        // returns true. Only the total is compared, so edits that keep the sum unchanged return
        // false. Example: record "2048" with files of 1000 and 1048 bytes returns false; adding a
        // 10-byte file writes "2058" and returns true.
        boolean res = false;

        File Record = new File(RecordPath);
        // createNewFile throws IOException if the parent directory is missing, and that propagates
        // to the caller.
        if (!Record.exists())
            Record.createNewFile();
        FileInputStream os = new FileInputStream(Record);
        BufferedReader buReader = new BufferedReader(new InputStreamReader(os));
        String recordStr = buReader.readLine();
        long recordSize = 0;
        // A line StrUtils.isEmpty accepts leaves the recorded size at 0, so an empty folder then
        // reports no change. Unparsable text leaves -1, which no total can equal, forcing a
        // rewrite.
        if (!StrUtils.isEmpty(recordStr)) {
            recordSize = -1;
            try {
                recordSize = Long.parseLong(recordStr);
            } catch (NumberFormatException e) {
            }
        }
        os.close();
        buReader.close();

        long courrentSize = 0;
        File[] fs = new File(FilesPath).listFiles();
        for (int i = 0; fs != null && i < fs.length; i++) {
            if (fs[i].getName().endsWith(suffix)) {
                courrentSize += fs[i].length();
            }
        }
        if (recordSize != courrentSize) {
            FileOutputStream output = new FileOutputStream(Record);
            // The size is written as decimal text with no newline, which readLine parses back on
            // the next call.
            output.write((courrentSize + "").getBytes());
            output.close();
            res = true;
        }
        return res;
    }


    /**
     * 判断文件是否存在且大小一致
     */
    public static boolean fileIsExists(String strFile, long size) {
        File f = new File(strFile);
        return f.exists() && (f.length() == size);
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileIsExists(String strFile) {
        File f = new File(strFile);
        return f.exists();
    }

    /**
     * 获取文件的md5值
     */
    public static String getFileMD5(File file) {
        // Returns null for directories, missing files and any read or digest failure.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 makes the digest bytes unsigned, and %032x left-pads with zeros, so a digest
        // starting with byte 0x00 still yields 32 hex characters.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    /**
     * 字节数转换为MB
     */
    public static double byteToMega(long b, int x) {
        // Rounds bytes to megabytes with x decimal places: b=1500000, x=2 gives 1.43051... times
        // 100 = 143.05, rounded to 143, divided by 100 = 1.43.
        double v = Math.round(b / (1024.0 * 1024) * Math.pow(10, x))
                / (Math.pow(10, x) * 1.0);

        return v;
    }

    public static String getFileSizeStr(long b, int x) {
        String str = "";
        double compare = b / (1024.0 * 1024);
        // Only sizes strictly above 1 MB use the MB unit; exactly 1048576 bytes falls to the K
        // branch and prints "1024.0K" with x=1. Values print through Double.toString, so 2048
        // bytes with x=1 gives "2.0K".
        if (compare > 1) {
            double v = Math.round(b / (1024.0 * 1024) * Math.pow(10, x))
                    / (Math.pow(10, x) * 1.0);
            str = v + "MB";
        } else {
            double v = Math.round(b / (1024.0) * Math.pow(10, x))
                    / (Math.pow(10, x) * 1.0);
            str = v + "K";
        }
        return str;
    }

    /**
     * * 获取系统相册路径
     */
    public static String getAlbumPath() {
        String mAlbumPath = "";
        // The manufacturer name is matched exactly and case-sensitively; every other device gets
        // DCIM/Camera.
        if (Build.MANUFACTURER.equals("Sony")) {
            mAlbumPath = Environment.getExternalStorageDirectory() + "/DCIM/100ANDRO";
        } else {
            mAlbumPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
        }
        return mAlbumPath;
    }


    /**
     * 根据文件在本地的路径，获取文件名
     */
    public static String getFileName(String filePath) {
        // Returns the text after the last slash. With no slash, lastIndexOf gives -1 and the whole
        // string is returned; a trailing slash yields "".
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    //向sd卡上写文件
    public static boolean textToSd(String text, String dir, String FileName) {

        // Returns true only when the write and close both succeed. The text is encoded with the
        // platform default charset.
        boolean flag = false;
        File filePath = new File(dir);
        if (!filePath.exists())
            filePath.mkdirs();
        File file = new File(dir + "/" + FileName);
        try {
            // Deleting first drops any old content. A createNewFile failure is only printed, and
            // the write below is still attempted.
            file.delete();
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        FileOutputStream output;
        try {
            output = new FileOutputStream(file);
            output.write(text.getBytes());
            output.close();
            flag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static String getSdFileTextOneLine(String dir, String FileName) {
        String str = "";
        File file = new File(dir + "/" + FileName);
        try {
            FileInputStream os = new FileInputStream(file);
            BufferedReader buReader = new BufferedReader(new InputStreamReader(os));
            // Returns only the first line. An empty file makes readLine return null, so null
            // rather than "" comes back; a missing or unreadable file gives "".
            str = buReader.readLine();
            os.close();
            return str;
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            return "";
        }
    }


    //向sd卡上写文件
    public static void textListToSd(List<String> textList, String dir, String FileName) {

        File filePath = new File(dir);
        if (!filePath.exists())
            filePath.mkdirs();
        File file = new File(dir + "/" + FileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        FileOutputStream output;
        try {
            // Opening the stream truncates an existing file, so the list replaces earlier content.
            // Each entry is followed by a newline.
            output = new FileOutputStream(file);//文件输出流将数据写入到文件
            for (String text : textList) {
                output.write((text + "\n").getBytes());
            }

            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns every line without terminators. A missing file gives an empty list; an IOException
     * gives the lines read before it.
     */
    public static List<String> getSdFileText(String dir, String FileName) {
        List<String> strings = new ArrayList<>();
        File file = new File(dir + "/" + FileName);
        try {
            FileInputStream os = new FileInputStream(file);
            BufferedReader buReader = new BufferedReader(new InputStreamReader(os));
            String readLine = buReader.readLine();
            while (readLine != null) {
                strings.add(readLine);
                readLine = buReader.readLine();
            }
            os.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strings;
    }

    /**
     * 从文件中提取字节流
     */
    public static byte[] getBytesFromFile(File f) {
        // Returns null for a null file or any IOException. The whole file is held in memory, read
        // 1000 bytes at a time.
        if (f == null) {
            return null;
        }
        try {
            FileInputStream stream = new FileInputStream(f);
            ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = stream.read(b)) != -1)
                out.write(b, 0, n);
            stream.close();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * 将字节流存为文件
     *
     * @param b          文件数据流
     * @param outputFile 指定的文件路径
     */
    public static String getFileFromBytes(byte[] b, String outputFile) {
        // Returns the absolute path of the written file, or "" when opening or writing fails; the
        // catch clears file to produce that. The parent directory must already exist.
        BufferedOutputStream stream = null;
        File file = null;
        try {
            file = new File(outputFile);
            FileOutputStream fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(b);
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file != null ? file.getAbsolutePath() : "";
    }

    /**
     * Deletes depth-first: a directory's children are removed before the directory, because
     * File.delete fails on a non-empty directory. Delete results are ignored, so a child that
     * cannot be removed leaves its parent in place without any report.
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] childFile = file.listFiles();

                if (childFile == null || childFile.length == 0) {
                    file.delete();
                } else {
                    for (File file1 : childFile) {
                        deleteFile(file1);
                    }
                    file.delete();
                }
            }
        }
    }

}

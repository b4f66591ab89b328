/*
 * Performs blocking HTTP GET and POST calls over HttpURLConnection and reports each outcome as a
 * NetMsg holding the status code and body bytes, or null when any Throwable escapes. The request
 * methods are synchronized on the instance and keep their connection in the shared m_urlConn, and
 * each one's finally block ends in ClearAll, which disconnects and clears that field under
 * THREAD_LOCK. The file-saving GET streams the body to disk, posts progress through an Android
 * Handler and, when the target is a directory, takes a file name from the URL with the static name
 * helpers. POST sends either a multipart body built from FormData items or a urlencoded string
 * body.
 */
package cn.garmevio.facechatlib.utis;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 网络访问基础类
 *
 */
public class FCNetCore
{
    /**
     * 消息常量
     */
    public static final int MSG_PROGRESS = 0x1000;
    /**
     * Multipart framing pieces: each part opens with PREFIX, the boundary and CRLF, and the body
     * closes with PREFIX, boundary, PREFIX and CRLF.
     */
    protected static final String CRLF = "\r\n";
    protected static final String PREFIX = "--";
    /**
     * Used only as the Accept-Charset header value in HttpPost; the body bytes come from
     * String.getBytes() with the platform default charset.
     */
    protected static final String CHARSET = "UTF-8"; //设置编码

    /**
     * 网络请求结果
     */
    public static class NetMsg
    {
        /**
         * 数据
         */
        public byte[] m_data;
        /**
         * 状态码
         */
        public int m_stateCode = -1;
    }

    /**
     * 表单提交用的数据类
     */
    public static class FormData
    {
        /**
         * 表单名称
         */
        public String m_name = "";
        /**
         * 文件名称, 可以为空
         */
        public String m_filename = "";
        /**
         * 数据内容, 可以是以下几种<br />
         * byte[] - 字节数组<br />
         * String - 文件全路径名<br />
         */
        public Object m_data = null;
        /**
         * 数据的内容类型
         */
        public String m_mimeType = "application/octet-stream";
    }

    //**********************************************
    // 内部变量
    //**********************************************
    /**
     * 连接对象
     */
    protected HttpURLConnection m_urlConn; // connection object
    /**
     * 特殊的线程锁对象
     */
    protected final Object THREAD_LOCK = new Object(); // special lock object
    /**
     * 基础缓冲区大小
     */
    public int DEF_BUF_SIZE = 10240; // default buffer size
    /**
     * 接口超时时间, 默认为30秒
     */
    public int CONN_TIMEOUT = 30000; // connection timeout time million second
    /**
     * 读数据超时时间, 默认为30秒
     */
    public int READ_TIMEOUT = 30000; // read data timeout time million second

    //**********************************************
    // 获取数据接口
    //**********************************************
    /**
     * 使用get方法获取网络回复, 并将数据保存为文件<br />
     * 效率相对不高, 如果只是为了获取字符串, 把byte[]转成String比较容易
     * <p>java.io.BufferedOutputStream 保存字节数</p>
     *
     * @param url         - 请求地址
     * @param headerParam - http请求的头部参数, 可以为空(NULL)
     * @param savePath    - 保存路径, 为空(NULL)则不读取数据, 支持目录(结尾处有'/')<br />
     *                    目录情况下文件名取自url, 尾缀名及不合法的文件名可能无法识别
     * @param bufSize     - 缓冲区大小
     * @param progressHandler - 获取进度回调句柄
     * @return NetMsg对象 - 返回NULL则为执行出了问题, 否则相反
     */
    public synchronized NetMsg HttpGet(String url, HashMap<String, String> headerParam, String savePath, int bufSize, Handler progressHandler)
    {
        // Status starts at -1; on a non-200 reply only the status is filled and m_data stays null,
        // and with savePath null even a 200 reply reads no body.
        NetMsg out = new NetMsg();
        InputStream inputStream = null;
        BufferedOutputStream bos = null;
        // The buffer never drops below DEF_BUF_SIZE: with the default 10240, a request for 4096
        // runs with 10240, while the four-argument overload's 20480 is kept.
        if(bufSize < DEF_BUF_SIZE)
        {
            bufSize = DEF_BUF_SIZE;
        }
        try
        {
            // The connection goes into the shared field so ClearAll, from the finally block or
            // from another thread, can disconnect it.
            m_urlConn = (HttpURLConnection)new URL(url).openConnection(); // open connection
            m_urlConn.setRequestMethod("GET"); // use get method
            m_urlConn.setDoInput(true); // read data
            m_urlConn.setConnectTimeout(CONN_TIMEOUT); // connection timeout
            m_urlConn.setReadTimeout(READ_TIMEOUT); // read data timeout

            // set request header
            if(headerParam != null)
            {
                // Caller headers must be set before getResponseCode below, which sends the
                // request; setRequestProperty after that point would fail.
                for(Map.Entry<String, String> entry : headerParam.entrySet())
                {
                    m_urlConn.setRequestProperty(entry.getKey(), entry.getValue()); // add the header info one by one
                }
            }

            // get response state code
            out.m_stateCode = m_urlConn.getResponseCode(); // get response state code
            if(out.m_stateCode == HttpURLConnection.HTTP_OK)
            { // state is ok
                if(savePath != null)
                    // if save file
                {
                    if(savePath.endsWith(File.separator))
                    {
                        String name = GetSubFileName(m_urlConn.getURL().toString());
                        if(name != null)
                        // get name from 'url'
                        {
                            savePath += name;
                        }
                    }

                    // getContentLength returns -1 when the length is unknown; progress reports and
                    // the final size check both need total > 0, so they stay off then.
                    long total = m_urlConn.getContentLength(); // get enter stream total size
                    long curTotal = 0; // current read total size
                    int curSize; // current read size

                    // create file
                    bos = new BufferedOutputStream(new FileOutputStream(savePath), bufSize);
                    inputStream = m_urlConn.getInputStream();
                    byte[] buffer = new byte[bufSize];
                    long oldTime = System.currentTimeMillis();
                    long newTime;
                    // read returns -1 only at end of stream, so a zero-byte read keeps the loop
                    // going.
                    while((curSize = inputStream.read(buffer, 0, bufSize)) > -1)
                    {
                        bos.write(buffer, 0, curSize);
                        curTotal += curSize;
                        newTime = System.currentTimeMillis();

                        // Progress is throttled to at most one message per 900 ms of wall time,
                        // and only with a known length and a handler.
                        if(total > 0 && newTime - oldTime > 900 && progressHandler != null)
                            // more than 0.9 second since the last report
                        {
                            oldTime = newTime;
                            Message msg = progressHandler.obtainMessage();
                            msg.what = MSG_PROGRESS;
                            // The product is computed as a long before dividing, so large files
                            // don't overflow; with total 1000 and 500 bytes read, 99*500/1000
                            // gives 49. Capping at 99 leaves 100 for the message sent once the
                            // stream ends.
                            msg.arg1 = (int)(99 * curTotal / total); // 99% maximum
                            progressHandler.sendMessage(msg);
                        }
                    }
                    // Closing flushes the buffered bytes to disk before the path is reported;
                    // nulling the reference keeps the finally block from closing it a second time.
                    bos.close();
                    bos = null;
                    // The 100 message goes out whenever a handler is given, even with an unknown
                    // length or when the size check below fails.
                    if(progressHandler != null)
                    {
                        Message msg = progressHandler.obtainMessage();
                        msg.what = MSG_PROGRESS;
                        msg.arg1 = 100;
                        progressHandler.sendMessage(msg);
                    }

                    // For the download, m_data carries the bytes of the save path, including any
                    // appended file name, not the body.
                    out.m_data = savePath.getBytes(); // get file full save path
                    // A known length that differs from the bytes written marks the result 500
                    // while the path is still returned.
                    if(total > 0 && curTotal != total)
                    {
                        out.m_stateCode = 500; // file data error,
                    }
                }
            }
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            // Any failure, including a file that can't be created, yields null instead of a
            // NetMsg.
            out = null;
        }
        finally
        {
            if(bos != null)
            {
                try
                {
                    bos.close();
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }
            if(inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }
            // Runs last, after both streams are closed, on success and on failure alike.
            ClearAll();
        }
        return out;
    }
    public NetMsg HttpGet(String url, HashMap<String, String> headerParam, String savePath, Handler progressHandler)
    {
        // Fixes the buffer at 20480 bytes.
        return HttpGet(url, headerParam, savePath, 20480, progressHandler);
    }
    /**
     * 使用get方法获取字节数据
     *
     * @param url         - 请求地址
     * @param headerParam - http请求的头部参数, 可以为空(NULL)
     * @return NetMsg对象 - 返回NULL则为执行出了问题, 否则相反
     */
    public synchronized NetMsg HttpGet(String url, HashMap<String, String> headerParam)
    {
        // Same flow as the file download, but the body is collected in memory and returned as
        // m_data.
        NetMsg out = new NetMsg();
        InputStream inputStream = null;
        try
        {
            m_urlConn = (HttpURLConnection)new URL(url).openConnection(); // open connection
            m_urlConn.setRequestMethod("GET"); // use get method
            m_urlConn.setDoInput(true); // read data
            m_urlConn.setConnectTimeout(CONN_TIMEOUT); // connection timeout
            m_urlConn.setReadTimeout(READ_TIMEOUT); // read data timeout

            // set request header
            if(headerParam != null)
            {
                for(Map.Entry<String, String> entry : headerParam.entrySet())
                {
                    m_urlConn.setRequestProperty(entry.getKey(), entry.getValue()); // add the header info one by one
                }
            }

            // get response state code
            out.m_stateCode = m_urlConn.getResponseCode(); // get response state code
            if(out.m_stateCode == HttpURLConnection.HTTP_OK)
            { // state is ok
                int curSize; // current read size
                long total = m_urlConn.getContentLength(); // get enter stream total size
                long curTotal = 0; // current read total size
                // Starts with four times DEF_BUF_SIZE, 40960 bytes by default; the stream grows
                // past that as needed.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(DEF_BUF_SIZE << 2);
                inputStream = m_urlConn.getInputStream();

                byte[] buffer = new byte[DEF_BUF_SIZE];
                while((curSize = inputStream.read(buffer, 0, DEF_BUF_SIZE)) > -1)
                {
                    baos.write(buffer, 0, curSize);
                    curTotal += curSize;
                }
                baos.close();

                out.m_data = baos.toByteArray();
                // Unlike the download, a declared length of 0 is also checked, so a reply claiming
                // 0 bytes that sends some is marked 500.
                if(total >= 0 && curTotal != total)
                {
                    out.m_stateCode = 500; // file data error
                }
            }
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            out = null;
        }
        finally
        {
            if(inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }
            ClearAll();
        }
        return out;
    }
    public NetMsg HttpGet(String url)
    {
        // GET with no extra headers, returning the body bytes.
        return HttpGet(url, null);
    }
    //**********************************************
    // 静态函数
    //**********************************************
    /**
     * 获取路径中的文件尾缀名, 包括'.'
     *
     * @param path - 路径
     * @return 文件尾缀名, 包括'.'
     */
    public static String GetFileSuffix(String path)
    {
        // Keeps the leading dot.
        return GetFileSuffix(path, true);
    }
    /**
     * 获取路径中的文件尾缀名
     *
     * @param path    - 路径
     * @param withDot - 是否要带'.'需要, TRUE表示要带, 否则相反
     * @return 文件尾缀名(小写), 过滤后的文件名
     */
    public static String GetFileSuffix(String path, boolean withDot)
    {
        String suffix = "";
        // split takes a regex, so the dot sits in a character class; trailing empty pieces are
        // dropped, so "a." gives one piece and an empty suffix, the same as a path with no dot.
        String[] temp = path.split("[.]");
        if(temp.length > 1)
        {
            if(withDot)
            {
                suffix = ".";
            }
            // Only the text after the last dot is kept: "x.tar.GZ" gives ".gz".
            suffix += temp[temp.length - 1].toLowerCase(Locale.ENGLISH);
        }
        // Filtering cuts at '?' and drops reserved characters, so "a.png?v=1" becomes ".png?v=1"
        // and then ".png".
        return FileNameFilter(suffix);
    }
    /**
     * 从路径中获取文件名及尾缀名
     *
     * @param path - 可以是文件的路径或链接地址
     * @return 文件名及尾缀名(小写)或者路径尾部字符串, 过滤后的文件名
     */
    public static String GetSubFileName(String path)
    {
        String name = "";
        String[] temp = path.split("[/]");
        if(temp.length > 0)
        {
            String cur = temp[temp.length - 1].toLowerCase(Locale.ENGLISH);
            if(cur != null)
            {
                name = cur;
            }
        }
        return FileNameFilter(name);
    }

    //**********************************************
    // 公用辅助函数
    //**********************************************
    /**
     * 过滤Windows文件的命名的特殊字符, 如下(<br />
     * 1.不能包括所有ASCII码值在31以内、127以及特殊字\/:*?"<>|等字符;<br />
     * 2.文件名即便包括扩展名在内的所有字符的总长度不能超过255个长度;<br />
     * 3.文件名即便包括扩展名在内的所有字符的总长度不能超过218个长度(包含中文的情况下);<br />
     * 4.文件名开头不能为空格<br />
     * 5.文件名包括文件路径在内的所有字符的总长度不能超过259个长度(复制的时候)<br />
     * 6.处理'?'字符截断<br />
     * 此处只过滤[\\/:*?\"<>|]
     *
     * @param filename - 要过滤的文件名
     * @return 过滤后的文件名
     */
    public static String FileNameFilter(String filename)
    {
        if(filename != null)
        {
            // Everything from the first '?' on is dropped, cutting off a URL query; a name that
            // starts with '?' becomes empty.
            int index = filename.indexOf("?");
            if(index == 0)
            { // 开头的不需要
                filename = "";
            }
            else
            if(index > 0)
            {
                filename = filename.substring(0, index);
            }
            // Then each of \ / : * ? " < > | is removed: "a:b?c" becomes "a:b" and then "ab". A
            // null name is returned as null.
            filename = filename.replaceAll("[\\\\/:*?\"<>|]", "");
        }
        return filename;
    }

    //**********************************************
    // POST方法
    //**********************************************
    /**
     * 使用post方法填充数据<br />
     * 1.http post 数据编码方式是multipart/form-data时,http头部编码属性会自动添加上并重新设置[BOUNDARY]值, 所以http头部可以传NULL
     *
     * @param url          - 请求地址
     * @param headerParam  - http请求的头部参数, 可以为空(NULL)
     * @param bodyParam    - post字符串数据内容, 可以为空(NULL)
     * @param formData     - 表单数据, 可以为空(NULL)
     * @param oldHttp      - 为TRUE时不使用分块传输模式
     * @return NetMsg对象 - 返回NULL则为执行出了问题, 否则相反
     */
    public synchronized NetMsg HttpPost(String url, HashMap<String, String> headerParam, HashMap<String, String> bodyParam, List<FormData> formData, boolean oldHttp)
    {
        // Same result rules as the GET methods: null on any Throwable, m_data only on a 200 reply,
        // 500 on a length mismatch.
        NetMsg out = new NetMsg();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            m_urlConn = (HttpURLConnection)new URL(url).openConnection(); // open connection
            m_urlConn.setRequestMethod("POST"); // use post method
            m_urlConn.setDoInput(true); // read data
            m_urlConn.setDoOutput(true); // write data
            m_urlConn.setUseCaches(false); // don't use caches
            // Chunked mode with 0 uses the default chunk length and has to be set before
            // getOutputStream; with oldHttp the body is buffered instead, so its length can be
            // sent.
            if(!oldHttp)
            {
                m_urlConn.setChunkedStreamingMode(0);
            }
            m_urlConn.setConnectTimeout(CONN_TIMEOUT); // connection timeout
            m_urlConn.setReadTimeout(READ_TIMEOUT); // read data timeout
            // Set before the caller headers, so a caller entry with the same key replaces it.
            m_urlConn.setRequestProperty("Accept-Charset", CHARSET);

            // set request header
            if(headerParam != null)
            {
                // Caller headers come before the Content-Type set below, so a Content-Type given
                // here is overwritten.
                for(Map.Entry<String, String> entry : headerParam.entrySet())
                {
                    m_urlConn.setRequestProperty(entry.getKey(), entry.getValue()); // add the header info one by one
                }
            }

            // set formdata
            if(formData != null && formData.size() > 0)
            {
                // A fresh random boundary is made for each request and put in the Content-Type
                // header so the server can split the parts.
                String BOUNDARY = UUID.randomUUID().toString(); // boundary string
                m_urlConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                outputStream = m_urlConn.getOutputStream();
                if(bodyParam != null)
                {
                    StringBuffer temp = new StringBuffer(1024);
                    for(Map.Entry<String, String> entry : bodyParam.entrySet())
                    {
                        temp.append(PREFIX);
                        temp.append(BOUNDARY);
                        temp.append(CRLF);

                        // Keys and values are written as given, with no quoting or escaping.
                        temp.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF + CRLF);
                        temp.append(entry.getValue() + CRLF);
                    }
                    outputStream.write(temp.toString().getBytes());
                }

                if(formData != null)
                {
                    for(FormData item : formData)
                    {
                        // Items with null data are skipped entirely, header included.
                        if(item.m_data != null)
                        {
                            StringBuffer tempStr = new StringBuffer(1024);
                            tempStr.append(PREFIX);
                            tempStr.append(BOUNDARY);
                            tempStr.append(CRLF);
                            tempStr.append("Content-Disposition: form-data; name=\"" + item.m_name
                                    + "\"; filename=\"" + item.m_filename + "\""+ CRLF);

                            tempStr.append("Content-Type: " + item.m_mimeType + CRLF + CRLF);
                            outputStream.write(tempStr.toString().getBytes());

                            // Data of any other type, or a path to a missing file, still produces
                            // the part header and the closing CRLF around an empty body.
                            if(item.m_data instanceof byte[])
                            {
                                outputStream.write((byte[])item.m_data);
                            }
                            else if(item.m_data instanceof String)
                            {
                                File file = new File((String)item.m_data);
                                if (file != null && file.exists()){
                                    FileInputStream stream = null;
                                    byte [] readBuffer = new byte[1024];
                                    int len;
                                    try
                                    {
                                        stream = new FileInputStream(file);
                                        // The file is copied in 1024-byte chunks straight into the
                                        // request body.
                                        while((len = stream.read(readBuffer)) != -1)
                                        {
                                            outputStream.write(readBuffer, 0, len);
                                        }
                                    }
                                    catch(Throwable e)
                                    {
                                        e.printStackTrace();
                                        // Wrapping in IOException hands the failure to the outer
                                        // catch, so the whole request returns null.
                                        throw new IOException(e);
                                    }
                                    finally
                                    {
                                        if(stream != null){
                                            stream.close();
                                        }
                                    }
                                }



                            }
                            // CRLF ends each part's content before the next boundary line.
                            outputStream.write(CRLF.getBytes());
                        }
                    }
                }
                // The closing boundary carries the extra trailing PREFIX that marks the end of the
                // multipart body.
                String endData = PREFIX + BOUNDARY + PREFIX + CRLF;
                outputStream.write(endData.getBytes());
            }
            else // set string
            {
                // Without form items the body is key=value pairs joined by '&', not URL-encoded,
                // in HashMap iteration order: {a=1, b=2} may give "a=1&b=2". A null bodyParam
                // sends an empty body.
                m_urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                outputStream = m_urlConn.getOutputStream();
                if(bodyParam != null)
                {
                    StringBuffer temp = new StringBuffer(1024);
                    int index = 0;
                    for(Map.Entry<String, String> entry : bodyParam.entrySet())
                    {
                        if(index != 0)
                        {
                            temp.append("&");
                        }
                        temp.append(entry.getKey() + "=" + entry.getValue()); // add the body param one by one
                        index++;
                    }
                    outputStream.write(temp.toString().getBytes());
                }
            }
            // Closing the body stream finishes the request body before getResponseCode reads the
            // reply.
            if(outputStream != null)
            {
                outputStream.close();
                outputStream = null;
            }

            // get response state code
            out.m_stateCode = m_urlConn.getResponseCode(); // get response state code
            // The reply is read into memory just as in the byte-array HttpGet.
            if(out.m_stateCode == HttpURLConnection.HTTP_OK)
            { // state is ok
                int curSize; // current read size
                long total = m_urlConn.getContentLength(); // get enter stream total size
                long curTotal = 0; // current read total size
                ByteArrayOutputStream baos = new ByteArrayOutputStream(DEF_BUF_SIZE << 2);
                inputStream = m_urlConn.getInputStream();

                byte[] buffer = new byte[DEF_BUF_SIZE];
                while((curSize = inputStream.read(buffer, 0, DEF_BUF_SIZE)) > -1)
                {
                    baos.write(buffer, 0, curSize);
                    curTotal += curSize;
                }
                baos.close();

                out.m_data = baos.toByteArray();
                if(total >= 0 && curTotal != total)
                {
                    out.m_stateCode = 500; // file data error
                }
            }
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            out = null;
        }
        finally
        {
            if(outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }
            if(inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }
            ClearAll();
        }
        return out;
    }
    public NetMsg HttpPost(String url, HashMap<String, String> headerParam, HashMap<String, String> bodyParam, List<FormData> formData)
    {
        // Always uses chunked transfer.
        return HttpPost(url, headerParam, bodyParam, formData, false);
    }
    public NetMsg HttpPost(String url, HashMap<String, String> bodyParam, List<FormData> formData)
    {
        // No extra headers, chunked transfer.
        return HttpPost(url, null, bodyParam, formData, false);
    }
    public NetMsg HttpPost(String url, HashMap<String, String> bodyParam, List<FormData> formData, boolean oldHttp)
    {
        // No extra headers, with the caller's choice of chunked or buffered body.
        return HttpPost(url, null, bodyParam, formData, oldHttp);
    }
    //**********************************************
    // 资源释放函数
    //**********************************************
    /**
     * 释放内部对象
     */
    public void ClearAll()
    {
        // Locks THREAD_LOCK, not the instance monitor held by the request methods, so another
        // thread can disconnect an in-flight request; a repeat call finds null and does nothing.
        synchronized(THREAD_LOCK)
        {
            if(m_urlConn != null)
            {
                m_urlConn.disconnect();
            }
            m_urlConn = null;
        }
    }
}

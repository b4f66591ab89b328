package cn.garmevio.tianutils;

import cn.garmevio.facechatlib.utis.FCNetCore;

/**
 * The HTTP client of the app (GET, form and multipart POST over HttpURLConnection, answers as
 * NetMsg): the same class as facechatlib's FCNetCore, which holds the code.
 */
public class NetCore2 extends FCNetCore
{
}

package cn.garmevio.msglib.utils;

import static org.junit.Assert.assertEquals;

import cn.garmevio.facechatlib.utis.TimeUtils;

import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {

    /**
     * The message list hands 10-digit times as seconds and longer ones as milliseconds to
     * TimeUtils.friendly_time, which reads Beijing time: a message half a minute old shows
     * "1分钟前" whatever the device's zone.
     */
    @Test
    public void messageTimesShowAsBeijingTime() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("2017-07-14 10:40:00", DateUtils.getDateStrFromS(1500000000L));
            assertEquals("2017-07-14 10:40:00", DateUtils.getDateStrFromMs(1500000000123L));

            long now = System.currentTimeMillis();
            assertEquals("1分钟前", TimeUtils.friendly_time(DateUtils.getDateStrFromS(now / 1000 - 30)));
            assertEquals("1分钟前", TimeUtils.friendly_time(DateUtils.getDateStrFromMs(now - 30000)));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}

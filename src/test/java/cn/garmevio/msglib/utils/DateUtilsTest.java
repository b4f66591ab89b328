package cn.garmevio.msglib.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {

    /**
     * The message list hands 10-digit times as seconds and longer ones as milliseconds; both give
     * the Beijing wall time that TimeUtils.friendly_time reads, whatever the device's zone.
     */
    @Test
    public void secondsAndMillisecondsGiveBeijingTime() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("2017-07-14 10:40:00", DateUtils.getDateStrFromS(1500000000L));
            assertEquals("2017-07-14 10:40:00", DateUtils.getDateStrFromMs(1500000000123L));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}

package cn.garmevio.msglib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StrUtilsTest {

    /**
     * Pages test fields with isEmpty before equals/parse: only null and "" count as empty.
     */
    @Test
    public void onlyNullAndEmptyAreEmpty() {
        assertTrue(StrUtils.isEmpty(null));
        assertTrue(StrUtils.isEmpty(""));
        assertFalse(StrUtils.isEmpty(" "));
        assertFalse(StrUtils.isEmpty("null"));
    }

    /**
     * The message sign is made over JSONObject text with its escapes undone, so the server sees
     * the same characters: "\/" becomes "/", "\\uXXXX" the character, "\\\\" one backslash.
     */
    @Test
    public void unescapeJavaUndoesJsonEscapes() {
        assertEquals("{\"url\":\"http://a.example/x\",\"t\":\"中\\\"\n\"}",
                StrUtils.unescapeJava("{\"url\":\"http:\\/\\/a.example\\/x\",\"t\":\"\\u4e2d\\\\\\\"\\n\"}"));
        assertEquals("end\\", StrUtils.unescapeJava("end\\"));
        assertEquals("\\uZZ", StrUtils.unescapeJava("\\uZZ"));
    }
}

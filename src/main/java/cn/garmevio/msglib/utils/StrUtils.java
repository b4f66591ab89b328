package cn.garmevio.msglib.utils;

public class StrUtils {

    /**
     * Null or "" is empty; any other text, even blanks, is not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Turns Java escapes back into the characters they stand for: \\uXXXX, \\n, \\t, \\r, \\b,
     * \\f, \\\\, \\" and \\'. Any other escaped character, such as the \\/ of JSONObject.toString(),
     * stands for itself. A trailing lone backslash is kept.
     */
    public static String unescapeJava(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(str.length());
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            if (ch != '\\' || i + 1 >= len) {
                out.append(ch);
                continue;
            }
            char next = str.charAt(++i);
            switch (next) {
                case 'u':
                    if (i + 4 < len) {
                        try {
                            out.append((char) Integer.parseInt(str.substring(i + 1, i + 5), 16));
                            i += 4;
                            break;
                        } catch (NumberFormatException e) {
                        }
                    }
                    out.append('\\').append(next);
                    break;
                case 'n':
                    out.append('\n');
                    break;
                case 't':
                    out.append('\t');
                    break;
                case 'r':
                    out.append('\r');
                    break;
                case 'b':
                    out.append('\b');
                    break;
                case 'f':
                    out.append('\f');
                    break;
                default:
                    out.append(next);
                    break;
            }
        }
        return out.toString();
    }
}

/*
 * Escapes user text so it can be embedded in a SQLite LIKE pattern that uses '/' as its escape
 * character.
 */
package com.zalvilor.android.browser.util;

import android.text.TextUtils;

public class SqliteEscape {

    /**
     * Null or empty input returns null. Wildcards, brackets and the listed symbols gain a '/'
     * prefix, '/' itself is doubled so it is not read as an escape, and a single quote is doubled
     * as in SQL string literals. For "50%_off's" the result is "50/%/_off''s"; the query must
     * declare ESCAPE '/' for the prefixes to take effect.
     */
    public static String escapeLike(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        } else {
            StringBuffer buf = new StringBuffer();
            int len = str.length();

            for (int i = 0; i < len; ++i) {
                char chars = str.charAt(i);
                switch (chars) {
                    case '/':
                        buf.append("//");
                        break;
                    case '[':
                        buf.append("/[");
                        break;
                    case ']':
                        buf.append("/]");
                        break;
                    case '%':
                        buf.append("/%");
                        break;
                    case '&':
                        buf.append("/&");
                        break;
                    case '_':
                        buf.append("/_");
                        break;
                    case '\'':
                        buf.append("''");
                        break;
                    case '(':
                        buf.append("/(");
                        break;
                    case ')':
                        buf.append("/)");
                        break;
                    default:
                        buf.append(chars);
                }
            }

            return buf.toString();
        }
    }
}

/*
 * Joins the string forms of a list's or a set's elements with a delimiter and skips any element
 * whose trimmed string is empty. A null collection gives an empty string. Both methods run the
 * same loop.
 */
package com.quararex.login;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 用于拼接对象集合
 *
 */
public final class CollectionJoiner {
    /**
     * 拼接List
     * @param list
     * @param delimiter
     * @return
     */
    public static String joinList(List list, String delimiter){
        StringBuffer buffer = new StringBuffer("");
        if (list == null){
            return buffer.toString();
        }
        int index = 0;
        Iterator it = list.iterator();
        while (it.hasNext()){
            Object e = it.next();
            // A skipped element does not advance the counter, so delimiters are never doubled:
            // ["a", " ", "b"] with "," gives "a,b".
            if (e.toString() == null || "".equals(e.toString().trim()))
                continue;
            // The counter counts only kept elements, so the delimiter goes before every kept
            // element except the first.
            if (index > 0){
                buffer.append(delimiter);
            }
            buffer.append(e.toString());
            index++;
        }
        return buffer.toString();
    }

    /**
     * 拼接Set
     * @param set
     * @param delimiter
     * @return
     */
    public static String joinSet(Set set, String delimiter){
        StringBuffer buffer = new StringBuffer("");
        if (set == null){
            return buffer.toString();
        }
        int i = 0;
        Iterator it = set.iterator();
        // The order comes from the set's iterator, so a HashSet gives no fixed output order.
        while (it.hasNext()){
            Object e = it.next();
            if (e.toString() == null || "".equals(e.toString().trim()))
                continue;
            if (i > 0){
                buffer.append(delimiter);
            }
            buffer.append(e.toString());
            i++;
        }
        return buffer.toString();
    }
}

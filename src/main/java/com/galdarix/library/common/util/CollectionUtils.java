/*
 * Filters a list with a predicate, checks for emptiness with null counted as empty, and maps a
 * list through CollectionUtil.convertList.
 */
package com.galdarix.library.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {

    public interface Filter<T> {
        boolean accept(T item);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * A null list gives a new empty list, and a null filter keeps every item; order is kept.
     */
    public static <T> ArrayList<T> filter(List<T> list, Filter<T> filter) {
        ArrayList<T> result = new ArrayList<T>();
        if (list == null) {
            return result;
        }
        for (T item : list) {
            if (filter == null || filter.accept(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public static <A, B> List<B> map(List<A> list, Converter<A, B> converter) {
        // Throws IllegalArgumentException for a null list or converter, unlike filter.
        return CollectionUtil.convertList(list, converter);
    }
}

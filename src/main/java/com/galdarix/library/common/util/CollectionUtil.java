/*
 * Checks collections for emptiness, treating null as empty, and converts a list or a map through a
 * Converter into a new collection.
 */
package com.galdarix.library.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * @throws IllegalArgumentException when the list or the converter is null
     */
    public static <A, B> ArrayList<B> convertList(List<A> list, Converter<A, B> converter) {
        // Unlike isEmpty, this rejects a null input instead of treating it as empty.
        if (list == null || converter == null) {
            throw new IllegalArgumentException("convertList with null list or converter");
        }
        // The result keeps the input's order and size; null items are passed to the converter as
        // they are.
        ArrayList<B> result = new ArrayList<B>(list.size());
        for (A item : list) {
            result.add(converter.convert(item));
        }
        return result;
    }

    public static <K, A, B> HashMap<K, B> convertMap(Map<K, A> map, Converter<A, B> converter) {
        if (map == null || converter == null) {
            throw new IllegalArgumentException("convertMap with null map or converter");
        }
        // A HashMap does not keep the source map's iteration order; keys are reused unchanged.
        HashMap<K, B> result = new HashMap<K, B>();
        for (Map.Entry<K, A> entry : map.entrySet()) {
            result.put(entry.getKey(), converter.convert(entry.getValue()));
        }
        return result;
    }
}

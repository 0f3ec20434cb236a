/*
 * Delegates list conversion to CollectionUtil.convertList, which throws for a null list or
 * converter.
 */
package com.galdarix.library.common.util;

import java.util.List;

public class ListUtil {

    public static <A, B> List<B> convert(List<A> list, Converter<A, B> converter) {
        return CollectionUtil.convertList(list, converter);
    }
}

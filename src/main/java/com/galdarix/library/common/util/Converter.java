package com.galdarix.library.common.util;

/**
 * Maps one value to another.
 */
public interface Converter<A, B> {
    B convert(A value);
}

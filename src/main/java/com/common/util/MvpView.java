/*
 * Empty interface with no methods, shared as a common type by implementers.
 */
package com.common.util;

public interface MvpView {
   
}

package com.galdarix.uhome.base.api;

/**
 * Extra data a device is asked to put into its bind information.
 */
public class BindExtraInfo {
}

package com.galdarix.uhome.base.model;

/** Protocol family a device speaks: the standard one or EPP. */
public enum ProtocolType {
    DEV_PROT_STD, DEV_PROT_EPP
}

package com.branoro.msmartsdk.access.cloud.response.family;

/**
 * Result of creating a family: its id and number.
 */
public class AddFamilyResult {
    public String id;
    public String number;
}

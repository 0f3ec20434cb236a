/*
 * Holds the single family found by a search, wrapped in homegroup, with the creator's email,
 * mobile and nickname alongside the family's own fields.
 */
package com.branoro.msmartsdk.access.cloud.response.family;

/**
 * Result of homegroup/search: a family and its creator.
 */
public class SearchFamilyResult {
    public Homegroup homegroup;

    public class Homegroup {
        public String id;
        public String name;
        public String number;
        public String des;
        public String address;
        public String coordinate;
        public String createTime;
        public String creatorEmail;
        public String creatorMobile;
        public String creatorNickname;
    }
}

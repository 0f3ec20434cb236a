package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

/**
 * The data of the gateway cloud's reply to domain/list.
 */
public class DomainList {
    private List<Domain> list;

    public List<Domain> getList() {
        return list;
    }

    public class Domain {
        private String id;
        private String name;

        public String getID() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

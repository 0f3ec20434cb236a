/*
 * Serializable description of one device, held as a tree of public fields: identity strings at the
 * top, then domain, master and house references, property data and status data, each nested as its
 * own inner class. The toString methods chain downward. Each level prints its own fields and wraps
 * child output in braces, so the outer toString gives a full dump of whatever parts are present.
 * Every nested class is non-static, so each instance is tied to an enclosing instance and can only
 * be created through one.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.io.Serializable;
import java.util.List;

public class DeviceNew implements Serializable{
    public String devId;
    public String idType;
    public String devName;

    /**
     * Domain, Master and House each print two labelled fields separated by a space, and a null
     * field prints as the word null.
     */
    public class Domain implements Serializable{
        public String domainId;
        public String domainName;

        @Override
        public String toString() {
            return "domainName：" + domainName + " domainId："+domainId;
        }
    }

    public class Master implements Serializable{
        public String masterId;
        public String masterName;

        @Override
        public String toString() {
            return "masterId：" + masterId + " masterName："+masterName;
        }
    }

    public class House implements Serializable{
        public String houseId;
        public String houseName;

        @Override
        public String toString() {
            return "houseId：" + houseId + " houseName："+houseName;
        }
    }

    public Domain domain;
    public Master master;
    public House house;
    public DevProps devProps;
    public DevStats devStats;

    public class DevStats implements Serializable{

        public class EndlistStats implements Serializable{
            public class Event implements Serializable {
                /**
                 * OnOff is a primitive int, so an unset value stays 0 and prints as OnOff:0.
                 */
                public int OnOff;

                @Override
                public String toString() {
                    return "OnOff:" + OnOff;
                }
            }

            public int endpoint;
            public Event event;

            @Override
            public String toString() {
                // A null event prints as event:{null}, because string concatenation renders null
                // as the word null.
                return "endpoint:" + endpoint + " event:{" + event + "}";
            }
        }

        public String guard;
        public String status;
        public String onlineStatus;
        public List<EndlistStats> endlist;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("guard:" + guard);
            builder.append(" status:" + status);
            builder.append(" onlineStatus:" + onlineStatus);
            // A null list and an empty list both print as endlist: null, so the output does not
            // tell them apart.
            if (endlist != null && endlist.size() > 0) {
                builder.append(" endlist:{");
                // Entries are joined with no separator; two endpoints give endpoint:1
                // event:{OnOff:1}endpoint:2 event:{OnOff:0}.
                for(EndlistStats endlistStats : endlist) {
                    builder.append("" + endlistStats.toString());
                }
                builder.append("}");
            } else {
                builder.append(" endlist: null");
            }

            return builder.toString();
        }
    }

    public class DevProps implements Serializable{

        public class EndlistProps implements Serializable{
            public String name;

            @Override
            public String toString() {
                return "name:" + name;
            }
        }

        public String modelid;
        public String is_alarm_device;
        public String applianceType;
        public String sn;
        public List<EndlistProps> endlist;
        public String modelNumber;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            // Unlike the status dump, each property is printed only when non-null, so a null
            // modelid makes the output start with a space.
            if (modelid != null) {
                builder.append("modelid:" + modelid);
            }

            if (is_alarm_device != null) {
                builder.append(" is_alarm_device:" + is_alarm_device);
            }

            if (applianceType != null) {
                builder.append(" applianceType:" + applianceType);
            }

            if (sn != null) {
                builder.append(" sn:" + sn);
            }

            if (modelNumber != null) {
                builder.append(" modelNumber:" + modelNumber);
            }

            if (endlist != null && endlist.size() > 0) {
                // The list label has no leading space or colon, so modelid:M1 with one entry named
                // a prints as modelid:M1 endlist: null when the list is empty, but as
                // modelid:M1endlist{name:a} when it has that entry.
                builder.append("endlist{");
                for(EndlistProps endlistProps : endlist) {
                    builder.append("" + endlistProps.toString());
                }
                builder.append("}");
            } else {
                builder.append(" endlist: null");
            }

            return builder.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The three identity fields are always printed, with null ones as null. Full-width colons
        // are used here and in the Domain, Master and House dumps, while the status and property
        // dumps use ASCII colons.
        builder.append("devId：" + devId);
        builder.append(" idType：" + idType);
        builder.append(" devName：" + devName);

        // Each child part is appended only when present, so an absent part leaves no label at all.
        if(domain != null) {
            builder.append(" domain:{" + domain.toString() + "}");
        }

        if(master != null) {
            builder.append(" master:{" + master.toString() + "}");
        }

        if(house != null) {
            builder.append(" house:{" + house.toString() + "}");
        }

        if(devProps != null) {
            // The property and status dumps each start on a new line after a CRLF break, while
            // domain, master and house stay on the first line.
            builder.append("\r\ndevProps:{" + devProps.toString() + "}");
        }

        if(devStats != null) {
            builder.append("\r\ndevStats:{" + devStats.toString() + "}");
        }

        return builder.toString();
    }
}

/*
 * Response listing appliance serial numbers, each kept encrypted in a Container; getList decrypts
 * every entry with the SDK data key.
 */
package com.branoro.msmartsdk.access.cloud.response;

import com.branoro.msmartsdk.access.common.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplianceSNApExistsResult implements Serializable {

    private List<Container> containers;

    public class Container {
        private String encryptedSn;

        public String getSn() {
            return Utils.decodeAES128(encryptedSn);
        }
    }

    public List<String> getList() {
        List<String> list = new ArrayList<>();
        // containers must be non-null here; a serial that fails to decrypt becomes a null entry,
        // since Utils.decodeAES128 returns null on any error.
        for (Container container : containers) {
            list.add(container.getSn());
        }
        return list;
    }
}

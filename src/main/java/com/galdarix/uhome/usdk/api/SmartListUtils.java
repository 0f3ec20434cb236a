/*
 * Static helpers that filter uSDKDevice lists by type and convert between the API's
 * SmartDeviceEntry lists and the smart core's SmartEntity lists.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.util.CollectionUtils;
import com.galdarix.uhome.smart.core.SmartEntity;

import java.util.ArrayList;
import java.util.List;

public class SmartListUtils {
    /**
     * A null list or null types returns deviceList as is. Empty types, or a types list containing
     * ALL_TYPE, return the same list instance, not a copy. Otherwise CollectionUtils.filter keeps
     * the devices whose type is in types.
     */
    public static ArrayList<uSDKDevice> filterByType(final ArrayList<uSDKDevice> deviceList,
                                                     final ArrayList<uSDKDeviceTypeConst> types) {
        if (deviceList == null || types == null) {
            return deviceList;
        }

        if (types.isEmpty() || types.contains(uSDKDeviceTypeConst.ALL_TYPE)) {
            return deviceList;
        }

        return CollectionUtils.filter(deviceList, new CollectionUtils.Filter<uSDKDevice>() {
            @Override
            public boolean accept(uSDKDevice device) {
                return types.contains(device.getType());
            }
        });
    }

    /**
     * Null input gives an empty list. The result holds the same entry objects, only upcast.
     */
    public static ArrayList<SmartEntity> toSmartEntities(List<SmartDeviceEntry> deviceEntryList) {
        if (deviceEntryList == null) {
            deviceEntryList = new ArrayList<SmartDeviceEntry>(0);
        }
        ArrayList<SmartEntity> smartEntityList = new ArrayList<SmartEntity>(deviceEntryList.size());
        smartEntityList.addAll(deviceEntryList);
        return smartEntityList;
    }

    /**
     * Builds a new SmartDeviceEntry from each key and value, so changes to the result do not reach
     * the source entities. Null input gives an empty list.
     */
    public static ArrayList<SmartDeviceEntry> fromSmartEntities(List<SmartEntity> smartEntityList) {
        if (smartEntityList == null) {
            smartEntityList = new ArrayList<SmartEntity>(0);
        }
        ArrayList<SmartDeviceEntry> deviceEntryList = new ArrayList<SmartDeviceEntry>(smartEntityList.size());
        for (SmartEntity smartEntity : smartEntityList) {
            deviceEntryList.add(new SmartDeviceEntry(smartEntity.getKey(), smartEntity.getValue()));
        }
        return deviceEntryList;
    }
}

/*
 * Serializable wrapper exposing a private list of HouseInfo entries through a getter only.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.io.Serializable;
import java.util.List;

public class HomeList implements Serializable{

    public List<HouseInfo> getHouseinfos() {
        return houseinfos;
    }

    //家庭列表
    private List<HouseInfo> houseinfos;
}

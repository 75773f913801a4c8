/*
 * Copies one city from a CityInfoTo protobuf message, with its id, its name and one CKBase for
 * each base in the message, into a Serializable form that can be stored as JSON.
 */
package com.module;

import com.pb.base.BaseCMDStub;

import java.io.Serializable;
import java.util.ArrayList;

public class CKBCity implements Serializable {
    private long cityId;
    private String cityName = "";
    /**
     * Null when the message carried no base list, which changeCity guards against with
     * ListUtils.isEmpty.
     */
    private ArrayList<CKBase> ckbList;
    
    public CKBCity(BaseCMDStub.CityInfoTo info) {
        super();
        cityId = Long.valueOf(info.getCityId());
        cityName = info.getCityName();
        // The list is built only when the message returns one; order follows the message.
        if (info.getCityBaseListList() != null) {
            ckbList = new ArrayList<CKBase>();
            for (BaseCMDStub.CityBaseInfoTo ckb : info.getCityBaseListList()) {
                ckbList.add(new CKBase(ckb));
            }
        }
    }
    
    public long getCityId() {
        return cityId;
    }
    public void setCityId(long cityId) {
        this.cityId = cityId;
    }
    public String getCityName() {
        return cityName;
    }
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
    public ArrayList<CKBase> getCkbList() {
        return ckbList;
    }
    public void setCkbList(ArrayList<CKBase> ckbList) {
        this.ckbList = ckbList;
    }
    
    
}

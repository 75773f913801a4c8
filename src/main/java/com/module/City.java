/*
 * City id and name, either copied from a BaseCMDStub.BaseCodeTo or left at their defaults by the
 * no-argument constructor.
 */
package com.module;

import com.pb.base.BaseCMDStub;

import java.io.Serializable;

/**
 * Serializable, and also persisted as JSON through BasicInfoCookieSP, like CKBCity.
 */
public class City implements Serializable {
    private long cityId;
    private String cityName = "";

    /**
     * Leaves the id at 0 and the name empty. Only the name can be changed later, through
     * setCityName.
     */
    public City() {
        super();
    }

    public City(BaseCMDStub.BaseCodeTo info) {
        super();
        cityId = info.getCityId();
        cityName = info.getCityName();
    }

    public long getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}

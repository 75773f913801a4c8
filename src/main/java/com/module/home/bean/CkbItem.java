/*
 * Serializable holder for one row of a list that mixes letter headings, cities and bases: type is
 * set to LETTERS, CITIES or BASE, and cityFirstPinYin, city or base carry that row's data.
 */
package com.module.home.bean;

import com.pb.base.BaseCMDStub;

import java.io.Serializable;

public class CkbItem implements Serializable {
    public static int LETTERS = 0;
    public static int CITIES = 1;
    public static int BASE = 2;
    private String cityFirstPinYin;
    private int type;
    /**
     * Nothing in this class ties type to whether base or city is filled, so readers should branch
     * on type before using either.
     */
    private BaseCMDStub.CityBaseInfoTo base;
    private BaseCMDStub.CityInfoTo city;

    public String getCityFirstPinYin() {
        return cityFirstPinYin;
    }

    public void setCityFirstPinYin(String cityFirstPinYin) {
        this.cityFirstPinYin = cityFirstPinYin;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BaseCMDStub.CityBaseInfoTo getBase() {
        return base;
    }

    public void setBase(BaseCMDStub.CityBaseInfoTo base) {
        this.base = base;
    }

    public BaseCMDStub.CityInfoTo getCity() {
        return city;
    }

    public void setCity(BaseCMDStub.CityInfoTo city) {
        this.city = city;
    }
}

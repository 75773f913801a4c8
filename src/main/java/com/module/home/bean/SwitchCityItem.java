/*
 * Serializable row for a city list that mixes letter headings and cities: type holds LETTERS or
 * CITIES, with cityFirstPinYin and city as the row's data.
 */
package com.module.home.bean;

import com.pb.base.BaseCMDStub;

import java.io.Serializable;

public class SwitchCityItem implements Serializable {
    public static int LETTERS = 0;
    public static int CITIES = 1;
    private String cityFirstPinYin;
    /**
     * Plain int meant to match LETTERS or CITIES; the setter does not check that the value is one
     * of them.
     */
    private int type;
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

    public BaseCMDStub.CityInfoTo getCity() {
        return city;
    }

    public void setCity(BaseCMDStub.CityInfoTo city) {
        this.city = city;
    }
}

/*
 * Builds its City list from the BaseCodeTo entries of a ProvinceBaseCode, keeping the order given.
 */
package com.module;

import com.pb.base.BaseCMDStub;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 省份和它的城市. Persisted as JSON inside ProvinceList.
 */
public class Province implements Serializable {
    private ArrayList<City> cities = new ArrayList<City>();

    public Province(BaseCMDStub.ProvinceBaseCode info) {
        super();
        for (BaseCMDStub.BaseCodeTo city : info.getBaseCodeListList()) {
            cities.add(new City(city));
        }
    }

    /**
     * Returns the field itself, so any change a caller makes to the list changes this province.
     */
    public ArrayList<City> getCities() {
        return cities;
    }
}

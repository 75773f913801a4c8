/*
 * Keeps one process-wide copy of the CKB list, the province and city list, the current city and
 * the current base. Each getter loads its field from BasicInfoCookieSP on first use, and each
 * setter writes through to it, so the values survive a restart. changeCity sets the current city
 * and then picks the first base listed for a CKB city with the same name.
 */
package com.module;

import android.text.TextUtils;

import com.alanyan.utils.ListUtils;

public class BasicInfoCookie {
    private static BasicInfoCookie instance;

    public static BasicInfoCookie getInstance() {
        if (instance == null) {
            instance = new BasicInfoCookie();
        }
        return instance;
    }

    private CKBList ckbList;
    private ProvinceList cityList;
    private City currentCity;

    private CKBase currentCKbase;

    /**
     * If nothing is stored, the field stays null, so every call reads storage again.
     */
    public CKBList getCkbList() {
        if (ckbList == null) {
            ckbList = BasicInfoCookieSP.getCkbList();
        }
        return ckbList;
    }

    /**
     * Saving null writes an empty string, which getCkbList reads back as null.
     */
    public void setCkbList(CKBList ckbList) {
        this.ckbList = ckbList;
        BasicInfoCookieSP.saveCkbList(this.ckbList);
    }

    public ProvinceList getCityList() {
        if (cityList == null) {
            cityList = BasicInfoCookieSP.getCityList();
        }
        return cityList;
    }

    public void setCityList(ProvinceList cityList) {
        this.cityList = cityList;
        BasicInfoCookieSP.saveCityList(this.cityList);
    }

    public City getCurrentCity() {
        if (currentCity == null) {
            currentCity = BasicInfoCookieSP.getCurrentCity();
        }
        return currentCity;
    }

    /**
     * Private, so outside code changes the current city only through the two changeCity overloads.
     */
    private void setCurrentCity(City currentCity) {
        this.currentCity = currentCity;
        BasicInfoCookieSP.saveCurrentCity(this.currentCity);
    }

    public CKBase getCurrentCKbase() {
        if (currentCKbase == null) {
            currentCKbase = BasicInfoCookieSP.getCurrentCKBase();
        }
        return currentCKbase;
    }

    public void setCurrentCKbase(CKBase currentCKbase) {
        this.currentCKbase = currentCKbase;
        BasicInfoCookieSP.saveCurrentCKBase(this.currentCKbase);
    }

    /**
     * Reads the cityList and ckbList fields directly rather than through their getters, so data
     * not yet loaded in this process counts as absent. With no city list, the city becomes a bare
     * City that holds only the name. With no CKB list, the base stays as it was.
     */
    public void changeCity(String cityName) {
        if (!TextUtils.isEmpty(cityName)) {
            if (cityList != null && cityList.getProvinces() != null) {
                // The break leaves only the inner loop, so later provinces are still searched; if
                // two provinces hold the same name, the last match becomes current. With no match,
                // the current city is unchanged.
                for (Province elemPro : cityList.getProvinces()) {
                    for (City elemCity : elemPro.getCities()) {
                        if (cityName.equals(elemCity.getCityName())) {
                            setCurrentCity(elemCity);
                            break;
                        }
                    }
                }
            } else {
                City newCity = new City();
                newCity.setCityName(cityName);
                setCurrentCity(newCity);
            }
            // The chosen base goes through setCurrentCKbase, so it is written to preferences with
            // the city. The first base of the matching city is taken, and an empty or null list
            // leaves the base unchanged.
            if (ckbList != null) {
                for (CKBCity elemCity : ckbList.getCkbCities()) {
                    if (elemCity.getCityName().equals(cityName)) {
                        if (!ListUtils.isEmpty(elemCity.getCkbList())) {
                            setCurrentCKbase(elemCity.getCkbList().get(0));
                        }
                        // The search stops at the first CKB city with this name, even when its
                        // base list is empty.
                        break;
                    }
                }
            }
        }

    }
    
    /**
     * Stores the given city as it is, without looking it up in the city list; the base is then
     * chosen by the city's name, as in the String overload.
     */
    public void changeCity(City city) {
        if (city != null) {
            setCurrentCity(city);
            if (ckbList != null) {
                for (CKBCity elemCity : ckbList.getCkbCities()) {
                    if (elemCity.getCityName().equals(city.getCityName())) {
                        if (!ListUtils.isEmpty(elemCity.getCkbList())) {
                            setCurrentCKbase(elemCity.getCkbList().get(0));
                        }
                        break;
                    }
                }
            }
        }
    }

}

/*
 * Flattens the grouped CityInfo messages into one list of CKBCity, keeping the group order and
 * then the city order within each group.
 */
package com.module;

import com.pb.base.BaseCMDStub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CKBList implements Serializable {
    private ArrayList<CKBCity> ckbCities = new ArrayList<CKBCity>();
    
    /**
     * infoList must not be null, since the for-each over it would throw a NullPointerException.
     */
    public CKBList(List<BaseCMDStub.CityInfo> infoList) {
       super();
       for (BaseCMDStub.CityInfo group : infoList) {
          for (BaseCMDStub.CityInfoTo city: group.getCityInfoToListList()) {
              ckbCities.add(new CKBCity(city));
          }
       }
    }
    
    public ArrayList<CKBCity> getCkbCities() {
        return ckbCities;
    }

    public void setCkbCities(ArrayList<CKBCity> ckbCities) {
        this.ckbCities = ckbCities;
    }
    
    
    
}

/*
 * Holds the provinces that make up the city list, built either from an existing Province list or
 * from protobuf ProvinceBaseCode messages.
 */
package com.module;

import com.pb.base.BaseCMDStub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProvinceList implements Serializable {
    private ArrayList<Province> provinces;

    public ProvinceList(ArrayList<Province> pros) {
        super();
        // Keeps the caller's list itself, so later changes to it show here.
        this.provinces = pros;
    }

    public ProvinceList(List<BaseCMDStub.ProvinceBaseCode> pbProvinceList) {
        super();
        // A null input leaves provinces null, a case changeCity checks before it iterates.
        if (pbProvinceList != null ) {
            provinces = new ArrayList<Province>();
            for (BaseCMDStub.ProvinceBaseCode pro: pbProvinceList) {
                provinces.add(new Province(pro));
            }
        }
    }

    public ArrayList<Province> getProvinces() {
        return provinces;
    }

    public void setProvinces(ArrayList<Province> provinces) {
        this.provinces = provinces;
    }
    
}

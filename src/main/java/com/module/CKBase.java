/*
 * Value object holding one maker base's id and name, copied once from a BaseCMDStub.CityBaseInfoTo
 * at construction. It has getters only, so the values stay fixed afterwards.
 */
package com.module;

import com.pb.base.BaseCMDStub;

import java.io.Serializable;

/**
 * 创客基地. Persisted as JSON through BasicInfoCookieSP and inside CKBCity.
 */
public class CKBase implements Serializable {
    private long baseId;
    private String baseName = "";

    public CKBase(BaseCMDStub.CityBaseInfoTo info) {
        super();
        baseId = Long.valueOf(info.getBaseId());
        baseName = info.getBaseName();
    }

    public long getBaseId() {
        return baseId;
    }

    public String getBaseName() {
        return baseName;
    }
}

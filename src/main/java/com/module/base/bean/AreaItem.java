/*
 * Row model for a province/city list, exposing the row kind together with its title or its cities.
 */
package com.module.base.bean;

import com.module.City;

import java.io.Serializable;
import java.util.List;

/**
 * 省市列表的一行：省份标题(PROVINCE)或一行城市(CITIES)。
 */
public class AreaItem implements Serializable {
	public static final int PROVINCE = 0;
	public static final int CITIES = 1;

	/**
	 * An unset int is 0, which equals PROVINCE.
	 */
	private int type;
	private String provinceName;
	private List<City> cities;

	public int getType() {
		return type;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public List<City> getCities() {
		return cities;
	}
}

/*
 * Serializable holder for one label String, read and written through its getter and setter.
 */
package com.module.base.bean;

import java.io.Serializable;

public class LabelItem implements Serializable {
	
	/**
	 * String 标签
	 */
	private String baseLableArr;
	
	public String getBaseLableArr() {
		return baseLableArr;
	}

	public void setBaseLableArr(String baseLableArr) {
		this.baseLableArr = baseLableArr;
	}

}

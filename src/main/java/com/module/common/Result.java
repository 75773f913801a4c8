/*
 * JSON reply bean that maps only the result field.
 */
package com.module.common;

/**
 * 通用json返回结果, result为"1"表示成功
 */
public class Result {

	private String result;

	public String getResult() {
		return result;
	}
}

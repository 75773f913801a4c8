package com.module.common.bean;

/**
 * 详情内容的一项. type: 1标题, 2图片地址, 3文本, 4分割线
 */
public class DetailsItem {

	private String type;
	private String value;

	/**
	 * 不是数字的type返回0
	 */
	public int getTypeInt() {
		try {
			return Integer.parseInt(type);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getValue() {
		return value;
	}
}

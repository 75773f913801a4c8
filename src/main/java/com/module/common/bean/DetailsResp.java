/*
 * JSON root for a details reply, mapping its context array to DetailsItem objects.
 */
package com.module.common.bean;

import java.util.List;

/**
 * 详情内容(json), 如 {"context":[{"type":"1","value":"标题"}]}
 */
public class DetailsResp {

	private List<DetailsItem> context;

	public List<DetailsItem> getContext() {
		return context;
	}
}

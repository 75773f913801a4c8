/*
 * Serializable holder for a push notification's custom JSON content: a message type that decides
 * how a click is handled, plus a string of parameters.
 */
package com.module.common;

import java.io.Serializable;

public class PushWrapper implements Serializable{
	private String messageType;	//消息类型, newOrder
	
	private String params;	//参数

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
	
	
}

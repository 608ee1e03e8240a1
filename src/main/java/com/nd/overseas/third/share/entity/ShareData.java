/*
 * Holds one mutable string value for a share message body, read and written through its accessors.
 */
package com.nd.overseas.third.share.entity;

/**
 * 封装分享消息体
 */
public class ShareData {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void attachShare(Share share) {

	}
}

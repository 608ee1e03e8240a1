/*
 * Holds one row of the orderinfo table as OrderManager reads and writes it. It has no appKey or
 * publicKey fields, so OrderManager stores those columns as empty strings.
 */
package com.nd.paysdk.storage;

/**
 * 订单实体信息
 *
 */
public class OrderInfo {

	/**
	 * Values stored in payState; a new instance starts at 0, which equals STATE_UNPAID.
	 */
	public final static int STATE_UNPAID = 0;
	public final static int STATE_PAID = 1;

	/**
	 * Primary key of the table; lookups, updates and deletes all match on it.
	 */
	private String orderSerial;
	private String cooOrderSerial;
	private String purchaseData;
	private String purchaseSign;

	private String checkUrl;
	private int payState;
	/**
	 * May be null here; OrderManager.insert stores null as an empty string.
	 */
	private String extraInfo;
	
	public String getCheckUrl() {
		return this.checkUrl;
	}
	
	public String getCooOrderSerial() {
		return this.cooOrderSerial;
	}
	
	public String getExtraInfo() {
		return this.extraInfo;
	}
	
	public String getOrderSerial() {
		return this.orderSerial;
	}
	
	public int getPayState() {
		return this.payState;
	}
	
	public String getPurchaseData() {
		return this.purchaseData;
	}
	
	public String getPurchaseSign() {
		return this.purchaseSign;
	}
	
	public void setCheckUrl(String checkUrl) {
		this.checkUrl = checkUrl;
	}
	
	public void setCooOrderSerial(String cooOrderSerial) {
		this.cooOrderSerial = cooOrderSerial;
	}
	
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	
	public void setOrderSerial(String orderSerial) {
		this.orderSerial = orderSerial;
	}
	
	public void setPayState(int payState) {
		this.payState = payState;
	}
	
	public void setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
	}
	
	public void setPurchaseSign(String purchaseSign) {
		this.purchaseSign = purchaseSign;
	}

}

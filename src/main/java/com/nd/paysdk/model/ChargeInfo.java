/*
 * Gson-filled description of one charge. The capitalised field names are the JSON keys Gson
 * matches by reflection, so renaming a field changes which key it reads. PayManager uses Channel
 * to pick the billing flow; PayParams is the only field with a setter.
 */
package com.nd.paysdk.model;

public class ChargeInfo {

	private String Amount;
	private String Body;
	private String Channel;
	private String ClientIp;
	private String OrderNo;
	private String PayParams;
	private String PublicKey;
	private String Remark;
	private String Sign;
	private String Subject;
	private String TimeExpire;

	public String getAmount() {
		return Amount;
	}

	public String getBody() {
		return Body;
	}

	public String getChannel() {
		return Channel;
	}

	public String getClientIp() {
		return ClientIp;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public String getPayParams() {
		return PayParams;
	}

	public String getPublicKey() {
		return PublicKey;
	}

	public String getRemark() {
		return Remark;
	}

	public String getSign() {
		return Sign;
	}

	public String getSubject() {
		return Subject;
	}

	public String getTimeExpire() {
		return TimeExpire;
	}

	public void setPayParams(String payParams) {
		PayParams = payParams;
	}
}

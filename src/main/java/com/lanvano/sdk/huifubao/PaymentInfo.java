package com.lanvano.sdk.huifubao;

/**
 * 汇付宝支付信息：商户号、支付令牌、订单号
 */
public class PaymentInfo {
	private String agentId;
	private String tokenID;
	private String billNo;
	private String billInfo;
	private String message;

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getTokenID() {
		return tokenID;
	}

	public void setTokenID(String tokenID) {
		this.tokenID = tokenID;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public void setBillInfo(String billInfo) {
		this.billInfo = billInfo;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 支付结果 bill_status 的说明
	 */
	public static String getPayResultName(int billStatus) {
		switch (billStatus) {
		case 1:
			return "支付成功";
		case 0:
			return "未支付";
		case -1:
			return "支付失败";
		default:
			return "支付结果未知";
		}
	}
}

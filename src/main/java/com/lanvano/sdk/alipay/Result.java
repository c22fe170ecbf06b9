package com.lanvano.sdk.alipay;

/**
 * 支付宝支付结果，格式 resultStatus={9000};memo={...};result={...}
 */
public class Result {
	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("memo")) {
				memo = getValue(item, "memo");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			}
		}
	}

	private String getValue(String item, String key) {
		String prefix = key + "={";
		int end = item.lastIndexOf("}");
		if (!item.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		return item.substring(prefix.length(), end);
	}
}

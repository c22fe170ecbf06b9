// Stand-in for the Alipay SDK's pay call (com.alipay.sdk.app.PayTask), which no registry serves.
// It answers "cancelled" (resultStatus 6001) unless a test has set PayTask.paid = true, then 9000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** Test-only switch: when true, payments answer paid (resultStatus 9000). */
	public static boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** Blocks like the real call, so run it off the UI thread. */
	public String pay(String orderInfo) {
		// Returns a fixed string without opening anything; the Alipay SDK instead runs its payment
		// screen and returns that outcome.
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}

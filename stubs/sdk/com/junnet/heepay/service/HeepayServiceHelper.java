// Stand-in for the Heepay payment SDK (com.junnet.heepay.service.HeepayServiceHelper), which no registry serves.
// The payment console counts as installed; a payment answers unpaid (bill_status 0) unless a test
// has set HeepayServiceHelper.paid = true.
package com.junnet.heepay.service;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class HeepayServiceHelper {
	public static final int PAYRESULT_OVER = 0x100003;
	public static final int CHECK_INSTALL = 0x100005;
	/** Test-only switch: when true, payments answer paid (bill_status 1). */
	public static boolean paid = false;

	public HeepayServiceHelper(Activity activity) {
	}

	public void isHeepayServiceInstalled(Handler handler) {
		handler.sendEmptyMessage(CHECK_INSTALL);
	}

	/** payInfo: "tid" token id, "aid" agent id, "bn" bill number. */
	public void pay(Bundle payInfo, Handler handler, int what) {
		// No payment screen opens and the result is posted at once; the Heepay SDK reports only
		// after the payment ends.
		handler.sendEmptyMessage(what);
		Message msg = Message.obtain(handler, PAYRESULT_OVER,
				"{\"bill_status\":" + (paid ? 1 : 0) + ",\"bill_no\":\"" + payInfo.getString("bn") + "\"}");
		handler.sendMessage(msg);
	}
}

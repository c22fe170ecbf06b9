// Stand-in for the old WeChat SDK interface (com.tencent.mm.sdk.openapi.IWXAPI), which no registry serves.
package com.tencent.mm.sdk.openapi;

/**
 * Declares only registerApp; the WeChat SDK's interface also has sendReq, handleIntent and more.
 */
public interface IWXAPI {

	/** Registers the app id with WeChat; false when WeChat is not installed. */
	boolean registerApp(String appId);
}

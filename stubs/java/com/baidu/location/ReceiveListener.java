// Stand-in for the Baidu location SDK (old locSDK, com.baidu.location): ReceiveListener, which gets each
// result of LocationClient.getLocation() as JSON, or "InternetException" when no fix could be had.
package com.baidu.location;

public interface ReceiveListener {

	void onReceive(String strData);
}

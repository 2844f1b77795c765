// Stand-in for the Baidu location SDK (old locSDK, com.baidu.location): LocationChangedListener, told when
// a reported fix differs from the one reported before.
package com.baidu.location;

public interface LocationChangedListener {

	void onLocationChanged();
}

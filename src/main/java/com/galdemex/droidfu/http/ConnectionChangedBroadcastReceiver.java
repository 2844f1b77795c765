/*
 * On each received broadcast, it passes the context to BetterHttp before refreshing the proxy
 * settings.
 */
package com.galdemex.droidfu.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangedBroadcastReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        BetterHttp.setContext(context);
        BetterHttp.updateProxySettings();
    }

}

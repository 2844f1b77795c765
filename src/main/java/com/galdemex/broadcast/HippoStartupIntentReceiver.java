/*
 * On every broadcast it receives, starts VersionUpdateService with the DELAY_TIME extra set to the
 * int 30000; the intent's action is not checked.
 */
package com.galdemex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdemex.service.VersionUpdateService;

public class HippoStartupIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	Intent updateIntent = new Intent(context, VersionUpdateService.class);
    	updateIntent.putExtra(VersionUpdateService.DELAY_TIME, 30000);
    	context.startService(updateIntent);
    }
}

/*
 * Broadcast receiver that passes each received context and intent straight to BIUtil.parseReferrer
 * and does nothing else.
 */
package com.belbero.globaloutbreakj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.redrobotlabs.BILib.BIUtil;

public class InstallReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        BIUtil.parseReferrer(context, intent);
    }
}

/*
 * Handles media-button broadcasts by counting each key-down in Declare.keyEventNum and starting
 * SelritroService to process it.
 */
package com.selritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class SelritroBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Key-up events and intents without a key event are dropped, so each press counts once.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN)
			return;
		Declare.keyEventNum++;	//一次按键
		context.startService(new Intent(context, SelritroService.class));
		// Only ordered broadcasts can be aborted.
		if (isOrderedBroadcast())
			abortBroadcast();
	}
}

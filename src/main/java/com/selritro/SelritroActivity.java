/*
 * Entry activity: on creation it sets Declare.isActivityStartService to 1 and starts
 * SelritroService.
 */
package com.selritro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SelritroActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Declare.isActivityStartService = 1;
		startService(new Intent(this, SelritroService.class));
	}
}

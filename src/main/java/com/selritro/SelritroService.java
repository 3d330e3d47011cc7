/*
 * Keeps a media-button receiver registered and runs a 100 ms polling loop that turns the key-event
 * count in Declare into an ongoing notification icon. onCreate registers the receiver and builds
 * the notification template. Each onStartCommand restarts the loop from zero and, when the
 * activity flag is 1, clears that flag and refreshes the notification. The loop and
 * setNotification share Selritro and SelritroTemp, which start at 8 and go back to 8 whenever the
 * notification is hidden.
 */
package com.selritro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;

public class SelritroService extends Service{
	private SelritroBroadcastReceiver mSelritroBroadcastReceiver;
	private IntentFilter SelritroFilter;
	private AudioManager mAudioManager;
	private ComponentName mReceiverName; 
	/**
	 * Level currently shown, 3 to 8. SelritroTemp holds the most recently reported count.
	 */
	private int Selritro;
	private int SelritroTemp;
	
	private Intent mIntent = null;
	private PendingIntent mPendingIntent = null;
	private Notification mNotification = null;
	private NotificationManager mNotificationManager = null;
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		Selritro = 8; //not show Notification..........
		SelritroTemp = 8; //not show Notification..........
    	keyEventThreadTime = 0;
    	
		SelritroFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		// The highest priority puts this receiver first in line for the ordered media-button
		// broadcast.
		SelritroFilter.setPriority(Integer.MAX_VALUE);
		
		mSelritroBroadcastReceiver = new SelritroBroadcastReceiver();
		registerReceiver(mSelritroBroadcastReceiver, SelritroFilter);
    	
		mReceiverName = new ComponentName(getPackageName(),SelritroBroadcastReceiver.class.getName());
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Routes media-button events to the receiver component until onDestroy unregisters it.
		mAudioManager.registerMediaButtonEventReceiver(mReceiverName);
		
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);	
        mIntent = new Intent(SelritroService.this, SelritroActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mPendingIntent = PendingIntent.getActivity(this, R.string.app_name, mIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		Context context = getApplicationContext();
		
		mNotification = new Notification();
		mNotification.icon = R.drawable.notification_icon; 	//初始化通知提示	
		// Ongoing, so the user cannot swipe the notification away while it is shown.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotification.setLatestEventInfo(context, "蓝牙耳机电量","", mPendingIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	/*	判断Activity是否启动了BtpowerService	*/
    	if(Declare.isActivityStartService == 1){
    		Declare.isActivityStartService = 0;
    		setNotification();
    	}

		// Removing before posting keeps a single tick chain. Otherwise each start would add a
		// chain and speed up the counter.
		this.handler.removeCallbacks(this.keyEventThread);
		keyEventThreadTime = 0;
		this.handler.post(this.keyEventThread);
		    	
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(keyEventThread);
		unregisterReceiver(mSelritroBroadcastReceiver);
		mAudioManager.unregisterMediaButtonEventReceiver(mReceiverName);
		super.onDestroy();
	}
	
	/*	检测电量并启动通知提示	*/  
	private void setNotification(){	
		
		// Values outside 3 to 8 keep whatever icon was set before.
		switch(Selritro){
		case 3:
			mNotification.icon = R.drawable.notification_10; break;
		case 4:
			mNotification.icon = R.drawable.notification_8; break;
		case 5:
			mNotification.icon = R.drawable.notification_6; break;
		case 6:
			mNotification.icon = R.drawable.notification_4; break;
		case 7:
			mNotification.icon = R.drawable.notification_2; break;
		case 8:
			mNotification.icon = R.drawable.notification_0; break;	
		}
		
		if (Declare.isShowNotification == 1) {
			mNotificationManager.notify(R.string.app_name, mNotification);
		}else{
			// Hides every notification this app has posted, not only this one.
			mNotificationManager.cancelAll();
		}
	}
	
	Handler handler = new Handler();  
	private int keyEventThreadTime;
    Runnable keyEventThread = new Runnable(){  
        @Override  
        public void run() {  

        	keyEventThreadTime++;        	
        	// The next tick is queued before the checks, so the loop only stops at the removal
        	// below.
        	handler.postDelayed(keyEventThread, 100); //延时100ms

        	/*------启动或关闭Notification-----*/
        	if(keyEventThreadTime > 6){	// 1-6 = 600ms
        		if (Declare.keyEventNum == 2) {
        			keyEventThreadTime = 0;
        			Selritro = 8;
        			SelritroTemp = 8;
        			Declare.isShowNotification = 0;
        			setNotification();	//关闭提示	
				}
        		if (Declare.keyEventNum > 2) {
        			keyEventThreadTime = 0;
            		// A lower count must arrive twice in a row before it is shown. For example,
            		// Selritro 5 and report 4 gives 5 <= 4, which is false, so Selritro stays 5
            		// and Temp becomes 4. A second 4 gives 4 <= 4, so Selritro becomes 4.
            		if (Selritro == 8 || SelritroTemp <= Declare.keyEventNum)
						Selritro = Declare.keyEventNum;
        			SelritroTemp = Declare.keyEventNum;
        			Declare.isShowNotification = 1;
        			setNotification();	//开启提示
				}        		
        		Declare.keyEventNum = 0;
        	}
        	
        	/*-----蓝牙耳机断开，关闭Notification-----*/        	
        	if(keyEventThreadTime > 1350){	// 1350 x 100ms
        		keyEventThreadTime = 0;
				
    			Selritro = 8;
    			SelritroTemp = 8;
    			Declare.isShowNotification = 0;
    			setNotification();	//关闭提示	
        		// Cancels the tick queued above, which ends the loop until the next
        		// onStartCommand.
        		handler.removeCallbacks(keyEventThread);
        	}
        }
        };
}

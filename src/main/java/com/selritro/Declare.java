/*
 * Static flags shared across the app and read and reset by the service.
 */
package com.selritro;

public class Declare {
	
	public static int isActivityStartService = 0;		//1:Activity启动了BtpowerSservice服务
	public static int isShowNotification = 0;
	public static int keyEventNum = 0;	//记录耳机按键反馈的指令
	
}

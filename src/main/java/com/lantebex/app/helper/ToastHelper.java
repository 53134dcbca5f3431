/*
 * Shows a short or long Toast, centered or at the bottom of the screen, and does nothing when the
 * context is null; IsLong true picks LENGTH_LONG, anything else LENGTH_SHORT.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper{

	public static void showMsg(Context context, String msg,Boolean IsLong){
		if(context != null){
			Toast shareToast = Toast.makeText(context, msg, IsLong==true?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
			shareToast.setGravity(Gravity.CENTER, 0, 0);
			shareToast.show();
		}
	}
	
	public static void showBootomMsg(Context context, String msg,Boolean IsLong){
		if(context != null){
			Toast shareToast = Toast.makeText(context, msg, IsLong==true?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
			shareToast.setGravity(Gravity.BOTTOM, 0, 0);
			shareToast.show();
		}
	}
	
}

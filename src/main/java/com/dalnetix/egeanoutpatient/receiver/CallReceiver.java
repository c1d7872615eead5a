/*
 * Ignores the broadcast unless OutpatientHelper reports a logged-in session; otherwise it reads
 * the from and type extras and writes a debug log line.
 */
package com.dalnetix.egeanoutpatient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnetix.egeanoutpatient.chat.OutpatientHelper;
import com.hyphenate.util.EMLog;

/**
 * 电话广播接收者
 * 
 *
 */
public class CallReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

	    if(!OutpatientHelper.getInstance().isLoggedIn()){
	        return;
	    }
	    
	    // getStringExtra returns null for an absent extra, so from and type may be null here.
	    String from = intent.getStringExtra("from");
	    String type = intent.getStringExtra("type");
	    
		EMLog.d("CallReceiver", "app received a incoming call");
	}

}

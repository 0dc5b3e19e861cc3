/*
 * Starts phone services in response to three broadcasts. On boot completion it first starts
 * SecPhoneService2 if the init property for the second RIL daemon reads running. It then starts
 * one more service. If the at_distributor file exists, that is SecPhoneService when daemon 1 runs
 * and the RIL library path matches, otherwise RilTracker. Without the file, it is
 * SecPhoneServiceCPOnUPG. Force-sleep and customer-test broadcasts are passed on to
 * SecPhoneService with a MODE extra.
 */
package com.sec.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.telephony.Rlog;

import java.io.File;

public class BootCompleteReceiver extends BroadcastReceiver {
	private static final String TAG = "SecPhoneBootCompleteReceiver";
	public static final String ACTION_BOOT_COMPLETED = Intent.ACTION_BOOT_COMPLETED;
	public static final String ACTION_FORCE_SLEEP = "com.samsung.intent.action.FORCE_SLEEP";
	public static final String ACTION_CUSTOMER_TEST_RESPONSE = "com.samsung.intent.action.CUSTOMER_TEST_RESPONSE";

	private boolean isApoMode()
	{
	    File f = new File("system/bin/at_distributor");
	    return f.exists();
	}

	/**
	 * Instance 1 maps to init.svc.ril-daemon with no suffix, and any other number is appended, so
	 * 2 gives init.svc.ril-daemon2. A property that is not set defaults to stopped. The result is
	 * true only if the lower-cased value equals running.
	 */
	public static boolean hasSecrilDaemon(int instance)
	{
	    boolean result = false;
	    String daemon;
	    String strRilDaemonStatus;

	    if (instance == 1)
	    {
	        daemon = "init.svc.ril-daemon";
	    } else
	    {
	        daemon = "init.svc.ril-daemon" + instance;
	    }

	    strRilDaemonStatus = SystemProperties.get(daemon, "stopped").toLowerCase();
	    if ("running".equals(strRilDaemonStatus))
	    {
	        result = true;
	    }
	    return result;
	}

	/**
	 * True only when rild.libpath, lower-cased, equals that exact library path. If the property is
	 * not set, the default none gives false.
	 */
	public static boolean hasQcril()
	{
	    boolean result = false;
	    String strRilPath;

	    strRilPath = SystemProperties.get("rild.libpath", "none").toLowerCase();
	    if ("/system/lib/libril-qc-qmi-1.so".equals(strRilPath))
	    {
	        result = true;
	    }
	    return result;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			Rlog.d(TAG, "onReceive : intent is null");
			return;
		}

		// Start the phone services when the device boots
		if (ACTION_BOOT_COMPLETED.equals(action)) {
			Rlog.d(TAG, "onReceive(): " + ACTION_BOOT_COMPLETED);

			// This check runs apart from the branch below, so when both daemons run, two services
			// are started on boot.
			if (hasSecrilDaemon(2))
			{
	            Rlog.d(TAG, "init.svc.ril-daemon2 running start SecPhoneService2");
	            context.startService(new Intent(context, SecPhoneService2.class));
			}

			if (isApoMode())
			{
			    if (hasSecrilDaemon(1) && hasQcril())
			    {
			        Rlog.d(TAG, "Starting SecPhoneService service");
			        context.startService(new Intent(context, SecPhoneService.class));
			    }
			    else
			    {
			        Rlog.d(TAG, "Starting RilInitTracker service");
			        context.startService(new Intent(context, RilTracker.class));
			    }
			}
	        else
	        {
                Rlog.d(TAG, "Starting SecPhoneServiceCPOnUPG service");
                context.startService(new Intent(context, SecPhoneServiceCPOnUPG.class));
	        }
		}
		else if (ACTION_FORCE_SLEEP.equals(action)) {
		    // Without the at_distributor file, the force-sleep broadcast has no effect.
		    if (isApoMode())
		    {
		        context.startService(new Intent(context, SecPhoneService.class)
                    .putExtra("MODE", "FORCE_SLEEP"));
		    }
		}
		else if (ACTION_CUSTOMER_TEST_RESPONSE.equals(action)) {
		    String command = intent.getStringExtra("command");
		    String result = intent.getStringExtra("result");
		    String bypassMode = intent.getStringExtra("mode");
		    Rlog.d(TAG, "CUSTOMER_TEST_REQUEST 2: command : " + command
		            + ", result : " + result + ", bypassMode : " + bypassMode);
		    // In bypass mode nothing is passed on. Any other mode, null included, sends the
		    // command and result to SecPhoneService.
		    if ("bypass_ap_cp".equals(bypassMode)) {
		        Rlog.d(TAG, "Not sending request to cp");
		    } else {
		        context.startService(new Intent(context, SecPhoneService.class)
		                .putExtra("MODE", "CUSTOMER_TEST_RESULT")
		                .putExtra("command", intent.getStringExtra("command"))
		                .putExtra("result", intent.getStringExtra("result")));
		    }
		}
	}
}

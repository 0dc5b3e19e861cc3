/*
 * A started service that waits on a background thread until a system property no longer reads its
 * NONE default, then sends a ready broadcast and stops. WaitForSecRilReady polls every 500 ms for
 * up to 40 tries. It reads ril.sw_ver, or ril.ldu when ro.radio.noril is set to anything other
 * than no. WaitForDualSecRilReady needs both ril.sw_ver and ril.sw_ver2 and allows 60 tries. Both
 * methods end in sendIntentSecPhoneReady.
 */
package com.sec.phone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemProperties;
import android.telephony.Rlog;

public class RilTracker extends Service {
	public String LOG_TAG = "RIL_TRACKER";
	
	@Override
    public void onCreate() {
        super.onCreate();
    }

	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStart(intent, startId);
        
        // The wait, at most 40 × 500 ms = 20 s, runs on its own thread so that the main thread is
        // not held. It stops itself when the wait ends, without restarting.
        new Thread(new Runnable() {
            public void run() {
                WaitForSecRilReady();

                RilTracker.this.stopSelf();
            }
        }).start();
        // The service is not sticky: if the process is killed during the wait, the system does not
        // recreate it, and the broadcast is not sent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Rlog.i(LOG_TAG, "onDestroy()");
        super.onDestroy();
    }
    
    public void WaitForDualSecRilReady() {
    	final long TIME_CHK_SRIL = 500; // 500 msec
    	final int  TIME_RETRY_DUALSRIL = 60; // 30 sec
        String swVer1 = "";
        String swVer2 = "";
    	int nRetryCnt = TIME_RETRY_DUALSRIL;

        while (nRetryCnt > 0) {
            swVer1 = SystemProperties.get("ril.sw_ver", "NONE");
            swVer2 = SystemProperties.get("ril.sw_ver2", "NONE");
            Rlog.i(LOG_TAG, "swVer : " + swVer1 + " swVer2 : " + swVer2);
            
            // Both properties must be set. While either one still reads NONE, one 500 ms step of
            // the 30 s limit is used up.
            if (("NONE".equals(swVer1)) || ("NONE".equals(swVer2))) {
                try {
                    Thread.sleep(TIME_CHK_SRIL);
                } catch(InterruptedException er) {
                    Rlog.e(LOG_TAG, "InterruptedException : " + er);
                }
                nRetryCnt--;
            }
            else {
                nRetryCnt = 0;
                break;
            }
        }

        // This point is reached both on success and on timeout, so the ready broadcast is sent
        // even if the properties never appear.
        Rlog.e(LOG_TAG, "Secril is ready");
        sendIntentSecPhoneReady();
    }
    
    public void WaitForSecRilReady() {
    	final long TIME_CHK_SRIL = 500; // 500 msec
    	final int  TIME_RETRY_SRIL = 40; // 20 sec
        String swVer = "";
    	int nRetryCnt = TIME_RETRY_SRIL;

        while (nRetryCnt > 0) {
            // The property is read on every pass. If it is not set, it counts as no, which selects
            // ril.sw_ver.
            boolean bNoRILDebugMode = !"no".equals(SystemProperties.get("ro.radio.noril", "no"));

            if (!bNoRILDebugMode) {
                swVer = SystemProperties.get("ril.sw_ver", "NONE");
                Rlog.i(LOG_TAG, "swVer : " + swVer);
            }
            else {
                swVer = SystemProperties.get("ril.ldu", "NONE");
                Rlog.i(LOG_TAG, "ril.ldu : " + swVer);
            }
            // A property whose value is literally NONE looks the same as an unset one, so the loop
            // keeps waiting.
            if ("NONE".equals(swVer)) {
                try {
                    Thread.sleep(TIME_CHK_SRIL);
                } catch(InterruptedException er) {
                    // An interrupt is only logged, and the count still drops, so the loop ends
                    // after at most 40 passes.
                    Rlog.e(LOG_TAG, "InterruptedException : " + er);
                }
                nRetryCnt--;
            }
            else {
                nRetryCnt = 0;
                break;
            }
        }

        Rlog.e(LOG_TAG, "Secril is ready");
        sendIntentSecPhoneReady();
    }
    
    /**
     * Sends two broadcasts with different action strings. Only the first has
     * FLAG_RECEIVER_FOREGROUND set.
     */
    private void sendIntentSecPhoneReady() {
        Rlog.e(LOG_TAG, "intent for SECPHONE_READY");
        Intent i = new Intent("com.samsung.intent.action.SECPHONE_READY");
        i.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        sendBroadcast(i);
        Intent i_old = new Intent("android.intent.action.SECPHONE_READY");
        sendBroadcast(i_old);
    }
   
}

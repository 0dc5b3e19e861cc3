/*
 * Parses one am-style argument list inside the app's process and sends the resulting Intent. Any
 * failure, whether a parse error or an unknown verb, goes only to the radio log, so the caller
 * learns nothing of it.
 */
package com.sec.phone;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.ShellCommand;
import android.telephony.Rlog;

/**
 * Runs an am-style command from the RIL daemon: args[0] is start, startservice or broadcast, the
 * rest are am's intent options, which Intent.parseCommandArgs reads. The intent goes out through
 * the app's own Context.
 */
public class Am extends ShellCommand {
    private static final String TAG = "SecPhoneAm";

    public static void main(String[] args) {
        Context context = ActivityThread.currentApplication();
        Am am = new Am();
        // No binder and no streams are passed; first argument position 1 makes parsing begin after
        // the verb.
        am.init(null, null, null, null, args, 1);
        try {
            Intent intent = Intent.parseCommandArgs(am, null);
            switch (args[0]) {
            case "start":
                // A Context that is not an Activity must add FLAG_ACTIVITY_NEW_TASK to start an
                // activity.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "startservice":
                context.startService(intent);
                break;
            case "broadcast":
                context.sendBroadcast(intent);
                break;
            default:
                Rlog.e(TAG, "Unknown command: " + args[0]);
            }
        } catch (Exception e) {
            // Catches parse errors such as an unknown option, and an empty args array too.
            Rlog.e(TAG, "Bad command: " + String.join(" ", args), e);
        }
    }

    @Override
    public int onCommand(String cmd) {
        return -1;
    }

    @Override
    public void onHelp() {
    }
}

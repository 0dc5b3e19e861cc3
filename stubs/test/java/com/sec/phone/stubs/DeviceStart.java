/*
 * The start: runs the app under Robolectric the way a device boots it, doing the system's part
 * and no more. It brings up RilDaemon stand-ins on Multiclient and Multiclient2, sets the
 * properties of a dual-RIL Qualcomm device, sends BOOT_COMPLETED through the application, then
 * creates and starts each service that the receiver asked for (Robolectric only records
 * startService). It waits until each daemon got its device-ready packet, prints the app's log and
 * what each daemon got, and stops the services. APO mode is what the working directory says
 * (system/bin/at_distributor). Run: mvn -B test -Dtest=DeviceStart
 */
package com.sec.phone.stubs;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import com.sec.phone.SecPhoneService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceStart {
    private static final long READY_TIMEOUT_MILLIS = 30000;

    @Test
    public void boot() throws Exception {
        try (RilDaemon daemon = new RilDaemon("Multiclient");
                RilDaemon daemon2 = new RilDaemon("Multiclient2")) {
            SystemProperties.set("init.svc.ril-daemon", "running");
            SystemProperties.set("init.svc.ril-daemon2", "running");
            SystemProperties.set("rild.libpath", "/system/lib/libril-qc-qmi-1.so");
            SystemProperties.set("ril.sw_ver", "SW1");
            SystemProperties.set("ril.sw_ver2", "SW2");

            Application app = RuntimeEnvironment.getApplication();
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            List<ServiceController<? extends Service>> services = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                Class<? extends Service> service =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                services.add(Robolectric.buildService(service, intent).create().startCommand(0, 1));
            }

            List<byte[]> got = daemon.awaitReceived(1, READY_TIMEOUT_MILLIS);
            List<byte[]> got2 = daemon2.awaitReceived(1, READY_TIMEOUT_MILLIS);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                System.out.println(item.tag + ": " + item.msg);
            }
            print("Multiclient", got);
            print("Multiclient2", got2);
            for (ServiceController<? extends Service> controller : services) {
                controller.destroy();
            }
        }
    }

    private static void print(String name, List<byte[]> got) {
        assertFalse("daemon " + name + " got no device-ready packet", got.isEmpty());
        System.out.println("daemon " + name + " got " + got.size() + " request(s):");
        for (byte[] data : got) {
            System.out.println("  OEM_HOOK_RAW [" + SecPhoneService.bytesToHexString(data) + "]");
        }
    }
}

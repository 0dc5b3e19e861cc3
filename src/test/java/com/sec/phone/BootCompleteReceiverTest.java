/*
 * Checks which services BootCompleteReceiver starts for each broadcast. Each broadcast goes
 * through the Robolectric application, the main looper is idled, and the recorded startService
 * intents are drained. APO mode is a file at system/bin/at_distributor under the working
 * directory, created by apoMode and removed after each test. Daemon state comes from
 * SystemProperties.
 */
package com.sec.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {
    /**
     * A relative path, so it resolves against the working directory, not the device root.
     */
    private static final File AT_DISTRIBUTOR = new File("system/bin/at_distributor");
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void leaveApoMode() {
        AT_DISTRIBUTOR.delete();
        new File("system/bin").delete();
        new File("system").delete();
    }

    private static void apoMode() throws IOException {
        AT_DISTRIBUTOR.getParentFile().mkdirs();
        AT_DISTRIBUTOR.createNewFile();
    }

    /** Sends the broadcast through the application and returns the services it started. */
    private List<Intent> started(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // The receiver runs on the main looper, so without idling no service would be recorded
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        // Each call removes the intent it returns, so the loop drains the queue and ends on null.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent);
        }
        return started;
    }

    private List<String> startedAtBoot() {
        List<String> names = new ArrayList<>();
        for (Intent intent : started(new Intent(Intent.ACTION_BOOT_COMPLETED))) {
            // The short name keeps its leading dot when the class is in the package, for example
            // .RilTracker.
            names.add(intent.getComponent().getShortClassName());
        }
        return names;
    }

    @Test
    public void bootStartsServicesByDaemonPropertiesAndApoMode() throws IOException {
        // With no APO file and no daemon properties, only SecPhoneServiceCPOnUPG starts.
        assertEquals(Arrays.asList(".SecPhoneServiceCPOnUPG"), startedAtBoot());

        apoMode();
        // APO mode with no running daemon starts RilTracker alone.
        assertEquals(Arrays.asList(".RilTracker"), startedAtBoot());

        SystemProperties.set("init.svc.ril-daemon", "running");
        SystemProperties.set("init.svc.ril-daemon2", "running");
        SystemProperties.set("rild.libpath", "/system/lib/libril-qc-qmi-1.so");
        // With both daemons running and the Qualcomm library set, both services start and the APO
        // file has no effect; the second service is recorded first.
        assertEquals(Arrays.asList(".SecPhoneService2", ".SecPhoneService"), startedAtBoot());
    }

    @Test
    public void forceSleepStartsSecPhoneServiceInApoModeOnly() throws IOException {
        Intent forceSleep = new Intent(BootCompleteReceiver.ACTION_FORCE_SLEEP);
        // Outside APO mode, force sleep starts nothing.
        assertEquals(0, started(forceSleep).size());

        apoMode();
        List<Intent> started = started(forceSleep);
        assertEquals(1, started.size());
        assertEquals(SecPhoneService.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("FORCE_SLEEP", started.get(0).getStringExtra("MODE"));
    }

    @Test
    public void customerTestResponseIsForwardedUnlessBypassed() {
        Intent response = new Intent(BootCompleteReceiver.ACTION_CUSTOMER_TEST_RESPONSE)
                .putExtra("command", "POPUP").putExtra("result", "OK");
        List<Intent> started = started(response);
        assertEquals(1, started.size());
        Intent intent = started.get(0);
        assertEquals(SecPhoneService.class.getName(), intent.getComponent().getClassName());
        assertEquals("CUSTOMER_TEST_RESULT", intent.getStringExtra("MODE"));
        assertEquals("POPUP", intent.getStringExtra("command"));
        assertEquals("OK", intent.getStringExtra("result"));

        // putExtra changes the same Intent, so this send carries command, result and also
        // mode=bypass_ap_cp.
        assertEquals(0, started(response.putExtra("mode", "bypass_ap_cp")).size());
        // Confirms the queue holds nothing that started() could have missed.
        assertNull(shadowOf(app).getNextStartedService());
    }
}

/*
 * Starts RilTracker while ril.sw_ver is unset and checks that it returns without broadcasting. It
 * then sets the property and polls until the service stops itself, expecting exactly two ready
 * broadcasts in a fixed order.
 */
package com.sec.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RilTrackerTest {

    @Test
    public void broadcastsSecPhoneReadyOnceRilIsReadyAndStopsItself() throws InterruptedException {
        // get() returns the service only after onStartCommand (flags 0, start id 1) has returned.
        RilTracker tracker = Robolectric.buildService(RilTracker.class).create().startCommand(0, 1).get();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("started while RIL is not ready, it must return before the wait ends", 0, sent.size());

        SystemProperties.set("ril.sw_ver", "SW1");
        // Polls at most 100 times at 50 ms, about 5 s, and ends early once stopSelf is seen; on
        // timeout the asserts below fail instead of hanging.
        for (int i = 0; i < 100 && !shadowOf(tracker).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertEquals(2, sent.size());
        assertEquals("com.samsung.intent.action.SECPHONE_READY", sent.get(0).getAction());
        // Only the first broadcast is expected to carry the foreground flag.
        assertTrue((sent.get(0).getFlags() & Intent.FLAG_RECEIVER_FOREGROUND) != 0);
        assertEquals("android.intent.action.SECPHONE_READY", sent.get(1).getAction());
        assertTrue(shadowOf(tracker).isStoppedBySelf());
    }
}

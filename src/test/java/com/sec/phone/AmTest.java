/*
 * Drives Am.main under Robolectric with real command strings and checks which Intent each verb
 * produced. It reads them through the application's shadow: its broadcast list, its next started
 * activity and its next started service.
 */
package com.sec.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void runsBroadcastStartAndStartserviceCommands() {
        // split(" ") makes args[0] the verb broadcast, and --es k v becomes the string extra k=v.
        Am.main("broadcast -a com.example.PING --es k v".split(" "));
        List<Intent> sent = app.getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.example.PING", sent.get(0).getAction());
        assertEquals("v", sent.get(0).getStringExtra("k"));

        // The leading dot in .Main expands against the package, giving the class com.example.Main.
        Am.main("start -n com.example/.Main".split(" "));
        Intent activity = app.getNextStartedActivity();
        assertEquals("com.example.Main", activity.getComponent().getClassName());
        assertTrue((activity.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Am.main("startservice -n com.example/.Svc --ei n 3".split(" "));
        Intent service = app.getNextStartedService();
        assertEquals("com.example.Svc", service.getComponent().getClassName());
        assertEquals(3, service.getIntExtra("n", 0));
    }

    @Test
    public void unknownCommandOrOptionSendsNothing() {
        // kill parses but matches no case, and --bogus makes parsing throw, so neither call sends
        // anything.
        Am.main("kill -a com.example.PING".split(" "));
        Am.main("broadcast -a com.example.PING --bogus".split(" "));
        assertEquals(0, app.getBroadcastIntents().size());
        assertNull(app.getNextStartedActivity());
        assertNull(app.getNextStartedService());
    }
}

/*
 * Runs SecPhoneService and SecPhoneService2 under Robolectric against RilDaemon objects listening
 * on the Multiclient socket names. The test acts as a bound client: each request goes in a Message
 * whose replyTo is a Messenger on its own HandlerThread, and that thread queues a copy of every
 * reply Bundle for the test to poll. Readiness is driven by SystemProperties such as ril.sw_ver.
 * Every wait is bounded by TIMEOUT_MILLIS, so a missing packet fails the test rather than hanging
 * it.
 */
package com.sec.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemProperties;

import com.sec.phone.stubs.OemHookTelephony;
import com.sec.phone.stubs.RilDaemon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SecPhoneServiceTest {
    private static final long TIMEOUT_MILLIS = 10000;
    /**
     * The packet a service sends first on each new connection.
     */
    private static final byte[] READY = {0x12, 0x0a, 0x00, 0x04};
    private static final byte[] MISC_REQUEST = {0x11, 0x05, 0x00, 0x04};
    private static final byte[] OK_RESULT = {0x11, 0x61, 0x00, 0x06, 'O', 'K'};
    private static final String PING = "broadcast -a com.example.PING --es k v";

    /**
     * Every service a test creates, so tearDown can destroy them; a test that destroys one itself
     * removes it from here first.
     */
    private final List<ServiceController<? extends SecPhoneService>> mServices = new ArrayList<>();
    /**
     * Filled on the client thread and polled by the test thread, so a concurrent queue carries the
     * Bundles between them.
     */
    private final BlockingQueue<Bundle> mReplies = new LinkedBlockingQueue<>();
    private final HandlerThread mClientThread = new HandlerThread("client");
    private Messenger mClient;
    private RilDaemon mDaemon;

    @Before
    public void setUp() throws IOException {
        mDaemon = new RilDaemon("Multiclient");
        mClientThread.start();
        mClient = new Messenger(new Handler(mClientThread.getLooper(), msg -> {
            // Copies the Bundle because the Looper recycles the Message once this callback
            // returns.
            mReplies.add(new Bundle(msg.getData()));
            return true;
        }));
    }

    @After
    public void tearDown() throws Exception {
        for (ServiceController<? extends SecPhoneService> controller : mServices) {
            // Destroying the service should end its receiver thread; the join waits at most
            // TIMEOUT_MILLIS and does not fail if the thread is still alive.
            controller.destroy();
            controller.get().mReceiverThread.join(TIMEOUT_MILLIS);
        }
        mDaemon.close();
        mClientThread.quit();
    }

    /**
     * Marks a running daemon using the Qualcomm RIL library, which the Qualcomm-only paths below
     * need; set it before the service is created.
     */
    private static void qualcommRil() {
        SystemProperties.set("init.svc.ril-daemon", "running");
        SystemProperties.set("rild.libpath", "/system/lib/libril-qc-qmi-1.so");
    }

    private <T extends SecPhoneService> T create(Class<T> service) {
        ServiceController<T> controller = Robolectric.buildService(service).create();
        mServices.add(controller);
        return controller.get();
    }

    /** Starts the service once RIL is ready and waits until the daemon got its ready packet. */
    private SecPhoneService connected() throws InterruptedException {
        // Set before create, so the service finds RIL ready without waiting.
        SystemProperties.set("ril.sw_ver", "SW1");
        SecPhoneService service = create(SecPhoneService.class);
        // awaitReceived returns everything received so far; if READY never came, the list is empty
        // and get(0) throws.
        assertArrayEquals(READY, mDaemon.awaitReceived(1, TIMEOUT_MILLIS).get(0));
        return service;
    }

    /** Connects, then leaves a client request pending at the daemon, holding the wake lock. */
    private SecPhoneService withPendingRequest() throws Exception {
        SecPhoneService service = connected();
        // The daemon keeps its answer, so the request stays pending and the service keeps the wake
        // lock.
        mDaemon.hold(true);
        request(service, MISC_REQUEST);
        // The second packet, after READY, is this request, so it is known to be pending at the
        // daemon.
        mDaemon.awaitReceived(2, TIMEOUT_MILLIS);
        assertTrue(service.mWakeLock.isHeld());
        return service;
    }

    /** Sends a Message with this Bundle and replyTo to the service, as a bound client does. */
    private void send(SecPhoneService service, Bundle data) throws RemoteException {
        Message msg = Message.obtain();
        msg.setData(data);
        msg.replyTo = mClient;
        // onBind hands out the service's Messenger binder; idling the main looper then lets
        // whatever the Message queued there run before send returns.
        new Messenger(service.onBind(new Intent())).send(msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void request(SecPhoneService service, byte[] request) throws RemoteException {
        Bundle data = new Bundle();
        data.putByteArray("request", request);
        send(service, data);
    }

    private Bundle reply() throws InterruptedException {
        // Returns null after TIMEOUT_MILLIS, which fails the test with "no reply".
        Bundle reply = mReplies.poll(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        assertNotNull("no reply", reply);
        return reply;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each sleep, so a condition already true never sleeps.
            // A false one is polled every 20 ms and fails after about TIMEOUT_MILLIS.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The last broadcast sent with this action, or null. */
    private static Intent sent(String action) {
        Intent found = null;
        // Iterates a copy, since service threads may broadcast while the loop runs.
        for (Intent intent : new ArrayList<>(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                // Overwritten on each match, so the last one wins.
                found = intent;
            }
        }
        return found;
    }

    private static Intent mode(String mode) {
        return new Intent().putExtra("MODE", mode);
    }

    @Test
    public void qualcommLinkBroadcastsReadyAndReconnectsAfterDaemonCloses() throws Exception {
        qualcommRil();
        withPendingRequest();
        // Both ready broadcasts come only with the Qualcomm properties set.
        waitFor(() -> sent("com.samsung.intent.action.SECPHONE_READY") != null
                && sent("android.intent.action.SECPHONE_READY") != null);

        // Dropping the connection while the answer is held makes the service fail the pending
        // request with error 1, then connect again and send READY as the third packet.
        mDaemon.disconnect();
        assertEquals(1, reply().getInt("error"));
        assertArrayEquals(READY, mDaemon.awaitReceived(3, TIMEOUT_MILLIS).get(2));
    }

    @Test
    public void onDestroyStopsThreadsAndReleasesWakeLock() throws Exception {
        SecPhoneService service = withPendingRequest();
        // Removed first so that tearDown does not destroy this service a second time.
        mServices.remove(0).destroy();
        service.mReceiverThread.join(TIMEOUT_MILLIS);
        service.mSenderThread.join(TIMEOUT_MILLIS);
        assertFalse(service.mReceiverThread.isAlive());
        assertFalse(service.mSenderThread.isAlive());
        assertFalse(service.mWakeLock.isHeld());
    }

    @Test
    public void oemRequestGetsDaemonResponseOrError() throws Exception {
        SecPhoneService service = connected();
        request(service, MISC_REQUEST);
        Bundle reply = reply();
        assertArrayEquals(MISC_REQUEST, reply.getByteArray("response"));
        assertFalse(reply.containsKey("error"));

        // From here on the daemon answers with error 3 and no bytes, and the reply carries only
        // that error.
        mDaemon.setError(3);
        request(service, MISC_REQUEST);
        reply = reply();
        assertEquals(3, reply.getInt("error"));
        assertFalse(reply.containsKey("response"));

        // With ril.dumpstate true, the service answers error 1 without sending; waiting 500 ms for
        // a fourth packet still finds three.
        SystemProperties.set("ril.dumpstate", "true");
        request(service, MISC_REQUEST);
        assertEquals(1, reply().getInt("error"));
        assertEquals(3, mDaemon.awaitReceived(4, 500).size());
    }

    @Test
    public void messagesSentBeforeConnectWaitForIt() throws Exception {
        // Created before ril.sw_ver is set, so the service has no connection yet.
        SecPhoneService service = create(SecPhoneService.class);
        request(service, MISC_REQUEST);
        // Called directly on the service, like the request above; both must wait for the
        // connection.
        service.onStartCommand(mode("CUSTOMER_TEST_RESULT").putExtra("result", "OK"), 0, 1);
        // Nothing reaches the daemon within 500 ms while RIL is not ready.
        assertEquals(0, mDaemon.awaitReceived(1, 500).size());

        // Once RIL is ready, the queued request and result go out in the order they were given,
        // after READY.
        SystemProperties.set("ril.sw_ver", "SW1");
        assertArrayEquals(MISC_REQUEST, reply().getByteArray("response"));
        List<byte[]> got = mDaemon.awaitReceived(3, TIMEOUT_MILLIS);
        assertArrayEquals(READY, got.get(0));
        assertArrayEquals(MISC_REQUEST, got.get(1));
        assertArrayEquals(OK_RESULT, got.get(2));
    }

    @Test
    public void customerTestResultIsSentUnlessNull() throws Exception {
        SecPhoneService service = connected();
        // This start has no result extra and sends nothing, so the second packet received is the
        // one with result OK.
        service.onStartCommand(mode("CUSTOMER_TEST_RESULT"), 0, 1);
        service.onStartCommand(mode("CUSTOMER_TEST_RESULT").putExtra("result", "OK"), 0, 2);
        List<byte[]> got = mDaemon.awaitReceived(2, TIMEOUT_MILLIS);
        assertEquals(2, got.size());
        assertArrayEquals(OK_RESULT, got.get(1));
    }

    @Test
    public void forceSleepDropsPendingRequestsAndReleasesWakeLock() throws Exception {
        SecPhoneService service = withPendingRequest();
        // The held request is the only entry.
        assertEquals(1, service.mRequestsList.size());

        // Force sleep drops it and releases the wake lock at once, with no daemon answer needed.
        service.onStartCommand(mode("FORCE_SLEEP"), 0, 1);
        assertEquals(0, service.mRequestsList.size());
        assertFalse(service.mWakeLock.isHeld());
    }

    @Test
    public void secondInstanceUsesMulticlient2AndSendsOnlyThePacket() throws Exception {
        // A second daemon on Multiclient2, closed by try-with-resources; tearDown closes mDaemon.
        try (RilDaemon daemon2 = new RilDaemon("Multiclient2")) {
            SystemProperties.set("ril.sw_ver", "SW1");
            create(SecPhoneService2.class);
            assertArrayEquals(READY, daemon2.awaitReceived(1, TIMEOUT_MILLIS).get(0));
            // The first daemon gets nothing within 500 ms, so the second instance connects only to
            // its own socket.
            assertEquals(0, mDaemon.awaitReceived(1, 500).size());
            // The second instance logs under RILS_2 and sends no SECPHONE_READY broadcast.
            assertFalse(ShadowLog.getLogsForTag("RILS_2").isEmpty());
            assertNull(sent("com.samsung.intent.action.SECPHONE_READY"));
        }
    }

    @Test
    public void factoryCommandRunsAmOnlyWithQualcommRil() throws Exception {
        SecPhoneService service = connected();
        // Without the Qualcomm properties the command must be ignored. The request round trip
        // after it shows the service has already read the push by the time of the check.
        mDaemon.pushUnsolicited(RILConstants.RIL_UNSOL_FACTORY_AM, PING);
        request(service, MISC_REQUEST);
        reply();
        assertNull(sent("com.example.PING"));

        // Replaces the first service with one created under the Qualcomm properties.
        mServices.remove(0).destroy();
        service.mReceiverThread.join(TIMEOUT_MILLIS);
        qualcommRil();
        create(SecPhoneService.class);
        // The third packet is READY of the new connection, after READY and MISC_REQUEST of the
        // first.
        mDaemon.awaitReceived(3, TIMEOUT_MILLIS);
        mDaemon.pushUnsolicited(RILConstants.RIL_UNSOL_FACTORY_AM, PING);
        waitFor(() -> sent("com.example.PING") != null);
        assertEquals("v", sent("com.example.PING").getStringExtra("k"));
    }

    @Test
    public void factoryCommandGoesBackToTheClientRegisteredForItsAction() throws Exception {
        qualcommRil();
        SecPhoneService service = create(SecPhoneService.class);
        Bundle register = new Bundle();
        register.putString("Action", "com.example.PING");
        // A Bundle with Action and no request registers this client for com.example.PING, before
        // RIL is ready.
        send(service, register);

        SystemProperties.set("ril.sw_ver", "SW1");
        assertArrayEquals(READY, mDaemon.awaitReceived(1, TIMEOUT_MILLIS).get(0));
        // Each poll idles the main looper, so work posted there after the connection can run and
        // set the field.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return service.mRegisteredSender != null;
        });
        mDaemon.pushUnsolicited(RILConstants.RIL_UNSOL_FACTORY_AM, PING);
        // The registered client gets the command and its action back, instead of Am broadcasting
        // it.
        Bundle reply = reply();
        assertEquals(PING, reply.getString("Command"));
        assertEquals("com.example.PING", reply.getString("Action"));
        assertNull(sent("com.example.PING"));
        assertEquals("a registration is no request", 1, mDaemon.awaitReceived(2, 500).size());
    }

    @Test
    public void imsAndAntennaRequestsGoToTelephonyWhenItHasTheOemHook() throws Exception {
        // Registered before the service is created, so the service can find the telephony hook.
        OemHookTelephony telephony = new OemHookTelephony().register();
        SecPhoneService service = connected();
        // OemHookTelephony copies the request into the response, so the same bytes come back; the
        // default of -1 makes the check prove that an error of 0 is actually present.
        byte[] ims = {0x22, 0x01, 0x00, 0x04};
        request(service, ims);
        Bundle reply = reply();
        assertEquals(0, reply.getInt("error", -1));
        assertArrayEquals(ims, reply.getByteArray("response"));

        // A negative count from telephony reaches the client as its error, with no response.
        telephony.error = -2;
        request(service, new byte[] {0x11, 0x06, 0x00, 0x04});
        reply = reply();
        assertEquals(-2, reply.getInt("error"));
        assertFalse(reply.containsKey("response"));

        request(service, MISC_REQUEST);
        assertArrayEquals(MISC_REQUEST, reply().getByteArray("response"));
        // Only READY and MISC_REQUEST reached the daemon, so the two earlier requests never went
        // there.
        List<byte[]> got = mDaemon.awaitReceived(2, TIMEOUT_MILLIS);
        assertEquals(2, got.size());
        assertArrayEquals(MISC_REQUEST, got.get(1));
    }
}

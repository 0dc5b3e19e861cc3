/*
 * Relays raw OEM hook requests between bound clients and a local socket named by RilSocketName,
 * and turns frames arriving on that socket into client replies or commands. Client Messages reach
 * mHandler through mMessenger: registrations go into mRegisteredSender, and requests either call a
 * reflected ITelephony method or become RILRequests that send() hands to RILSender on its own
 * thread, which writes length-prefixed parcels and records them in mRequestsList. RILReceiver, on
 * another thread, connects, flushes messages queued in mQueuingMsg while disconnected, then reads
 * frames and matches solicited replies by serial. Shared state uses three monitors: mWakeLock
 * guards mRequestMessagesPending, mRequestsList guards itself, and the service instance guards
 * mQueuingMsg. onCreate must run before any send, because it builds mSender and mWakeLock.
 */
package com.sec.phone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.Rlog;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.samsung.android.sec_platform_library.PacketBuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SecPhoneService extends Service {
    /**
     * Also used as the wake lock tag in onCreate.
     */
    public String LOG_TAG                                   = "RILS";
    static final int EVENT_SEND                             = 1;
    static final int EVENT_WAKE_LOCK_TIMEOUT                = 2;
    /**
     * 120000 ms, or two minutes; acquireWakeLock restarts this countdown on every send, so it
     * measures silence since the most recent request.
     */
    static final int WAKE_LOCK_TIMEOUT                      = 120000;
    static final int RESPONSE_SOLICITED                     = 0;
    static final int RESPONSE_UNSOLICITED                   = 1;
    /**
     * 4000 ms pause between failed connect attempts in RILReceiver.run.
     */
    static final int SOCKET_OPEN_RETRY_MILLIS               = 4 * 1000;
    /**
     * 8192 bytes caps outgoing parcels and sizes the receive buffer; that limit fits in the low
     * two bytes of the big-endian length header that RILSender writes.
     */
    static final int RIL_MAX_COMMAND_BYTES                  = (8 * 1024);

    /* Custom */
    static final int OEM_SDM_IMS_GET_SETTINGS               = 1;
    /**
     * The constants up to OEM_FUNCTION_ID_MISC are compared with the first two request bytes in
     * routeDataToITelephony to choose the reflected ITelephony path over the socket.
     */
    static final int OEM_SDM_IMS_SET_SETTINGS               = 2;
    static final int OEM_MISC_GET_ANTENNA_TEST              = 6;
    static final int OEM_MISC_SET_ANTENNA_TEST              = 7;
    static final int OEM_FUNCTION_ID_SDM_IMS_SETTINGS       = 34;
    static final int OEM_FUNCTION_ID_MISC                   = 17;
    static final int OEM_SYSDUMP_FUNCTAG                    = 7;
    static final int OEM_TCPDUMP_START                      = 21;
    static final int OEM_TCPDUMP_STOP                       = 22;
    static final int ANTENNA_TYPE_PRIMARY                   = 1;
    static final int ANTENNA_TYPE_SECONDARY                 = 2;
    static final int ANTENNA_TYPE_DUAL                      = 3;

    public SecPhoneService sInstance     = null;
    /**
     * A bare name given to LocalSocketAddress, which on Android means the abstract socket
     * namespace.
     */
    public String RilSocketName          = "Multiclient";
    /**
     * Set to null by RILReceiver after a disconnect and recreated before the next connect, so
     * readers copy it into a local before use.
     */
    LocalSocket mSocket                  = new LocalSocket();
    HandlerThread mSenderThread;
    RILSender mSender;
    Thread mReceiverThread;
    RILReceiver mReceiver;
    PowerManager.WakeLock mWakeLock;
    /**
     * Counts sends posted to RILSender but not yet taken off its queue; guarded by mWakeLock, and
     * it must reach zero, along with an empty mRequestsList, before releaseWakeLockIfDone lets the
     * lock go.
     */
    int mRequestMessagesPending;
    /**
     * Fixed once in onCreate; when false, processResponse drops every unsolicited frame.
     */
    boolean mSupportUnsolicitedMsg       = false;
    /**
     * Requests already written to the socket and waiting for a solicited reply, matched by
     * mSerial; every access locks the list itself.
     */
    ArrayList<RILRequest> mRequestsList  = new ArrayList<RILRequest>();
    /**
     * Client messages held while no socket is connected; every access holds the SecPhoneService
     * monitor, the same one SendQueuingMsg takes.
     */
    ArrayList<Message>    mQueuingMsg    = new ArrayList<Message>();
    /**
     * Maps an action string to the client Message that registered for it; created lazily on
     * mHandler's thread and read on the receiver thread, hence the volatile reference and
     * ConcurrentHashMap.
     */
    volatile Map<String, Message> mRegisteredSender = null;

    public SecPhoneService() {
        super();
        sInstance = this;
    }

    // Send messages queued while the socket was not connected
    private synchronized void SendQueuingMsg() {
        // Runs on the receiver thread right after a connect. Because it holds the service monitor,
        // mHandler and SendCustomerTestResult cannot add entries mid-loop, so the clear at the end
        // cannot drop anything.
        if (mQueuingMsg.size() > 0) {
            for (int i = 0; i < mQueuingMsg.size(); i++) {
                Rlog.e(LOG_TAG, "SendQueuingMsg : " + i );
                Message queuingMsg = mQueuingMsg.get(i);
                // A queued message with an "Action" string is a registration and is reposted so
                // mHandler stores it; if the socket drops again first, mHandler simply queues it
                // again.
                if (queuingMsg.getData().getString("Action") != null) {
                    // a registration: the handler keeps it now that the socket is connected
                    mHandler.sendMessage(Message.obtain(queuingMsg));
                } else if (queuingMsg.replyTo != null) {
                    // Client requests carry replyTo and follow the normal routing, so their
                    // replies still reach the client.
                    invokeOemRilRequestRaw(queuingMsg);
                } else {
                    // Without replyTo the message came from SendCustomerTestResult, so the stored
                    // bytes are wrapped in a request with no result and nobody is answered.
                    RILRequest rr = RILRequest.obtain(
                            RILConstants.RIL_REQUEST_OEM_HOOK_RAW, null);
                    Bundle req = queuingMsg.getData();
                    rr.mp.writeByteArray(req.getByteArray("request"));
                    send(rr);
                    Log.d(LOG_TAG, rr.serialString() + "> "
                            + requestToString(rr.mRequest) + "["
                            + bytesToHexString(req.getByteArray("request"))
                            + "]");
                }
            }

        }
        // Each entry was handled above, so the whole queue is emptied in one step.
        mQueuingMsg.clear();
    }

    /**
     * Handler on mSenderThread's looper; every socket write goes through here, so writes never
     * interleave. The empty run() is never driven by a thread.
     */
    class RILSender extends Handler implements Runnable {
        /**
         * Reused header buffer; only this handler's single thread touches it.
         */
        byte[] dataLength = new byte[4];

        public RILSender(Looper looper) {
            super(looper);
        }

        public void run() {
        }

        public void handleMessage(Message msg) {
            // msg.obj is null for EVENT_WAKE_LOCK_TIMEOUT; that branch only reuses rr as a loop
            // variable.
            RILRequest rr = (RILRequest) msg.obj;

            switch (msg.what) {
            case EVENT_SEND:
                // True once the pending counter has been decremented for this request, which also
                // marks that rr is in mRequestsList; the error paths and the final block below
                // rely on it to avoid double counting or double reporting.
                boolean alreadySubtracted = false;
                try {
                    LocalSocket s;
                    // Single read of mSocket, since RILReceiver may null it concurrently.
                    s = mSocket;

                    if (s == null) {
                        rr.onError(RILConstants.RADIO_NOT_AVAILABLE, null);
                        rr.release();
                        synchronized (mWakeLock) {
                            if (mRequestMessagesPending > 0)
                                mRequestMessagesPending--;
                        }
                        break;
                    }

                    // The request is listed before the bytes go out, so a reply that arrives at
                    // once on the receiver thread can already find it by serial.
                    synchronized (mRequestsList) {
                        mRequestsList.add(rr);
                    }

                    // The request moves from the pending counter to mRequestsList, so
                    // releaseWakeLockIfDone still sees outstanding work in between.
                    synchronized (mWakeLock) {
                        if (mRequestMessagesPending > 0)
                            mRequestMessagesPending--;
                    }
                    alreadySubtracted = true;

                    byte[] data;

                    // rr.mp is marshalled, recycled and nulled here, so a request can be sent only
                    // once.
                    data = rr.mp.marshall();
                    rr.mp.recycle();
                    rr.mp = null;

                    // Thrown after the request was listed; the RuntimeException handler removes it
                    // again and reports GENERIC_FAILURE.
                    if (data.length > RIL_MAX_COMMAND_BYTES) {
                        throw new RuntimeException(
                                "Parcel larger than max bytes allowed! "
                                        + data.length);
                    }

                    // parcel length in big endian
                    dataLength[0] = dataLength[1] = 0;
                    // Example: a 300-byte parcel gives the header 00 00 01 2c. The top two bytes
                    // stay zero because the cap above keeps lengths at most 8192.
                    dataLength[2] = (byte) ((data.length >> 8) & 0xff);
                    dataLength[3] = (byte) ((data.length) & 0xff);

                    // Header and body go out as two writes on the same stream; readRilMessage on
                    // the other side reassembles them.
                    s.getOutputStream().write(dataLength);
                    s.getOutputStream().write(data);
                } catch (IOException ex) {
                    Rlog.e(LOG_TAG, "IOException ", ex);
                    // make sure this request has not already been handled,
                    // eg, if RILReceiver cleared the list.
                    if (findAndRemoveRequestFromList(rr.mSerial) != null
                            || alreadySubtracted == false) {
                        rr.onError(RILConstants.RADIO_NOT_AVAILABLE, null);
                        rr.release();
                    }
                } catch (RuntimeException exc) {
                    Rlog.e(LOG_TAG, "Uncaught exception ", exc);
                    if (findAndRemoveRequestFromList(rr.mSerial) != null
                            || alreadySubtracted == false) {
                        rr.onError(RILConstants.GENERIC_FAILURE, null);
                        rr.release();
                    }
                }
                // Covers failures thrown before the decrement above, so every posted send lowers
                // the counter exactly once.
                synchronized (mWakeLock) {
                    if (!alreadySubtracted && mRequestMessagesPending > 0) {
                        mRequestMessagesPending--;
                    }
                }

                break;

            case EVENT_WAKE_LOCK_TIMEOUT:
                // Haven't heard back from the last request.  Assume we're
                // not getting a response and  release the wake lock.

                synchronized (mWakeLock) {
                    // Only acts if the lock is still held, that is, if replies have not already
                    // drained both counters.
                    if (mWakeLock.isHeld()) {
                        // The timer of WAKE_LOCK_TIMEOUT is reset with
                        // each new send request. So when WAKE_LOCK_TIMEOUT
                        // occurs all requests in mRequestList already waited
                        // at RIL for WAKE_LOCK_TIMEOUT ms but no response.
                        // So, they must be stale by now.
                        synchronized (mRequestsList) {
                            // The stale requests are only logged; they stay in mRequestsList and
                            // their clients get no error from this branch.
                            int count = mRequestsList.size();
                            Rlog.d(LOG_TAG, "WAKE_LOCK_TIMEOUT "
                                    + " mReqPending=" + mRequestMessagesPending
                                    + " mRequestList=" + count);

                            for (int i = 0; i < count; i++) {
                                rr = mRequestsList.get(i);
                                Rlog.d(LOG_TAG, i + ": [" + rr.mSerial + "] "
                                        + requestToString(rr.mRequest));
                            }
                        }
                        // One release drops the lock completely, because onCreate made it
                        // non-reference-counted, however many sends acquired it.
                        mWakeLock.release();
                    }
                }

                break;

            default:
                throw new RuntimeException("Unrecognized event: " + msg.what);
            }
        }
    }

    /**
     * Body of mReceiverThread. It loops through wait, connect, announce readiness, flush queue and
     * read frames until end of stream or an error, then fails outstanding requests and retries
     * until the thread is interrupted.
     */
    class RILReceiver implements Runnable {
        /**
         * Holds one frame at a time: first the 4-byte header, then the body over the same bytes.
         */
        byte[] buffer = new byte[RIL_MAX_COMMAND_BYTES];

        /**
         * Polls both version properties every 500 ms, at most 60 times (about 30 s), and returns
         * whether or not they appeared; an interrupted sleep is logged and polling continues.
         */
        public void WaitForDualSecRilReady() {
            int retryCount = 60;

            while (retryCount > 0) {
                String swVer = SystemProperties.get("ril.sw_ver", "NONE");
                String swVer2 = SystemProperties.get("ril.sw_ver2", "NONE");
                Rlog.i(LOG_TAG, "swVer : " + swVer + " swVer2 : " + swVer2);
                if ("NONE".equals(swVer) || "NONE".equals(swVer2)) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        Rlog.e(LOG_TAG, "InterruptedException : " + ex);
                    }
                } else {
                    break;
                }
                retryCount--;
            }
            Rlog.i(LOG_TAG, "Secril is ready");
        }

        /**
         * Polls every 500 ms, at most 40 times (about 20 s), then returns regardless, so the
         * connect attempt proceeds even if the property never appears.
         */
        public void WaitForSecRilReady() {
            int retryCount = 40;

            while (retryCount > 0) {
                // ro.radio.noril picks which property signals readiness: "no" (or unset) watches
                // ril.sw_ver, anything else watches ril.ldu.
                String noRil = SystemProperties.get("ro.radio.noril", "no");
                String swVer;
                if ("no".equals(noRil)) {
                    swVer = SystemProperties.get("ril.sw_ver", "NONE");
                    Rlog.i(LOG_TAG, "swVer : " + swVer);
                } else {
                    swVer = SystemProperties.get("ril.ldu", "NONE");
                    Rlog.i(LOG_TAG, "ril.ldu : " + swVer);
                }
                if ("NONE".equals(swVer)) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Rlog.e(LOG_TAG, "Thread interrupted...start to exit - "
                                + RilSocketName + ", TID: "
                                + mReceiverThread.getId());
                        // Catching the exception clears the interrupt flag, so it is set again for
                        // run() to notice at its isInterrupted check.
                        Thread.currentThread().interrupt();
                        return;
                    }
                } else {
                    break;
                }
                retryCount--;
            }
            Rlog.i(LOG_TAG, "Secril is ready");
        }

        public void run() {
            try {
                int retryCount = 0;
                // Thread.interrupted() clears the flag, which is why WaitForSecRilReady's return
                // is checked separately below.
                while (!Thread.interrupted()) {
                    LocalSocketAddress l;

                    // wait for secril
                    WaitForSecRilReady();
                    if (Thread.currentThread().isInterrupted())
                        break;

                    Rlog.i(LOG_TAG, "start connect to '" + RilSocketName
                            + "' socket, TID: " + mReceiverThread.getId());
                    try {
                        l = new LocalSocketAddress(RilSocketName);

                        // After a disconnect mSocket is null, so a fresh LocalSocket is created
                        // for the new connection.
                        if (mSocket == null)
                            mSocket = new LocalSocket();

                        mSocket.connect(l);
                    } catch (IOException ex) {
                        // stop logging after the first few retries
                        if (retryCount == 8) {
                            Rlog.e(LOG_TAG, "Couldn't find '" + RilSocketName +
                                    "' socket after " + retryCount +
                                    " times, continuing to retry silently");
                        } else if (retryCount > 0 && retryCount < 8) {
                            Rlog.i(LOG_TAG, "Couldn't find '" + RilSocketName +
                                    "' socket; retrying after timeout");
                        }
                        try {
                            Thread.sleep(SOCKET_OPEN_RETRY_MILLIS);
                        } catch (InterruptedException er) {
                            Rlog.e(LOG_TAG, "Thread interrupted...start to exit - "
                                    + RilSocketName + ", TID: "
                                    + mReceiverThread.getId());
                            // Leaves run() directly, skipping the exit log at the bottom.
                            return;
                        }
                        retryCount = retryCount+1;
                        continue;
                    }

                    retryCount = 0;
                    // Same condition as checkSupportUnsolicitedMsg: on those systems two
                    // broadcasts go out along with the ready request, otherwise only the request
                    // over the socket.
                    if(BootCompleteReceiver.hasSecrilDaemon(1) && BootCompleteReceiver.hasQcril()){
                        sendIntentSecPhoneReady("com.samsung.intent.action.SECPHONE_READY");
                        sendOldIntentSecPhoneReady();
                    }else{
                        sendRequestSecPhoneReady();
                    }

                    // Flushing comes after the ready request, so the queued sends are posted
                    // behind it on RILSender's queue and go out in that order.
                    SendQueuingMsg();

                    int length = 0;
                    try {
                        InputStream is = mSocket.getInputStream();
                        for (;;) {
                            Parcel p;

                            // Blocks until a whole frame is read; -1 means end of stream, and the
                            // loop ends.
                            length = readRilMessage(LOG_TAG, is, buffer);

                            if (length < 0) {
                                // End-of-stream reached
                                break;
                            }

                            // Each frame becomes its own Parcel, recycled after dispatch; the
                            // buffer is overwritten by the next frame.
                            p = Parcel.obtain();
                            p.unmarshall(buffer, 0, length);
                            p.setDataPosition(0);

                            processResponse(p);
                            p.recycle();
                        }
                    } catch (IOException ex) {
                        // A read error or any exception while handling a frame ends this
                        // connection and leads to the teardown below, not out of run().
                        Rlog.e(LOG_TAG, "'" + RilSocketName +
                                "' socket closed, ", ex);
                    } catch (Throwable tr) {
                        Rlog.e(LOG_TAG, "Uncaught exception read length=" + length +
                                ", Exception:" + tr.toString(), tr);
                    }

                    Rlog.i(LOG_TAG, "Disconnected from '" + RilSocketName
                            + "' socket");

                    try {
                        mSocket.close();
                    } catch (IOException ex) {
                    }

                    // A null socket makes RILSender fail requests at once and makes mHandler queue
                    // new client messages until the next connect.
                    mSocket = null;
                    RILRequest.resetSerial();

                    // Clear request list on close
                    synchronized (mRequestsList) {
                        // Every request still awaiting a reply gets RADIO_NOT_AVAILABLE.
                        // RILSender's error paths check this list first, so these requests are not
                        // reported twice.
                        int sz = mRequestsList.size();
                        for (int i = 0; i < sz; i++) {
                            RILRequest rr = mRequestsList.get(i);
                            rr.onError(RILConstants.RADIO_NOT_AVAILABLE, null);
                            rr.release();
                        }

                        mRequestsList.clear();
                    }
                }
                // Reached only when the loop condition saw an interrupt; the throw routes the exit
                // through the same catch as other interrupts.
                Rlog.e(LOG_TAG, "Thread interrupted...start to exit - " + RilSocketName
                        + ", TID: " + mReceiverThread.getId());
                throw new InterruptedException();
            } catch (InterruptedException er) {
                Rlog.e(LOG_TAG, "Thread is terminated by InterruptedException");
            } catch (Throwable tr) {
                Rlog.e(LOG_TAG, "Uncaught exception " ,tr);
            }
        }
    }

    /**
     * Super class override function.
     */

    @Override
    public void onCreate() {
        PowerManager pm;

        // The wake lock must exist before any thread starts, because send and RILSender both lock
        // on mWakeLock.
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);
        // Non-reference-counted, so one release in the timeout, release-if-done or destroy path
        // fully releases however many sends acquired it.
        mWakeLock.setReferenceCounted(false);

        mRequestMessagesPending = 0;

        checkSupportUnsolicitedMsg();

        mSenderThread = new HandlerThread("RILSender");
        mSenderThread.start();

        // getLooper waits until the thread's looper is ready, so mSender exists before the
        // receiver thread starts and can call send().
        Looper looper = mSenderThread.getLooper();
        mSender = new RILSender(looper);

        mReceiver = new RILReceiver();

        mReceiverThread = new Thread(mReceiver, "RILReceiver");
        mReceiverThread.start();

    }

    private void checkSupportUnsolicitedMsg(){
        if(BootCompleteReceiver.hasSecrilDaemon(1) && BootCompleteReceiver.hasQcril()){
            Rlog.d(LOG_TAG, "support Unsolicited message");
            mSupportUnsolicitedMsg = true;
        }
    }
    private boolean isSupportUnsolicitedMsg(){
        return this.mSupportUnsolicitedMsg;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Rlog.i(LOG_TAG, "onBind()");
        // All client traffic arrives as Messages on mHandler through this Messenger.
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Rlog.i(LOG_TAG, "onStartCommand()");
        if(intent != null) {
            // The MODE extra selects the action: FORCE_SLEEP drops all outstanding bookkeeping
            // without notifying clients and releases the lock if nothing remains, and
            // CUSTOMER_TEST_RESULT forwards a result string.
            String mode = intent.getStringExtra("MODE");
            if ("FORCE_SLEEP".equals(mode)) {
                Rlog.i(LOG_TAG, "FORCE_SLEEP mode");
                mRequestMessagesPending = 0;

                synchronized (mRequestsList) {
                    mRequestsList.clear();
                }

                releaseWakeLockIfDone();
            } else if ("CUSTOMER_TEST_RESULT".equals(mode)) {
                Rlog.i(LOG_TAG, "CUSTOMER_TEST_RESULT");
                SendCustomerTestResult(intent);
            }
        }
        // Returning START_NOT_STICKY tells the system not to restart the service with a null
        // intent after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Rlog.e(LOG_TAG, "onDestroy start");
        // Quitting the looper discards sends still queued, then the receiver thread is
        // interrupted.
        mSenderThread.quit();
        mReceiverThread.interrupt();
        try {
            LocalSocket s = mSocket;
            if (s != null) {
                // Shutting down input unblocks the receiver's pending read, so it leaves the read
                // loop and reaches the interrupt check instead of waiting for data.
                s.shutdownInput();
            } else {
                Rlog.e(LOG_TAG, "socket connection is broken");
            }
        } catch (IOException ex) {
            Rlog.e(LOG_TAG, "Uncaught exception during shutdownInput", ex);
        }

        releaseWakeLock();

        super.onDestroy();
        Rlog.e(LOG_TAG, "onDestroy finish");
    }

    /**
     * Reads in a single RIL message off the wire. A RIL message consists of a
     * 4-byte big-endian length and a subsequent series of bytes. The final
     * message (length header omitted) is read into <code>buffer</code>. The
     * connection on which the message is read is <code>is</code>.
     *
     * @param is
     *            InputStream to read from
     * @param buffer
     *            Buffer to fill in. Must be as large as maximum message size,
     *            or an ArrayOutOfBounds exception will be thrown.
     * @return Length of message. -1 if end of stream reached
     * @throws java.io.IOException
     *             if a different IO error occurs
     */
    private static int readRilMessage(String LOG_TAG, InputStream is, byte[] buffer)
            throws IOException {
        // read may return fewer bytes than asked, so both the header and the body are read in
        // loops until complete.
        int countRead;
        int offset;
        int remaining;
        int messageLength;

        // First, read in the length of the message
        offset = 0;
        remaining = 4;
        do {
            countRead = is.read(buffer, offset, remaining);

            if (countRead < 0) {
                Rlog.e(LOG_TAG, "Hit EOS reading message length");
                return -1;
            }

            offset += countRead;
            remaining -= countRead;
        } while (remaining > 0);

        // Big-endian decode; for example the bytes 00 00 01 2c give 300. The & 0xff stops sign
        // extension of bytes at or above 0x80.
        messageLength = ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16)
                | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);

        // Then, re-use the buffer and read in the message itself
        offset = 0;
        // For a zero length the loop runs once, read returns 0 for a zero-byte request, and 0 is
        // returned as an empty frame.
        remaining = messageLength;
        do {
            countRead = is.read(buffer, offset, remaining);

            if (countRead < 0) {
                Rlog.e(LOG_TAG, "Hit EOS reading message.  messageLength=" + messageLength
                        + " remaining=" + remaining);
                return -1;
            }

            offset += countRead;
            remaining -= countRead;
        } while (remaining > 0);

        return messageLength;
    }

    /**
      * Send Intent to inform secRIL is ready.
      **/
   private void sendIntentSecPhoneReady(String action) {
        // Broadcasts the action and then sends a two-byte PacketBuilder frame over the socket; the
        // request has no result, so its solicited reply is matched, logged and dropped.
        Rlog.i(LOG_TAG, "intent for SECPHONE_READY");
        Intent i1 = new Intent(action);
        sendBroadcast(i1);

        // notify device ready over the RIL socket
        RILRequest rr = RILRequest.obtain(
                RILConstants.RIL_REQUEST_OEM_HOOK_RAW, null);
        PacketBuilder packet = new PacketBuilder((byte)0x12, (byte)0x0a);
        byte[] data = packet.getPacket();
        Rlog.d(LOG_TAG, rr.serialString() + "> "
                + requestToString(rr.mRequest) + "["
                + bytesToHexString(data)
                + "]");
        rr.mp.writeByteArray(packet.getPacket());
        send(rr);
    }

    private void sendOldIntentSecPhoneReady() {
        Rlog.i(LOG_TAG, "OLD intent for SECPHONE_READY");
        // A second broadcast under another action string, sent alongside the one above.
        Intent i1 = new Intent("android.intent.action.SECPHONE_READY");
        sendBroadcast(i1);
    }

    private void sendRequestSecPhoneReady() {
        // Same ready frame as sendIntentSecPhoneReady, without any broadcast.
        RILRequest rr = RILRequest.obtain(
                RILConstants.RIL_REQUEST_OEM_HOOK_RAW, null);
        PacketBuilder packet = new PacketBuilder((byte)0x12, (byte)0x0a);
        byte[] data = packet.getPacket();
        Rlog.d(LOG_TAG, rr.serialString() + "> "
                + requestToString(rr.mRequest) + "["
                + bytesToHexString(data)
                + "]");
        rr.mp.writeByteArray(packet.getPacket());
        send(rr);
    }

    public void SendCustomerTestResult(Intent intent) {
        // Frame layout: function byte 0x11, sub-command 0x61, a 2-byte length counting those 4
        // header bytes plus the text, then the text. For example "OK" gives 11 61 00 06 4f 4b;
        // writeBytes keeps only the low byte of each char, so length() matches the byte count.
        String result = intent.getStringExtra("result");
        Rlog.d(LOG_TAG, "result : " + result);
        if (result != null) {
            RILRequest rr = RILRequest.obtain(
                    RILConstants.RIL_REQUEST_OEM_HOOK_RAW, null);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                final int MISC_SUB_CMD_POPUP = 0x61;
                final int FUNCTION_ID_MISC = 0x11;
                dos.writeByte(FUNCTION_ID_MISC); /* FunctionTag */
                dos.writeByte(MISC_SUB_CMD_POPUP); /* MiscSubCmd */
                dos.writeShort(result.length() + 4); /* Frame Length */
                dos.writeBytes(result);
            } catch (IOException ex) {
                Rlog.e(LOG_TAG, "IOException in CP_BYPASS!!!");
                rr.release();
                return;
            }
            byte[] data = bos.toByteArray();

            LocalSocket s = mSocket;
            // If there is no connected socket, the frame is queued without replyTo, which
            // SendQueuingMsg reads as "build a fresh request with no result"; this rr is released
            // unused.
            if(s == null || !s.isConnected()) {
                // socket is not connected yet; queue the message
                Message msg = Message.obtain();
                Bundle req = msg.getData();
                req.putByteArray("request", data);
                msg.setData(req);
                synchronized (this) {
                    mQueuingMsg.add(msg);
                }
                rr.release();
            } else {
                rr.mp.writeByteArray(data);
                send(rr);
                Log.d(LOG_TAG, rr.serialString() + "> "
                        + requestToString(rr.mRequest) + "["
                        + bytesToHexString(data)
                        + "]");
            }
        }
    }

    private void acquireWakeLock() {
        // The counter rises before the message is posted, so RILSender's decrement can never run
        // first and leave the count too high.
        synchronized (mWakeLock) {
            mWakeLock.acquire();
            mRequestMessagesPending++;

            // Cancelling the previous timeout restarts the two-minute window from this send.
            mSender.removeMessages(EVENT_WAKE_LOCK_TIMEOUT);
            Message msg = mSender.obtainMessage(EVENT_WAKE_LOCK_TIMEOUT);
            mSender.sendMessageDelayed(msg, WAKE_LOCK_TIMEOUT);
        }
    }

    private void releaseWakeLockIfDone() {
        // Locks mWakeLock then mRequestsList, the same order as RILSender's timeout branch, and
        // releases only when nothing is pending or awaiting a reply.
        synchronized (mWakeLock) {
            if (mWakeLock.isHeld()) {
                synchronized (mRequestsList) {
                    if (mRequestMessagesPending == 0
                            && mRequestsList.size() == 0) {
                        mSender.removeMessages(EVENT_WAKE_LOCK_TIMEOUT);
                        mWakeLock.release();
                    }
                }
            }
        }
    }

    private void releaseWakeLock() {
        // Used on destroy: the pending count is zeroed and the lock released unconditionally,
        // whatever replies are still outstanding.
        synchronized (mWakeLock) {
            mRequestMessagesPending = 0;
            mWakeLock.release();
        }
    }

    /**
      * Send RILRequest
      */
    private void send(RILRequest rr) {
        Message msg;

        // RILSender fails the request itself if no socket is connected, so callers need not check.
        msg = mSender.obtainMessage(EVENT_SEND, rr);

        acquireWakeLock();

        msg.sendToTarget();
    }

    /**
     * Process a Parcel to process response message
     *
     * Based on the response type field within the parcel, response message are
     * either for Solicited or Unsolicited RIL request. So this method will
     * dispatch the response message to the corresponding processing method
     * based on the response type.
     */
    private void processResponse(Parcel p) {
        int type;

        // The first int is the response type; an unsolicited frame is ignored unless
        // mSupportUnsolicitedMsg is set, and any other type is ignored. Either way the wake lock
        // is rechecked afterwards.
        type = p.readInt();

        if (type == RESPONSE_UNSOLICITED && isSupportUnsolicitedMsg()) {
            processUnsolicited(p);
        } else if (type == RESPONSE_SOLICITED) {
            processSolicited(p);
        }

        releaseWakeLockIfDone();
    }

    private RILRequest findAndRemoveRequestFromList(int serial) {
        synchronized (mRequestsList) {
            // Linear search that removes the first request with a matching serial and returns it,
            // or returns null if none matches.
            int s = mRequestsList.size();
            for (int i = 0; i < s; i++) {
                RILRequest rr = mRequestsList.get(i);
                if (rr.mSerial == serial) {
                    mRequestsList.remove(i);
                    return rr;
                }
            }
        }

        return null;
    }

    private void processSolicited(Parcel p) {
        int serial, error;

        // After the type, a solicited frame carries the serial, then an error code, then any
        // payload.
        serial = p.readInt();
        error = p.readInt();

        RILRequest rr;

        rr = findAndRemoveRequestFromList(serial);

        // No listed request has this serial, for example because RILSender already removed and
        // failed it after a write error.
        if (rr == null) {
            Rlog.w(LOG_TAG, "Unexpected solicited response! sn: "
                    + serial + " error: " + error);
            return;
        }

        Rlog.d(LOG_TAG, "processSolicited(): mResult - " + rr.mResult);
        // The reply copies the client's original Message (what, args, data, replyTo), so the
        // client gets its own message back with "response" added.
        Message reply = Message.obtain();
        if (rr.mResult != null)
            reply.copyFrom(rr.mResult);
        Rlog.d(LOG_TAG, "processSolicited(): reply - " + reply);

        // The payload is parsed on success, and also on an error response that still carries data.
        if (error == 0 || p.dataAvail() > 0) {
            // either command succeeds or command fails but with data payload
            try {
                // Only OEM_HOOK_RAW replies are understood; any other request type goes to the
                // catch below and is reported as an invalid response.
                switch (rr.mRequest) {
                case RILConstants.RIL_REQUEST_OEM_HOOK_RAW:
                    responseRaw(p, reply);
                    break;
                default:
                    throw new RuntimeException("Unrecognized solicited response: " + rr.mRequest);
                }
            } catch (Throwable tr) {
                // Exceptions here usually mean invalid RIL responses

                Rlog.w(LOG_TAG, rr.serialString() + "< "
                        + requestToString(rr.mRequest)
                        + " exception, possible invalid RIL response", tr);

                rr.onError(RILConstants.RIL_ERRNO_INVALID_RESPONSE, null);
                rr.release();
                return;
            }
        }
        // On error, data already parsed into reply is dropped, and the error goes through onError.
        if (error != 0) {
            rr.onError(error, null);
            rr.release();
        } else {
            Rlog.d(LOG_TAG, rr.serialString() + "< " + requestToString(rr.mRequest)
                    + " " + retToString(rr.mRequest, reply));

            // mResult is null for requests made inside this service, such as the ready frame and
            // the test result, so those replies go nowhere.
            if (rr.mResult != null) {
                try {
                    rr.mResult.replyTo.send(reply);
                } catch (RemoteException e) {
                }
            }
            rr.release();
        }
    }

    private String retToString(int req, Object ret) {
        // int[] and String[] print as "{a, b}" and anything else via toString; processSolicited
        // passes a Message, which takes the last branch. IMSI, IMEI and IMEISV requests always
        // print empty.
        if (ret == null)
            return "";
        switch (req) {
        case RILConstants.RIL_REQUEST_GET_IMSI:
        case RILConstants.RIL_REQUEST_GET_IMEI:
        case RILConstants.RIL_REQUEST_GET_IMEISV:
            return "";
        }

        StringBuilder sb;
        String s;
        int length;
        if (ret instanceof int[]) {
            int[] intArray = (int[]) ret;
            length = intArray.length;
            sb = new StringBuilder("{");
            if (length > 0) {
                int i = 0;
                sb.append(intArray[i++]);
                while (i < length) {
                    sb.append(", ").append(intArray[i++]);
                }
            }
            sb.append("}");
            s = sb.toString();
        } else if (ret instanceof String[]) {
            String[] strings = (String[]) ret;
            length = strings.length;
            sb = new StringBuilder("{");
            if (length > 0) {
                int i = 0;
                sb.append(strings[i++]);
                while (i < length) {
                    sb.append(", ").append(strings[i++]);
                }
            }
            sb.append("}");
            s = sb.toString();
        } else {
            s = ret.toString();
        }
        return s;
    }

    private void processUnsolicited(Parcel p) {
        Object ret;
        int response;

        // Payload after the type is the unsolicited id. RIL_UNSOL_AM carries nothing and
        // RIL_UNSOL_FACTORY_AM carries a string; any other id throws and is dropped silently by
        // the catch.
        response = p.readInt();

        try {
            switch (response) {
                case RILConstants.RIL_UNSOL_AM:
                    ret = null;
                    break;
                case RILConstants.RIL_UNSOL_FACTORY_AM:
                    ret = responseString(p);
                    break;
                default:
                    throw new RuntimeException("Unrecognized unsol response: " + response);
            }
        } catch (Throwable tr) {
            return;
        }

        switch(response) {
            case RILConstants.RIL_UNSOL_FACTORY_AM:
                String str = (String) ret;
                // The command string is split on single spaces. For example "start -a NAME" gives
                // ["start", "-a", "NAME"], and the action is "NAME".
                String[] Args = str.split(" ");
                String action;
                action = GetActionFromRilResponse(Args);
                Message registeredMessage = null;
                if (this.mRegisteredSender != null)
                    registeredMessage = this.mRegisteredSender.get(action);
                // With no client registered for that action, the split arguments go to Am.main.
                if (registeredMessage == null) {
                    Rlog.d(LOG_TAG, "Executing Am " + str);
                    Am.main(Args);
                } else {
                    Rlog.d(LOG_TAG, "SendToMessenger : " + str);
                    // The stored registration Message is reused: its data gets "Command" holding
                    // the full string, overwriting the previous value, and it is sent back to the
                    // registering client's replyTo.
                    Bundle req = registeredMessage.getData();
                    req.putString("Command", str);
                    registeredMessage.setData(req);
                    try {
                        registeredMessage.replyTo.send(registeredMessage);
                    } catch (RemoteException e) {
                        Rlog.d(LOG_TAG, "Executing Am " + str);
                        Am.main(Args);
                    }
                }
                break;
        }
    }

    public String GetActionFromRilResponse(String[] Args) {
        // Returns the token after the first "-a", or "" when there is none.
        String action = "";
        for (int i = 0; i < Args.length; i++) {
            if ("-a".equals(Args[i])) {
                action = Args[i + 1];
                break;
            }
        }
        return action;
    }

    /**
     * Bypass.
     *
     * @param p
     */
    private void responseRaw(Parcel p, Message reply) {
        // Copies the payload byte array into the reply's data under "response", where the client
        // reads it.
        byte[] response = p.createByteArray();
        reply.getData().putByteArray("response", response);

    }

    private Object responseString(Parcel p) {
        String response = p.readString();

        return response;
    }

    private ITelephony getTelephonyService() {
        // Looked up again on every call; null when no "phone" service is registered, which is
        // logged here.
        ITelephony phoneServ = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
        if (phoneServ == null) {
            Rlog.w(LOG_TAG, "Unable to find ITelephony interface.");
        }
        return phoneServ;
    }

    private Method routeDataToITelephony(byte[] data) {
        Method oemHook = null;

        // At least 4 bytes are required; for shorter or null data, null is returned and the
        // request goes over the socket.
        if (data == null || data.length < 4) {
            return null;
        }

        try {
            ITelephony phoneServ = getTelephonyService();
            if (phoneServ == null) {
                return null;
            }
            Class serviceClass  = phoneServ.getClass();
            // The method is looked up on the concrete class of the ITelephony object, with a
            // byte[] request and a byte[] response buffer.
            oemHook = serviceClass.getDeclaredMethod("sendOemRilRequestRaw", new Class[] {byte[].class, byte[].class });
        } catch (NoSuchMethodException nsm) {
            return null;
        }

        // Only first byte 34 with second byte 1 or 2, or first byte 17 with second byte 6 or 7,
        // selects the reflected method; for example {17, 7, ...} does. Every other first byte,
        // including 6 and 7, returns null.
        switch (data[0]) {
        case OEM_FUNCTION_ID_SDM_IMS_SETTINGS:
            if (data[1] == OEM_SDM_IMS_GET_SETTINGS || data[1] == OEM_SDM_IMS_SET_SETTINGS) {
                return oemHook;
            }
            break;
        case OEM_FUNCTION_ID_MISC:
            if (data[1] == OEM_MISC_GET_ANTENNA_TEST || data[1] == OEM_MISC_SET_ANTENNA_TEST) {
                return oemHook;
            }
            break;
        case OEM_MISC_GET_ANTENNA_TEST:
            break;
        case OEM_MISC_SET_ANTENNA_TEST:
            break;
        }
        return null;
    }

    public void invokeOemRilRequestRaw(Message response) {
        Method oemHookMethod;
        byte[] data = response.getData().getByteArray("request");
        if ((oemHookMethod = routeDataToITelephony(data)) == null) {
            // The client's Message becomes the request's result, which processSolicited later
            // copies into the reply.
            RILRequest rr = RILRequest.obtain(RILConstants.RIL_REQUEST_OEM_HOOK_RAW, response);

            Rlog.d(LOG_TAG, rr.serialString() + "> "
                    + requestToString(rr.mRequest)
                    + "[" + bytesToHexString(data)
                    + "]");

            // When ril.dumpstate is true, requests fail at once with RADIO_NOT_AVAILABLE and are
            // never sent.
            boolean isCPDumpState = SystemProperties.getBoolean("ril.dumpstate", false);
            if (isCPDumpState) {
                Rlog.e(LOG_TAG, "Can not process Ril Request during CP dump");
                rr.onError(RILConstants.RADIO_NOT_AVAILABLE, null);
                rr.release();
            } else {
                rr.mp.writeByteArray(data);
                send(rr);
            }
        } else {
            // The response buffer is fixed at 200 bytes. The method's return value is an error if
            // negative, or the number of bytes written if positive.
            byte[] oemHookResp = new byte[200];
            Message reply = Message.obtain();
            reply.copyFrom(response);
            int ret = 0;
            try {
                ret = (Integer)oemHookMethod.invoke(getTelephonyService(), data, oemHookResp);
                // For example ret = 5 gives error 0 and the first 5 buffer bytes as "response";
                // ret = -2 gives error -2 and no response; ret = 0 gives error 0 and no response.
                reply.getData().putInt("error", (ret >= 0)?0:ret );
                if (ret > 0) {
                    reply.getData().putByteArray("response", Arrays.copyOfRange(oemHookResp, 0, ret));
                }
            } catch (IllegalAccessException iae) {
                reply.getData().putInt("error", RILConstants.GENERIC_FAILURE);
            } catch (InvocationTargetException ite) {
                reply.getData().putInt("error", RILConstants.GENERIC_FAILURE);
            }
            try {
                response.replyTo.send(reply);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Returns a TAG for the RIL request.
     *
     * @param request
     *            a int of RIL_REQUEST_*
     * @return the TAG for the RIL request
     */
    static String requestToString(int request) {
        // Only the request ids listed map to names; any other id prints "<unknown request>".
        switch (request) {
        case RILConstants.RIL_REQUEST_GET_PHONEBOOK_STORAGE_INFO: return "GET_PHONEBOOK_STORAGE_INFO";
        case RILConstants.RIL_REQUEST_GET_PHONEBOOK_ENTRY: return "GET_PHONEBOOK_ENTRY";
        case RILConstants.RIL_REQUEST_ACCESS_PHONEBOOK_ENTRY: return "ACCESS_PHONEBOOK_ENTRY";
        case RILConstants.RIL_REQUEST_USIM_PB_CAPA: return "USIM_PB_CAPA";
        case RILConstants.RIL_REQUEST_LOCK_INFO: return "LOCK_INFO";
        case RILConstants.RIL_REQUEST_OEM_HOOK_RAW: return "OEM_HOOK_RAW";
        case RILConstants.RIL_REQUEST_OEM_HOOK_STRINGS: return "OEM_HOOK_STRINGS";
        default:
            return "<unknown request>";
        }
    }

    /**
     * Returns a TAG for the RIL response type.
     *
     * @param request
     *            a int of RIL_UNSOL_*
     * @return the TAG for the RIL response type
     */
    static String responseToString(int request) {
        switch (request) {
        case RILConstants.RIL_UNSOL_OEM_HOOK_RAW: return "UNSOL_OEM_HOOK_RAW";
        case RILConstants.RIL_UNSOL_RESPONSE_NEW_CB_MSG: return "RIL_UNSOL_RESPONSE_NEW_CB_MSG";
        case RILConstants.RIL_UNSOL_DEVICE_READY_NOTI: return "UNSOL_DEVICE_READY_NOTI";
        default:
            return "<unknown reponse>";
        }
    }

    /**
     * convert bytes to Hex String. return null if bytes == null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return null;

        // Two lowercase hex digits per byte, high nibble first; for example {0x1f, (byte) 0xa0}
        // gives "1fa0". Masking with 0x0f removes the sign extension from the shift of a negative
        // byte.
        StringBuilder ret = new StringBuilder(2 * bytes.length);

        for (int i = 0 ; i < bytes.length ; i++) {
            int b;

            b = 0x0f & (bytes[i] >> 4);

            ret.append("0123456789abcdef".charAt(b));

            b = 0x0f & bytes[i];

            ret.append("0123456789abcdef".charAt(b));
        }

        return ret.toString();
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Rlog.d(LOG_TAG, "handleMessage(): " + msg);

            // The incoming Message is recycled by the Looper once handleMessage returns, so a copy
            // is what gets queued, stored or forwarded.
            Message reply= Message.obtain();
            reply.copyFrom(msg);

            LocalSocket s = mSocket;
            // Three cases: an unconnected socket or no socket queues the copy, and a connected
            // socket either stores a registration or routes a request.
            if(s != null) {
                if(!s.isConnected()) {
                    Rlog.d(LOG_TAG, "Queuing Message : " + msg );
                    synchronized (SecPhoneService.this) {
                        mQueuingMsg.add(reply);
                    }
                } else {
                    // A Message carrying "Action" registers the client for unsolicited commands
                    // with that action; a later registration for the same action replaces the
                    // earlier one.
                    String action = msg.getData().getString("Action");
                    if (action != null) {
                        Rlog.i(LOG_TAG, "Messenger Name : " + action);
                        if (mRegisteredSender == null) {
                            mRegisteredSender = new ConcurrentHashMap<String, Message>();
                        }
                        Message registeredMessage = mRegisteredSender.get(action);

                        if (registeredMessage == null) {
                            mRegisteredSender.put(action, reply);
                        }
                        else {
                            Rlog.i(LOG_TAG, "action is already exist. data will be updated");
                            mRegisteredSender.remove(action);
                            mRegisteredSender.put(action, reply);
                        }
                    } else {
                        // Anything else is an OEM request, routed to ITelephony or the socket by
                        // its first bytes.
                        invokeOemRilRequestRaw(reply);
                    }
                }
            } else {
               Rlog.e(LOG_TAG, "socket connection is broken");
               synchronized (SecPhoneService.this) {
                   mQueuingMsg.add(reply);
               }
            }
        }
    };
    /**
     * Field initializers run in order, so mHandler is already set when this Messenger wraps it.
     */
    private final Messenger mMessenger = new Messenger(mHandler);
}

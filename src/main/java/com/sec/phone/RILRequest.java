/*
 * Pairs each daemon request with its reply target. obtain heads a fresh Parcel with the request
 * code and a process-wide serial, and the caller then appends its data. onError answers a waiting
 * client on failure, and release returns the Parcel to the pool.
 */
package com.sec.phone;

import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.Rlog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request to the RIL daemon: its code, a serial that matches the daemon's answer to it, the
 * client's Message to answer, and the Parcel (request, serial, then the caller's data) that
 * RILSender marshals.
 */
class RILRequest {
    static final String LOG_TAG = "RILRequest";
    /**
     * Shared by every request and thread, so getAndIncrement gives each call a distinct value,
     * counting up from 0.
     */
    private static final AtomicInteger sNextSerial = new AtomicInteger(0);

    int mSerial;
    int mRequest;
    Message mResult;
    Parcel mp;

    static RILRequest obtain(int request, Message result) {
        RILRequest rr = new RILRequest();
        rr.mSerial = sNextSerial.getAndIncrement();
        rr.mRequest = request;
        rr.mResult = result;
        rr.mp = Parcel.obtain();
        rr.mp.writeInt(request);
        rr.mp.writeInt(rr.mSerial);
        return rr;
    }

    static void resetSerial() {
        sNextSerial.set(0);
    }

    String serialString() {
        return "[" + mSerial + "]";
    }

    /** Answers the client, if any, with a copy of its Message whose Bundle carries error. */
    void onError(int error, Object ret) {
        // With no Message, or no replyTo Messenger, nobody is waiting, so the error is dropped.
        if (mResult == null || mResult.replyTo == null) {
            return;
        }
        Message reply = Message.obtain();
        // The copy keeps the client's what and its other fields plus a clone of its Bundle, so the
        // original Message is left untouched.
        reply.copyFrom(mResult);
        reply.getData().putInt("error", error);
        try {
            mResult.replyTo.send(reply);
        } catch (RemoteException e) {
            Rlog.e(LOG_TAG, serialString() + " error reply not sent", e);
        }
    }

    void release() {
        if (mp != null) {
            // mp is nulled after recycling, so a second call does nothing.
            mp.recycle();
            mp = null;
        }
    }
}

/*
 * Stand-in for a `phone` service that has the OEM hook Android's ITelephony lacks,
 * sendOemRilRequestRaw(byte[], byte[]). It copies the request into the response array and returns
 * the count, or returns the negative error a caller set. register() adds it to ServiceManager as
 * "phone" (through Robolectric's shadow, whose addService keeps nothing), so that
 * ITelephony.Stub.asInterface hands back this object.
 */
package com.sec.phone.stubs;

import com.android.internal.telephony.ITelephony;

import org.robolectric.shadows.ShadowServiceManager;

public class OemHookTelephony extends ITelephony.Default {
    public int error;

    public int sendOemRilRequestRaw(byte[] request, byte[] response) {
        if (error < 0) {
            return error;
        }
        int count = Math.min(request.length, response.length);
        System.arraycopy(request, 0, response, 0, count);
        return count;
    }

    public OemHookTelephony register() {
        ShadowServiceManager.addBinderService("phone", ITelephony.class, this);
        return this;
    }
}

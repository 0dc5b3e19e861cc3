/*
 * Reuses SecPhoneService, replacing its instance reference, log tag and socket name when
 * constructed.
 */
package com.sec.phone;

public class SecPhoneService2 extends SecPhoneService {

    public SecPhoneService2() {
        sInstance = this;
        LOG_TAG = "RILS_2";
        RilSocketName = "Multiclient2";

    }

    public String FtClientCPOName = "FtClientCPO";

}

package com.sec.phone;

/**
 * The phone service that BootCompleteReceiver starts outside APO mode: SecPhoneService
 * itself, on the same socket and log tag.
 */
public class SecPhoneServiceCPOnUPG extends SecPhoneService {
}

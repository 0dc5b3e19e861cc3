/*
 * Names the integer codes used with the RIL: request and unsolicited-response ids, result codes,
 * and small enumerations for network mode, phone type, TTY, data setup and subscription source.
 * Members are sorted by name, not by value, so related codes are spread through the file. Request
 * ids run 1–103 and 10001–10014, and unsolicited ids run 1000–1029 and from 11000. These ranges
 * never overlap, so one int tells which kind it is. As interface constants, the values are copied
 * into callers at compile time, so changing a value means recompiling every user.
 */
package com.sec.phone;

/**
 * A class that implements this interface can use every constant without qualification. The
 * interface declares no methods.
 */
public interface RILConstants {
    /**
     * Here 0 means enabled and 1 means disabled. The TTY enable pair below uses the opposite
     * values, so one boolean-to-int rule cannot serve both.
     */
    public static final int CDMA_CELL_BROADCAST_SMS_DISABLED = 1;
    public static final int CDMA_CELL_BROADCAST_SMS_ENABLED = 0;
    /**
     * Phone types are NO_PHONE 0, GSM_PHONE 1 and CDMA_PHONE 2. GSM_PHONE and SETUP_DATA_TECH_GSM
     * are both 1, but CDMA_PHONE is 2 while SETUP_DATA_TECH_CDMA is 0. A phone type therefore
     * cannot be passed as a data technology value unchanged.
     */
    public static final int CDMA_PHONE = 2;
    /**
     * TTY values run 0 to 3. CDM_TTY_FULL_MODE and CDM_TTY_MODE_ENABLED are both 1, so a stored 1
     * cannot show which of the two it meant.
     */
    public static final int CDM_TTY_FULL_MODE = 1;
    public static final int CDM_TTY_HCO_MODE = 2;
    public static final int CDM_TTY_MODE_DISABLED = 0;
    public static final int CDM_TTY_MODE_ENABLED = 1;
    public static final int CDM_TTY_VCO_MODE = 3;
    /**
     * Profiles 0 and 1 are fixed, and extra profiles are numbered from DATA_PROFILE_OEM_BASE,
     * 1000. That number also equals RIL_UNSOL_RESPONSE_BASE, but the two belong to different
     * fields, so they never meet.
     */
    public static final int DATA_PROFILE_DEFAULT = 0;
    public static final int DATA_PROFILE_OEM_BASE = 1000;
    public static final int DATA_PROFILE_TETHERED = 1;
    /**
     * Result codes cover every value from 0 to 10: SUCCESS 0, RADIO_NOT_AVAILABLE 1,
     * GENERIC_FAILURE 2, PASSWORD_INCORRECT 3, SIM_PIN2 4, SIM_PUK2 5, then 6 to 10 ending at
     * SMS_SEND_FAIL_RETRY. RIL_ERRNO_INVALID_RESPONSE is -1, outside that range.
     */
    public static final int GENERIC_FAILURE = 2;
    public static final int GSM_PHONE = 1;
    /**
     * Network modes fill 0 to 7 with no gaps, one name each. NETWORK_MODE_WCDMA_PREF is the 0
     * entry.
     */
    public static final int NETWORK_MODE_CDMA = 4;
    public static final int NETWORK_MODE_CDMA_NO_EVDO = 5;
    public static final int NETWORK_MODE_EVDO_NO_CDMA = 6;
    public static final int NETWORK_MODE_GLOBAL = 7;
    public static final int NETWORK_MODE_GSM_ONLY = 1;
    public static final int NETWORK_MODE_GSM_UMTS = 3;
    public static final int NETWORK_MODE_WCDMA_ONLY = 2;
    public static final int NETWORK_MODE_WCDMA_PREF = 0;
    public static final int NO_PHONE = 0;
    public static final int OEM_MAIN_MISC = 17;
    /**
     * This is 97, the same number as RIL_REQUEST_CDMA_DELETE_SMS_ON_RUIM. Only the field that
     * carries the value tells the two apart.
     */
    public static final int OEM_MISC_AT_CMD_FORWARD_RESULT = 97;
    public static final int OP_NOT_ALLOWED_BEFORE_REG_NW = 9;
    public static final int OP_NOT_ALLOWED_DURING_VOICE_CALL = 8;
    public static final int PASSWORD_INCORRECT = 3;
    /**
     * PREFERRED_CDMA_SUBSCRIPTION is 1, the same value as SUBSCRIPTION_FROM_NV.
     * PREFERRED_NETWORK_MODE below is 0, equal to NETWORK_MODE_WCDMA_PREF.
     */
    public static final int PREFERRED_CDMA_SUBSCRIPTION = 1;
    public static final int PREFERRED_NETWORK_MODE = 0;
    public static final int RADIO_NOT_AVAILABLE = 1;
    public static final int REQUEST_CANCELLED = 7;
    public static final int REQUEST_NOT_SUPPORTED = 6;
    /**
     * Being negative, this value stays clear of every result code, since those start at 0.
     */
    public static final int RIL_ERRNO_INVALID_RESPONSE = -1;
    /**
     * OEM request ids are this base plus an offset from 1: RIL_REQUEST_SET_CELL_BROADCAST_CONFIG
     * is 10000 + 1 = 10001 and RIL_REQUEST_LOCK_INFO is 10000 + 14 = 10014. Every offset from 1 to
     * 14 is used once, and no request uses the base value itself.
     */
    public static final int RIL_OEM_REQUEST_BASE = 10000;
    /**
     * OEM unsolicited codes start at the base itself, since RIL_UNSOL_RESPONSE_NEW_CB_MSG is 11000
     * + 0. The other offsets named here are 1, 2, 3, 7, 8, 10 and 26, so this block has gaps,
     * unlike the request blocks.
     */
    public static final int RIL_OEM_UNSOL_RESPONSE_BASE = 11000;
    /**
     * OEM request offset 9, next to the phonebook requests at offsets 7 and 8.
     */
    public static final int RIL_REQUEST_ACCESS_PHONEBOOK_ENTRY = 10009;
    public static final int RIL_REQUEST_ANSWER = 40;
    public static final int RIL_REQUEST_BASEBAND_VERSION = 51;
    public static final int RIL_REQUEST_CALL_DEFLECTION = 10011;
    public static final int RIL_REQUEST_CANCEL_USSD = 30;
    public static final int RIL_REQUEST_CDMA_BROADCAST_ACTIVATION = 94;
    public static final int RIL_REQUEST_CDMA_BURST_DTMF = 85;
    public static final int RIL_REQUEST_CDMA_DELETE_SMS_ON_RUIM = 97;
    public static final int RIL_REQUEST_CDMA_FLASH = 84;
    public static final int RIL_REQUEST_CDMA_GET_BROADCAST_CONFIG = 92;
    public static final int RIL_REQUEST_CDMA_QUERY_PREFERRED_VOICE_PRIVACY_MODE = 83;
    public static final int RIL_REQUEST_CDMA_QUERY_ROAMING_PREFERENCE = 79;
    public static final int RIL_REQUEST_CDMA_SEND_SMS = 87;
    public static final int RIL_REQUEST_CDMA_SET_BROADCAST_CONFIG = 93;
    public static final int RIL_REQUEST_CDMA_SET_PREFERRED_VOICE_PRIVACY_MODE = 82;
    public static final int RIL_REQUEST_CDMA_SET_ROAMING_PREFERENCE = 78;
    public static final int RIL_REQUEST_CDMA_SET_SUBSCRIPTION = 77;
    public static final int RIL_REQUEST_CDMA_SMS_ACKNOWLEDGE = 88;
    public static final int RIL_REQUEST_CDMA_SUBSCRIPTION = 95;
    public static final int RIL_REQUEST_CDMA_VALIDATE_AND_WRITE_AKEY = 86;
    public static final int RIL_REQUEST_CDMA_WRITE_SMS_TO_RUIM = 96;
    public static final int RIL_REQUEST_CHANGE_BARRING_PASSWORD = 44;
    public static final int RIL_REQUEST_CHANGE_SIM_PIN = 6;
    public static final int RIL_REQUEST_CHANGE_SIM_PIN2 = 7;
    public static final int RIL_REQUEST_CONFERENCE = 16;
    public static final int RIL_REQUEST_CRFM_LINE_SMS_COUNT_MSG = 10003;
    public static final int RIL_REQUEST_CRFM_LINE_SMS_READ_MSG = 10004;
    public static final int RIL_REQUEST_DATA_CALL_LIST = 57;
    public static final int RIL_REQUEST_DEACTIVATE_DATA_CALL = 41;
    public static final int RIL_REQUEST_DELETE_SMS_ON_SIM = 64;
    public static final int RIL_REQUEST_DEVICE_IDENTITY = 98;
    public static final int RIL_REQUEST_DIAL = 10;
    /**
     * RIL_REQUEST_DIAL_VIDEO_CALL is OEM offset 10, while RIL_REQUEST_DIAL is 10 in the standard
     * block. The base of 10000 is what keeps the two ids apart.
     */
    public static final int RIL_REQUEST_DIAL_VIDEO_CALL = 10010;
    public static final int RIL_REQUEST_DTMF = 24;
    public static final int RIL_REQUEST_DTMF_START = 49;
    public static final int RIL_REQUEST_DTMF_STOP = 50;
    public static final int RIL_REQUEST_ENTER_NETWORK_DEPERSONALIZATION = 8;
    public static final int RIL_REQUEST_ENTER_SIM_PIN = 2;
    public static final int RIL_REQUEST_ENTER_SIM_PIN2 = 4;
    public static final int RIL_REQUEST_ENTER_SIM_PUK = 3;
    public static final int RIL_REQUEST_ENTER_SIM_PUK2 = 5;
    public static final int RIL_REQUEST_EXIT_EMERGENCY_CALLBACK_MODE = 99;
    public static final int RIL_REQUEST_EXPLICIT_CALL_TRANSFER = 72;
    public static final int RIL_REQUEST_GET_CELL_BROADCAST_CONFIG = 10002;
    public static final int RIL_REQUEST_GET_CLIR = 31;
    public static final int RIL_REQUEST_GET_CURRENT_CALLS = 9;
    public static final int RIL_REQUEST_GET_IMEI = 38;
    public static final int RIL_REQUEST_GET_IMEISV = 39;
    public static final int RIL_REQUEST_GET_IMSI = 11;
    public static final int RIL_REQUEST_GET_MUTE = 54;
    public static final int RIL_REQUEST_GET_NEIGHBORING_CELL_IDS = 75;
    public static final int RIL_REQUEST_GET_PHONEBOOK_ENTRY = 10008;
    public static final int RIL_REQUEST_GET_PHONEBOOK_STORAGE_INFO = 10007;
    public static final int RIL_REQUEST_GET_PREFERRED_NETWORK_TYPE = 74;
    /**
     * Standard request ids start here at 1, and each value up to 103 is used exactly once. They
     * all stay below 1000, where the unsolicited codes begin.
     */
    public static final int RIL_REQUEST_GET_SIM_STATUS = 1;
    public static final int RIL_REQUEST_GET_SMSC_ADDRESS = 100;
    public static final int RIL_REQUEST_GPRS_REGISTRATION_STATE = 21;
    public static final int RIL_REQUEST_GSM_BROADCAST_ACTIVATION = 91;
    public static final int RIL_REQUEST_GSM_GET_BROADCAST_CONFIG = 89;
    public static final int RIL_REQUEST_GSM_SET_BROADCAST_CONFIG = 90;
    public static final int RIL_REQUEST_HANGUP = 12;
    public static final int RIL_REQUEST_HANGUP_FOREGROUND_RESUME_BACKGROUND = 14;
    public static final int RIL_REQUEST_HANGUP_WAITING_OR_BACKGROUND = 13;
    public static final int RIL_REQUEST_LAST_CALL_FAIL_CAUSE = 18;
    public static final int RIL_REQUEST_LAST_DATA_CALL_FAIL_CAUSE = 56;
    public static final int RIL_REQUEST_LOCK_INFO = 10014;
    /**
     * Requests 59 and 60 are in the standard block, not among the OEM ids numbered from 10001.
     */
    public static final int RIL_REQUEST_OEM_HOOK_RAW = 59;
    public static final int RIL_REQUEST_OEM_HOOK_STRINGS = 60;
    public static final int RIL_REQUEST_OPERATOR = 22;
    public static final int RIL_REQUEST_QUERY_AVAILABLE_BAND_MODE = 66;
    public static final int RIL_REQUEST_QUERY_AVAILABLE_NETWORKS = 48;
    public static final int RIL_REQUEST_QUERY_CALL_FORWARD_STATUS = 33;
    public static final int RIL_REQUEST_QUERY_CALL_WAITING = 35;
    public static final int RIL_REQUEST_QUERY_CLIP = 55;
    public static final int RIL_REQUEST_QUERY_FACILITY_LOCK = 42;
    public static final int RIL_REQUEST_QUERY_NETWORK_SELECTION_MODE = 45;
    public static final int RIL_REQUEST_QUERY_TTY_MODE = 81;
    public static final int RIL_REQUEST_RADIO_POWER = 23;
    public static final int RIL_REQUEST_READ_SMS_FROM_SIM = 10012;
    public static final int RIL_REQUEST_REGISTRATION_STATE = 20;
    public static final int RIL_REQUEST_REPORT_SMS_MEMORY_STATUS = 102;
    public static final int RIL_REQUEST_REPORT_STK_SERVICE_IS_RUNNING = 103;
    public static final int RIL_REQUEST_RESET_RADIO = 58;
    public static final int RIL_REQUEST_SCREEN_STATE = 61;
    public static final int RIL_REQUEST_SEND_ENCODED_USSD = 10005;
    public static final int RIL_REQUEST_SEND_SMS = 25;
    public static final int RIL_REQUEST_SEND_SMS_EXPECT_MORE = 26;
    public static final int RIL_REQUEST_SEND_USSD = 29;
    public static final int RIL_REQUEST_SEPARATE_CONNECTION = 52;
    public static final int RIL_REQUEST_SETUP_DATA_CALL = 27;
    public static final int RIL_REQUEST_SET_BAND_MODE = 65;
    public static final int RIL_REQUEST_SET_CALL_FORWARD = 34;
    public static final int RIL_REQUEST_SET_CALL_WAITING = 36;
    public static final int RIL_REQUEST_SET_CELL_BROADCAST_CONFIG = 10001;
    public static final int RIL_REQUEST_SET_CLIR = 32;
    public static final int RIL_REQUEST_SET_FACILITY_LOCK = 43;
    public static final int RIL_REQUEST_SET_LOCATION_UPDATES = 76;
    public static final int RIL_REQUEST_SET_MUTE = 53;
    public static final int RIL_REQUEST_SET_NETWORK_SELECTION_AUTOMATIC = 46;
    public static final int RIL_REQUEST_SET_NETWORK_SELECTION_MANUAL = 47;
    public static final int RIL_REQUEST_SET_PDA_MEMORY_STATUS = 10006;
    public static final int RIL_REQUEST_SET_PREFERRED_NETWORK_TYPE = 73;
    public static final int RIL_REQUEST_SET_SMSC_ADDRESS = 101;
    public static final int RIL_REQUEST_SET_SUPP_SVC_NOTIFICATION = 62;
    public static final int RIL_REQUEST_SET_TTY_MODE = 80;
    public static final int RIL_REQUEST_SIGNAL_STRENGTH = 19;
    public static final int RIL_REQUEST_SIM_IO = 28;
    public static final int RIL_REQUEST_SMS_ACKNOWLEDGE = 37;
    public static final int RIL_REQUEST_STK_GET_PROFILE = 67;
    public static final int RIL_REQUEST_STK_HANDLE_CALL_SETUP_REQUESTED_FROM_SIM = 71;
    public static final int RIL_REQUEST_STK_SEND_ENVELOPE_COMMAND = 69;
    public static final int RIL_REQUEST_STK_SEND_TERMINAL_RESPONSE = 70;
    public static final int RIL_REQUEST_STK_SET_PROFILE = 68;
    public static final int RIL_REQUEST_SWITCH_WAITING_OR_HOLDING_AND_ACTIVE = 15;
    public static final int RIL_REQUEST_UDUB = 17;
    public static final int RIL_REQUEST_USIM_PB_CAPA = 10013;
    public static final int RIL_REQUEST_WRITE_SMS_TO_SIM = 63;
    /**
     * Restricted states are single bits (1, 2, 4 and 16), so they can be combined with OR:
     * RIL_RESTRICTED_STATE_CS_ALL | RIL_RESTRICTED_STATE_PS_ALL is 4 | 16 = 20.
     * RIL_RESTRICTED_STATE_NONE, 0, means no bit is set.
     */
    public static final int RIL_RESTRICTED_STATE_CS_ALL = 4;
    public static final int RIL_RESTRICTED_STATE_CS_EMERGENCY = 1;
    public static final int RIL_RESTRICTED_STATE_CS_NORMAL = 2;
    public static final int RIL_RESTRICTED_STATE_NONE = 0;
    public static final int RIL_RESTRICTED_STATE_PS_ALL = 16;
    public static final int RIL_UNSOL_AM = 11010;
    public static final int RIL_UNSOL_CALL_RING = 1018;
    public static final int RIL_UNSOL_CDMA_CALL_WAITING = 1025;
    public static final int RIL_UNSOL_CDMA_INFO_REC = 1027;
    public static final int RIL_UNSOL_CDMA_OTA_PROVISION_STATUS = 1026;
    public static final int RIL_UNSOL_CDMA_RUIM_SMS_STORAGE_FULL = 1022;
    public static final int RIL_UNSOL_DATA_CALL_LIST_CHANGED = 1010;
    public static final int RIL_UNSOL_DEVICE_READY_NOTI = 11008;
    public static final int RIL_UNSOL_ENTER_EMERGENCY_CALLBACK_MODE = 1024;
    public static final int RIL_UNSOL_FACTORY_AM = 11026;
    public static final int RIL_UNSOL_NITZ_TIME_RECEIVED = 1008;
    public static final int RIL_UNSOL_O2_HOME_ZONE_INFO = 11007;
    public static final int RIL_UNSOL_OEM_HOOK_RAW = 1028;
    public static final int RIL_UNSOL_ON_USSD = 1006;
    public static final int RIL_UNSOL_ON_USSD_REQUEST = 1007;
    public static final int RIL_UNSOL_RELEASE_COMPLETE_MESSAGE = 11001;
    /**
     * Unsolicited codes are this base plus an offset. RIL_UNSOL_RESPONSE_RADIO_STATE_CHANGED is
     * 1000 + 0 and RIL_UNSOL_RINGBACK_TONE is 1000 + 29 = 1029, and every offset between them is
     * used once.
     */
    public static final int RIL_UNSOL_RESPONSE_BASE = 1000;
    public static final int RIL_UNSOL_RESPONSE_CALL_STATE_CHANGED = 1001;
    public static final int RIL_UNSOL_RESPONSE_CDMA_NEW_SMS = 1020;
    public static final int RIL_UNSOL_RESPONSE_NETWORK_STATE_CHANGED = 1002;
    public static final int RIL_UNSOL_RESPONSE_NEW_BROADCAST_SMS = 1021;
    public static final int RIL_UNSOL_RESPONSE_NEW_CB_MSG = 11000;
    public static final int RIL_UNSOL_RESPONSE_NEW_SMS = 1003;
    public static final int RIL_UNSOL_RESPONSE_NEW_SMS_ON_SIM = 1005;
    public static final int RIL_UNSOL_RESPONSE_NEW_SMS_STATUS_REPORT = 1004;
    /**
     * Equals RIL_UNSOL_RESPONSE_BASE, since it is offset 0 from it.
     */
    public static final int RIL_UNSOL_RESPONSE_RADIO_STATE_CHANGED = 1000;
    public static final int RIL_UNSOL_RESPONSE_SIM_STATUS_CHANGED = 1019;
    public static final int RIL_UNSOL_RESTRICTED_STATE_CHANGED = 1023;
    public static final int RIL_UNSOL_RINGBACK_TONE = 1029;
    public static final int RIL_UNSOL_SIGNAL_STRENGTH = 1009;
    public static final int RIL_UNSOL_SIM_REFRESH = 1017;
    public static final int RIL_UNSOL_SIM_SMS_STORAGE_FULL = 1016;
    public static final int RIL_UNSOL_STK_CALL_CONTROL_RESULT = 11003;
    public static final int RIL_UNSOL_STK_CALL_SETUP = 1015;
    public static final int RIL_UNSOL_STK_EVENT_NOTIFY = 1014;
    public static final int RIL_UNSOL_STK_PROACTIVE_COMMAND = 1013;
    public static final int RIL_UNSOL_STK_SEND_SMS_RESULT = 11002;
    public static final int RIL_UNSOL_STK_SESSION_END = 1012;
    public static final int RIL_UNSOL_SUPP_SVC_NOTIFICATION = 1011;
    /**
     * Data auth types run 0 to 3. SETUP_DATA_AUTH_PAP_CHAP is 3, which is SETUP_DATA_AUTH_PAP |
     * SETUP_DATA_AUTH_CHAP, or 1 | 2.
     */
    public static final int SETUP_DATA_AUTH_CHAP = 2;
    public static final int SETUP_DATA_AUTH_NONE = 0;
    public static final int SETUP_DATA_AUTH_PAP = 1;
    public static final int SETUP_DATA_AUTH_PAP_CHAP = 3;
    public static final int SETUP_DATA_TECH_CDMA = 0;
    public static final int SETUP_DATA_TECH_GSM = 1;
    public static final int SIM_PIN2 = 4;
    public static final int SIM_PUK2 = 5;
    /**
     * SMS_SEND_FAIL_RETRY is 10, the highest result code.
     */
    public static final int SMS_SEND_FAIL_RETRY = 10;
    /**
     * Subscription sources are SUBSCRIPTION_FROM_RUIM 0 and SUBSCRIPTION_FROM_NV 1.
     */
    public static final int SUBSCRIPTION_FROM_NV = 1;
    public static final int SUBSCRIPTION_FROM_RUIM = 0;
    /**
     * SUCCESS is 0, so a result of zero means no error. Every other result code except
     * RIL_ERRNO_INVALID_RESPONSE is positive.
     */
    public static final int SUCCESS = 0;
}

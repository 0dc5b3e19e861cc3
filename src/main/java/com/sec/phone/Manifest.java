/*
 * Holds one permission name string as a constant for code references.
 */
package com.sec.phone;

public final class Manifest {
    public static final class permission {
        public static final String SEC_FACTORY_PHONE = "com.sec.phone.permission.SEC_FACTORY_PHONE";
    }
}

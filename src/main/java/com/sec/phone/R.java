package com.sec.phone;

public final class R {
    public static final class attr {
    }

    public static final class id {
        public static final int maincontent = 2130968576;
    }

    public static final class layout {
        public static final int main = 2130837504;
    }

    public static final class string {
        public static final int app_name = 2130903040;
    }
}

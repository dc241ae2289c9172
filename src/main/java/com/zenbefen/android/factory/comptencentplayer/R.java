package com.zenbefen.android.factory.comptencentplayer;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f08002e;
        public static final int disconnect_remind = 0x7f08057d;
    }
}

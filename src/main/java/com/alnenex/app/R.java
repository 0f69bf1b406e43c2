package com.alnenex.app;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int mascot = 0x7f0c0000;

        private mipmap() {
        }
    }
}

package com.example.smoukinglib;

public final class R {

    public static final class layout {
        public static int main = 0x7f030015;
    }

    public static final class string {
        public static int app_name = 0x7f07001a;
    }

    public static final class style {

        public static int AppBaseTheme = 0x7f090000;

        public static int AppTheme = 0x7f090001;

    }

    public static final class id {
        public static int button = 0x7f0d0083;
        public static int textView = 0x7f0d0084;
    }
}

package com.rensalix.arzneiaktuell;

public final class R {

    private R () {}

    public static final class color {
        public static int ic_launcher_background = 0x7f06006e;

        private color () {}
    }


    public static final class drawable {
        public static int ic_launcher_background = 0x7f0800aa;

        public static int ic_launcher_foreground = 0x7f0800ab;

        public static int splash = 0x7f0800fe;

        private drawable () {}
    }


    public static final class layout {
        public static int activity_main = 0x7f0c001c;

        private layout () {}
    }


    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;

        public static int ic_launcher_foreground = 0x7f0e0001;

        public static int ic_launcher_round = 0x7f0e0002;

        private mipmap () {}
    }


    public static final class string {
        public static int app_name = 0x7f11001c;

        public static int custom_url_scheme = 0x7f110043;

        public static int package_name = 0x7f1100cf;

        public static int title_activity_main = 0x7f1100dc;

        private string () {}
    }


    public static final class style {
        public static int AppTheme = 0x7f12000b;

        public static int AppTheme_NoActionBar = 0x7f12000c;

        public static int AppTheme_NoActionBarLaunch = 0x7f12000d;

        private style () {}
    }


    public static final class xml {
        public static int config = 0x7f140001;

        public static int file_paths = 0x7f140002;

        private xml () {}
    }

}

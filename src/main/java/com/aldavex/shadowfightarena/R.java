package com.aldavex.shadowfightarena;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int app_name = 2131951666;
        public static int xsolla_payments_redirect_host = 2131952456;
        public static int xsolla_payments_redirect_path_prefix = 2131952457;
        public static int xsolla_payments_redirect_scheme = 2131952458;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int app_icon = 2131755008;
        public static int app_icon_round = 2131755009;
        public static int ic_launcher_background = 2131755010;
        public static int ic_launcher_foreground = 2131755011;
    }

    public static final class drawable {
        private drawable() {}

        public static int app_banner = 2131230858;
        public static int unity_static_splash = 2131231588;
    }
}

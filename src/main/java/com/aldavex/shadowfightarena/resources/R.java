package com.aldavex.shadowfightarena.resources;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int progressBar1 = 2131362765;
        public static int textView = 2131362922;
    }

    public static final class layout {
        private layout() {}

        public static int loading_alert = 2131558554;
    }

    public static final class string {
        private string() {}

        public static int stat_server_url = 2131952288;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132148227;
        public static int mtg_provider_paths = 2132148234;
    }
}

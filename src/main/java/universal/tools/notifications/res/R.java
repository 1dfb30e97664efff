package universal.tools.notifications.res;

/**
 * Resource IDs used by the notifications plugin.
 */
public final class R {

    private R() {}

    public static final class string {
        private string() {}

        public static int profile_refresh_quests_desc = 2131952256;
        public static int profile_refresh_quests_name = 2131952257;
        public static int profile_continue_tutorial_desc = 2131952250;
        public static int profile_continue_tutorial_name = 2131952251;
        public static int profile_daily_rewards_desc = 2131952252;
        public static int profile_daily_rewards_name = 2131952253;
        public static int profile_chests_desc = 2131952248;
        public static int profile_chests_name = 2131952249;
        public static int profile_default_desc = 2131952254;
        public static int profile_default_name = 2131952255;
    }

    public static final class id {
        private id() {}

        public static int notification_image = 2131362709;
        public static int notification_title = 2131362713;
        public static int notification_message = 2131362712;
    }

    public static final class layout {
        private layout() {}

        public static int notification = 2131558690;
    }

    public static final class drawable {
        private drawable() {}

        public static int __default_profile = 2131230770;
        public static int __default_profile_android5plus = 2131230771;
        public static int __default_profile_large = 2131230772;
        public static int app_icon = 2131230859;
        public static int back = 2131230911;
        public static int chests = 2131230927;
        public static int chests_android5plus = 2131230928;
        public static int chests_large = 2131230929;
        public static int continue_tutorial = 2131230977;
        public static int continue_tutorial_android5plus = 2131230978;
        public static int continue_tutorial_large = 2131230979;
        public static int daily_rewards = 2131230980;
        public static int daily_rewards_android5plus = 2131230981;
        public static int daily_rewards_large = 2131230982;
    }
}

package com.mimeren.browser.incremental_update;

public final class R {
    public static final class id {
        public static final int change_log = 2131034132;
        public static final int update_contents = 2131034198;
        public static final int update_time = 2131034131;
        public static final int update_title = 2131034130;
    }
    public static final class layout {
        public static final int changelog = 2130903042;
        public static final int update_content = 2130903071;
    }
    public static final class string {
        public static final int btn_update_no = 2131230859;
        public static final int btn_update_yes = 2131230858;
        public static final int download_complete_message = 2131230857;
        public static final int download_complete_title = 2131230856;
    }
}

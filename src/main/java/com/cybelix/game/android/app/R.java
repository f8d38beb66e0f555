package com.cybelix.game.android.app;

public final class R {
    public static final class array {
        public static final int select_image_dialog_items = 0x7f0a0000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f06001d;
        public static final int activity_vertical_margin = 0x7f06001e;
    }
    public static final class drawable {
        public static final int icon = 0x7f020052;
    }
    public static final class id {
        public static final int change_log = 0x7f050014;
        public static final int text = 0x7f05000c;
        public static final int update_contents = 0x7f050056;
        public static final int update_time = 0x7f050013;
        public static final int update_title = 0x7f050012;
    }
    public static final class layout {
        public static final int activity_uninstall_watcher = 0x7f030000;
        public static final int changelog = 0x7f030002;
        public static final int main = 0x7f03001d;
        public static final int update_content = 0x7f03001f;
    }
    public static final class string {
        public static final int action_settings = 0x7f080086;
        public static final int app_name = 0x7f080085;
        public static final int btn_update_no = 0x7f08008b;
        public static final int btn_update_yes = 0x7f08008a;
        public static final int change_portrait_prompt = 0x7f080096;
        public static final int crash_dialog_cancel = 0x7f080094;
        public static final int crash_dialog_message = 0x7f08008f;
        public static final int crash_dialog_report = 0x7f080093;
        public static final int crash_dialog_title = 0x7f08008e;
        public static final int crash_report_send_toast = 0x7f08008d;
        public static final int crop_portrait_failed = 0x7f08009a;
        public static final int download_complete_message = 0x7f080089;
        public static final int download_complete_title = 0x7f080088;
        public static final int hello = 2131230860;
        public static final int hello_world = 0x7f080087;
        public static final int load_portrait_failed = 0x7f080099;
        public static final int pick_portrait_title = 0x7f080097;
        public static final int processing = 0x7f080095;
        public static final int report_email_subject = 0x7f080090;
        public static final int report_email_text = 0x7f080091;
        public static final int report_email_title = 0x7f080092;
        public static final int unable_to_use_camara = 0x7f080098;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090003;
        public static final int AppTheme = 0x7f090004;
        public static final int Transparent_Dialog = 0x7f090005;
    }
}

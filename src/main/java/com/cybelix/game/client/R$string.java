/*
 * Integer ids for the app's string resources, used from Java in place of names. Each value must
 * equal the id that the resource build assigned to that name. The network package holds a copy
 * with the same names and values, so any change has to be made in both places, or text lookups
 * resolve to the wrong string or fail.
 */
package com.cybelix.game.client;

public final class R$string {
    public static final int action_settings=0x7f080086;
    public static final int app_name=0x7f080085;
    public static final int btn_update_no=0x7f08008b;
    public static final int btn_update_yes=0x7f08008a;
    public static final int change_portrait_prompt=0x7f080096;
    public static final int crash_dialog_cancel=0x7f080094;
    public static final int crash_dialog_message=0x7f08008f;
    public static final int crash_dialog_report=0x7f080093;
    public static final int crash_dialog_title=0x7f08008e;
    public static final int crash_report_send_toast=0x7f08008d;
    public static final int crop_portrait_failed=0x7f08009a;
    public static final int download_complete_message=0x7f080089;
    public static final int download_complete_title=0x7f080088;
    public static final int hello=0x7f08008c;
    public static final int hello_world=0x7f080087;
    public static final int load_portrait_failed=0x7f080099;
    public static final int pick_portrait_title=0x7f080097;
    public static final int processing=0x7f080095;
    public static final int report_email_subject=0x7f080090;
    public static final int report_email_text=0x7f080091;
    public static final int report_email_title=0x7f080092;
    public static final int unable_to_use_camara=0x7f080098;
}

package com.example.update.downUpdater;

public final class R {
    private R() {}

    public static final class anim {
        /** Window in animation. */
        public static final int xupdate_app_window_in = 0x7f01002a;
        /** Window out animation. */
        public static final int xupdate_app_window_out = 0x7f01002b;

        private anim() {}
    }

    public static final class attr {
        public static final int xnpb_current = 0x7f02017a;
        public static final int xnpb_max = 0x7f02017b;
        public static final int xnpb_reached_bar_height = 0x7f02017c;
        public static final int xnpb_reached_color = 0x7f02017d;
        public static final int xnpb_text_color = 0x7f02017e;
        public static final int xnpb_text_offset = 0x7f02017f;
        public static final int xnpb_text_size = 0x7f020180;
        public static final int xnpb_text_visibility = 0x7f020181;
        public static final int xnpb_unreached_bar_height = 0x7f020182;
        public static final int xnpb_unreached_color = 0x7f020183;

        private attr() {}
    }

    public static final class drawable {
        public static final int dialog_title_bg = 0x7f0600bf;
        public static final int dialog_update_bg = 0x7f0600c0;
        public static final int progressbar = 0x7f0600df;
        public static final int rounded_bg_white = 0x7f0600e0;
        public static final int xupdate_bg_app_info = 0x7f060126;
        public static final int xupdate_bg_app_top = 0x7f060127;
        public static final int xupdate_icon_app_close = 0x7f060128;

        private drawable() {}
    }

    public static final class id {
        public static final int bgview = 0x7f07004f;
        public static final int btn_update = 0x7f07005c;
        public static final int down_msg_tip = 0x7f0700a8;
        public static final int goBacUpdate = 0x7f0700c0;
        public static final int invisible = 0x7f0700d6;
        public static final int iv_close = 0x7f0700de;
        public static final int iv_top = 0x7f0700e8;
        public static final int line = 0x7f0700fd;
        public static final int ll_close = 0x7f070105;
        public static final int ll_top = 0x7f070108;
        public static final int progress_bar_h = 0x7f070128;
        public static final int progress_bg = 0x7f070129;
        public static final int tv_title = 0x7f0701a9;
        public static final int tv_update_info = 0x7f0701ac;
        public static final int visible = 0x7f0701b9;

        private id() {}
    }

    public static final class layout {
        public static final int xupdate_dialog_app = 0x7f0a0070;

        private layout() {}
    }

    public static final class string {
        public static final int app_updater_error_notification_content = 0x7f0d001e;
        public static final int app_updater_error_notification_content_re_download = 0x7f0d001f;
        public static final int app_updater_error_notification_title = 0x7f0d0020;
        public static final int app_updater_finish_notification_content = 0x7f0d0021;
        public static final int app_updater_finish_notification_title = 0x7f0d0022;
        public static final int app_updater_progress_notification_content = 0x7f0d0023;
        public static final int app_updater_progress_notification_title = 0x7f0d0024;
        public static final int app_updater_start_notification_content = 0x7f0d0025;
        public static final int app_updater_start_notification_title = 0x7f0d0026;
        public static final int xupdate_lab_background_update = 0x7f0d0183;
        public static final int xupdate_lab_update = 0x7f0d0184;

        private string() {}
    }

    public static final class style {
        public static final int update_theme_alert = 0x7f0e017b;

        private style() {}
    }

    public static final class styleable {
        public static final int XNumberProgressBar_xnpb_current = 0;
        public static final int XNumberProgressBar_xnpb_max = 1;
        public static final int XNumberProgressBar_xnpb_reached_bar_height = 2;
        public static final int XNumberProgressBar_xnpb_reached_color = 3;
        public static final int XNumberProgressBar_xnpb_text_color = 4;
        public static final int XNumberProgressBar_xnpb_text_offset = 5;
        public static final int XNumberProgressBar_xnpb_text_size = 6;
        public static final int XNumberProgressBar_xnpb_text_visibility = 7;
        public static final int XNumberProgressBar_xnpb_unreached_bar_height = 8;
        public static final int XNumberProgressBar_xnpb_unreached_color = 9;
        public static final int[] XNumberProgressBar = {
                0x7f02017a, 0x7f02017b, 0x7f02017c, 0x7f02017d,
                0x7f02017e, 0x7f02017f, 0x7f020180, 0x7f020181,
                0x7f020182, 0x7f020183
        };

        private styleable() {}
    }

    public static final class xml {
        public static final int app_updater_paths = 0x7f100000;

        private xml() {}
    }
}

package kg.sdk.cms.resource;

public final class R {
    private R() {
    }

    public static final class color {
        public static int kg_cms__back_translucent = 2131099824;
        public static int kg_cms__gift_window_title = 2131099825;
        public static int kg_cms__tab_text_no_selected = 2131099826;
        public static int kg_cms__tab_text_selected = 2131099827;

        private color() {
        }
    }

    public static final class drawable {
        public static int kg_cms__alipay = 2131230987;
        public static int kg_cms__bg_toast = 2131230988;
        public static int kg_cms__btn_back = 2131230989;
        public static int kg_cms__btn_blue = 2131230990;
        public static int kg_cms__btn_close = 2131230991;
        public static int kg_cms__btn_close_2 = 2131230992;
        public static int kg_cms__btn_popup_close = 2131230993;
        public static int kg_cms__btn_red = 2131230994;
        public static int kg_cms__btn_share = 2131230995;
        public static int kg_cms__game_activity = 2131230996;
        public static int kg_cms__gift_title_bg = 2131230997;
        public static int kg_cms__gold_coin = 2131230998;
        public static int kg_cms__gold_count_bg = 2131230999;
        public static int kg_cms__icon_game_activity_bg = 2131231000;
        public static int kg_cms__icon_pay_channel_bg = 2131231001;
        public static int kg_cms__icon_small_gift_bg = 2131231002;
        public static int kg_cms__popup_bg = 2131231003;
        public static int kg_cms__popup_title_bg = 2131231004;
        public static int kg_cms__red_point = 2131231005;
        public static int kg_cms__small_gift = 2131231006;
        public static int kg_cms__tab_off_1_left = 2131231007;
        public static int kg_cms__tab_off_1_right = 2131231008;
        public static int kg_cms__tab_off_2_left = 2131231009;
        public static int kg_cms__tab_off_2_right = 2131231010;
        public static int kg_cms__tab_on_1_left = 2131231011;
        public static int kg_cms__tab_on_1_right = 2131231012;
        public static int kg_cms__tab_on_2_left = 2131231013;
        public static int kg_cms__tab_on_2_right = 2131231014;
        public static int kg_cms__wechat = 2131231015;

        private drawable() {
        }
    }
}

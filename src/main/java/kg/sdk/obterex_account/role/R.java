package kg.sdk.obterex_account.role;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int activityAction = 0x7f040027;

        public static int activityName = 0x7f040029;

        public static int alpha = 0x7f04002f;

        public static int alwaysExpand = 0x7f040032;

        public static int animationBackgroundColor = 0x7f040035;

        public static int clearTop = 0x7f0400c2;

        public static int finishPrimaryWithPlaceholder = 0x7f040188;

        public static int finishPrimaryWithSecondary = 0x7f040189;

        public static int finishSecondaryWithPrimary = 0x7f04018a;

        public static int font = 0x7f0401a0;

        public static int fontProviderAuthority = 0x7f0401a2;

        public static int fontProviderCerts = 0x7f0401a3;

        public static int fontProviderFetchStrategy = 0x7f0401a5;

        public static int fontProviderFetchTimeout = 0x7f0401a6;

        public static int fontProviderPackage = 0x7f0401a7;

        public static int fontProviderQuery = 0x7f0401a8;

        public static int fontProviderSystemFontFamily = 0x7f0401a9;

        public static int fontStyle = 0x7f0401aa;

        public static int fontVariationSettings = 0x7f0401ab;

        public static int fontWeight = 0x7f0401ac;

        public static int lStar = 0x7f040200;

        public static int nestedScrollViewStyle = 0x7f0402be;

        public static int placeholderActivityName = 0x7f0402e4;

        public static int primaryActivityName = 0x7f0402f3;

        public static int queryPatterns = 0x7f0402fe;

        public static int secondaryActivityAction = 0x7f04031d;

        public static int secondaryActivityName = 0x7f04031e;

        public static int shortcutMatchRequired = 0x7f04032a;

        public static int splitLayoutDirection = 0x7f040340;

        public static int splitMaxAspectRatioInLandscape = 0x7f040341;

        public static int splitMaxAspectRatioInPortrait = 0x7f040342;

        public static int splitMinHeightDp = 0x7f040343;

        public static int splitMinSmallestWidthDp = 0x7f040344;

        public static int splitMinWidthDp = 0x7f040345;

        public static int splitRatio = 0x7f040346;

        public static int stickyPlaceholder = 0x7f04035f;

        public static int tag = 0x7f04038d;

        public static int ttcIndex = 0x7f0403fc;

    }

    public static final class id {
        private id() {}

        public static int accessibility_action_clickable_span = 0x7f09005d;

        public static int accessibility_custom_action_0 = 0x7f09005e;

        public static int accessibility_custom_action_1 = 0x7f09005f;

        public static int accessibility_custom_action_10 = 0x7f090060;

        public static int accessibility_custom_action_11 = 0x7f090061;

        public static int accessibility_custom_action_12 = 0x7f090062;

        public static int accessibility_custom_action_13 = 0x7f090063;

        public static int accessibility_custom_action_14 = 0x7f090064;

        public static int accessibility_custom_action_15 = 0x7f090065;

        public static int accessibility_custom_action_16 = 0x7f090066;

        public static int accessibility_custom_action_17 = 0x7f090067;

        public static int accessibility_custom_action_18 = 0x7f090068;

        public static int accessibility_custom_action_19 = 0x7f090069;

        public static int accessibility_custom_action_2 = 0x7f09006a;

        public static int accessibility_custom_action_20 = 0x7f09006b;

        public static int accessibility_custom_action_21 = 0x7f09006c;

        public static int accessibility_custom_action_22 = 0x7f09006d;

        public static int accessibility_custom_action_23 = 0x7f09006e;

        public static int accessibility_custom_action_24 = 0x7f09006f;

        public static int accessibility_custom_action_25 = 0x7f090070;

        public static int accessibility_custom_action_26 = 0x7f090071;

        public static int accessibility_custom_action_27 = 0x7f090072;

        public static int accessibility_custom_action_28 = 0x7f090073;

        public static int accessibility_custom_action_29 = 0x7f090074;

        public static int accessibility_custom_action_3 = 0x7f090075;

        public static int accessibility_custom_action_30 = 0x7f090076;

        public static int accessibility_custom_action_31 = 0x7f090077;

        public static int accessibility_custom_action_4 = 0x7f090078;

        public static int accessibility_custom_action_5 = 0x7f090079;

        public static int accessibility_custom_action_6 = 0x7f09007a;

        public static int accessibility_custom_action_7 = 0x7f09007b;

        public static int accessibility_custom_action_8 = 0x7f09007c;

        public static int accessibility_custom_action_9 = 0x7f09007d;

        public static int action_container = 0x7f090089;

        public static int action_divider = 0x7f09008b;

        public static int action_image = 0x7f09008c;

        public static int action_text = 0x7f090092;

        public static int actions = 0x7f090093;

        public static int async = 0x7f0900aa;

        public static int blocking = 0x7f0900b7;

        public static int chronometer = 0x7f0900e2;

        public static int dialog_button = 0x7f090133;

        public static int forever = 0x7f09016e;

        public static int icon = 0x7f0901b7;

        public static int icon_group = 0x7f0901b8;

        public static int info = 0x7f0901c6;

        public static int italic = 0x7f0901cc;

        public static int line1 = 0x7f0901fe;

        public static int line3 = 0x7f0901ff;

        public static int locale = 0x7f09020e;

        public static int normal = 0x7f090262;

        public static int notification_background = 0x7f090264;

        public static int notification_main_column = 0x7f090267;

        public static int notification_main_column_container = 0x7f090268;

        public static int right_icon = 0x7f0902b3;

        public static int right_side = 0x7f0902b4;

        public static int tag_accessibility_actions = 0x7f09030b;

        public static int tag_accessibility_clickable_spans = 0x7f09030c;

        public static int tag_accessibility_heading = 0x7f09030d;

        public static int tag_accessibility_pane_title = 0x7f09030e;

        public static int tag_on_apply_window_listener = 0x7f090310;

        public static int tag_on_receive_content_listener = 0x7f090311;

        public static int tag_on_receive_content_mime_types = 0x7f090312;

        public static int tag_screen_reader_focusable = 0x7f090313;

        public static int tag_state_description = 0x7f090314;

        public static int tag_transition_group = 0x7f090316;

        public static int tag_unhandled_key_event_manager = 0x7f090317;

        public static int tag_unhandled_key_listeners = 0x7f090318;

        public static int tag_window_insets_animation_callback = 0x7f090319;

        public static int text = 0x7f09031e;

        public static int text2 = 0x7f09031f;

        public static int time = 0x7f090330;

        public static int title = 0x7f090331;

        public static int view_tree_lifecycle_owner = 0x7f090375;

        public static int androidx_window_activity_scope = 0x7f0900a0;

        public static int ltr = 0x7f090211;

        public static int rtl = 0x7f0902c6;

        public static int never = 0x7f09025b;

        public static int always = 0x7f09009d;

        public static int alwaysAllow = 0x7f09009e;

        public static int alwaysDisallow = 0x7f09009f;

        public static int bottomToTop = 0x7f0900b9;

        public static int topToBottom = 0x7f09033a;

        public static int adjacent = 0x7f090096;

    }

    public static final class color {
        private color() {}

        public static int androidx_core_ripple_material_light = 0x7f06001b;

        public static int androidx_core_secondary_text_default_material_light = 0x7f06001c;

        public static int notification_action_color_filter = 0x7f06010d;

        public static int notification_icon_bg_color = 0x7f06010e;

    }

    public static final class dimen {
        private dimen() {}

        public static int compat_button_inset_horizontal_material = 0x7f07006f;

        public static int compat_button_inset_vertical_material = 0x7f070070;

        public static int compat_button_padding_horizontal_material = 0x7f070071;

        public static int compat_button_padding_vertical_material = 0x7f070072;

        public static int compat_control_corner_material = 0x7f070073;

        public static int compat_notification_large_icon_max_height = 0x7f070074;

        public static int compat_notification_large_icon_max_width = 0x7f070075;

        public static int notification_action_icon_size = 0x7f0701f2;

        public static int notification_action_text_size = 0x7f0701f3;

        public static int notification_big_circle_margin = 0x7f0701f4;

        public static int notification_content_margin_start = 0x7f0701f5;

        public static int notification_large_icon_height = 0x7f0701f6;

        public static int notification_large_icon_width = 0x7f0701f7;

        public static int notification_main_column_padding_top = 0x7f0701f8;

        public static int notification_media_narrow_margin = 0x7f0701f9;

        public static int notification_right_icon_size = 0x7f0701fa;

        public static int notification_right_side_padding_top = 0x7f0701fb;

        public static int notification_small_icon_background_padding = 0x7f0701fc;

        public static int notification_small_icon_size_as_large = 0x7f0701fd;

        public static int notification_subtext_size = 0x7f0701fe;

        public static int notification_top_pad = 0x7f0701ff;

        public static int notification_top_pad_large_text = 0x7f070200;

    }

    public static final class drawable {
        private drawable() {}

        public static int fp__base_close = 0x7f0800ea;

        public static int notification_action_background = 0x7f0801dd;

        public static int notification_bg = 0x7f0801de;

        public static int notification_bg_low = 0x7f0801df;

        public static int notification_bg_low_normal = 0x7f0801e0;

        public static int notification_bg_low_pressed = 0x7f0801e1;

        public static int notification_bg_normal = 0x7f0801e2;

        public static int notification_bg_normal_pressed = 0x7f0801e3;

        public static int notification_icon_background = 0x7f0801e4;

        public static int notification_template_icon_bg = 0x7f0801e6;

        public static int notification_template_icon_low_bg = 0x7f0801e7;

        public static int notification_tile_bg = 0x7f0801e8;

        public static int notify_panel_notification_icon_bg = 0x7f0801e9;

    }

    public static final class integer {
        private integer() {}

        public static int status_bar_notification_info_maxnum = 0x7f0a001d;

    }

    public static final class layout {
        private layout() {}

        public static int custom_dialog = 0x7f0c003a;

        public static int notification_action = 0x7f0c008d;

        public static int notification_action_tombstone = 0x7f0c008e;

        public static int notification_template_custom_big = 0x7f0c0095;

        public static int notification_template_icon_group = 0x7f0c0096;

        public static int notification_template_part_chronometer = 0x7f0c009a;

        public static int notification_template_part_time = 0x7f0c009b;

    }

    public static final class string {
        private string() {}

        public static int status_bar_notification_info_overflow = 0x7f1003a1;

    }

    public static final class style {
        private style() {}

        public static int TextAppearance_Compat_Notification = 0x7f11016f;

        public static int TextAppearance_Compat_Notification_Info = 0x7f110170;

        public static int TextAppearance_Compat_Notification_Line2 = 0x7f110172;

        public static int TextAppearance_Compat_Notification_Time = 0x7f110175;

        public static int TextAppearance_Compat_Notification_Title = 0x7f110177;

        public static int Widget_Compat_NotificationActionContainer = 0x7f110263;

        public static int Widget_Compat_NotificationActionText = 0x7f110264;

    }

    public static final class styleable {
        private styleable() {}

        public static int[] ActivityFilter = {
            0x7f040027, 0x7f040029
        };

        public static int ActivityFilter_activityAction = 0x00000000;

        public static int ActivityFilter_activityName = 0x00000001;

        public static int[] ActivityRule = {
            0x7f040032, 0x7f04038d
        };

        public static int ActivityRule_alwaysExpand = 0x00000000;

        public static int ActivityRule_tag = 0x00000001;

        public static int[] Capability = {
            0x7f0402fe, 0x7f04032a
        };

        public static int Capability_queryPatterns = 0x00000000;

        public static int Capability_shortcutMatchRequired = 0x00000001;

        public static int[] ColorStateListItem = {
            0x010101a5, 0x0101031f, 0x01010647, 0x7f04002f, 0x7f040200
        };

        public static int ColorStateListItem_android_color = 0x00000000;

        public static int ColorStateListItem_android_alpha = 0x00000001;

        public static int ColorStateListItem_android_lStar = 0x00000002;

        public static int ColorStateListItem_alpha = 0x00000003;

        public static int ColorStateListItem_lStar = 0x00000004;

        public static int[] FontFamily = {
            0x7f0401a2, 0x7f0401a3, 0x7f0401a4, 0x7f0401a5, 0x7f0401a6, 0x7f0401a7, 0x7f0401a8, 0x7f0401a9
        };

        public static int FontFamily_fontProviderAuthority = 0x00000000;

        public static int FontFamily_fontProviderCerts = 0x00000001;

        public static int FontFamily_fontProviderFallbackQuery = 0x00000002;

        public static int FontFamily_fontProviderFetchStrategy = 0x00000003;

        public static int FontFamily_fontProviderFetchTimeout = 0x00000004;

        public static int FontFamily_fontProviderPackage = 0x00000005;

        public static int FontFamily_fontProviderQuery = 0x00000006;

        public static int FontFamily_fontProviderSystemFontFamily = 0x00000007;

        public static int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0401a0, 0x7f0401aa, 0x7f0401ab,
            0x7f0401ac, 0x7f0403fc
        };

        public static int FontFamilyFont_android_font = 0x00000000;

        public static int FontFamilyFont_android_fontWeight = 0x00000001;

        public static int FontFamilyFont_android_fontStyle = 0x00000002;

        public static int FontFamilyFont_android_ttcIndex = 0x00000003;

        public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;

        public static int FontFamilyFont_font = 0x00000005;

        public static int FontFamilyFont_fontStyle = 0x00000006;

        public static int FontFamilyFont_fontVariationSettings = 0x00000007;

        public static int FontFamilyFont_fontWeight = 0x00000008;

        public static int FontFamilyFont_ttcIndex = 0x00000009;

        public static int[] GradientColor = {
            0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
            0x01010510, 0x01010511, 0x01010512, 0x01010513
        };

        public static int GradientColor_android_startColor = 0x00000000;

        public static int GradientColor_android_endColor = 0x00000001;

        public static int GradientColor_android_type = 0x00000002;

        public static int GradientColor_android_centerX = 0x00000003;

        public static int GradientColor_android_centerY = 0x00000004;

        public static int GradientColor_android_gradientRadius = 0x00000005;

        public static int GradientColor_android_tileMode = 0x00000006;

        public static int GradientColor_android_centerColor = 0x00000007;

        public static int GradientColor_android_startX = 0x00000008;

        public static int GradientColor_android_startY = 0x00000009;

        public static int GradientColor_android_endX = 0x0000000a;

        public static int GradientColor_android_endY = 0x0000000b;

        public static int[] GradientColorItem = {
            0x010101a5, 0x01010514
        };

        public static int GradientColorItem_android_color = 0x00000000;

        public static int GradientColorItem_android_offset = 0x00000001;

        public static int[] SplitPairFilter = {
            0x7f0402f3, 0x7f04031d, 0x7f04031e
        };

        public static int SplitPairFilter_primaryActivityName = 0x00000000;

        public static int SplitPairFilter_secondaryActivityAction = 0x00000001;

        public static int SplitPairFilter_secondaryActivityName = 0x00000002;

        public static int[] SplitPairRule = {
            0x7f040035, 0x7f0400c2, 0x7f040189, 0x7f04018a, 0x7f040340, 0x7f040341, 0x7f040342, 0x7f040343,
            0x7f040344, 0x7f040345, 0x7f040346, 0x7f04038d
        };

        public static int SplitPairRule_animationBackgroundColor = 0x00000000;

        public static int SplitPairRule_clearTop = 0x00000001;

        public static int SplitPairRule_finishPrimaryWithSecondary = 0x00000002;

        public static int SplitPairRule_finishSecondaryWithPrimary = 0x00000003;

        public static int SplitPairRule_splitLayoutDirection = 0x00000004;

        public static int SplitPairRule_splitMaxAspectRatioInLandscape = 0x00000005;

        public static int SplitPairRule_splitMaxAspectRatioInPortrait = 0x00000006;

        public static int SplitPairRule_splitMinHeightDp = 0x00000007;

        public static int SplitPairRule_splitMinSmallestWidthDp = 0x00000008;

        public static int SplitPairRule_splitMinWidthDp = 0x00000009;

        public static int SplitPairRule_splitRatio = 0x0000000a;

        public static int SplitPairRule_tag = 0x0000000b;

        public static int[] SplitPlaceholderRule = {
            0x7f040035, 0x7f040188, 0x7f0402e4, 0x7f040340, 0x7f040341, 0x7f040342, 0x7f040343,
            0x7f040344, 0x7f040345, 0x7f040346, 0x7f04035f, 0x7f04038d
        };

        public static int SplitPlaceholderRule_animationBackgroundColor = 0x00000000;

        public static int SplitPlaceholderRule_finishPrimaryWithPlaceholder = 0x00000001;

        public static int SplitPlaceholderRule_placeholderActivityName = 0x00000002;

        public static int SplitPlaceholderRule_splitLayoutDirection = 0x00000003;

        public static int SplitPlaceholderRule_splitMaxAspectRatioInLandscape = 0x00000004;

        public static int SplitPlaceholderRule_splitMaxAspectRatioInPortrait = 0x00000005;

        public static int SplitPlaceholderRule_splitMinHeightDp = 0x00000006;

        public static int SplitPlaceholderRule_splitMinSmallestWidthDp = 0x00000007;

        public static int SplitPlaceholderRule_splitMinWidthDp = 0x00000008;

        public static int SplitPlaceholderRule_splitRatio = 0x00000009;

        public static int SplitPlaceholderRule_stickyPlaceholder = 0x0000000a;

        public static int SplitPlaceholderRule_tag = 0x0000000b;

    }

}

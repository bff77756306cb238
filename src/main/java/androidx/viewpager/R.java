package androidx.viewpager;

public final class R {

    private R() {
    }

    public static final class attr {

        private attr() {
        }

        public static int alpha = 2130968621;
        public static int font = 2130968752;
        public static int fontProviderAuthority = 2130968754;
        public static int fontProviderCerts = 2130968755;
        public static int fontProviderFetchStrategy = 2130968757;
        public static int fontProviderFetchTimeout = 2130968758;
        public static int fontProviderPackage = 2130968759;
        public static int fontProviderQuery = 2130968760;
        public static int fontStyle = 2130968762;
        public static int fontVariationSettings = 2130968763;
        public static int fontWeight = 2130968764;
        public static int ttcIndex = 2130968962;
    }

    public static final class color {

        private color() {
        }

        public static int notification_action_color_filter = 2131099770;
        public static int notification_icon_bg_color = 2131099771;
        public static int ripple_material_light = 2131099782;
        public static int secondary_text_default_material_light = 2131099784;
    }

    public static final class dimen {

        private dimen() {
        }

        public static int compat_button_inset_horizontal_material = 2131165296;
        public static int compat_button_inset_vertical_material = 2131165297;
        public static int compat_button_padding_horizontal_material = 2131165298;
        public static int compat_button_padding_vertical_material = 2131165299;
        public static int compat_control_corner_material = 2131165300;
        public static int compat_notification_large_icon_max_height = 2131165301;
        public static int compat_notification_large_icon_max_width = 2131165302;
        public static int notification_action_icon_size = 2131165354;
        public static int notification_action_text_size = 2131165355;
        public static int notification_big_circle_margin = 2131165356;
        public static int notification_content_margin_start = 2131165357;
        public static int notification_large_icon_height = 2131165358;
        public static int notification_large_icon_width = 2131165359;
        public static int notification_main_column_padding_top = 2131165360;
        public static int notification_media_narrow_margin = 2131165361;
        public static int notification_right_icon_size = 2131165362;
        public static int notification_right_side_padding_top = 2131165363;
        public static int notification_small_icon_background_padding = 2131165364;
        public static int notification_small_icon_size_as_large = 2131165365;
        public static int notification_subtext_size = 2131165366;
        public static int notification_top_pad = 2131165367;
        public static int notification_top_pad_large_text = 2131165368;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int notification_action_background = 2131230961;
        public static int notification_bg = 2131230962;
        public static int notification_bg_low = 2131230963;
        public static int notification_bg_low_normal = 2131230964;
        public static int notification_bg_low_pressed = 2131230965;
        public static int notification_bg_normal = 2131230966;
        public static int notification_bg_normal_pressed = 2131230967;
        public static int notification_icon_background = 2131230968;
        public static int notification_template_icon_bg = 2131230970;
        public static int notification_template_icon_low_bg = 2131230971;
        public static int notification_tile_bg = 2131230972;
        public static int notify_panel_notification_icon_bg = 2131230973;
    }

    public static final class id {

        private id() {
        }

        public static int action_container = 2131361842;
        public static int action_divider = 2131361844;
        public static int action_image = 2131361845;
        public static int action_text = 2131361851;
        public static int actions = 2131361852;
        public static int async = 2131361868;
        public static int blocking = 2131361872;
        public static int chronometer = 2131361893;
        public static int forever = 2131361984;
        public static int icon = 2131361990;
        public static int icon_group = 2131361991;
        public static int info = 2131361995;
        public static int italic = 2131361998;
        public static int line1 = 2131362004;
        public static int line3 = 2131362005;
        public static int normal = 2131362017;
        public static int notification_background = 2131362018;
        public static int notification_main_column = 2131362019;
        public static int notification_main_column_container = 2131362020;
        public static int right_icon = 2131362038;
        public static int right_side = 2131362039;
        public static int tag_transition_group = 2131362083;
        public static int tag_unhandled_key_event_manager = 2131362084;
        public static int tag_unhandled_key_listeners = 2131362085;
        public static int text = 2131362087;
        public static int text2 = 2131362088;
        public static int time = 2131362092;
        public static int title = 2131362093;
    }

    public static final class integer {

        private integer() {
        }

        public static int status_bar_notification_info_maxnum = 2131427336;
    }

    public static final class layout {

        private layout() {
        }

        public static int notification_action = 2131558459;
        public static int notification_action_tombstone = 2131558460;
        public static int notification_template_custom_big = 2131558467;
        public static int notification_template_icon_group = 2131558468;
        public static int notification_template_part_chronometer = 2131558472;
        public static int notification_template_part_time = 2131558473;
    }

    public static final class string {

        private string() {
        }

        public static int status_bar_notification_info_overflow = 2131820739;
    }

    public static final class style {

        private style() {
        }

        public static int TextAppearance_Compat_Notification = 2131886355;
        public static int TextAppearance_Compat_Notification_Info = 2131886356;
        public static int TextAppearance_Compat_Notification_Line2 = 2131886358;
        public static int TextAppearance_Compat_Notification_Time = 2131886361;
        public static int TextAppearance_Compat_Notification_Title = 2131886363;
        public static int Widget_Compat_NotificationActionContainer = 2131886479;
        public static int Widget_Compat_NotificationActionText = 2131886480;
    }

    public static final class styleable {

        private styleable() {
        }

        public static int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968621, 2130968790};
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int[] FontFamily = new int[]{2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761};
        public static int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968752, 2130968762, 2130968763, 2130968764, 2130968962};
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int GradientColorItem_android_color = 0;
        public static int[] GradientColorItem = new int[]{16843173, 16844052};
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
    }
}

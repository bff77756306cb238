package io.bidmachine.rendering;

public final class R {
    private R() {
    }
    public static final class anim {
        private anim() {
        }
        public static int bm_bottom_sheet_slide_in = 2130771980;
        public static int bm_bottom_sheet_slide_out = 2130771981;
    }
    public static final class color {
        private color() {
        }
        public static int bm_privacy_button_bg_color = 2131099687;
        public static int bm_privacy_button_icon_color = 2131099688;
        public static int bm_privacy_button_ripple_color = 2131099689;
        public static int bm_privacy_button_text_color = 2131099690;
        public static int bm_privacy_icon_ripple_color = 2131099691;
        public static int bm_privacy_sheet_bg_color = 2131099692;
        public static int bm_privacy_subtitle_color = 2131099693;
        public static int bm_privacy_title_color = 2131099694;
    }
    public static final class dimen {
        private dimen() {
        }
        public static int bm_bottom_sheet_round_radius = 2131165274;
    }
    public static final class drawable {
        private drawable() {
        }
        public static int bm_bg_privacy_button = 2131230812;
        public static int bm_bg_privacy_divider = 2131230813;
        public static int bm_bg_privacy_sheet = 2131230814;
        public static int bm_bg_ripple_circle = 2131230815;
        public static int bm_ic_close = 2131230816;
    }
    public static final class id {
        private id() {
        }
        public static int bmPrivacySheetActionButtonsContainer = 2131361873;
        public static int bmPrivacySheetClose = 2131361874;
        public static int bmPrivacySheetSubtitle = 2131361875;
        public static int bmPrivacySheetTitle = 2131361876;
    }
    public static final class integer {
        private integer() {
        }
        public static int bm_bottom_sheet_slide_duration = 2131427330;
    }
    public static final class layout {
        private layout() {
        }
        public static int bm_privacy_sheet = 2131558445;
    }
    public static final class style {
        private style() {
        }
        public static int Bm_Animation_BottomSheetDialog = 2131886243;
        public static int Bm_BottomSheetDialog = 2131886244;
    }
}

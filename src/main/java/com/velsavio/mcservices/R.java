package com.velsavio.mcservices;

public final class R {

    public static final class id {

        public static final int newsfeed_blocker_button = 0x7f06006f;

    }

    public static final class layout {

        public static final int nf_back = 0x7f030023;

    }

    public static final class drawable {

        public static final int nf_bg_tm = 0x7f02008f;
        public static final int nf_bg_ml = 0x7f02008b;
        public static final int nf_bg_mm = 0x7f02008c;
        public static final int nf_bg_mr = 0x7f02008d;
        public static final int nf_bg_tl = 0x7f02008e;
        public static final int nf_close = 0x7f020091;
        public static final int nf_news = 0x7f02009a;
        public static final int nf_next = 0x7f02009b;
        public static final int nf_bg_tr = 0x7f020090;
        public static final int nf_in_bl = 0x7f020092;
        public static final int nf_in_bm = 0x7f020093;
        public static final int nf_in_br = 0x7f020094;
        public static final int nf_in_ml = 0x7f020095;
        public static final int nf_in_mr = 0x7f020096;
        public static final int nf_bg_br = 0x7f02008a;
        public static final int nf_in_tl = 0x7f020097;
        public static final int nf_in_tm = 0x7f020098;
        public static final int nf_in_tr = 0x7f020099;
        public static final int nf_bg_bl = 0x7f020087;
        public static final int nf_action_l = 0x7f020083;
        public static final int nf_action_m = 0x7f020084;
        public static final int nf_action_r = 0x7f020085;
        public static final int nf_b = 0x7f020086;
        public static final int nf_bg_bm = 0x7f020088;
        public static final int nf_bg_bm_ = 0x7f020089;
        public static final int nf_prev = 0x7f02009c;

    }

    public static final class dimen {

        public static final int nf_action_button_margin_sides = 0x7f050002;
        public static final int nf_height_adjustment = 0x7f05001a;
        public static final int nf_bottom_buttons_margin_bottom = 0x7f050000;
        public static final int nf_action_button_margin_sides_portrait = 0x7f050003;
        public static final int nf_action_button_middle_section_width = 0x7f050004;
        public static final int nf_bottom_side_buttons_width = 0x7f050015;
        public static final int nf_action_button_side_section_width = 0x7f050006;
        public static final int nf_action_button_text_size = 0x7f050007;
        public static final int nf_action_button_shadow_text_padding_bottom = 0x7f050005;
        public static final int nf_action_button_front_text_padding_bottom = 0x7f050001;
        public static final int nf_bottom_buttons_height = 0x7f050014;

        public static final int nf_close_button_size = 0x7f050018;
        public static final int nf_close_button_margin_right = 0x7f050016;
        public static final int nf_close_button_margin_top = 0x7f050017;
        public static final int nf_news_image_width = 0x7f05001c;
        public static final int nf_news_image_height = 0x7f05001b;

        public static final int nf_content_margin = 0x7f050019;

        public static final int nf_bg_border_margin_bottom = 0x7f05000a;
        public static final int nf_bg_border_margin_left = 0x7f05000b;
        public static final int nf_bg_border_margin_right = 0x7f05000c;
        public static final int nf_bg_border_margin_top = 0x7f05000d;
        public static final int nf_bg_border_component_size = 0x7f050009;
        public static final int nf_bg_component_size = 0x7f05000e;
        public static final int nf_bg_side_component_size = 0x7f050013;
        public static final int nf_bg_border_bottom_component_height = 0x7f050008;

        public static final int nf_bg_margin_bottom = 0x7f05000f;
        public static final int nf_bg_margin_left = 0x7f050010;
        public static final int nf_bg_margin_right = 0x7f050011;
        public static final int nf_bg_margin_top = 0x7f050012;
    }
}

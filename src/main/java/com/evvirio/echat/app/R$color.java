package com.evvirio.echat.app;

/**
 * IDs of color resources, not ARGB colors. Passed straight to a setter that expects a color, one
 * gives a wrong color rather than an error, so resolve it first.
 */
public final class R$color
{
    /**
     * common_shadow (2131099650) sits below common_hint (2131099651) although it is listed after
     * it. Treat each value as an opaque key.
     */
    public static final int common_divider = 2131099649;
    public static final int common_hint = 2131099651;
    public static final int common_shadow = 2131099650;
    public static final int default_bg = 2131099648;
    public static final int default_circle_indicator_fill_color = 2131099660;
    public static final int default_circle_indicator_page_color = 2131099661;
    public static final int default_circle_indicator_stroke_color = 2131099662;
    public static final int default_line_indicator_selected_color = 2131099663;
    public static final int default_line_indicator_unselected_color = 2131099664;
    public static final int default_title_indicator_footer_color = 2131099665;
    public static final int default_title_indicator_selected_color = 2131099666;
    public static final int default_title_indicator_text_color = 2131099667;
    public static final int default_underline_indicator_selected_color = 2131099668;
    public static final int possible_result_points = 2131099669;
    /**
     * At 2131099680, result_minor_text is above every entry listed after it except the two vpi__
     * theme colors. No fixed upper bound follows from position.
     */
    public static final int result_minor_text = 2131099680;
    public static final int result_points = 2131099670;
    public static final int result_text = 2131099671;
    public static final int result_view = 2131099672;
    public static final int share_text = 2131099673;
    public static final int status_text = 2131099675;
    public static final int status_view = 2131099674;
    public static final int viewfinder_frame = 2131099676;
    public static final int viewfinder_laser = 2131099677;
    public static final int viewfinder_mask = 2131099678;
    public static final int viewfinder_transparent = 2131099679;
    public static final int vpi__background_holo_dark = 2131099652;
    public static final int vpi__background_holo_light = 2131099653;
    public static final int vpi__bright_foreground_disabled_holo_dark = 2131099656;
    public static final int vpi__bright_foreground_disabled_holo_light = 2131099657;
    public static final int vpi__bright_foreground_holo_dark = 2131099654;
    public static final int vpi__bright_foreground_holo_light = 2131099655;
    public static final int vpi__bright_foreground_inverse_holo_dark = 2131099658;
    public static final int vpi__bright_foreground_inverse_holo_light = 2131099659;
    public static final int vpi__dark_theme = 2131099681;
    public static final int vpi__light_theme = 2131099682;

	public R$color()
	{
	}
}

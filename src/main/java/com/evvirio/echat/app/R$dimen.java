package com.evvirio.echat.app;

/**
 * IDs of dimension resources. The size in pixels depends on screen density and is known only after
 * resolving, for example through getDimensionPixelSize.
 */
public final class R$dimen
{
    public static final int activity_horizontal_margin = 2131165184;
    public static final int activity_vertical_margin = 2131165185;
    public static final int default_circle_indicator_radius = 2131165186;
    public static final int default_circle_indicator_stroke_width = 2131165187;
    /**
     * gap_width is 2131165189, one above line_width's 2131165188, even though it is listed first.
     */
    public static final int default_line_indicator_gap_width = 2131165189;
    public static final int default_line_indicator_line_width = 2131165188;
    public static final int default_line_indicator_stroke_width = 2131165190;
    public static final int default_title_indicator_clip_padding = 2131165191;
    public static final int default_title_indicator_footer_indicator_height = 2131165193;
    public static final int default_title_indicator_footer_indicator_underline_padding = 2131165194;
    public static final int default_title_indicator_footer_line_height = 2131165192;
    public static final int default_title_indicator_footer_padding = 2131165195;
    public static final int default_title_indicator_text_size = 2131165196;
    public static final int default_title_indicator_title_padding = 2131165197;
    public static final int default_title_indicator_top_padding = 2131165198;

	public R$dimen()
	{
	}
}

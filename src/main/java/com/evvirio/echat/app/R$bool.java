package com.evvirio.echat.app;

/**
 * IDs of boolean resources. The true or false value comes from Resources.getBoolean, not from
 * these numbers.
 */
public final class R$bool
{
    public static final int default_circle_indicator_centered = 2131492864;
    public static final int default_circle_indicator_snap = 2131492865;
    public static final int default_line_indicator_centered = 2131492866;
    public static final int default_title_indicator_selected_bold = 2131492867;
    public static final int default_underline_indicator_fades = 2131492868;

	public R$bool()
	{
	}
}

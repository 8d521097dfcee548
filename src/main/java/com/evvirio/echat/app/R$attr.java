package com.evvirio.echat.app;

/**
 * Attribute IDs. The actual value comes from resolving one against a theme or a styled attribute
 * set. Each number must match the packaged resource table, so a hand-edited value makes lookups
 * hit another attribute or none.
 */
public final class R$attr
{
    public static final int accountListWithVerificationCodes = 2130771968;
    public static final int accountListWithVerificationCodesRowAccountName = 2130771969;
    /**
     * Declaration order is not ID order. This entry is 2130771971, while the next one,
     * RowVerificationCode, is 2130771970. Never assume neighbouring fields hold adjacent or
     * ascending IDs.
     */
    public static final int accountListWithVerificationCodesRowCountdownIndicator = 2130771971;
    public static final int accountListWithVerificationCodesRowVerificationCode = 2130771970;
    public static final int centered = 2130771983;
    public static final int clipPadding = 2130771994;
    public static final int color = 2130771976;
    public static final int directionalButtonLeftStyle = 2130771973;
    public static final int directionalButtonRightStyle = 2130771974;
    public static final int enrollmentWizardDividerHorizontal = 2130771975;
    public static final int fadeDelay = 2130772006;
    public static final int fadeLength = 2130772007;
    public static final int fades = 2130772005;
    public static final int fillColor = 2130771987;
    public static final int footerColor = 2130771995;
    public static final int footerIndicatorHeight = 2130771998;
    public static final int footerIndicatorStyle = 2130771997;
    public static final int footerIndicatorUnderlinePadding = 2130771999;
    public static final int footerLineHeight = 2130771996;
    public static final int footerPadding = 2130772000;
    public static final int linePosition = 2130772001;
    public static final int selectedBold = 2130772002;
    public static final int titlePadding = 2130772003;
    public static final int topPadding = 2130772004;
    public static final int vpiCirclePageIndicatorStyle = 2130771977;
    public static final int vpiIconPageIndicatorStyle = 2130771978;
    public static final int vpiLinePageIndicatorStyle = 2130771979;
    public static final int vpiTabPageIndicatorStyle = 2130771981;
    public static final int vpiTitlePageIndicatorStyle = 2130771980;
    public static final int vpiUnderlinePageIndicatorStyle = 2130771982;
    public static final int wizardButtonBarStyle = 2130771972;
    public static final int selectedColor = 2130771984;
    public static final int strokeWidth = 2130771985;
    public static final int unselectedColor = 2130771986;
    /**
     * As static final ints, these are inlined into every class compiled against them. Changing a
     * value therefore takes effect only once those classes are recompiled.
     */
    public static final int radius = 2130771989;
    public static final int snap = 2130771990;
    public static final int strokeColor = 2130771991;
    public static final int lineWidth = 2130771992;
    public static final int gapWidth = 2130771993;
    public static final int pageColor = 2130771988;

	public R$attr()
	{
	}
}

package com.evvirio.echat.app;

/**
 * IDs of drawable resources, resolved to images or shapes at run time. Zero is not a valid
 * resource ID, so it never appears here and can stand for no drawable.
 */
public final class R$drawable
{
    /**
     * The IDs run without gaps from 2130837504 here to 2130837647 at xlistview_arrow: 144 entries,
     * one per constant. Any range check built on those bounds holds only for this generated table.
     */
    public static final int actionbar_icon_back = 2130837504;
    public static final int actionbar_icon_menu = 2130837505;
    public static final int actionbar_icon_search = 2130837506;
    public static final int actionbar_icon_set = 2130837507;
    public static final int activity = 2130837508;
    public static final int btn_radio_nor = 2130837509;
    public static final int btn_radio_sel = 2130837510;
    public static final int button_mic = 2130837511;
    public static final int button_nor = 2130837512;
    public static final int button_send = 2130837513;
    public static final int classgroup = 2130837514;
    public static final int common_back = 2130837515;
    public static final int common_back_on = 2130837516;
    public static final int common_pic_load = 2130837517;
    public static final int default_head = 2130837518;
    public static final int head_common = 2130837519;
    public static final int head_group = 2130837520;
    public static final int head_parent = 2130837521;
    public static final int head_student = 2130837522;
    public static final int head_student2 = 2130837523;
    public static final int head_user = 2130837524;
    public static final int head_user_nor = 2130837525;
    public static final int head_verify = 2130837526;
    public static final int ic_launcher = 2130837527;
    public static final int icon_arrow_pressed = 2130837528;
    public static final int icon_arrow_right = 2130837529;
    public static final int icon_exit = 2130837530;
    public static final int icon_mic = 2130837531;
    public static final int icon_mic_font = 2130837532;
    public static final int icon_mic_wave1 = 2130837533;
    public static final int icon_mic_wave2 = 2130837534;
    public static final int icon_mic_wave3 = 2130837535;
    /**
     * icon_n_0 through icon_n_9 take consecutive IDs, 2130837536 to 2130837545, so in this table
     * icon_n_0 + 5 equals icon_n_5. Arithmetic across names holds only while no resource is added
     * or removed between them. Referring to each constant by name does not depend on that.
     */
    public static final int icon_n_0 = 2130837536;
    public static final int icon_n_1 = 2130837537;
    public static final int icon_n_2 = 2130837538;
    public static final int icon_n_3 = 2130837539;
    public static final int icon_n_4 = 2130837540;
    public static final int icon_n_5 = 2130837541;
    public static final int icon_n_6 = 2130837542;
    public static final int icon_n_7 = 2130837543;
    public static final int icon_n_8 = 2130837544;
    public static final int icon_n_9 = 2130837545;
    public static final int icon_off = 2130837546;
    public static final int icon_on = 2130837547;
    /**
     * icon_shengbo_1 to _3 (2130837548 to 2130837550) are immediately followed by icon_shengbo_b1
     * to _b3 (2130837551 to 2130837553). The two sets are separate IDs and must be chosen by name,
     * not by offset.
     */
    public static final int icon_shengbo_1 = 2130837548;
    public static final int icon_shengbo_2 = 2130837549;
    public static final int icon_shengbo_3 = 2130837550;
    public static final int icon_shengbo_b1 = 2130837551;
    public static final int icon_shengbo_b2 = 2130837552;
    public static final int icon_shengbo_b3 = 2130837553;
    public static final int invite_icon_arrow = 2130837554;
    public static final int invite_icon_user = 2130837555;
    public static final int invite_input = 2130837556;
    public static final int lesson = 2130837557;
    public static final int list_right_arrow = 2130837558;
    public static final int loading = 2130837559;
    public static final int log_bg = 2130837560;
    public static final int log_button = 2130837561;
    public static final int log_button_nor = 2130837562;
    public static final int log_button_sel = 2130837563;
    public static final int log_font = 2130837564;
    public static final int log_icon_pw = 2130837565;
    public static final int log_icon_user = 2130837566;
    public static final int log_tab_arrow = 2130837567;
    public static final int log_tabbg_nor = 2130837568;
    public static final int log_tabbg_sel = 2130837569;
    public static final int menu_bg_sel = 2130837570;
    public static final int message_bg = 2130837571;
    public static final int message_bg_nu = 2130837572;
    public static final int message_button_album = 2130837573;
    public static final int message_button_camera = 2130837574;
    public static final int message_button_change = 2130837575;
    public static final int message_button_emoticon = 2130837576;
    public static final int message_button_time = 2130837577;
    public static final int message_button_yes = 2130837578;
    public static final int message_icon_date = 2130837579;
    public static final int message_icon_file = 2130837580;
    public static final int message_icon_keyboard = 2130837581;
    public static final int message_icon_more_green = 2130837582;
    public static final int message_icon_more_red = 2130837583;
    public static final int message_icon_time = 2130837584;
    public static final int message_icon_undate = 2130837585;
    public static final int message_icon_voice = 2130837586;
    public static final int more_button = 2130837587;
    public static final int more_button_bg = 2130837588;
    public static final int more_button_bg1 = 2130837589;
    public static final int pay = 2130837590;
    public static final int quan_button_comment = 2130837591;
    public static final int quan_button_like = 2130837592;
    public static final int quan_icon_like = 2130837593;
    public static final int quan_icon_moretools = 2130837594;
    public static final int quan_more_button_bg = 2130837595;
    public static final int refresh = 2130837596;
    public static final int refresh_button = 2130837597;
    public static final int refresh_disabled = 2130837598;
    public static final int refresh_pressed = 2130837599;
    public static final int select_users = 2130837600;
    public static final int selector_btn_block = 2130837601;
    public static final int selector_btn_login = 2130837602;
    public static final int selector_common_back = 2130837603;
    public static final int shape = 2130837604;
    public static final int shape_btn_block = 2130837605;
    public static final int shape_btn_block_disable = 2130837606;
    public static final int shape_btn_cancel = 2130837607;
    public static final int shape_btn_confirm = 2130837608;
    public static final int shape_class_layout = 2130837609;
    public static final int shape_hint_block = 2130837610;
    public static final int shape_input_block = 2130837611;
    public static final int shape_layout = 2130837612;
    public static final int shape_menu_item = 2130837613;
    public static final int shape_msg_hint = 2130837614;
    public static final int shape_other_msg_block = 2130837615;
    public static final int shape_progress_bar_bg = 2130837616;
    public static final int shape_progress_bar_progress = 2130837617;
    public static final int shape_recording_voice_block = 2130837618;
    public static final int shape_self_msg_block = 2130837619;
    public static final int switch_bg = 2130837620;
    public static final int title_page_bg = 2130837621;
    public static final int tools_icon_gkk = 2130837622;
    public static final int tools_icon_hd = 2130837623;
    public static final int tools_icon_pay = 2130837624;
    public static final int tools_icon_quan = 2130837625;
    public static final int txz_pro_bar = 2130837626;
    /**
     * The user_mail_ set has failed, nor, received, sel, sent and unknown variants but no read
     * variant, unlike user_message_. Any mapping from message states onto mail drawables has to
     * handle that difference.
     */
    public static final int user_mail_failed = 2130837627;
    public static final int user_mail_nor = 2130837628;
    public static final int user_mail_received = 2130837629;
    public static final int user_mail_sel = 2130837630;
    public static final int user_mail_sent = 2130837631;
    public static final int user_mail_unknown = 2130837632;
    public static final int user_message_failed = 2130837633;
    public static final int user_message_nor = 2130837634;
    public static final int user_message_read = 2130837635;
    public static final int user_message_received = 2130837636;
    public static final int user_message_sel = 2130837637;
    public static final int user_message_sent = 2130837638;
    public static final int user_message_unknown = 2130837639;
    /**
     * vpi__tab_indicator is one entry. The other six cover selected and unselected tabs, each
     * plain, focused or pressed, and each combination has its own ID.
     */
    public static final int vpi__tab_indicator = 2130837640;
    public static final int vpi__tab_selected_focused_holo = 2130837641;
    public static final int vpi__tab_selected_holo = 2130837642;
    public static final int vpi__tab_selected_pressed_holo = 2130837643;
    public static final int vpi__tab_unselected_focused_holo = 2130837644;
    public static final int vpi__tab_unselected_holo = 2130837645;
    public static final int vpi__tab_unselected_pressed_holo = 2130837646;
    public static final int xlistview_arrow = 2130837647;

	public R$drawable()
	{
	}
}

/*
 * Holds a table of named int constants, one public static final field per entry, with no methods
 * and no state that changes at run time. Each field has a literal initializer, so under Java's
 * rules it is a compile-time constant: the compiler copies the number into every class that reads
 * it, and editing a value here has no effect on callers already compiled until they are rebuilt
 * too. The values lie in a narrow band from 2131099676 to 2131100244. They rise down the list
 * except at nb_read_bg_night, and many numbers in between are skipped. The private constructor
 * stops instances being made, so the fields are reached only through the class name.
 */
package cn.ralvonex;

/**
 * The class is final and holds only static members, so nothing can subclass it to add entries. The
 * dollar sign is a legal character in a Java identifier, and references must spell the name
 * exactly as R$color.
 */
public final class R$color {

   /**
    * This is the lowest value in the table. Because every field is a constant variable, any of
    * them can serve as a case label in a switch or as an annotation argument. Values ascend line
    * by line except at one entry. That entry fills a slot no other field uses, so no two fields
    * share a number and a reverse lookup from value to name is unambiguous.
    */
   public static final int account_delete_normal = 2131099676;
   public static final int account_delete_press = 2131099677;
   public static final int ad_spread_bg = 2131099678;
   public static final int ad_spread_bg_night = 2131099679;
   public static final int ad_spread_night = 2131099680;
   /**
    * A shared hex-like suffix does not make two fields the same. alert_e94f40 is 2131099681, while
    * color_e94f40 further down is 2131099813, so swapping one for the other changes which entry is
    * referenced.
    */
   public static final int alert_e94f40 = 2131099681;
   public static final int alpha_0_bg = 2131099682;
   public static final int alpha_bg = 2131099683;
   public static final int android_bg_gray = 2131099684;
   /**
    * This field and its _night partner on the next line hold adjacent values, 2131099685 and
    * 2131099686. They are separate entries, so code that picks one of the pair must name the one
    * it wants.
    */
   public static final int application_bg = 2131099685;
   public static final int application_bg_night = 2131099686;
   /**
    * The numbering jumps here, from 2131099686 on the previous line to 2131099690, so 2131099687
    * to 2131099689 belong to no field. Stepping from one value by one therefore does not reliably
    * land on the next field.
    */
   public static final int background_holo_light = 2131099690;
   public static final int bg_gray = 2131099693;
   public static final int bg_header_actionbar = 2131099694;
   public static final int bg_list_item = 2131099695;
   public static final int bg_progress_dialog = 2131099696;
   /**
    * The number says nothing about the name. black is 2131099697, color_000000 is 2131099737 and
    * white is 2131100243, and none of them is zero.
    */
   public static final int black = 2131099697;
   public static final int blog_detail_info_history_night_pressed_color = 2131099698;
   public static final int blog_detail_info_history_pressed_color = 2131099699;
   public static final int blog_detail_info_item_bg_color = 2131099700;
   public static final int blog_detail_info_item_bg_night_color = 2131099701;
   public static final int blog_list_item_div_color = 2131099702;
   public static final int blog_list_item_div_night_color = 2131099703;
   public static final int blog_list_item_text_font_color = 2131099704;
   public static final int blog_list_item_text_font_night_color = 2131099705;
   public static final int blue = 2131099706;
   public static final int bright_foreground_disabled_holo_dark = 2131099707;
   public static final int button_active_day = 2131099714;
   public static final int button_active_night = 2131099715;
   public static final int button_bottom_blue = 2131099716;
   /**
    * Another gap: button_bottom_blue is 2131099716 and this field is 2131099724, so seven numbers
    * in between are unused.
    */
   public static final int channel_favorite = 2131099724;
   public static final int channel_header_man = 2131099725;
   public static final int channel_header_woman = 2131099726;
   public static final int classical_list_devider = 2131099727;
   public static final int classical_tab_circle_color = 2131099728;
   public static final int classical_tab_line_day = 2131099729;
   public static final int classical_tab_line_night = 2131099730;
   public static final int classical_tab_text = 2131099731;
   public static final int classical_tab_text_night = 2131099732;
   /**
    * The color_ fields are listed in name order and their values follow that order one step at a
    * time from 2131099737. The hex digits in a name are not part of its value; color_000000 is
    * 2131099737, not 0.
    */
   public static final int color_000000 = 2131099737;
   public static final int color_007aff = 2131099738;
   /**
    * An eight-digit name is still just a name: color_1a308ee8 is 2131099739, and color_308ee8
    * further down is a different entry at 2131099753.
    */
   public static final int color_1a308ee8 = 2131099739;
   public static final int color_1c1c1c = 2131099740;
   public static final int color_1d5588 = 2131099741;
   public static final int color_1f1f1f = 2131099742;
   public static final int color_202020 = 2131099743;
   public static final int color_222222 = 2131099744;
   public static final int color_22639e = 2131099745;
   public static final int color_234158 = 2131099746;
   public static final int color_2b2b2b = 2131099747;
   public static final int color_2f2f2f = 2131099748;
   public static final int color_308ee1 = 2131099749;
   public static final int color_308ee3 = 2131099750;
   /**
    * The suffixed variants are separate entries with their own numbers. color_308ee3 is
    * 2131099750, color_308ee3_8 is 2131099751 and color_308ee3_tr is 2131099752.
    */
   public static final int color_308ee3_8 = 2131099751;
   public static final int color_308ee3_tr = 2131099752;
   public static final int color_308ee8 = 2131099753;
   public static final int color_323232 = 2131099754;
   public static final int color_333333 = 2131099755;
   public static final int color_343434 = 2131099756;
   /**
    * Java names are case-sensitive, so this mixed-case field must be referenced with the capital
    * E0 exactly. Its value 2131099757 still sits in order between color_343434 and color_393939.
    */
   public static final int color_3690E0 = 2131099757;
   public static final int color_393939 = 2131099758;
   public static final int color_40_black = 2131099759;
   public static final int color_444444 = 2131099760;
   public static final int color_484848 = 2131099761;
   public static final int color_487799 = 2131099762;
   public static final int color_4982b6 = 2131099763;
   public static final int color_4cd964 = 2131099764;
   public static final int color_50_black = 2131099765;
   public static final int color_5177e5 = 2131099766;
   public static final int color_555555 = 2131099767;
   public static final int color_58ace0 = 2131099768;
   public static final int color_60_black = 2131099769;
   public static final int color_6183a8 = 2131099770;
   public static final int color_66000000 = 2131099771;
   public static final int color_666666 = 2131099772;
   public static final int color_696969 = 2131099773;
   public static final int color_6a83a8 = 2131099774;
   public static final int color_6ed3c4 = 2131099775;
   public static final int color_6fb0eb = 2131099776;
   public static final int color_7189ac = 2131099777;
   public static final int color_78c6ff = 2131099778;
   public static final int color_7f4f21 = 2131099779;
   public static final int color_808080 = 2131099780;
   public static final int color_80_308ee8 = 2131099781;
   public static final int color_80_black = 2131099782;
   public static final int color_8158db = 2131099783;
   public static final int color_858585 = 2131099784;
   public static final int color_888888 = 2131099785;
   public static final int color_8e8e8e = 2131099786;
   public static final int color_8e8e8e_actionbar_title_textcolor_night = 2131099787;
   public static final int color_969696 = 2131099788;
   public static final int color_99672e = 2131099789;
   public static final int color_999999 = 2131099790;
   public static final int color_9d122d = 2131099791;
   public static final int color_9dcff5 = 2131099792;
   public static final int color_aaaaaa = 2131099793;
   public static final int color_afafaf = 2131099794;
   public static final int color_b0b0b0 = 2131099795;
   public static final int color_b5b5b5 = 2131099796;
   public static final int color_bfb08e = 2131099797;
   /**
    * color_blue_308ee3 is 2131099798, which is 48 above color_308ee3 at 2131099750. The shared
    * digits in the two names do not link their values.
    */
   public static final int color_blue_308ee3 = 2131099798;
   public static final int color_blue_bg_subscribe = 2131099799;
   public static final int color_blue_text = 2131099800;
   public static final int color_c6cacc = 2131099801;
   public static final int color_c9a063 = 2131099802;
   public static final int color_cbe2f4 = 2131099803;
   public static final int color_d43c58 = 2131099804;
   public static final int color_d7d7d7 = 2131099805;
   public static final int color_d8d8d8 = 2131099806;
   public static final int color_e0e0e0 = 2131099807;
   public static final int color_e0eefb = 2131099808;
   public static final int color_e2e2e2 = 2131099809;
   public static final int color_e3e3e3 = 2131099810;
   public static final int color_e62555 = 2131099811;
   public static final int color_e76f16 = 2131099812;
   public static final int color_e94f40 = 2131099813;
   public static final int color_ebeff1 = 2131099814;
   public static final int color_eef2f7_95 = 2131099815;
   public static final int color_ef6662 = 2131099816;
   public static final int color_efefef = 2131099817;
   public static final int color_f0f0f1 = 2131099818;
   public static final int color_f2722e = 2131099819;
   public static final int color_f36823 = 2131099820;
   public static final int color_f39800 = 2131099821;
   public static final int color_f4b941 = 2131099822;
   public static final int color_f7f7f7 = 2131099823;
   public static final int color_f8a900 = 2131099824;
   public static final int color_fcf1c6 = 2131099825;
   public static final int color_fde5cf = 2131099826;
   public static final int color_fe9343 = 2131099827;
   public static final int color_fede01 = 2131099828;
   public static final int color_ff8c1b = 2131099829;
   public static final int color_ff9343 = 2131099830;
   public static final int color_ff9343_tr = 2131099831;
   public static final int color_ffa071 = 2131099832;
   public static final int color_ffd53d = 2131099833;
   public static final int color_fff2b3 = 2131099834;
   public static final int color_gray_bg_night = 2131099835;
   public static final int color_gray_point = 2131099836;
   public static final int color_gray_point_night = 2131099837;
   public static final int color_live_background = 2131099838;
   public static final int color_net_friend_common_bg = 2131099839;
   public static final int color_prompt = 2131099840;
   public static final int color_quote_bg_day = 2131099841;
   public static final int color_quote_bg_night = 2131099842;
   public static final int color_red_point = 2131099843;
   public static final int color_red_warn = 2131099844;
   public static final int color_register_agreement = 2131099845;
   public static final int color_reply_day = 2131099846;
   public static final int color_reply_night = 2131099847;
   public static final int color_subscribe_count = 2131099848;
   public static final int color_subscribe_name = 2131099849;
   public static final int color_thirty_percent_black = 2131099850;
   public static final int color_top_blue = 2131099851;
   public static final int color_trans_15_common_light_blue = 2131099852;
   public static final int color_trans_20_white = 2131099853;
   public static final int color_trans_40_black = 2131099854;
   public static final int color_trans_40_common_light_blue = 2131099855;
   public static final int color_trans_50_black = 2131099856;
   public static final int color_trans_50_white = 2131099857;
   public static final int color_trans_75_black = 2131099858;
   public static final int color_trans_80_black = 2131099859;
   public static final int color_trans_80_white = 2131099860;
   public static final int color_trans_90_black = 2131099861;
   public static final int color_trans_90_white = 2131099862;
   public static final int color_trans_95_1f1f1f = 2131099863;
   public static final int color_trans_95_black = 2131099864;
   public static final int color_trans_95_e0e0e0 = 2131099865;
   public static final int color_trans_95_white = 2131099866;
   public static final int comment_item_time_color = 2131099867;
   public static final int comment_listview_item_select_color = 2131099868;
   public static final int comment_listview_item_select_color_night = 2131099869;
   public static final int common_light_blue = 2131099871;
   public static final int common_light_blue_disabled = 2131099872;
   public static final int common_light_blue_night = 2131099873;
   public static final int common_light_btn_gray_pressed = 2131099874;
   public static final int common_light_btn_pressed = 2131099875;
   public static final int common_light_gap_bg = 2131099876;
   public static final int common_light_gap_bg_night = 2131099877;
   public static final int common_light_gray = 2131099878;
   public static final int common_light_orange_pressed = 2131099879;
   public static final int common_light_red = 2131099880;
   public static final int confirm = 2131099881;
   public static final int content_black = 2131099882;
   /**
    * The largest skip in this part of the table falls here. content_black is 2131099882 and
    * detail_bottombarbg is 2131099904, so the 21 numbers from 2131099883 to 2131099903 are unused.
    */
   public static final int detail_bottombarbg = 2131099904;
   public static final int dialog_bg_night_color = 2131099905;
   public static final int dialog_btn_bg_press = 2131099906;
   public static final int dialog_btn_not_enabled = 2131099907;
   public static final int dialog_btn_not_enabled_night = 2131099908;
   public static final int dialog_btn_text_gray = 2131099909;
   public static final int dialog_btn_text_gray_night = 2131099910;
   public static final int dialog_divider_day_color = 2131099911;
   public static final int dialog_divider_night_color = 2131099912;
   public static final int dialog_message = 2131099913;
   public static final int dialog_message_night = 2131099914;
   public static final int dialog_pick_text_default = 2131099915;
   public static final int dialog_progress_bg = 2131099916;
   public static final int dialog_text_gray_night = 2131099917;
   public static final int dialog_title = 2131099919;
   public static final int dialog_title_night = 2131099920;
   public static final int divider_color = 2131099925;
   public static final int favorite_night_bg = 2131099929;
   public static final int favorite_normal_bg = 2131099930;
   public static final int filter_light_blue = 2131099931;
   public static final int filter_light_grey = 2131099932;
   public static final int focus_diamond_color = 2131099934;
   public static final int font_maincolor = 2131099935;
   public static final int font_maincolor_night = 2131099936;
   public static final int font_my_user_name_color = 2131099937;
   public static final int font_secondarycolor = 2131099938;
   public static final int font_secondarycolor_night = 2131099939;
   public static final int font_thirdcolor = 2131099940;
   public static final int font_thirdcolor_night = 2131099941;
   /**
    * gray and grey below are distinct fields, 2131099945 and 2131099948, not aliases. text_gray
    * and text_grey later on are likewise 2131100190 and 2131100191.
    */
   public static final int gray = 2131099945;
   public static final int green = 2131099947;
   public static final int grey = 2131099948;
   public static final int info = 2131099953;
   public static final int input_bar_night = 2131099954;
   public static final int input_bar_normal = 2131099955;
   public static final int input_bar_sendtext = 2131099956;
   public static final int input_bar_sendtext_empty = 2131099957;
   public static final int input_bar_sendvoice_backgroud_press = 2131099958;
   public static final int input_bar_sendvoid_tip = 2131099959;
   public static final int isreaded = 2131099960;
   public static final int isreaded_night = 2131099961;
   /**
    * The camel-case name sorts ahead of item_press because an uppercase letter comes before an
    * underscore in character order. The values keep that order: 2131099962, then 2131099963.
    */
   public static final int itemBackground = 2131099962;
   public static final int item_press = 2131099963;
   public static final int listitem_adapter_day = 2131099993;
   public static final int listitem_adapter_night = 2131099994;
   public static final int listitem_bg_color = 2131099995;
   public static final int listitem_normal_night = 2131099997;
   public static final int listitem_select = 2131099998;
   public static final int listitem_select_night = 2131099999;
   public static final int listview_divider = 2131100000;
   public static final int listview_divider_night = 2131100001;
   public static final int live_redpacket_button_color_pressed = 2131100002;
   public static final int login_bg = 2131100003;
   public static final int login_bg_grey = 2131100004;
   public static final int login_edit_text_hint = 2131100005;
   public static final int login_input_light = 2131100006;
   public static final int login_input_night = 2131100007;
   public static final int login_light_color = 2131100008;
   public static final int login_line_color = 2131100009;
   public static final int login_night_color = 2131100010;
   public static final int login_register_light_corlor = 2131100011;
   public static final int login_register_night_corlor = 2131100012;
   public static final int login_text_color_blue = 2131100013;
   public static final int login_tip_light_corlor = 2131100014;
   public static final int login_tip_night_corlor = 2131100015;
   public static final int main_blue = 2131100017;
   public static final int menu_view_night_bg = 2131100030;
   public static final int menu_view_normal_bg = 2131100031;
   public static final int menu_view_text_night = 2131100032;
   public static final int menu_view_text_normal = 2131100033;
   public static final int message_send_color = 2131100034;
   /**
    * The four numbered entries are consecutive from 2131100035 to 2131100038. Adding 3 to color1
    * gives color4; adding 4 gives microbbs_info_night_bg, a different entry.
    */
   public static final int microbbs_header_table_text_color1 = 2131100035;
   public static final int microbbs_header_table_text_color2 = 2131100036;
   public static final int microbbs_header_table_text_color3 = 2131100037;
   public static final int microbbs_header_table_text_color4 = 2131100038;
   public static final int microbbs_info_night_bg = 2131100039;
   public static final int microbbs_info_normal_bg = 2131100040;
   public static final int microbbs_item_night_bg = 2131100041;
   public static final int microbbs_item_normal_bg = 2131100042;
   public static final int microbbs_limit_alert = 2131100043;
   public static final int microbbs_reward_apply_icon_stroke = 2131100044;
   public static final int microbbs_title_bar_bg = 2131100045;
   public static final int microbbs_upload_other_info = 2131100046;
   public static final int msg_listitem_bg = 2131100047;
   public static final int my_deliver_night_bg = 2131100074;
   public static final int my_deliver_normal_bg = 2131100075;
   /**
    * nb_read_bg_2 through nb_read_bg_6 run 2131100077 to 2131100081. nb_read_bg_night, listed
    * after _6, is 2131100076, one below _2. It is the only place in the table where a later line
    * holds a smaller value.
    */
   public static final int nb_read_bg_2 = 2131100077;
   public static final int nb_read_bg_3 = 2131100078;
   public static final int nb_read_bg_4 = 2131100079;
   public static final int nb_read_bg_5 = 2131100080;
   public static final int nb_read_bg_6 = 2131100081;
   /**
    * This value is out of step with its position. Code that assumes the values ascend in listing
    * order would place this entry after nb_read_bg_6, but numerically it comes first.
    */
   public static final int nb_read_bg_night = 2131100076;
   /**
    * nb_read_font_1 through nb_read_font_5 are consecutive, 2131100082 to 2131100086.
    * nb_read_font_night follows at 2131100087, after _5, unlike the background series above where
    * the _night value comes before _2.
    */
   public static final int nb_read_font_1 = 2131100082;
   public static final int nb_read_font_2 = 2131100083;
   public static final int nb_read_font_3 = 2131100084;
   public static final int nb_read_font_4 = 2131100085;
   public static final int nb_read_font_5 = 2131100086;
   public static final int nb_read_font_night = 2131100087;
   public static final int net_friend_listview_item_border_night = 2131100088;
   public static final int net_friend_listview_item_line_in = 2131100089;
   public static final int note_page_bg_color = 2131100090;
   public static final int noteauthor_selected = 2131100091;
   public static final int notehead_title = 2131100092;
   public static final int notehead_title_night = 2131100093;
   public static final int noteitem_content_text = 2131100094;
   public static final int noteitem_content_text_night = 2131100095;
   public static final int noteitem_owner = 2131100096;
   public static final int noteitem_owner_night = 2131100097;
   public static final int noteitem_step = 2131100098;
   public static final int noteitem_step_night = 2131100099;
   public static final int noteitem_time_font_color = 2131100100;
   public static final int notelist_divide = 2131100101;
   public static final int notelist_divide_night = 2131100102;
   public static final int notification_action_color_filter = 2131100103;
   public static final int notification_icon_bg_color = 2131100104;
   public static final int notification_material_background_media_default_color = 2131100105;
   public static final int orange_color = 2131100106;
   public static final int picture_btn_selected = 2131100109;
   public static final int picture_normal = 2131100110;
   public static final int pop_bg = 2131100111;
   public static final int pop_divider = 2131100112;
   public static final int prefer_updatenum_color = 2131100113;
   /**
    * The numbering skips from prefer_updatenum_color at 2131100113 to 2131100119 here, leaving
    * five unused numbers.
    */
   public static final int primary_text_default_material_dark = 2131100119;
   public static final int radio_button_selected_color = 2131100124;
   public static final int radio_button_unselected_color = 2131100125;
   public static final int reader_header_bg = 2131100126;
   public static final int reader_text_white = 2131100127;
   public static final int recommend_end_color = 2131100128;
   public static final int recommend_start_color = 2131100129;
   public static final int red = 2131100130;
   public static final int remind_source_textcolor = 2131100131;
   public static final int reward_btn = 2131100136;
   public static final int reward_button_color = 2131100137;
   public static final int reward_button_color_night = 2131100138;
   public static final int reward_button_color_pressed = 2131100139;
   public static final int reward_button_trans_20_color = 2131100140;
   public static final int reward_confirmplus_morepaytype_textcolor = 2131100141;
   public static final int reward_detail_bg = 2131100142;
   public static final int reward_name_night = 2131100143;
   public static final int reward_normal_bg = 2131100144;
   public static final int reward_price = 2131100145;
   public static final int reward_pwd_false_red = 2131100146;
   public static final int reward_security_detail_tv_bg = 2131100147;
   public static final int reward_setting_line_color = 2131100148;
   public static final int reward_settingplus_dilog_btn_enablefalse_textcolor = 2131100149;
   public static final int reward_title_night = 2131100150;
   public static final int rewardheaderview_bg_night = 2131100151;
   public static final int rewardtext_black = 2131100152;
   public static final int rewardtext_gray = 2131100153;
   public static final int rewardtext_night = 2131100154;
   public static final int rewardtext_yellow = 2131100155;
   public static final int ripple_material_light = 2131100157;
   public static final int search_spinner_item_pressed_color = 2131100158;
   public static final int secondary_text_default_material_dark = 2131100159;
   public static final int secondary_text_default_material_light = 2131100160;
   public static final int sectionline_night_bg = 2131100163;
   public static final int sectionline_normal_bg = 2131100164;
   public static final int send_message_normal = 2131100165;
   public static final int share_background = 2131100166;
   public static final int share_day_bg = 2131100167;
   public static final int share_night_bg = 2131100168;
   public static final int share_text = 2131100169;
   public static final int simple_toast_bg = 2131100170;
   public static final int slidingmenu_text_press = 2131100172;
   public static final int spinner_sectionline_normal_bg = 2131100173;
   public static final int tab_label_active_color = 2131100181;
   public static final int tab_label_active_color_night = 2131100182;
   public static final int tab_label_inactive_color = 2131100183;
   public static final int template_11_subtitle_textcolor = 2131100184;
   public static final int template_22_subtitle_textcolor = 2131100185;
   public static final int template_7_group_tv_textcolor = 2131100186;
   public static final int text_black = 2131100187;
   public static final int text_blue = 2131100188;
   public static final int text_dark_black = 2131100189;
   public static final int text_gray = 2131100190;
   public static final int text_grey = 2131100191;
   public static final int text_light_grey = 2131100192;
   public static final int text_link_color = 2131100193;
   public static final int text_white = 2131100194;
   public static final int timetext_gray = 2131100195;
   public static final int tip_text_color_night = 2131100196;
   public static final int tip_textview_bg_color = 2131100197;
   public static final int titleTextBackground = 2131100198;
   public static final int title_bg = 2131100199;
   public static final int title_efefef = 2131100200;
   public static final int titlebar_bg_color = 2131100201;
   public static final int titlebar_bg_color_night = 2131100202;
   public static final int toast_bg = 2131100203;
   /**
    * The numbering skips again, from 2131100203 to 2131100206. Just below, translucent at
    * 2131100208 is followed by twitter_text_orange at 2131100218.
    */
   public static final int topbar_toast_bg = 2131100206;
   public static final int transcolor = 2131100207;
   public static final int translucent = 2131100208;
   public static final int twitter_text_orange = 2131100218;
   public static final int tyb_pay_success = 2131100219;
   public static final int upbar_button_text = 2131100220;
   public static final int upbar_button_text_night = 2131100221;
   public static final int upbarview_day_bg = 2131100222;
   public static final int upbarview_night_bg = 2131100223;
   public static final int username = 2131100224;
   public static final int video_bottom_light = 2131100225;
   public static final int video_bottom_night = 2131100226;
   public static final int video_light_bg = 2131100227;
   public static final int video_night_bg = 2131100228;
   /**
    * The nine vote_progress_color fields are consecutive: for n from 1 to 9 the value is
    * 2131100229 plus n. For example, n = 5 gives 2131100234, which matches vote_progress_color_5.
    * Past 9 the same formula reaches other entries; n = 10 gives 2131100239, which is
    * wallet_check_bg_color.
    */
   public static final int vote_progress_color_1 = 2131100230;
   public static final int vote_progress_color_2 = 2131100231;
   public static final int vote_progress_color_3 = 2131100232;
   public static final int vote_progress_color_4 = 2131100233;
   public static final int vote_progress_color_5 = 2131100234;
   public static final int vote_progress_color_6 = 2131100235;
   public static final int vote_progress_color_7 = 2131100236;
   public static final int vote_progress_color_8 = 2131100237;
   public static final int vote_progress_color_9 = 2131100238;
   public static final int wallet_check_bg_color = 2131100239;
   public static final int wallet_check_bg_color_night = 2131100240;
   public static final int wallet_dialog_btn_cancel = 2131100241;
   public static final int wallet_dialog_btn_cancel_pressed = 2131100242;
   /**
    * white, 2131100243, is one below the final entry. Between them these two close the table at
    * its highest values.
    */
   public static final int white = 2131100243;
   /**
    * This is the highest value. From 2131099676 up to here the band holds 569 numbers, but only
    * 401 fields are declared, so 168 numbers in the band belong to no field.
    */
   public static final int zan_rule_dlg_hit_num = 2131100244;

   /**
    * The private, empty constructor means the class can never be instantiated from outside. All
    * access goes through the static fields, which need no object.
    */
   private R$color() {}
}

package com.lorvinor.customer.daltetia;

/**
 * Public aliases for view ids under uniform names, each read from R.id once when this class is
 * initialized. A name is a letter plus an optional digit from 0 to 4. The letter and digit do not
 * tell which view a field holds, so check the assigned id before using one.
 */
public final class ViewIds {
	public static final int resIdA = R.id.letter_a;
	public static final int resIdA0 = R.id.report_drawa;
	public static final int resIdA1 = R.id.test_checkbox_a;
	public static final int resIdA2 = R.id.bottom_view_a;
	public static final int resIdA3 = R.id.center_view_a;
	public static final int resIdA4 = R.id.dialog_center_view_a;
	public static final int resIdB = R.id.letter_b;
	public static final int resIdB0 = R.id.report_drawa_corner;
	public static final int resIdB1 = R.id.test_checkbox_b;
	public static final int resIdB2 = R.id.bottom_view_b;
	public static final int resIdB3 = R.id.center_view_b;
	public static final int resIdB4 = R.id.dialog_center_view_b;
	public static final int resIdC = R.id.letter_c;
	/**
	 * The 0 slot does not follow the letter: A0 and B0 hold report_drawa ids, and C0 through F0
	 * hold report_drawb ids.
	 */
	public static final int resIdC0 = R.id.report_drawb;
	public static final int resIdC1 = R.id.test_checkbox_c;
	/**
	 * The 2 slot moves from bottom_view to card_view here, starting at card_view_c.
	 */
	public static final int resIdC2 = R.id.card_view_c;
	public static final int resIdC3 = R.id.center_view_c;
	public static final int resIdC4 = R.id.dialog_center_view_c;
	public static final int resIdD = R.id.letter_d;
	public static final int resIdD0 = R.id.report_drawb_corner;
	public static final int resIdD1 = R.id.test_checkbox_d;
	public static final int resIdD2 = R.id.card_view_d;
	public static final int resIdD3 = R.id.center_view_d;
	public static final int resIdD4 = R.id.dialog_center_view_d;
	public static final int resIdE = R.id.letter_e;
	public static final int resIdE0 = R.id.report_drawb_rounded;
	public static final int resIdE1 = R.id.test_checkbox_e;
	public static final int resIdE2 = R.id.card_view_e;
	public static final int resIdE3 = R.id.center_view_e;
	public static final int resIdE4 = R.id.dialog_center_view_e;
	public static final int resIdF = R.id.letter_f;
	public static final int resIdF0 = R.id.report_drawb_rounded_corner;
	public static final int resIdF1 = R.id.test_checkbox_f;
	public static final int resIdF2 = R.id.card_view_f;
	/**
	 * From F on, the 3 and 4 slots hold test_size and textview_size ids, so resIdF3 is
	 * test_size_a, not test_size_f.
	 */
	public static final int resIdF3 = R.id.test_size_a;
	public static final int resIdF4 = R.id.textview_size_a;
	public static final int resIdG = R.id.letter_g;
	public static final int resIdG0 = R.id.report_drawc_mdpi;
	public static final int resIdG1 = R.id.test_checkbox_g;
	public static final int resIdG2 = R.id.card_view_g;
	public static final int resIdG3 = R.id.test_size_b;
	public static final int resIdG4 = R.id.textview_size_b;
	public static final int resIdH = R.id.letter_h;
	public static final int resIdH0 = R.id.report_drawc_mdpi_corner;
	public static final int resIdH1 = R.id.test_checkbox_h;
	public static final int resIdH2 = R.id.card_view_h;
	public static final int resIdH3 = R.id.test_size_c;
	public static final int resIdH4 = R.id.textview_size_c;
	public static final int resIdI = R.id.letter_i;
	public static final int resIdI0 = R.id.report_drawe_hdpi;
	public static final int resIdI1 = R.id.test_checkbox_i;
	public static final int resIdI2 = R.id.card_view_i;
	/**
	 * The size ids jump from c to i here; no d through h sizes are mapped.
	 */
	public static final int resIdI3 = R.id.test_size_i;
	public static final int resIdI4 = R.id.textview_size_i;
	public static final int resIdJ = R.id.letter_j;
	public static final int resIdJ0 = R.id.report_drawe_hdpi_corner;
	public static final int resIdJ1 = R.id.test_checkbox_j;
	public static final int resIdJ2 = R.id.card_view_j;
	public static final int resIdJ3 = R.id.test_size_j;
	public static final int resIdJ4 = R.id.textview_size_j;
	public static final int resIdK = R.id.letter_k;
	/**
	 * From K on, the 0 slot holds test ids that have no tie to the letter.
	 */
	public static final int resIdK0 = R.id.test_ribbon;
	public static final int resIdK1 = R.id.test_checkbox_k;
	public static final int resIdK2 = R.id.card_view_k;
	public static final int resIdK3 = R.id.test_size_k;
	public static final int resIdK4 = R.id.textview_size_k;
	/**
	 * There is no 4 slot from L on; textview_size ends at resIdK4, so resIdL4 through resIdZ4 do
	 * not exist.
	 */
	public static final int resIdL = R.id.letter_l;
	public static final int resIdL0 = R.id.test_ribbon_shaded;
	public static final int resIdL1 = R.id.test_checkbox_l;
	public static final int resIdL2 = R.id.card_view_l;
	public static final int resIdL3 = R.id.test_size_l;
	public static final int resIdM = R.id.letter_m;
	public static final int resIdM0 = R.id.test_ribbon_shaded_b;
	public static final int resIdM1 = R.id.test_checkbox_m;
	public static final int resIdM2 = R.id.card_view_m;
	public static final int resIdM3 = R.id.test_size_m;
	public static final int resIdN = R.id.letter_n;
	public static final int resIdN0 = R.id.test_ribbon_shaded_h;
	public static final int resIdN1 = R.id.test_checkbox_n;
	public static final int resIdN2 = R.id.card_view_n;
	public static final int resIdN3 = R.id.test_size_n;
	public static final int resIdO = R.id.letter_o;
	public static final int resIdO0 = R.id.test_rounded_shaded_h;
	public static final int resIdO1 = R.id.test_checkbox_o;
	public static final int resIdO2 = R.id.card_view_o;
	public static final int resIdO3 = R.id.test_size_o;
	public static final int resIdP = R.id.letter_p;
	public static final int resIdP0 = R.id.test_footer;
	public static final int resIdP1 = R.id.test_checkbox_p;
	public static final int resIdP2 = R.id.card_view_p;
	public static final int resIdP3 = R.id.test_size_p;
	public static final int resIdQ = R.id.letter_q;
	public static final int resIdQ0 = R.id.test_footer_shaded_b;
	public static final int resIdQ1 = R.id.test_checkbox_q;
	public static final int resIdQ2 = R.id.card_view_q;
	public static final int resIdQ3 = R.id.test_size_q;
	public static final int resIdR = R.id.letter_r;
	public static final int resIdR0 = R.id.test_footer_shaded_h;
	public static final int resIdR1 = R.id.test_checkbox_r;
	public static final int resIdR2 = R.id.card_view_r;
	public static final int resIdR3 = R.id.test_size_r;
	public static final int resIdS = R.id.letter_s;
	public static final int resIdS0 = R.id.test_logo;
	public static final int resIdS1 = R.id.test_checkbox_s;
	public static final int resIdS2 = R.id.card_view_s;
	public static final int resIdS3 = R.id.test_size_s;
	public static final int resIdT = R.id.letter_t;
	public static final int resIdT0 = R.id.test_overlay;
	public static final int resIdT1 = R.id.test_checkbox_t;
	public static final int resIdT2 = R.id.card_view_t;
	public static final int resIdT3 = R.id.test_size_t;
	public static final int resIdU = R.id.letter_u;
	public static final int resIdU0 = R.id.test_caution;
	public static final int resIdU1 = R.id.test_checkbox_u;
	public static final int resIdU2 = R.id.card_view_u;
	public static final int resIdU3 = R.id.test_size_u;
	public static final int resIdV = R.id.letter_v;
	public static final int resIdV0 = R.id.test_info_warning;
	public static final int resIdV1 = R.id.test_checkbox_v;
	public static final int resIdV2 = R.id.card_view_v;
	public static final int resIdV3 = R.id.test_size_v;
	public static final int resIdW = R.id.letter_w;
	public static final int resIdW0 = R.id.test_info_warning_b;
	public static final int resIdW1 = R.id.test_checkbox_w;
	public static final int resIdW2 = R.id.card_view_w;
	public static final int resIdW3 = R.id.test_size_w;
	public static final int resIdX = R.id.letter_x;
	public static final int resIdX0 = R.id.test_box;
	public static final int resIdX1 = R.id.test_checkbox_x;
	public static final int resIdX2 = R.id.card_view_x;
	public static final int resIdX3 = R.id.test_size_x;
	public static final int resIdY = R.id.letter_y;
	public static final int resIdY0 = R.id.test_box_b;
	public static final int resIdY1 = R.id.test_checkbox_y;
	public static final int resIdY2 = R.id.card_view_y;
	public static final int resIdY3 = R.id.test_size_y;
	public static final int resIdZ = R.id.letter_z;
	public static final int resIdZ0 = R.id.test_box_file;
	public static final int resIdZ1 = R.id.test_checkbox_z;
	public static final int resIdZ2 = R.id.card_view_z;
	public static final int resIdZ3 = R.id.test_size_z;
	/**
	 * The Small series maps assorted ids with no shared naming, so neighbouring fields are
	 * unrelated.
	 */
	public static final int resIdSmallA = R.id.plus_purse_userLayout;
	public static final int resIdSmallA0 = R.id.ma_coins_balance;
	public static final int resIdSmallA1 = R.id.assertion_success;
	public static final int resIdSmallA2 = R.id.test_workflow_status_loader_progress;
	public static final int resIdSmallA3 = R.id.graph;
	public static final int resIdSmallA4 = R.id.ma_ic_query;
	public static final int resIdSmallB = R.id.pass_product_icon;
	public static final int resIdSmallB0 = R.id.ma_common_layout_google_maps_object_iv_clm;
	public static final int resIdSmallB1 = R.id.type;
	public static final int resIdSmallB2 = R.id.flagment_wallet_base;
	public static final int resIdSmallB3 = R.id.ma_ic_info;
	public static final int resIdSmallB4 = R.id.ma_ic_request_action_btn;
	public static final int resIdSmallC = R.id.plus_purse_boostImageView;
	public static final int resIdSmallC0 = R.id.ma_coins_bottom_bal_transfer;
	public static final int resIdSmallC1 = R.id.charity_consent_icon;
	public static final int resIdSmallC2 = R.id.test_workflow_status_loader_screen;
	public static final int resIdSmallC3 = R.id.interval_wrapper;
	public static final int resIdSmallC4 = R.id.ma_ic_item_divider;
	public static final int resIdSmallD = R.id.plus_purse_image;
	public static final int resIdSmallD0 = R.id.ma_coins_history_title;
	public static final int resIdSmallD1 = R.id.legend_dot;
	public static final int resIdSmallD2 = R.id.test_workflow_status_screen;
	public static final int resIdSmallD3 = R.id.map_container;
	public static final int resIdSmallD4 = R.id.ma_ic_receipt_title;
	public static final int resIdSmallE = R.id.seat_icon;
	public static final int resIdSmallE0 = R.id.ma_coin_history_card_layout;
	public static final int resIdSmallE1 = R.id.map_view;
	public static final int resIdSmallE2 = R.id.test_workflow_status_drawer_screen;
	public static final int resIdSmallE3 = R.id.navigation_layout;
	public static final int resIdSmallE4 = R.id.ma_ic_receipt_credits_applied;
	public static final int resIdSmallF = R.id.plus_purse_layout;
	public static final int resIdSmallF0 = R.id.ma_coins_empty_payment_image;
	public static final int resIdSmallF1 = R.id.seats_summary_online;
	public static final int resIdSmallF2 = R.id.test_workflow_custom_node;
	public static final int resIdSmallF3 = R.id.navigation;
	public static final int resIdSmallF4 = R.id.ma_ic_rated_info;
	public static final int resIdSmallG = R.id.plus_purse_title_textiew;
	public static final int resIdSmallG0 = R.id.ma_coin_empty_history_inner_layout;
	public static final int resIdSmallG1 = R.id.history_retry_loader;
	public static final int resIdSmallG2 = R.id.test_workflow_start_node;
	public static final int resIdSmallG3 = R.id.center_layout;
	public static final int resIdSmallG4 = R.id.main_page_container;
	public static final int resIdSmallH = R.id.pass_product_title;
	public static final int resIdSmallH0 = R.id.ma_coin_empty_history_image;
	public static final int resIdSmallH1 = R.id.single_empty_state_info_message;
	public static final int resIdSmallH2 = R.id.test_workflow_status_poller_retry_button;
	public static final int resIdSmallH3 = R.id.profile_pic;
	public static final int resIdSmallH4 = R.id.bag_full;
	public static final int resIdSmallI = R.id.pass_product_desc;
	public static final int resIdSmallI0 = R.id.ma_coin_history_list_layout;
	public static final int resIdSmallI1 = R.id.shuffle_progress_text;
	public static final int resIdSmallI2 = R.id.test_workflow_status_poller_screen;
	public static final int resIdSmallI3 = R.id.price_view;
	public static final int resIdSmallI4 = R.id.bag_empty;
	public static final int resIdSmallJ = R.id.seat_version_icon;
	public static final int resIdSmallJ0 = R.id.ma_coins_head_view;
	public static final int resIdSmallJ1 = R.id.partner_details;
	public static final int resIdSmallJ2 = R.id.test_step_output;
	public static final int resIdSmallJ3 = R.id.eta_wrapper;
	public static final int resIdSmallJ4 = R.id.bag_empty_text;
	/**
	 * plus_purse_user_layout and plus_purse_userLayout on resIdSmallA are separate ids; both must
	 * be kept.
	 */
	public static final int resIdSmallK = R.id.plus_purse_user_layout;
	public static final int resIdSmallK0 = R.id.ma_coins_progress_viewgroup;
	/**
	 * center_view is its own id, separate from center_view_a through center_view_e above.
	 */
	public static final int resIdSmallK1 = R.id.center_view;
	public static final int resIdSmallK2 = R.id.test_workflow_status_drawer_loader_progress;
	public static final int resIdSmallK3 = R.id.share_receipt;
	public static final int resIdSmallK4 = R.id.bag_go_to_add_items;
	public static final int resIdSmallL = R.id.plus_purse_layout_main;
	public static final int resIdSmallL0 = R.id.ma_progress_message;
	public static final int resIdSmallL1 = R.id.shuffle_error_icon;
	public static final int resIdSmallL2 = R.id.test_workflow_status_step_manager_screen;
	public static final int resIdSmallL3 = R.id.pick_up;
	public static final int resIdSmallL4 = R.id.correctionreceipt_divider;
	public static final int resIdSmallM = R.id.plus_purse_around_purse_layout;
	public static final int resIdSmallM0 = R.id.ma_coins_progress_bar;
	public static final int resIdSmallM1 = R.id.caret;
	public static final int resIdSmallM2 = R.id.flagment_help_base;
	public static final int resIdSmallM3 = R.id.drop_off;
	public static final int resIdSmallM4 = R.id.package_delivered_text;
	public static final int resIdSmallN = R.id.plus_date_textview;
	public static final int resIdSmallN0 = R.id.ma_coins_horizontal_recycler_view;
	public static final int resIdSmallN1 = R.id.caret_selected;
	public static final int resIdSmallN2 = R.id.flagment_help_base_new;
	public static final int resIdSmallN3 = R.id.child_profile_pic;
	public static final int resIdSmallN4 = R.id.logo_background;
	public static final int resIdSmallO = R.id.pass_lock_tv;
	/**
	 * The resource name differs from resIdSmallN0 only by a trailing l; the two are distinct ids.
	 */
	public static final int resIdSmallO0 = R.id.ma_coins_horizontal_recycler_viewl;
	public static final int resIdSmallO1 = R.id.search_bar;
	public static final int resIdSmallO2 = R.id.rentals_id_what_it_is;
	public static final int resIdSmallO3 = R.id.content_layout;
	public static final int resIdSmallO4 = R.id.logo_image;
	public static final int resIdSmallP = R.id.list_item;
	public static final int resIdSmallP0 = R.id.ma_coins_play_scratch_card_iv;
	public static final int resIdSmallP1 = R.id.center_layout_ui;
	public static final int resIdSmallP2 = R.id.rentals_id_make_story;
	public static final int resIdSmallP3 = R.id.main_title;
	public static final int resIdSmallP4 = R.id.logo_image_bg;
	public static final int resIdSmallQ = R.id.dob;
	public static final int resIdSmallQ0 = R.id.ma_coins_scratched_layout;
	public static final int resIdSmallQ1 = R.id.progress_wrapper;
	public static final int resIdSmallQ2 = R.id.rentals_id_permitted_ia_locations;
	public static final int resIdSmallQ3 = R.id.main_desc;
	public static final int resIdSmallQ4 = R.id.logout_circle;
	public static final int resIdSmallR = R.id.how_its_work;
	public static final int resIdSmallR0 = R.id.mancoins_redeem_hint;
	public static final int resIdSmallR1 = R.id.child_profile_layout;
	public static final int resIdSmallR2 = R.id.rentals_id_restart_ia_journey;
	public static final int resIdSmallR3 = R.id.list_layout;
	public static final int resIdSmallR4 = R.id.top_layout;
	public static final int resIdSmallS = R.id.loading_child_activity;
	public static final int resIdSmallS0 = R.id.mancoins_root_container;
	public static final int resIdSmallS1 = R.id.push_left_primary;
	public static final int resIdSmallS2 = R.id.rentals_id_create_ia_booking;
	public static final int resIdSmallS3 = R.id.lay_drop_off;
	public static final int resIdSmallS4 = R.id.top_bg;
	public static final int resIdSmallT = R.id.parent_view;
	public static final int resIdSmallT0 = R.id.mancoins_tnsc_info;
	public static final int resIdSmallT1 = R.id.push_left_secondary;
	public static final int resIdSmallT2 = R.id.root_layout_gateway_strip;
	public static final int resIdSmallT3 = R.id.earn_coins_loader_image;
	public static final int resIdSmallT4 = R.id.screen_header;
	public static final int resIdSmallU = R.id.purse_how_to;
	public static final int resIdSmallU0 = R.id.map_view_container;
	public static final int resIdSmallU1 = R.id.push_right_primary;
	public static final int resIdSmallU2 = R.id.rentals_id_line_divider;
	public static final int resIdSmallU3 = R.id.earn_coins_loader_text;
	public static final int resIdSmallU4 = R.id.screen_title;
	public static final int resIdSmallV = R.id.purse_what_is;
	public static final int resIdSmallV0 = R.id.activate_ma;
	public static final int resIdSmallV1 = R.id.push_right_secondary;
	public static final int resIdSmallV2 = R.id.rentals_id_touch_target_icon;
	public static final int resIdSmallV3 = R.id.earn_coins_loader;
	public static final int resIdSmallV4 = R.id.ma_ic_verify_details_header_parent;
	public static final int resIdSmallW = R.id.purse_how_it_works;
	public static final int resIdSmallW0 = R.id.ma_coins_championship_scratch_card;
	public static final int resIdSmallW1 = R.id.push_right;
	public static final int resIdSmallW2 = R.id.rentals_id_customer_care_icon;
	public static final int resIdSmallW3 = R.id.earn_coins_title_layout;
	public static final int resIdSmallW4 = R.id.ma_ic_rate_lay;
	public static final int resIdSmallX = R.id.purse_keep_it_safe;
	public static final int resIdSmallX0 = R.id.common_layout_info_header_single_line;
	public static final int resIdSmallX1 = R.id.bg_layout;
	public static final int resIdSmallX2 = R.id.layout;
	public static final int resIdSmallX3 = R.id.progress_layout;
	public static final int resIdSmallX4 = R.id.ma_ic_rate_stars;
	public static final int resIdSmallY = R.id.plus_purse_title_header_textview;
	public static final int resIdSmallY0 = R.id.order_image_earn_desc_earn_desc_text;
	public static final int resIdSmallY1 = R.id.btn_container;
	public static final int resIdSmallY2 = R.id.layout_confirm_booking;
	public static final int resIdSmallY3 = R.id.ma_ic_translucent_strip_text;
	public static final int resIdSmallY4 = R.id.ma_ic_my_item_description_header_cover;
	public static final int resIdSmallZ = R.id.purse_settings;
	public static final int resIdSmallZ0 = R.id.fragment_free_rides_container_view;
	public static final int resIdSmallZ1 = R.id.title_down;
	public static final int resIdSmallZ2 = R.id.toggle_layout;
	public static final int resIdSmallZ3 = R.id.ma_ic_multi_fr_txt;
	public static final int resIdSmallZ4 = R.id.ma_ic_my_item;
	/**
	 * Ids of the views that the bindings of this package look up, under their own names.
	 */
	public static final int actionButton = R.id.actionButton;
	public static final int contentLayout = R.id.contentLayout;
	public static final int detailText = R.id.detailText;
	public static final int divider = R.id.divider;
	public static final int dualBottomDivider = R.id.dualBottomDivider;
	public static final int dualIcon = R.id.dualIcon;
	public static final int dualLabel = R.id.dualLabel;
	public static final int dualTopDivider = R.id.dualTopDivider;
	public static final int footerText = R.id.footerText;
	public static final int frameContent = R.id.frameContent;
	public static final int frameIcon = R.id.frameIcon;
	public static final int frameSubtitle = R.id.frameSubtitle;
	public static final int frameTitle = R.id.frameTitle;
	public static final int guidelineBottom = R.id.guidelineBottom;
	public static final int guidelineMiddle = R.id.guidelineMiddle;
	public static final int guidelineTop = R.id.guidelineTop;
	public static final int horizontalScroll = R.id.horizontalScroll;
	public static final int iconImage = R.id.iconImage;
	public static final int imageLeftText = R.id.imageLeftText;
	public static final int imageRightText = R.id.imageRightText;
	public static final int imageTitle = R.id.imageTitle;
	public static final int labelIcon = R.id.labelIcon;
	public static final int labelText = R.id.labelText;
	public static final int labelValue = R.id.labelValue;
	public static final int overlayView = R.id.overlayView;
	public static final int panelDetails = R.id.panelDetails;
	public static final int panelEndGuideline = R.id.panelEndGuideline;
	public static final int panelPrimaryText = R.id.panelPrimaryText;
	public static final int panelSecondaryText = R.id.panelSecondaryText;
	public static final int panelStartGuideline = R.id.panelStartGuideline;
	public static final int panelTitle = R.id.panelTitle;
	public static final int rowDetails = R.id.rowDetails;
	public static final int rowIcon = R.id.rowIcon;
	public static final int rowTitle = R.id.rowTitle;
	public static final int rowValue = R.id.rowValue;
	public static final int scrollDetails = R.id.scrollDetails;
	public static final int scrollTitle = R.id.scrollTitle;
	public static final int secondIconImage = R.id.secondIconImage;
	public static final int secondaryButton = R.id.secondaryButton;
	public static final int subtitleText = R.id.subtitleText;
	public static final int summaryBottomDivider = R.id.summaryBottomDivider;
	public static final int summaryDetails = R.id.summaryDetails;
	public static final int summaryIncludedContent = R.id.summaryIncludedContent;
	public static final int summaryIncludedFooter = R.id.summaryIncludedFooter;
	public static final int summaryMiddleDivider = R.id.summaryMiddleDivider;
	public static final int summaryTitle = R.id.summaryTitle;
	public static final int summaryValue = R.id.summaryValue;
	public static final int summaryTopDivider = R.id.summaryTopDivider;
	public static final int titleText = R.id.titleText;
}

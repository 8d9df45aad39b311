package com.velvanor.essentials;

public final class R {
	public static final class string {
		public static final int auth_google_play_services_client_facebook_display_name = 2131165938;
		public static final int auth_google_play_services_client_google_display_name = 2131165939;
		public static final int common_android_wear_notification_needs_update_text = 2131165198;
		public static final int common_android_wear_update_text = 2131165199;
		public static final int common_android_wear_update_title = 2131165200;
		public static final int common_google_play_services_api_unavailable_text = 2131165201;
		public static final int common_google_play_services_enable_button = 2131165202;
		public static final int common_google_play_services_enable_text = 2131165203;
		public static final int common_google_play_services_enable_title = 2131165204;
		public static final int common_google_play_services_error_notification_requested_by_msg = 2131165205;
		public static final int common_google_play_services_install_button = 2131165206;
		public static final int common_google_play_services_install_text_phone = 2131165207;
		public static final int common_google_play_services_install_text_tablet = 2131165208;
		public static final int common_google_play_services_install_title = 2131165209;
		public static final int common_google_play_services_invalid_account_text = 2131165210;
		public static final int common_google_play_services_invalid_account_title = 2131165211;
		public static final int common_google_play_services_needs_enabling_title = 2131165212;
		public static final int common_google_play_services_network_error_text = 2131165213;
		public static final int common_google_play_services_network_error_title = 2131165214;
		public static final int common_google_play_services_notification_needs_update_title = 2131165215;
		public static final int common_google_play_services_notification_ticker = 2131165216;
		public static final int common_google_play_services_sign_in_failed_text = 2131165217;
		public static final int common_google_play_services_sign_in_failed_title = 2131165218;
		public static final int common_google_play_services_unknown_issue = 2131165219;
		public static final int common_google_play_services_unsupported_text = 2131165220;
		public static final int common_google_play_services_unsupported_title = 2131165221;
		public static final int common_google_play_services_update_button = 2131165222;
		public static final int common_google_play_services_update_text = 2131165223;
		public static final int common_google_play_services_update_title = 2131165224;
		public static final int common_google_play_services_updating_text = 2131165225;
		public static final int common_google_play_services_updating_title = 2131165226;
		public static final int common_open_on_phone = 2131165227;
		public static final int common_signin_button_text = 2131165228;
		public static final int common_signin_button_text_long = 2131165229;
		public static final int PullNotification_ok = 2131165231;
		public static final int PullNotification_cancel = 2131165230;
		public static final int UpdateCheckerEx_update_error = 2131165238;
		public static final int UpdateCheckerEx_progress_indeterminate = 2131165237;
		public static final int UpdateCheckerEx_progress_determinate = 2131165236;
		public static final int UpdateCheckerEx_preparing = 2131165235;
		public static final int UpdateCheckerEx_ok = 2131165234;
		public static final int UpdateCheckerEx_downloading_dialog_title = 2131165233;
		public static final int UpdateCheckerEx_cancel = 2131165232;
		public static final int UpdateChecker_not_available = 2131165246;
		public static final int UpdateChecker_error = 2131165245;
		public static final int UpdateChecker_checking = 2131165244;
		public static final int UpdateChecker_button_update = 2131165243;
		public static final int UpdateChecker_button_ok = 2131165242;
		public static final int UpdateChecker_button_detail = 2131165240;
		public static final int UpdateChecker_button_later = 2131165241;
		public static final int UpdateChecker_available = 2131165239;
		public static final int accept = 2131165932;
		public static final int create_calendar_message = 2131165944;
		public static final int decline = 2131165946;
		public static final int create_calendar_title = 2131165945;
		public static final int store_picture_message = 2131165977;
		public static final int store_picture_title = 2131165978;
		public static final int appeval_message;
		public static final int appeval_eval;
		public static final int appeval_never;
		public static final int appeval_later;
		public static final int exitad_confirm_message;
		public static final int exitad_button_exit;
		public static final int exitad_button_cancel;
		
		static {
			appeval_message = 2131165295;
			appeval_eval = 2131165293;
			appeval_never = 2131165296;
			appeval_later = 2131165294;
			exitad_confirm_message = 2131165475;
			exitad_button_exit = 2131165474;
			exitad_button_cancel = 2131165473;
		}
	}
	
	public static final class drawable {
		public static final int common_ic_googleplayservices = 2130837682;
		public static final int common_full_open_on_phone = 2130837681;
		public static final int common_signin_btn_icon_disabled_focus_light = 2130837686;
		public static final int common_signin_btn_icon_disabled_focus_dark = 2130837685;
		public static final int common_signin_btn_icon_disabled_dark = 2130837684;
		public static final int common_signin_btn_icon_dark = 2130837683;
		public static final int common_signin_btn_icon_disabled_light = 2130837687;
		public static final int common_signin_btn_icon_pressed_light = 2130837694;
		public static final int common_signin_btn_icon_pressed_dark = 2130837693;
		public static final int common_signin_btn_icon_normal_light = 2130837692;
		public static final int common_signin_btn_icon_light = 2130837690;
		public static final int common_signin_btn_icon_focus_light = 2130837689;
		public static final int common_signin_btn_icon_normal_dark = 2130837691;
		public static final int common_signin_btn_icon_focus_dark = 2130837688;
		public static final int common_signin_btn_text_light = 2130837702;
		public static final int common_signin_btn_text_disabled_focus_light = 2130837698;
		public static final int common_signin_btn_text_disabled_focus_dark = 2130837697;
		public static final int common_signin_btn_text_disabled_dark = 2130837696;
		public static final int common_signin_btn_text_dark = 2130837695;
		public static final int common_signin_btn_text_disabled_light = 2130837699;
		public static final int common_signin_btn_text_pressed_light = 2130837706;
		public static final int common_signin_btn_text_pressed_dark = 2130837705;
		public static final int common_signin_btn_text_normal_light = 2130837704;
		public static final int common_signin_btn_text_focus_light = 2130837701;
		public static final int common_signin_btn_text_normal_dark = 2130837703;
		public static final int common_signin_btn_text_focus_dark = 2130837700;
		public static final int backflip_close = 2130837610;
		public static final int dialog_ad__btn_close_normal;
		public static final int dialog_ad__btn_close_selected;
		public static final int dialog_ad__btn_close;
		public static final int dialog_ad__btn_close_pressed;
		
		static {
			dialog_ad__btn_close_normal = 2130837741;
			dialog_ad__btn_close_selected = 2130837743;
			dialog_ad__btn_close = 2130837740;
			dialog_ad__btn_close_pressed = 2130837742;
		}
	}
	
	public static final class color {
		public static final int dialog_ad__header_text_color = 2131558440;
		public static final int dialog_ad__header_background = 2131558439;
		public static final int common_action_bar_splitter = 2131558420;
		public static final int common_signin_btn_dark_text_pressed = 2131558424;
		public static final int common_signin_btn_dark_text_focused = 2131558423;
		public static final int common_signin_btn_dark_text_disabled = 2131558422;
		public static final int common_signin_btn_dark_text_default = 2131558421;
		public static final int common_signin_btn_default_background = 2131558425;
		public static final int common_signin_btn_light_text_pressed = 2131558429;
		public static final int common_signin_btn_light_text_focused = 2131558428;
		public static final int common_signin_btn_light_text_disabled = 2131558427;
		public static final int common_signin_btn_light_text_default = 2131558426;
		public static final int common_signin_btn_text_dark = 2131558513;
		public static final int common_signin_btn_text_light = 2131558514;
	}
	
	public static final class anim {
		public static final int splash_fadein = 2130968604;
		public static final int splash_fadeout = 2130968605;
	}
	
	public static final class id {
		public static final int dialog_ad__actions_container;
		public static final int dialog_ad__button_secondary;
		public static final int dialog_ad__button_primary;
		public static final int dialog_ad__adview_container;
		public static final int dialog_ad__title;
		public static final int dialog_ad__close;
		public static final int adjust_width = 2131623991;
		public static final int none = 2131623957;
		public static final int item_touch_helper_previous_elevation = 2131623944;
		public static final int adjust_height = 2131623990;
		
		static {
			dialog_ad__actions_container = 2131624186;
			dialog_ad__button_secondary = 2131623941;
			dialog_ad__button_primary = 2131623940;
			dialog_ad__adview_container = 2131624187;
			dialog_ad__title = 2131624188;
			dialog_ad__close = 2131623942;
		}
	}
	
	public static final class style {
		public static final int Theme_IAPTheme = 2131296533;
		public static final int viral_menu_icon_button = 2131296616;
		public static final int viral_menu_icons_layout = 2131296617;
	}
	
	public static final class dimen {
		public static final int dialog_ad__content_width = 2131230831;
		public static final int dialog_ad__content_height = 2131230830;
		public static final int item_touch_helper_max_drag_scroll_per_frame = 2131230843;
	}
	
	public static final class attr {
		public static final int adSize = 2130772003;
		public static final int adSizes = 2130772004;
		public static final int adUnitId = 2130772005;
		
		public static final int imageAspectRatioAdjust = 2130772074;
		public static final int imageAspectRatio = 2130772075;
		public static final int circleCrop = 2130772076;
		
		public static final int layoutManager = 2130772089;
		public static final int reverseLayout = 2130772091;
		public static final int spanCount = 2130772090;
		public static final int stackFromEnd = 2130772092;
	}
	
	public static final class layout {
		public static final int dialog_ad__actions_above = 2130903110;
		public static final int dialog_ad__actions_below = 2130903111;
		public static final int dialog_ad__element_header = 2130903112;
	}
	
	public static final class raw {
		public static final int gtm_analytics = 2131099653;
	}
	
	public static final class integer {
		public static final int google_play_services_version = 2131492878;
	}
	
	public static final class styleable {
		public static final int[] AdsAttrs = new int[]{2130772003, 2130772004, 2130772005};
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] LoadingImageView = new int[]{2130772074, 2130772075, 2130772076};
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_circleCrop = 2;
		public static final int[] RecyclerView = new int[]{16842948, 2130772089, 2130772090, 2130772091, 2130772092};
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 1;
		public static final int RecyclerView_spanCount = 2;
		public static final int RecyclerView_reverseLayout = 3;
		public static final int RecyclerView_stackFromEnd = 4;
	}
}

package com.talvebex.freegiftcards;

public final class R {
	public static final class attr {
		public static final int cameraBearing=0x7f010003;
		public static final int cameraTargetLat=0x7f010004;
		public static final int cameraTargetLng=0x7f010005;
		public static final int cameraTilt=0x7f010006;
		public static final int cameraZoom=0x7f010007;
		public static final int uiCompass=0x7f010008;
		public static final int uiRotateGestures=0x7f010009;
		public static final int uiScrollGestures=0x7f01000a;
		public static final int uiTiltGestures=0x7f01000b;
		public static final int uiZoomControls=0x7f01000c;
		public static final int uiZoomGestures=0x7f01000d;
		public static final int useViewLifecycle=0x7f01000e;
		public static final int zOrderOnTop=0x7f01000f;
		public static final int adSize=0x7f010000;
		public static final int adUnitId=0x7f010001;
		public static final int mapType=0x7f010002;
	}
	public static final class color {
		public static final int common_action_bar_splitter=0x7f050009;
		/**  The dark color for the sign-in button default state  */
		public static final int common_signin_btn_dark_text_default=0x7f050000;
		/**  The dark color for the sign-in button disabled state  */
		public static final int common_signin_btn_dark_text_disabled=0x7f050002;
		/**  The dark color for the sign-in button focused state  */
		public static final int common_signin_btn_dark_text_focused=0x7f050003;
		/**  The dark color for the sign-in button pressed state  */
		public static final int common_signin_btn_dark_text_pressed=0x7f050001;
		/**  The background color for the sign-in button  */
		public static final int common_signin_btn_default_background=0x7f050008;
		/**  The light color for the sign-in button default state  */
		public static final int common_signin_btn_light_text_default=0x7f050004;
		/**  The light color for the sign-in button disabled state  */
		public static final int common_signin_btn_light_text_disabled=0x7f050006;
		/**  The light color for the sign-in button focused state  */
		public static final int common_signin_btn_light_text_focused=0x7f050007;
		/**  The light color for the sign-in button pressed state  */
		public static final int common_signin_btn_light_text_pressed=0x7f050005;
		public static final int common_signin_btn_text_dark=0x7f05000b;
		public static final int common_signin_btn_text_light=0x7f05000c;
		public static final int opaque_blue=0x7f05000a;
	}
	public static final class drawable {
		public static final int air_72px_mobile_eula=0x7f020000;
		public static final int banner=0x7f020001;
		public static final int common_signin_btn_icon_dark=0x7f020002;
		public static final int common_signin_btn_icon_disabled_dark=0x7f020003;
		public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020004;
		public static final int common_signin_btn_icon_disabled_focus_light=0x7f020005;
		public static final int common_signin_btn_icon_disabled_light=0x7f020006;
		public static final int common_signin_btn_icon_focus_dark=0x7f020007;
		public static final int common_signin_btn_icon_focus_light=0x7f020008;
		public static final int common_signin_btn_icon_light=0x7f020009;
		public static final int common_signin_btn_icon_normal_dark=0x7f02000a;
		public static final int common_signin_btn_icon_normal_light=0x7f02000b;
		public static final int common_signin_btn_icon_pressed_dark=0x7f02000c;
		public static final int common_signin_btn_icon_pressed_light=0x7f02000d;
		public static final int common_signin_btn_text_dark=0x7f02000e;
		public static final int common_signin_btn_text_disabled_dark=0x7f02000f;
		public static final int common_signin_btn_text_disabled_focus_dark=0x7f020010;
		public static final int common_signin_btn_text_disabled_focus_light=0x7f020011;
		public static final int common_signin_btn_text_disabled_light=0x7f020012;
		public static final int common_signin_btn_text_focus_dark=0x7f020013;
		public static final int common_signin_btn_text_focus_light=0x7f020014;
		public static final int common_signin_btn_text_light=0x7f020015;
		public static final int common_signin_btn_text_normal_dark=0x7f020016;
		public static final int common_signin_btn_text_normal_light=0x7f020017;
		public static final int common_signin_btn_text_pressed_dark=0x7f020018;
		public static final int common_signin_btn_text_pressed_light=0x7f020019;
		public static final int home=0x7f02001a;
		public static final int ic_launcher=0x7f02001b;
		public static final int ic_plusone_medium_off_client=0x7f02001c;
		public static final int ic_plusone_small_off_client=0x7f02001d;
		public static final int ic_plusone_standard_off_client=0x7f02001e;
		public static final int ic_plusone_tall_off_client=0x7f02001f;
		public static final int icon=0x7f020020;
		public static final int mp_warning_32x32_n=0x7f020021;
		public static final int ouya_icon=0x7f020022;
		public static final int vg_close=0x7f020023;
		public static final int vg_cta=0x7f020024;
		public static final int vg_cta_disabled=0x7f020025;
		public static final int vg_mute_off=0x7f020026;
		public static final int vg_mute_on=0x7f020027;
		public static final int vg_privacy=0x7f020028;
	}
	public static final class id {
		public static final int CertificateDetails=0x7f090017;
		public static final int Footer=0x7f090016;
		public static final int Header=0x7f090010;
		public static final int Line1=0x7f090015;
		public static final int Line2=0x7f090018;
		public static final int ROW1=0x7f090011;
		public static final int ROW2=0x7f090013;
		public static final int ServerName=0x7f090014;
		public static final int TrustQuestion=0x7f090019;
		public static final int WarningImage=0x7f090012;
		public static final int button_cancel=0x7f09000f;
		public static final int button_ok=0x7f09000e;
		public static final int empty=0x7f09000d;
		public static final int file_save_button=0x7f09000a;
		public static final int file_save_label=0x7f090009;
		public static final int file_save_name=0x7f09000b;
		public static final int file_save_panel=0x7f090008;
		public static final int filecheck=0x7f090007;
		public static final int filename=0x7f090005;
		public static final int filepath=0x7f090006;
		public static final int hybrid=0x7f090000;
		public static final int list=0x7f09000c;
		public static final int none=0x7f090001;
		public static final int normal=0x7f090002;
		public static final int satellite=0x7f090003;
		public static final int terrain=0x7f090004;
	}
	public static final class integer {
		public static final int google_play_services_version=0x7f080000;
	}
	public static final class layout {
		public static final int expandable_chooser_row=0x7f030000;
		public static final int expandable_multiple_chooser_row=0x7f030001;
		public static final int main=0x7f030002;
		public static final int multiple_file_selection_panel=0x7f030003;
		public static final int ssl_certificate_warning=0x7f030004;
	}
	public static final class raw {
		public static final int adobelogo=0x7f040000;
		public static final int debugger=0x7f040001;
		public static final int debuginfo=0x7f040002;
		public static final int icon=0x7f040003;
		public static final int mms_cfg=0x7f040004;
		public static final int rgba8888=0x7f040005;
		public static final int ss_cfg=0x7f040006;
		public static final int ss_sgn=0x7f040007;
		public static final int startga=0x7f040008;
	}
	public static final class string {
		public static final int IDA_APP_DEBUGGER_TIMEOUT_INFO=0x7f060038;
		public static final int IDA_APP_UNABLE_LISTEN_ERROR=0x7f060036;
		public static final int IDA_APP_WAITING_DEBUGGER_TITLE=0x7f060035;
		public static final int IDA_APP_WAITING_DEBUGGER_WARNING=0x7f060037;
		public static final int IDA_CERTIFICATE_DETAILS=0x7f060034;
		public static final int IDA_CURL_INTERFACE_ALLSESS=0x7f06002e;
		public static final int IDA_CURL_INTERFACE_CERTIFICATE_DETAILS_TITLE=0x7f060033;
		public static final int IDA_CURL_INTERFACE_CNAME_MSG=0x7f060031;
		public static final int IDA_CURL_INTERFACE_NOSESS=0x7f06002b;
		public static final int IDA_CURL_INTERFACE_OK=0x7f06002c;
		public static final int IDA_CURL_INTERFACE_SERVER=0x7f06002f;
		public static final int IDA_CURL_INTERFACE_THISSESS=0x7f06002a;
		public static final int IDA_CURL_INTERFACE_TRUSTSER=0x7f060030;
		public static final int IDA_CURL_INTERFACE_UNVERSER_2=0x7f06002d;
		public static final int IDA_CURL_INTERFACE_VIEW_CERT=0x7f060032;
		public static final int IDA_CURL_SSL_SECURITY_WARNING=0x7f060029;
		public static final int app_name=0x7f060000;
		public static final int app_version=0x7f060039;
		public static final int application_name=0x7f06001b;
		public static final int audio_files=0x7f06001d;
		public static final int auth_client_needs_enabling_title=0x7f060016;
		public static final int auth_client_needs_installation_title=0x7f060017;
		public static final int auth_client_needs_update_title=0x7f060018;
		public static final int auth_client_play_services_err_notification_msg=0x7f060019;
		public static final int auth_client_requested_by_msg=0x7f06001a;
		public static final int auth_client_using_bad_version_title=0x7f060015;
		public static final int button_cancel=0x7f060022;
		public static final int button_continue=0x7f060023;
		public static final int button_exit=0x7f06003b;
		public static final int button_install=0x7f06003a;
		public static final int button_install_air_from_playstore=0x7f060045;
		public static final int button_no=0x7f060028;
		public static final int button_ok=0x7f060021;
		public static final int button_yes=0x7f060027;
		public static final int common_google_play_services_enable_button=0x7f060007;
		public static final int common_google_play_services_enable_text=0x7f060006;
		public static final int common_google_play_services_enable_title=0x7f060005;
		public static final int common_google_play_services_install_button=0x7f060004;
		public static final int common_google_play_services_install_text_phone=0x7f060002;
		public static final int common_google_play_services_install_text_tablet=0x7f060003;
		public static final int common_google_play_services_install_title=0x7f060001;
		public static final int common_google_play_services_invalid_account_text=0x7f06000d;
		public static final int common_google_play_services_invalid_account_title=0x7f06000c;
		public static final int common_google_play_services_network_error_text=0x7f06000b;
		public static final int common_google_play_services_network_error_title=0x7f06000a;
		public static final int common_google_play_services_unknown_issue=0x7f06000e;
		public static final int common_google_play_services_unsupported_date_text=0x7f060011;
		public static final int common_google_play_services_unsupported_text=0x7f060010;
		public static final int common_google_play_services_unsupported_title=0x7f06000f;
		public static final int common_google_play_services_update_button=0x7f060012;
		public static final int common_google_play_services_update_text=0x7f060009;
		public static final int common_google_play_services_update_title=0x7f060008;
		public static final int common_signin_button_text=0x7f060013;
		public static final int common_signin_button_text_long=0x7f060014;
		public static final int empty_file_list=0x7f060020;
		public static final int file_download=0x7f060025;
		public static final int file_save_as=0x7f060024;
		public static final int file_upload=0x7f060026;
		public static final int flash_browser_plugin=0x7f06001c;
		public static final int image_files=0x7f06001e;
		public static final int text_air_missing_header=0x7f060043;
		public static final int text_air_missing_text=0x7f060044;
		public static final int text_dont_show_again=0x7f060046;
		public static final int text_gamepreview_loading=0x7f060040;
		public static final int text_gamepreview_loading_error=0x7f060041;
		public static final int text_install_gamepreview_app=0x7f060042;
		public static final int text_install_runtime=0x7f06003e;
		public static final int text_runtime_on_external_storage=0x7f06003f;
		public static final int text_runtime_required=0x7f06003d;
		public static final int title_adobe_air=0x7f06003c;
		public static final int video_files=0x7f06001f;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f070000;
		/**  Application theme.  */
		public static final int AppTheme=0x7f070001;
		public static final int Theme_NoShadow=0x7f070002;
	}
	public static final class styleable {
		public static final int[] AdsAttrs={
			0x7f010000, 0x7f010001
		};
		/**  Specifies the size of banners to be created.
 @attr ref .AdsAttrs_adSize */
		public static final int AdsAttrs_adSize=0;
		/**  Specifies the ad unit ID.
 @attr ref .AdsAttrs_adUnitId */
		public static final int AdsAttrs_adUnitId=1;
		public static final int[] MapAttrs={
			0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
			0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
			0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f
		};
		/**  Specifies the type of the map.
 @attr ref .MapAttrs_mapType */
		public static final int MapAttrs_mapType=0;
		/**  Specifies the bearing of the camera.
 @attr ref .MapAttrs_cameraBearing */
		public static final int MapAttrs_cameraBearing=1;
		/**  Specifies the latitude of the target location.
 @attr ref .MapAttrs_cameraTargetLat */
		public static final int MapAttrs_cameraTargetLat=2;
		/**  Specifies the longitude of the target location.
 @attr ref .MapAttrs_cameraTargetLng */
		public static final int MapAttrs_cameraTargetLng=3;
		/**  Specifies the angle, in degrees, of the camera from the nadir (directly facing the Earth).
 @attr ref .MapAttrs_cameraTilt */
		public static final int MapAttrs_cameraTilt=4;
		/**  Specifies the zoom level for the camera.
 @attr ref .MapAttrs_cameraZoom */
		public static final int MapAttrs_cameraZoom=5;
		/**  Turns the compass on if true and off if false.
 @attr ref .MapAttrs_uiCompass */
		public static final int MapAttrs_uiCompass=6;
		/**  Turns rotate gestures on if true and off if false.
 @attr ref .MapAttrs_uiRotateGestures */
		public static final int MapAttrs_uiRotateGestures=7;
		/**  Turns scroll gestures (panning) on if true and off if false.
 @attr ref .MapAttrs_uiScrollGestures */
		public static final int MapAttrs_uiScrollGestures=8;
		/**  Turns tilt gestures on if true and off if false.
 @attr ref .MapAttrs_uiTiltGestures */
		public static final int MapAttrs_uiTiltGestures=9;
		/**  Turns zoom controls on if true and off if false.
 @attr ref .MapAttrs_uiZoomControls */
		public static final int MapAttrs_uiZoomControls=10;
		/**  Turns zoom gestures (the double tap, pinch and spread gestures) on if true and off if false.
 @attr ref .MapAttrs_uiZoomGestures */
		public static final int MapAttrs_uiZoomGestures=11;
		/**  Specifies whether the GoogleMap's MapFragment should follow its container's lifecycle.
 @attr ref .MapAttrs_useViewLifecycle */
		public static final int MapAttrs_useViewLifecycle=12;
		/**  Specifies whether the GoogleMap's MapView should be created on top of its surface.
 @attr ref .MapAttrs_zOrderOnTop */
		public static final int MapAttrs_zOrderOnTop=13;
	}
}

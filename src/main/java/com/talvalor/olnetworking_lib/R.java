package com.talvalor.olnetworking_lib;

public final class R {
	public static final class attr {
		public static final int coordinatorLayoutStyle=0x7f04006f;
		public static final int font=0x7f040099;
		public static final int fontProviderAuthority=0x7f04009b;
		public static final int fontProviderCerts=0x7f04009c;
		public static final int fontProviderFetchStrategy=0x7f04009d;
		public static final int fontProviderFetchTimeout=0x7f04009e;
		public static final int fontProviderPackage=0x7f04009f;
		public static final int fontProviderQuery=0x7f0400a0;
		public static final int fontStyle=0x7f0400a1;
		public static final int fontWeight=0x7f0400a2;
		public static final int keylines=0x7f0400be;
		public static final int layout_anchor=0x7f0400c1;
		public static final int layout_anchorGravity=0x7f0400c2;
		public static final int layout_behavior=0x7f0400c3;
		public static final int layout_dodgeInsetEdges=0x7f0400c6;
		public static final int layout_insetEdge=0x7f0400c7;
		public static final int layout_keyline=0x7f0400c8;
		public static final int statusBarBackground=0x7f04011a;
	}
	public static final class layout {
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int activity_shadov_domain=0x7f0b0025;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_action=0x7f0b003a;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_action_tombstone=0x7f0b003b;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_media_action=0x7f0b003c;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_media_cancel_action=0x7f0b003d;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_template_big_media=0x7f0b003e;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_template_big_media_custom=0x7f0b003f;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_template_big_media_narrow=0x7f0b0040;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_template_big_media_narrow_custom=0x7f0b0041;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_template_custom_big=0x7f0b0042;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_template_icon_group=0x7f0b0043;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_template_lines_media=0x7f0b0044;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_template_media=0x7f0b0045;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_template_media_custom=0x7f0b0046;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_template_part_chronometer=0x7f0b0047;
		/** <p>Must be a resource reference to a layout.</p>
*/
		public static final int notification_template_part_time=0x7f0b0048;
	}
	public static final class raw {
		/**
		<p>This is a raw resource.</p>

		*/
		public static final int onelogincom=0x7f0e0000;
		public static final int oneloginshadowcom=0x7f0e0001;
		/**
		<p>This is a raw resource.</p>

		*/
		public static final int onlgnnet=0x7f0e0002;
		public static final int usonelogincom=0x7f0e0003;
	}
	public static final class string {
		/**
		<p>This is a string value.</p>

*/
		public static final int app_name=0x7f0f0021;
		/** <p>This is a string value.</p>

		*/
		public static final int status_bar_notification_info_overflow=0x7f0f0085;
	}
	public static final class dimen {
		/**
		<p>This is a dimension value.</p>

*/
		public static final int compat_button_inset_horizontal_material=0x7f07004d;
		/** <p>This is a dimension value.</p>

		*/
		public static final int compat_button_inset_vertical_material=0x7f07004e;
		/** <p>This is a dimension value.</p>

		*/
		public static final int compat_button_padding_horizontal_material=0x7f07004f;
		/** <p>This is a dimension value.</p>

		*/
		public static final int compat_button_padding_vertical_material=0x7f070050;
		/** <p>This is a dimension value.</p>

		*/
		public static final int compat_control_corner_material=0x7f070051;
		/** <p>This is a dimension value.</p>

		*/
		public static final int notification_action_icon_size=0x7f070087;
		/** <p>This is a dimension value.</p>

		*/
		public static final int notification_action_text_size=0x7f070088;
		/** <p>This is a dimension value.</p>

		*/
		public static final int notification_big_circle_margin=0x7f070089;
		/** <p>This is a dimension value.</p>

		*/
		public static final int notification_content_margin_start=0x7f07008a;
		public static final int notification_large_icon_height=0x7f07008b;
		/** <p>This is a dimension value.</p>

		*/
		public static final int notification_large_icon_width=0x7f07008c;
		/** <p>This is a dimension value.</p>

		*/
		public static final int notification_main_column_padding_top=0x7f07008d;
		/** <p>This is a dimension value.</p>

		*/
		public static final int notification_media_narrow_margin=0x7f07008e;
		/** <p>This is a dimension value.</p>

		*/
		public static final int notification_right_icon_size=0x7f07008f;
		/** <p>This is a dimension value.</p>

		*/
		public static final int notification_right_side_padding_top=0x7f070090;
		/** <p>This is a dimension value.</p>

		*/
		public static final int notification_small_icon_background_padding=0x7f070091;
		/** <p>This is a dimension value.</p>

		*/
		public static final int notification_small_icon_size_as_large=0x7f070092;
		/** <p>This is a dimension value.</p>

		*/
		public static final int notification_subtext_size=0x7f070093;
		/** <p>This is a dimension value.</p>

		*/
		public static final int notification_top_pad=0x7f070094;
		/** <p>This is a dimension value.</p>

		*/
		public static final int notification_top_pad_large_text=0x7f070095;
	}
	public static final class color {
		/**
		<p>This is a color value.</p>

*/
		public static final int notification_action_color_filter=0x7f060057;
		/** <p>This is a color value.</p>

		*/
		public static final int notification_icon_bg_color=0x7f060058;
		/** <p>This is a color value.</p>

		*/
		public static final int notification_material_background_media_default_color=0x7f060059;
		/** <p>This is a color value.</p>

*/
		public static final int primary_text_default_material_dark=0x7f060060;
		/** <p>This is a color value.</p>

*/
		public static final int ripple_material_light=0x7f060065;
		/** <p>This is a color value.</p>

*/
		public static final int secondary_text_default_material_dark=0x7f060066;
		/** <p>This is a color value.</p>

*/
		public static final int secondary_text_default_material_light=0x7f060067;
	}
	public static final class integer {
		/**
		<p>This is a integer value.</p>

*/
		public static final int cancel_button_image_alpha=0x7f0a0004;
		/** <p>This is a integer value.</p>

		*/
		public static final int status_bar_notification_info_maxnum=0x7f0a000a;
	}
	public static final class drawable {
		/** <p>This is a drawable resource.</p>

		*/
		public static final int icon=0x7f08008d;
		public static final int notification_action_background=0x7f080094;
		/** <p>This is a drawable resource.</p>

		*/
		public static final int notification_bg=0x7f080095;
		/** <p>This is a drawable resource.</p>

		*/
		public static final int notification_bg_low=0x7f080096;
		/** <p>This is a drawable resource.</p>

		*/
		public static final int notification_bg_low_normal=0x7f080097;
		/** <p>This is a drawable resource.</p>

		*/
		public static final int notification_bg_low_pressed=0x7f080098;
		/** <p>This is a drawable resource.</p>

		*/
		public static final int notification_bg_normal=0x7f080099;
		/** <p>This is a drawable resource.</p>

		*/
		public static final int notification_bg_normal_pressed=0x7f08009a;
		/** <p>This is a drawable resource.</p>

		*/
		public static final int notification_icon_background=0x7f08009b;
		/** <p>This is a drawable resource.</p>

		*/
		public static final int notification_template_icon_bg=0x7f08009c;
		/** <p>This is a drawable resource.</p>

		*/
		public static final int notification_template_icon_low_bg=0x7f08009d;
		/** <p>This is a drawable resource.</p>

		*/
		public static final int notification_tile_bg=0x7f08009e;
		/** <p>This is a drawable resource.</p>

		*/
		public static final int notify_panel_notification_icon_bg=0x7f0800a0;
	}
	public static final class id {
		public static final int action0=0x7f09000b;
		public static final int action_container=0x7f090015;
		public static final int action_divider=0x7f090017;
		public static final int action_image=0x7f090018;
		public static final int action_text=0x7f09001f;
		public static final int actions=0x7f090020;
		public static final int async=0x7f09002b;
		public static final int blocking=0x7f09002f;
		public static final int bottom=0x7f090030;
		public static final int cancel_action=0x7f090035;
		public static final int chronometer=0x7f09003b;
		public static final int dlsdomain_label=0x7f090059;
		public static final int domain_label=0x7f09005a;
		public static final int donail_label_domain=0x7f09005c;
		public static final int end=0x7f090060;
		public static final int end_padder=0x7f090061;
		public static final int forever=0x7f09006f;
		public static final int icon=0x7f090081;
		public static final int icon_group=0x7f090082;
		public static final int info=0x7f090088;
		public static final int italic=0x7f09008a;
		public static final int left=0x7f09008f;
		public static final int line1=0x7f090091;
		public static final int line3=0x7f090092;
		public static final int media_actions=0x7f0900a2;
		public static final int none=0x7f0900ae;
		public static final int normal=0x7f0900af;
		public static final int notification_background=0x7f0900b0;
		public static final int notification_main_column=0x7f0900b1;
		public static final int notification_main_column_container=0x7f0900b2;
		public static final int right=0x7f0900c1;
		public static final int right_icon=0x7f0900c2;
		public static final int right_side=0x7f0900c3;
		public static final int shadow_dlsdomain_value=0x7f0900dd;
		public static final int shadow_domain_value=0x7f0900de;
		public static final int shadow_otp_label=0x7f0900df;
		public static final int shadow_otp_value=0x7f0900e0;
		public static final int shadow_root_button=0x7f0900e1;
		public static final int shadow_root_text=0x7f0900e2;
		public static final int start=0x7f0900f6;
		public static final int status_bar_latest_event_content=0x7f0900f7;
		public static final int tag_transition_group=0x7f090101;
		public static final int text=0x7f090104;
		public static final int text2=0x7f090105;
		public static final int time=0x7f09010c;
		public static final int title=0x7f09010d;
		public static final int top=0x7f090110;
	}
	public static final class bool {
		/**
		<p>This is a boolean value.</p>

*/
		public static final int abc_action_bar_embed_tabs=0x7f050000;
	}
	public static final class style {
		public static final int TextAppearance_Compat_Notification=0x7f1000ef;
		public static final int TextAppearance_Compat_Notification_Info=0x7f1000f0;
		public static final int TextAppearance_Compat_Notification_Info_Media=0x7f1000f1;
		public static final int TextAppearance_Compat_Notification_Line2=0x7f1000f2;
		public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f1000f3;
		public static final int TextAppearance_Compat_Notification_Media=0x7f1000f4;
		public static final int TextAppearance_Compat_Notification_Time=0x7f1000f5;
		public static final int TextAppearance_Compat_Notification_Time_Media=0x7f1000f6;
		public static final int TextAppearance_Compat_Notification_Title=0x7f1000f7;
		public static final int TextAppearance_Compat_Notification_Title_Media=0x7f1000f8;
		public static final int Widget_Compat_NotificationActionContainer=0x7f10016d;
		public static final int Widget_Compat_NotificationActionText=0x7f10016e;
		public static final int Widget_Support_CoordinatorLayout=0x7f10017a;
	}
	public static final class styleable {
		public static final int CoordinatorLayout[] = {
			0x7f0400be, 0x7f04011a
		};
		public static final int CoordinatorLayout_Layout[] = {
			0x010100b3, 0x7f0400c1, 0x7f0400c2, 0x7f0400c3, 0x7f0400c6, 0x7f0400c7,
			0x7f0400c8
		};
		public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
		public static final int CoordinatorLayout_Layout_layout_anchor = 1;
		public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
		public static final int CoordinatorLayout_Layout_layout_behavior = 3;
		public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
		public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
		public static final int CoordinatorLayout_Layout_layout_keyline = 6;
		public static final int CoordinatorLayout_keylines = 0;
		public static final int CoordinatorLayout_statusBarBackground = 1;
		public static final int FontFamily[] = {
			0x7f04009b, 0x7f04009c, 0x7f04009d, 0x7f04009e,
			0x7f04009f, 0x7f0400a0
		};
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int FontFamilyFont[] = {
			0x01010532, 0x01010533, 0x0101053f, 0x7f040099,
			0x7f0400a1, 0x7f0400a2
		};
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_font = 3;
		public static final int FontFamilyFont_fontStyle = 4;
		public static final int FontFamilyFont_fontWeight = 5;
	}
}

package com.galtafen;

/** Resource list */
public final class R {
	public static final class attr {}

	public static final class style {
		public static int Animations = 2131034112;
		public static int Animations_GrowFromBottom = 2131034113;
		public static int Animations_GrowFromTop = 2131034114;
		public static int Animations_PopDownMenu = 2131034115;
	}

	public static final class layout {
		public static int ta_popup = 2130903040;
	}

	public static final class drawable {
		public static int ta_popup_frame = 2130837505;
		public static int ta_popup_x_btn = 2130837506;
		public static int ta_popup_drop_shaddow = 2130837504;
	}

	public static final class id {
		public static int placeholder = 2131099648;
		public static int progressBar = 2131099649;
		public static int popupCloseBtn = 2131099650;
	}

	public static final class anim {
		public static int grow_from_bottom = 2130968576;
		public static int grow_from_top = 2130968577;
		public static int grow_from_topleft_to_bottomright = 2130968578;
		public static int shrink_from_bottom = 2130968579;
		public static int shrink_from_bottomright_to_topleft = 2130968580;
		public static int shrink_from_top = 2130968581;
	}
}

package com.jalvalio.googleanalyticsver2feb;

public final class R {
	public static final class attr {
	}
	public static final class bool {
		public static final int ga_autoActivityTracking = 0x7f050000;
		public static final int ga_reportUncaughtExceptions = 0x7f050001;
	}
	public static final class drawable {
		public static final int ic_launcher = 0x7f020000;
	}
	public static final class id {
		public static final int menu_settings = 0x7f090000;
	}
	public static final class integer {
		public static final int ga_dispatchPeriod = 0x7f060001;
		public static final int ga_sessionTimeout = 0x7f060000;
	}
	public static final class layout {
		public static final int activity_google_analytics_ver2_feb = 0x7f030000;
	}
	public static final class menu {
		public static final int activity_google_analytics_ver2_feb = 0x7f080000;
	}
	public static final class string {
		public static final int app_name = 0x7f040001;
		public static final int ga_trackingId = 0x7f040000;
		public static final int hello_world = 0x7f040002;
		public static final int menu_settings = 0x7f040003;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AppTheme = 0x7f070001;
	}
}

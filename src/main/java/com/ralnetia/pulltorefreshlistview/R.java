package com.ralnetia.pulltorefreshlistview;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f020112;
		public static final int indicator_arrow = 0x7f020123;
		public static final int loading_logo = 0x7f020132;
	}

	public static final class id {
		public static final int iv_arrow = 0x7f0c041e;
		public static final int load_more_pb = 0x7f0c03df;
		public static final int load_more_tv = 0x7f0c03e0;
		public static final int pb_refresh = 0x7f0c041f;
		public static final int rl_description = 0x7f0c041d;
		public static final int tv_time = 0x7f0c0421;
		public static final int tv_title = 0x7f0c0420;
	}

	public static final class layout {
		public static final int load_more_footer = 0x7f0400cd;
		public static final int pull_to_refresh_header = 0x7f0400e3;
	}

	public static final class string {
		public static final int action_settings = 0x7f060035;
		public static final int app_name = 0x7f060036;
		public static final int both = 0x7f060037;
		public static final int hello_world = 0x7f060038;
		public static final int load_more = 0x7f060039;
		public static final int pull_refresh = 0x7f06003a;
		public static final int refreshing = 0x7f06003b;
		public static final int release_to_refresh = 0x7f06003c;
		public static final int update_time = 0x7f06003d;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f09000b;
		public static final int AppTheme = 0x7f09008b;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f080010;
		public static final int activity_vertical_margin = 0x7f080044;
	}
}

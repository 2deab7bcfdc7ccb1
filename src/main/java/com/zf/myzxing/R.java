package com.zf.myzxing;

public final class R {
	public static final class color {
		public static final int contents_text = 0x7f0b001e;
		public static final int encode_view = 0x7f0b0040;
		public static final int gray = 0x7f0b004a;
		public static final int green = 0x7f0b004b;
		public static final int light_blue = 0x7f0b0066;
		public static final int lightgreen = 0x7f0b006c;
		public static final int possible_result_points = 0x7f0b00a5;
		public static final int result_minor_text = 0x7f0b00ae;
		public static final int result_points = 0x7f0b00af;
		public static final int result_text = 0x7f0b00b0;
		public static final int result_view = 0x7f0b00b1;
		public static final int status_text = 0x7f0b00ca;
		public static final int top_blue = 0x7f0b00d9;
		public static final int transparent = 0x7f0b00dc;
		public static final int viewfinder_laser = 0x7f0b00df;
		public static final int viewfinder_mask = 0x7f0b00e0;
		public static final int white = 0x7f0b00e3;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f090000;
		public static final int activity_vertical_margin = 0x7f090001;
	}
	public static final class drawable {
		public static final int bg_back = 0x7f020013;
		public static final int ic_launcher = 0x7f020076;
		public static final int zx_code_line = 0x7f020123;
	}
	public static final class id {
		public static final int action_settings = 0x7f0c0083;
		public static final int btn_back = 0x7f0c0017;
		public static final int btn_qr = 0x7f0c000e;
		public static final int btn_torch = 0x7f0c0019;
		public static final int decode = 0x7f0c0000;
		public static final int decode_failed = 0x7f0c0001;
		public static final int decode_succeeded = 0x7f0c0002;
		public static final int launch_product_query = 0x7f0c0003;
		public static final int preview_view = 0x7f0c001a;
		public static final int quit = 0x7f0c0004;
		public static final int restart_preview = 0x7f0c0005;
		public static final int return_scan_result = 0x7f0c0006;
		public static final int top_title = 0x7f0c0018;
		public static final int txt1 = 0x7f0c000f;
		public static final int viewfinder_view = 0x7f0c001b;
	}
	public static final class layout {
		public static final int activity_main = 0x7f030001;
		public static final int activity_show = 0x7f030002;
		public static final int capture = 0x7f030005;
	}
	public static final class menu {
		public static final int main = 0x7f0d0000;
	}
	public static final class raw {
		public static final int baidu_beep = 0x7f060000;
		public static final int beep = 0x7f060001;
		public static final int weixin_beep = 0x7f060003;
	}
	public static final class string {
		public static final int hello_world = 0x7f080069;
		public static final int action_settings = 0x7f08005d;
		public static final int app_name = 0x7f08005e;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f0a0000;
		public static final int AppTheme = 0x7f0a0004;
	}
}

package com.talbera.fkandroid;

/**
 * 自動生成されたクラス。
 */
public final class R {
	public static final class attr {
		public static final int rcivBorderWidth=0x7f0100c9;
		public static final int rcivCornerRadius=0x7f0100ca;
		public static final int rcivBackgroundColor=0x7f0100cb;
		public static final int rcivBorderColor=0x7f0100cc;
		public static final int rcivTintColor=0x7f0100cd;
		public static final int rcivImageSrc=0x7f0100ce;
		public static final int rcivScaleType=0x7f0100cf;
		public static final int fksliderThumbSize=0x7f0100d1;
		public static final int rcvpCornerRadius=0x7f0100d4;
		public static final int fksliderBaseColor=0x7f0100d3;
		public static final int fksliderPrimaryColor=0x7f0100d2;
		public static final int fksliderBarThickness=0x7f0100d0;
	}
	public static final class style {
		public static final int Dev_Button=0x7f0c0126;
		public static final int Dev_ActivityHeader_Layout=0x7f0c0124;
		public static final int Dev_ActivityHeader_Label=0x7f0c0125;
		public static final int Dev_Label=0x7f0c0127;
	}
	public static final class id {
		public static final int centerCrop=0x7f0a0035;
		public static final int fitInside=0x7f0a0038;
		public static final int center=0x7f0a0034;
		public static final int webView1=0x7f0a00af;
		public static final int table_view_but_prev=0x7f0a00ad;
		public static final int header_label=0x7f0a009a;
		public static final int header_frame=0x7f0a0099;
		public static final int centerInside=0x7f0a0036;
		public static final int fitCrop=0x7f0a0037;
		public static final int table_view_but_next=0x7f0a00ae;
	}
	public static final class layout {
		public static final int view_dialog_title=0x7f03004f;
		public static final int debug_table_view_fragment=0x7f030035;
	}
	public static final class styleable {
		public static final int[] RoundedCornerImageView=new int[] { 0x7f0100c9, 0x7f0100ca, 0x7f0100cb, 0x7f0100cc, 0x7f0100cd, 0x7f0100ce, 0x7f0100cf };
		public static final int RoundedCornerImageView_rcivScaleType=6;
		public static final int RoundedCornerImageView_rcivBorderWidth=0;
		public static final int RoundedCornerImageView_rcivCornerRadius=1;
		public static final int RoundedCornerImageView_rcivTintColor=4;
		public static final int RoundedCornerImageView_rcivBorderColor=3;
		public static final int RoundedCornerImageView_rcivImageSrc=5;
		public static final int RoundedCornerImageView_rcivBackgroundColor=2;
		public static final int[] FkSlider=new int[] { 0x7f0100d0, 0x7f0100d1, 0x7f0100d2, 0x7f0100d3 };
		public static final int FkSlider_fksliderBarThickness=0;
		public static final int FkSlider_fksliderBaseColor=3;
		public static final int FkSlider_fksliderPrimaryColor=2;
		public static final int FkSlider_fksliderThumbSize=1;
		public static final int[] FkRoundedCornerViewPager=new int[] { 0x7f0100d4 };
		public static final int FkRoundedCornerViewPager_rcvpCornerRadius=0;
	}
}

package com.ralvalor.gpswaypoints;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int largertext=0x7f050002;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int background=0x7f020001;
        public static final int compassring=0x7f020002;
        public static final int compassringcover=0x7f020003;
        public static final int compassringr=0x7f020004;
        public static final int disk=0x7f020005;
        public static final int editwaypoint=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int info1=0x7f020008;
        public static final int next=0x7f020009;
        public static final int prev=0x7f02000a;
        public static final int settings=0x7f02000b;
        public static final int sl_cancel=0x7f02000c;
        public static final int sl_done=0x7f02000d;
        public static final int sl_from_gps=0x7f02000e;
        public static final int sl_from_network=0x7f02000f;
        public static final int sl_set=0x7f020010;
        public static final int ti1=0x7f020011;
        public static final int ti10=0x7f020012;
        public static final int ti11=0x7f020013;
        public static final int ti2=0x7f020014;
        public static final int ti3=0x7f020015;
        public static final int ti4=0x7f020016;
        public static final int ti5=0x7f020017;
        public static final int ti6=0x7f020018;
        public static final int ti7=0x7f020019;
        public static final int ti8=0x7f02001a;
        public static final int ti9=0x7f02001b;
        public static final int worldmap=0x7f02001c;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f080000;
        public static final int editText1=0x7f080003;
        public static final int editText2=0x7f080006;
        public static final int editText3=0x7f080007;
        public static final int list1=0x7f080004;
        public static final int radioButton1=0x7f080009;
        public static final int radioButton2=0x7f08000a;
        public static final int textView1=0x7f080001;
        public static final int textView2=0x7f080002;
        public static final int textView3=0x7f080005;
        public static final int textView4=0x7f080008;
    }
    public static final class layout {
        public static final int areyousure=0x7f030000;
        public static final int file_dialog_export=0x7f030001;
        public static final int file_dialog_import=0x7f030002;
        public static final int listview1=0x7f030003;
        public static final int set_latitude=0x7f030004;
        public static final int set_longitude=0x7f030005;
        public static final int set_name=0x7f030006;
    }
    public static final class raw {
        public static final int clicka=0x7f040000;
        public static final int clickdown=0x7f040001;
        public static final int clickup=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}

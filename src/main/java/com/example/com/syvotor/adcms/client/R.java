package com.example.com.syvotor.adcms.client;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020026;
    }
    public static final class id {
        public static final int action_settings=0x7f0b005f;
        public static final int imageView=0x7f0b000c;
        public static final int requestcontent=0x7f0b000a;
        public static final int textView=0x7f0b000b;
        public static final int textView1=0x7f0b0043;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_request=0x7f030002;
        public static final int listviewitem=0x7f03000b;
        public static final int main=0x7f03000d;
    }
    public static final class menu {
        public static final int main=0x7f0a0001;
    }
    public static final class string {
        public static final int action_settings=0x7f050013;
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int hello_world=0x7f050014;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}

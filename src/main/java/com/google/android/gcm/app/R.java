package com.google.android.gcm.app;

/**
 * Wrapper class that recasts Android's generated R class so that it can be
 * easily re-compiled in other apps.
 */
public final class R {
    public static final class drawable {
        public static final int ic_stat_gcm = 2130837543;
        public static final int ic_launcher = 
                com.example.com.syvotor.adcms.client.R.drawable.ic_launcher;
    }
    public static final class layout {
        public static final int gcm_notification = 2130903050;
        public static final int activity_request =
                com.example.com.syvotor.adcms.client.R.layout.activity_request;
        public static final int listviewitem =
                com.example.com.syvotor.adcms.client.R.layout.listviewitem;
        public static final int main =
                com.example.com.syvotor.adcms.client.R.layout.main;
    }
    public static final class string {
        public static final int app_name = 
                com.example.com.syvotor.adcms.client.R.string.app_name;
        public static final int hello =
                com.example.com.syvotor.adcms.client.R.string.hello;
        public static final int error_config = 2131034114;
        public static final int gcm_message = 2131034118;
        public static final int gcm_error = 2131034119;
        public static final int gcm_recoverable_error = 2131034120;
        public static final int gcm_deleted = 2131034121;
        public static final int already_registered = 2131034115;
        public static final int gcm_registered = 2131034116;
        public static final int gcm_unregistered = 2131034117;
        public static final int server_registered = 2131034123;
        public static final int server_unregistered = 2131034124;
        public static final int server_registering = 2131034122;
        public static final int server_register_error = 2131034125;
        public static final int server_unregister_error = 2131034126;
		public static final int options_register = 2131034127;
		public static final int options_unregister = 2131034128;
        public static final int options_clear = 2131034129;
        public static final int options_exit = 2131034130;
    }
    public static final class menu {
    	public static final int options_menu = 2131361794;
    }
    public static final class id {
    	public static final int textView1 =
                com.example.com.syvotor.adcms.client.R.id.textView1;
        public static final int gcm_decs = 2131427405;
        public static final int gcm_image = 2131427403;
        public static final int gcm_title = 2131427404;
        public static final int imageView = 
                com.example.com.syvotor.adcms.client.R.id.imageView;
        public static final int display = 2131427409;
        public static final int textView = 
                com.example.com.syvotor.adcms.client.R.id.textView;
        public static final int requestcontent = 
                com.example.com.syvotor.adcms.client.R.id.requestcontent;
        public static final int options_clear = 2131427424;
        public static final int options_exit = 2131427425;
        
    }

}

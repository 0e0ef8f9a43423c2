package com.obronex.demo;

/**
 * Wrapper class that recasts Android's generated R class so that it can be easily re-compiled in
 * other apps.
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher =
                com.example.com.syvotor.adcms.client.R.drawable.ic_launcher;
    }
    public static final class layout {
        public static final int main =
                com.example.com.syvotor.adcms.client.R.layout.main;
        public static final int listviewitem =
                com.example.com.syvotor.adcms.client.R.layout.listviewitem;
        public static final int activity_request =
                com.example.com.syvotor.adcms.client.R.layout.activity_request;
    }
    public static final class id {
    	
    	public static final int imageView =
                com.example.com.syvotor.adcms.client.R.id.imageView;
        public static final int requestcontent =
                com.example.com.syvotor.adcms.client.R.id.requestcontent;
        public static final int textView =
                com.example.com.syvotor.adcms.client.R.id.textView;
        public static final int textView1 =
                com.example.com.syvotor.adcms.client.R.id.textView1;  
    }

    public static final class string {
        public static final int app_name =
                com.example.com.syvotor.adcms.client.R.string.app_name;
        public static final int hello =
        		com.example.com.syvotor.adcms.client.R.string.hello;
    }
}

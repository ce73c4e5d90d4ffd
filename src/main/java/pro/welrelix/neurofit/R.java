package pro.welrelix.neurofit;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f020000;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f030000;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f040000;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 0x7f050000;
    }

    public static final class id {
        private id() {}

        public static final int activity_main_webview = 0x7f010000;
    }
}

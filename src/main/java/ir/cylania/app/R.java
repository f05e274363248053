package ir.cylania.app;

public final class R {
    private R() {}

    public static final class style {
        public static int Theme_Cylania = 2131886699;
        private style() {}
    }

    public static final class font {
        public static int yekan_bakh_regular = 2131296260;
        public static int yekan_bakh_semibold = 2131296261;
        public static int yekan_bakh_bold = 2131296259;
        public static int vazirmatn_regular = 2131296258;
        public static int vazirmatn_medium = 2131296257;
        public static int vazirmatn_bold = 2131296256;
        private font() {}
    }

    public static final class xml {
        public static int network_security_config = 2132017152;
        private xml() {}
    }

    public static final class string {
        public static int app_name = 2131820572;
        private string() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689474;
        public static int ic_launcher_foreground = 2131689473;
        private mipmap() {}
    }

    public static final class drawable {
        public static int logo = 2131230896;
        public static int hero_request_loop = 2131230877;
        private drawable() {}
    }

    public static final class color {
        public static int ic_launcher_background = 2131099755;
        public static int cylania_primary = 2131100391;
        public static int cylania_secondary = 2131100393;
        public static int cylania_background = 2131100389;
        public static int cylania_surface = 2131100394;
        public static int cylania_surface_variant = 2131100395;
        public static int cylania_on_surface = 2131100390;
        public static int cylania_primary_dark = 2131100392;
        private color() {}
    }
}

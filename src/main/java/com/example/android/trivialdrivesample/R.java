package com.example.android.trivialdrivesample;

public final class R {
    public static final class drawable {
        public static final int buy_gas = 2130837505;
        public static final int drive = 2130837554;
        public static final int free = 2130837593;
        public static final int gas0 = 2130837594;
        public static final int gas1 = 2130837595;
        public static final int gas2 = 2130837596;
        public static final int gas3 = 2130837597;
        public static final int gas4 = 2130837598;
        public static final int gas_inf = 2130837599;
        public static final int ic_action_search = 2130837602;
        public static final int ic_launcher = 2130837603;
        public static final int infinite_gas = 2130837614;
        public static final int premium = 2130837632;
        public static final int title = 2130837641;
        public static final int upgrade_app = 2130837644;
        public static final int wait = 2130837645;
    }

    public static final class id {
        public static final int menu_settings = 2131493004;
        public static final int infinite_gas_button = 2131492920;
        public static final int upgrade_button = 2131492919;
        public static final int gas_gauge = 2131492918;
        public static final int free_or_premium = 2131492917;
        public static final int screen_main = 2131492916;
        public static final int screen_wait = 2131492915;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
    }

    public static final class menu {
        public static final int activity_main = 2131558400;
    }

    public static final class string {
        public static final int hello_world = 2131099896;
        public static final int menu_settings = 2131099897;
        public static final int title_activity_main = 2131099900;
    }

    public static final class style {
        public static final int AppTheme = 2131427328;
    }
}

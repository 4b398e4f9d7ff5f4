package jp.eldeza.apli.alarmrandomclock;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 0x7f050021;
        public static int white = 0x7f050301;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 0x7f07008b;
        public static int ic_launcher_foreground = 0x7f07008c;
    }

    public static final class id {
        private id() {}

        public static int TextView01 = 0x7f08000e;
        public static int btnAdd = 0x7f0801e9;
        public static int btnDel = 0x7f080063;
        public static int btnStop = 0x7f0801ea;
        public static int lvPlan = 0x7f0801eb;
        public static int tvPlan = 0x7f0801d9;
        public static int webview = 0x7f0801e8;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0b001c;
        public static int content_main = 0x7f0b001d;
        public static int listview = 0x7f0b002e;
        public static int listview2 = 0x7f0b002f;
        public static int main = 0x7f0b0035;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
    }

    public static final class raw {
        private raw() {}

        public static int sound1 = 0x7f0f0000;
        public static int sound2 = 0x7f0f000b;
        public static int sound3 = 0x7f0f0016;
        public static int sound4 = 0x7f0f0021;
        public static int sound5 = 0x7f0f002c;
        public static int sound6 = 0x7f0f002e;
        public static int sound7 = 0x7f0f002f;
        public static int sound8 = 0x7f0f0030;
        public static int sound9 = 0x7f0f0031;
        public static int sound10 = 0x7f0f0001;
        public static int sound11 = 0x7f0f0002;
        public static int sound12 = 0x7f0f0003;
        public static int sound13 = 0x7f0f0004;
        public static int sound14 = 0x7f0f0005;
        public static int sound15 = 0x7f0f0006;
        public static int sound16 = 0x7f0f0007;
        public static int sound17 = 0x7f0f0008;
        public static int sound18 = 0x7f0f0009;
        public static int sound19 = 0x7f0f000a;
        public static int sound20 = 0x7f0f000c;
        public static int sound21 = 0x7f0f000d;
        public static int sound22 = 0x7f0f000e;
        public static int sound23 = 0x7f0f000f;
        public static int sound24 = 0x7f0f0010;
        public static int sound25 = 0x7f0f0011;
        public static int sound26 = 0x7f0f0012;
        public static int sound27 = 0x7f0f0013;
        public static int sound28 = 0x7f0f0014;
        public static int sound29 = 0x7f0f0015;
        public static int sound30 = 0x7f0f0017;
        public static int sound31 = 0x7f0f0018;
        public static int sound32 = 0x7f0f0019;
        public static int sound33 = 0x7f0f001a;
        public static int sound34 = 0x7f0f001b;
        public static int sound35 = 0x7f0f001c;
        public static int sound36 = 0x7f0f001d;
        public static int sound37 = 0x7f0f001e;
        public static int sound38 = 0x7f0f001f;
        public static int sound39 = 0x7f0f0020;
        public static int sound40 = 0x7f0f0022;
        public static int sound41 = 0x7f0f0023;
        public static int sound42 = 0x7f0f0024;
        public static int sound43 = 0x7f0f0025;
        public static int sound44 = 0x7f0f0026;
        public static int sound45 = 0x7f0f0027;
        public static int sound46 = 0x7f0f0028;
        public static int sound47 = 0x7f0f0029;
        public static int sound48 = 0x7f0f002a;
        public static int sound49 = 0x7f0f002b;
        public static int sound50 = 0x7f0f002d;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f10001c;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_AlarmRandomClock = 0x7f11004b;
        public static int Theme_AlarmRandomClock = 0x7f11020c;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
    }
}

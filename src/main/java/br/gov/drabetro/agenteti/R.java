package br.gov.drabetro.agenteti;

public final class R {
    private R() { }

    public static final class drawable {
        private drawable() { }
        public static int ic_agent_foreground = 0x7f070086;
    }

    public static final class layout {
        private layout() { }
        public static int activity_main = 0x7f0b001c;
    }

    public static final class mipmap {
        private mipmap() { }
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class color {
        private color() { }
        public static int blue = 0x7f050021;
        public static int green = 0x7f05005e;
        public static int navy = 0x7f05039a;
        public static int surface_soft = 0x7f0503ab;
        public static int text_muted = 0x7f0503b2;
    }

    public static final class string {
        private string() { }
        public static int app_name = 0x7f0f001c;
    }

    public static final class style {
        private style() { }
        public static int Theme_AgenteTI = 0x7f10024f;
    }

    public static final class xml {
        private xml() { }
        public static int data_extraction_rules = 0x7f120000;
        public static int network_security_config = 0x7f120005;
    }

    public static final class id {
        private id() { }
        public static int activateButton = 0x7f080045;
        public static int activationCode = 0x7f080046;
        public static int activationPanel = 0x7f080047;
        public static int activePanel = 0x7f080048;
        public static int agentId = 0x7f08004c;
        public static int department = 0x7f080096;
        public static int diagnosticButton = 0x7f08009d;
        public static int imei = 0x7f0800e8;
        public static int infoButton = 0x7f0800ed;
        public static int lastSyncValue = 0x7f0800f5;
        public static int modelValue = 0x7f08011c;
        public static int notes = 0x7f08014d;
        public static int patrimony = 0x7f080170;
        public static int patrimonyValue = 0x7f080171;
        public static int progress = 0x7f080178;
        public static int responsible = 0x7f08017f;
        public static int serial = 0x7f08019f;
        public static int server = 0x7f0801a0;
        public static int statusValue = 0x7f0801c3;
        public static int syncButton = 0x7f0801c9;
    }
}

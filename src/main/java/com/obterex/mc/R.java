package com.obterex.mc;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int app_icon = 2131230816;
        public static int fp__gcm_icon = 2131230955;
        public static int unity_static_splash = 2131231310;
    }

    public static final class id {
        private id() {
        }

        public static int notification_content = 2131296869;
        public static int notification_icon = 2131296870;
        public static int notification_title = 2131296873;
    }

    public static final class integer {
        private integer() {
        }

        public static int com_vk_sdk_AppId = 2131361797;
    }

    public static final class layout {
        private layout() {
        }

        public static int custom_notification = 2131492923;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int app_icon = 2131558400;
        public static int app_icon_background = 2131558401;
        public static int app_icon_foreground = 2131558402;
        public static int app_icon_round = 2131558403;
    }

    public static final class raw {
        private raw() {
        }

        public static int game_settings = 2131689476;
        public static int notification_battle = 2131689478;
        public static int notification_incoming = 2131689479;
        public static int notification_reward = 2131689480;
        public static int sdk_settings = 2131689482;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131755059;
        public static int com_crashlytics_android_build_id = 2131755119;
        public static int com_google_firebase_crashlytics_unity_version = 2131755120;
        public static int default_android_client_id = 2131755177;
        public static int default_web_client_id = 2131755178;
        public static int game_view_content_description = 2131755481;
        public static int gcm_defaultSenderId = 2131755482;
        public static int google_api_key = 2131755483;
        public static int google_app_id = 2131755484;
        public static int google_crash_reporting_api_key = 2131755485;
        public static int google_storage_bucket = 2131755486;
        public static int project_id = 2131755840;
    }

    public static final class style {
        private style() {
        }

        public static int UnityThemeSelector = 2131821080;
    }

    public static final class xml {
        private xml() {
        }

        public static int hs__provider_paths = 2131951621;
    }
}

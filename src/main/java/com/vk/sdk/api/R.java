package com.vk.sdk.api;

public final class R {
    private R() {
    }

    public static final class bool {
        public static int com_vk_sdk_init_provider_enabled = 0x7f050002;

        private bool() {
        }
    }

    public static final class id {
        public static int progress = 0x7f090291;
        public static int webView = 0x7f09037b;

        private id() {
        }
    }

    public static final class layout {
        public static int vk_webview_auth_dialog = 0x7f0c00ca;

        private layout() {
        }
    }

    public static final class string {
        public static int vk_captcha_hint = 0x7f1003d3;
        public static int vk_confirm = 0x7f1003d4;
        public static int vk_message_login_error = 0x7f1003d5;
        public static int vk_retry = 0x7f1003d6;

        private string() {
        }
    }

    public static final class style {
        public static int VK_Transparent = 0x7f110219;

        private style() {
        }
    }
}

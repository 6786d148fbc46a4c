package com.vk.sdk.api;

public final class R {
    private R() { }

    public static final class bool {
        public static final int com_vk_sdk_init_provider_enabled=0x7f040002;
        private bool() {
        }
    }
    public static final class id {
        public static final int progress=0x7f0801f8;
        public static final int webView=0x7f0802e1;
        private id() {
        }
    }
    public static final class layout {
        public static final int vk_webview_auth_dialog=0x7f0b00d6;
        private layout() {
        }
    }
    public static final class string {
        public static final int vk_captcha_hint=0x7f10016c;
        public static final int vk_confirm=0x7f10016d;
        public static final int vk_message_login_error=0x7f10016e;
        public static final int vk_retry=0x7f10016f;
        private string() {
        }
    }
    public static final class style {
        public static final int VK_Transparent=0x7f110244;
        private style() {
        }
    }
}

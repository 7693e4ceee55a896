package br.com.torrario.android.twitter;

public final class R {
    public static final class color {
        public static final int bg_transparent = 2131165198;
        public static final int twitter_color = 2131165273;
    }

    public static final class drawable {
        public static final int bg_modal = 2130837614;
        public static final int btn_fecharmodal = 2130837628;
        public static final int ic_launcher = 2130837811;
        public static final int img_twitter_modal = 2130837838;
        public static final int twitter_edit_text_holo_light = 2130837930;
        public static final int twitter_textfield_activated_holo_light = 2130837931;
        public static final int twitter_textfield_default_holo_light = 2130837932;
        public static final int twitter_textfield_disabled_focused_holo_light = 2130837933;
        public static final int twitter_textfield_disabled_holo_light = 2130837934;
        public static final int twitter_textfield_focused_holo_light = 2130837935;
    }

    public static final class id {
        public static final int bt_close_dialog = 2131296631;
        public static final int containerContador = 2131296637;
        public static final int count = 2131296638;
        public static final int custom_dialog_btn_negative = 2131296640;
        public static final int custom_dialog_btn_positive = 2131296641;
        public static final int custom_dialog_container_message = 2131296634;
        public static final int custom_dialog_sub_message = 2131296635;
        public static final int dialog_container = 2131296629;
        public static final int dialog_title = 2131296633;
        public static final int diver = 2131296490;
        public static final int diver_bottom = 2131296639;
        public static final int edt_mensagem = 2131296636;
        public static final int layout_header = 2131296632;
        public static final int web_view = 2131296630;
    }

    public static final class layout {
        public static final int twitter_login = 2130903139;
        public static final int twitter_shared_dialog = 2130903140;
    }

    public static final class string {
        public static final int app_name = 2131492885;
        public static final int lbl_title_twitter = 2131493006;
        public static final int url_callback = 2131493171;
        public static final int validation_error_140 = 2131493172;
    }

    public static final class style {
        public static final int EditTextTwitter = 2131558416;
    }
}

package com.dravivio.app.bt.library;

public final class R {
    public static final class anim {
        public static int slide_in=0x7f040000;
        public static int slide_out=0x7f040001;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f060000;
        public static int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static int back01=0x7f020000;
        public static int back02=0x7f020001;
        public static int black=0x7f02000c;
        public static int blue=0x7f02000d;
        public static int doc=0x7f020002;
        public static int folder=0x7f020003;
        public static int ic_launcher=0x7f020004;
        public static int icon=0x7f020005;
        public static int left_arrow=0x7f020006;
        public static int pdf=0x7f020007;
        public static int right_arrow=0x7f020008;
        public static int violet=0x7f02000e;
        public static int white=0x7f02000b;
        public static int zoom_in=0x7f020009;
        public static int zoom_out=0x7f02000a;
    }
    public static final class id {
        public static int action_settings=0x7f09000b;
        public static int btExit=0x7f090009;
        public static int btOK=0x7f09000a;
        public static int etPassword=0x7f090008;
        public static int navigation_next=0x7f090007;
        public static int navigation_page_position_label=0x7f090005;
        public static int navigation_previous=0x7f090006;
        public static int pagenum_edit=0x7f090001;
        public static int pdf_image=0x7f090002;
        public static int username_view=0x7f090000;
        public static int zoom_in=0x7f090004;
        public static int zoom_out=0x7f090003;
    }
    public static final class layout {
        public static int dialog_pagenumber=0x7f030000;
        public static int graphics_view=0x7f030001;
        public static int main=0x7f030002;
        public static int navigation_overlay=0x7f030003;
        public static int pdf_file_password=0x7f030004;
        public static int scroll_layout=0x7f030005;
        public static int dravivio_bt=0x7f030006;
    }
    public static final class menu {
        public static int vision_tek_bt=0x7f080000;
    }
    public static final class string {
        public static int action_settings=0x7f050003;
        public static int app_name=0x7f050001;
        public static int hello=0x7f050000;
        public static int hello_world=0x7f050002;
        public static int version_code=0x7f050005;
        public static int version_name=0x7f050004;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f070000;
        public static int AppTheme=0x7f070001;
    }
}

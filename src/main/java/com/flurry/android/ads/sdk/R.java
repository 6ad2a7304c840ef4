package com.flurry.android.ads.sdk;

public final class R {

    private R() {

        //  no ops
    }

    public static final class anim {

        private anim() {

            //  no ops
        }

        public static final int tile_ad_slide_in_anim;
        public static final int tile_ad_slide_out_anim;

        static {
            tile_ad_slide_in_anim = 2130771998;
            tile_ad_slide_out_anim = 2130771999;
        }

    }

    public static final class integer {

        private integer() {

            //  no ops
        }

        public static final int tile_ad_activity_animation_time = 2131361808;

    }
}

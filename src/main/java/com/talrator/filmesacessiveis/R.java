package com.talrator.filmesacessiveis;

public final class R {
    public static final class drawable {
        public static final int logo_rt = 0x7f030000;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f020000;
    }
}

package me.grantland.autofittextview;

public final class R {
    public static final class attr {
        public static final int minTextSize = 2130772060;
        public static final int precision = 2130772061;
        public static final int sizeToFit = 2130772062;
    }

    public static final class styleable {
        public static final int AutofitTextView_minTextSize = 0;
        public static final int AutofitTextView_precision = 1;
        public static final int AutofitTextView_sizeToFit = 2;
        public static final int[] AutofitTextView = {2130772060, 2130772061, 2130772062};
    }
}

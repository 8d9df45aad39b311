package com.velvanor.libsg;

public final class R {

    public static final class string {
        public static final int PullNotification_cancel=0x7f07002e;
        public static final int PullNotification_ok=0x7f07002f;
        public static final int UpdateChecker_available=0x7f070037;
        public static final int UpdateChecker_button_detail=0x7f070038;
        public static final int UpdateChecker_button_later=0x7f070039;
        public static final int UpdateChecker_button_ok=0x7f07003a;
        public static final int UpdateChecker_button_update=0x7f07003b;
        public static final int UpdateChecker_checking=0x7f07003c;
        public static final int UpdateChecker_error=0x7f07003d;
        public static final int UpdateChecker_not_available=0x7f07003e;

    }
}

package com.ixdaria.alpharupee;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int final_logo = 2131165340;

        public static int ic_launcher_background = 2131165361;

        public static int ic_launcher_foreground = 2131165362;

        public static int logo = 2131165396;

        public static int newpan = 2131165426;
    }

    public static final class id {
        private id() {}

        public static int action_completeVerificationFragment_to_webViewFragment = 2131296314;

        public static int action_fragmentStart_to_stepOneFragment = 2131296318;

        public static int action_fragmentStart_to_webViewFragment = 2131296319;

        public static int action_stepOneFragment_to_webViewFragment = 2131296326;

        public static int action_webViewFragment_to_completeVerificationFragment = 2131296328;

        public static int completeVerificationFragment = 2131296402;

        public static int fragmentStart = 2131296491;

        public static int navigation = 2131296621;

        public static int stepOneFragment = 2131296752;

        public static int stepTwoFragment = 2131296753;

        public static int webViewFragment = 2131296848;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;

        public static int ic_launcher_round = 2131623937;
    }

    public static final class navigation {
        private navigation() {}

        public static int navigation = 2131689472;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131886113;

        public static int gcm_defaultSenderId = 2131886182;

        public static int google_api_key = 2131886189;

        public static int google_app_id = 2131886190;

        public static int google_crash_reporting_api_key = 2131886191;

        public static int google_storage_bucket = 2131886192;

        public static int project_id = 2131886370;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132082688;

        public static int data_extraction_rules = 2132082689;

        public static int file_paths = 2132082690;

        public static int network_security_config = 2132082691;
    }
}

package org.alnetra.org.utilpackg;

public class URLCollection {
    /**
     * Address of the backend that RestClient calls; a run on this machine points it at its own.
     */
    public static String base_url = "https://app-backend.example/";

    /**
     * Both endpoints share one script and are told apart only by the "t" query parameter.
     */
    public static String login_url = "https://app-backend.example/api.php?t=login";

    public static String login_register = "https://app-backend.example/api.php?t=register";
}

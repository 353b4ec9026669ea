package com.dalrolio.privacy.views;

/**
 * A link in the privacy dialog: the text that is linked and the page that it opens.
 */
public class PrivacyUrlModel {
    /**
     * Opens the url in a page that the system picks (a VIEW intent).
     */
    public static final int ACTION_MODE_DEFAULT = 0;

    public String key;
    public String url;
    public int action_mode = ACTION_MODE_DEFAULT;
}

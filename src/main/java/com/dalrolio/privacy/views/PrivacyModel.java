package com.dalrolio.privacy.views;

import java.util.HashMap;
import java.util.Map;

/**
 * The privacy dialog's texts. Each PrivacyUrlModel's key text in content becomes a link.
 */
public class PrivacyModel {
    public String title;
    public String content;
    public String btn_ok;
    public String btn_cancel;
    public Map<Integer, PrivacyUrlModel> privacyUrlModelMap = new HashMap<>();
}

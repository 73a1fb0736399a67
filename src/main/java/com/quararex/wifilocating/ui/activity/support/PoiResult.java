package com.quararex.wifilocating.ui.activity.support;

import java.util.ArrayList;
import java.util.List;

/** The records (ApRecord) that the online AP query returned. */
public final class PoiResult {
    public List items = new ArrayList();
}

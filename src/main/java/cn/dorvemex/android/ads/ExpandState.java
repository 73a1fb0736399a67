package cn.dorvemex.android.ads;

/**
 * DEFAULT while collapsed, EXPAND while the expandable window is shown.
 */
enum ExpandState {
    DEFAULT,
    EXPAND;
}

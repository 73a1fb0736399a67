package cn.dorvemex.android.ads;

/**
 * Declaration order fixes the ordinal() values. Reordering changes them.
 */
enum RunState {
    RUNNING, PAUSE, STOP;
}

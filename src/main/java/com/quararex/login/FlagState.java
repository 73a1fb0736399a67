/*
 * Holds process-wide static flags: an enabled switch with a getter and a setter, ready, active and
 * paused markers, and a start time where -1 means unset.
 */
package com.quararex.login;

/**
 * 标示类
 */
public final class FlagState{
    private static boolean enabled;
    private static boolean ready;
    private static boolean active;
    private static long beginTime;

    static {
        // -1 is the same value that reset() writes back.
        beginTime = -1;
    }

    /**
     * 标示已就绪
     */
    public static void markReady(){
        ready = true;
    }

    /**
     * 设置是否可用
     * @param enabled
     */
    public static void setEnabled(boolean enabled){
        FlagState.enabled = enabled;
    }

    /**
     * 当前是否可用
     * @return
     */
    public static boolean isEnabled(){
        return enabled;
    }

    /**
     * 重置
     */
    public static void reset(){
        // reset clears only active and beginTime. The enabled, ready and paused flags keep their
        // values.
        active = false;
        beginTime = -1;
    }

    /**
     * 是否是活动
     * @return
     */
    public static boolean isActive(){
        return active;
    }

    private static boolean paused;

    /**
     * 标记为暂停
     */
    public static void pause(){
        paused = true;
    }
}

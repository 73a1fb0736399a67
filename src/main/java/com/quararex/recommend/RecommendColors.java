package com.quararex.recommend;

/**
 * Text colours of the download button in its states.
 */
public final class RecommendColors {
    public static int downloadTextColor = 0xFFFFFFFF;
    public static int installedTextColor = 0xFF555555;
    public static int updateTextColor = 0xFFFFFFFF;
}

/*
 * Keeps four path strings in static fields shared by the whole process: header, banner, review
 * page and review history. Each starts null and changes only through its setter, which replaces
 * the value for every caller.
 */
package net.daldanor.sdk.model;

/**
 * Session Holder.
 */
public final class SessionHolder {
    /**
     * There is no instance state; all access goes through the static methods.
     */
    private static String headerPath;
    private static String bannerPath;
    private static String reviewPagePath;
    private static String reviewHistoryPath;

    public static String getHeaderPath() {
        return headerPath;
    }

    public static void setHeaderPath(String value) {
        headerPath = value;
    }

    public static String getBannerPath() {
        return bannerPath;
    }

    public static void setBannerPath(String value) {
        bannerPath = value;
    }

    public static String getReviewPagePath() {
        return reviewPagePath;
    }

    public static void setReviewPagePath(String value) {
        reviewPagePath = value;
    }

    public static String getReviewHistoryPath() {
        return reviewHistoryPath;
    }

    public static void setReviewHistoryPath(String value) {
        reviewHistoryPath = value;
    }

}

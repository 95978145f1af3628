package net.daldanor.sdk.model;

/**
 * Session Holder.
 */
public final class SessionHolder {
    /**
     * These are process-wide static values shared by every caller. Each getter returns null until
     * its setter runs, and a later set overwrites the earlier value.
     */
    private static String firstValue;
    private static String secondValue;
    private static String thirdValue;
    private static String fourthValue;

    public static String getFirstValue() {
        return firstValue;
    }

    public static void setFirstValue(String value) {
        firstValue = value;
    }

    public static String getSecondValue() {
        return secondValue;
    }

    public static void setSecondValue(String value) {
        secondValue = value;
    }

    public static String getThirdValue() {
        return thirdValue;
    }

    public static void setThirdValue(String value) {
        thirdValue = value;
    }

    public static String getFourthValue() {
        return fourthValue;
    }

    public static void setFourthValue(String value) {
        fourthValue = value;
    }

}

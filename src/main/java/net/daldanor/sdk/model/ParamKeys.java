/*
 * Collects parameter and response key names as private static strings. Without accessors they
 * can't be read from outside the class. RequestCallback's factories and the parseFrom methods use
 * the same keys as literals, so a key renamed here must be renamed there too.
 */
package net.daldanor.sdk.model;

/**
 * Listed Param Keys.
 */
public final class ParamKeys {
    private static String clientKey = "client";
    private static String appKey = "app";
    private static String sceneKey = "scene";
    /**
     * Base-param keys: RequestCallback fills adds from stored adiddis and tses from stored
     * trackid, so the stored and sent names differ.
     */
    private static String adIdKey = "adid";
    private static String addsKey = "adds";
    private static String xuniqKey = "xuniq";
    private static String tsesKey = "tses";
    private static String rpKey = "rp";
    private static String creativeKey = "creative";
    private static String videoKey = "video";
    private static String siteKey = "site";
    private static String platformKey = "platform";
    private static String osVerKey = "osver";
    private static String deviceKey = "device";
    private static String sdkVerKey = "sdkver";
    private static String langKey = "lang";
    private static String bosVerKey = "bosver";
    /**
     * These match the keys InitInfo.parseFrom reads.
     */
    private static String adAvKey = "adav";
    private static String osCompVerKey = "oscompver";
    private static String debugKey = "debug";
    private static String nameKey = "name";
    private static String codeKey = "code";
    private static String blacksKey = "blacks";
    private static String hContentsKey = "hcontents";
    private static String vContentsKey = "vcontents";
    private static String sContentsKey = "scontents";
    private static String reviewKey = "review";
    private static String rContentsKey = "rcontents";
    private static String expireKey = "expire";
    private static String visitedKey = "visited";
    private static String scompKey = "scomp";
    private static String optionalKey = "optional";
    private static String evalKey = "eval";
    private static String ttypeKey = "ttype";
    private static String ttimeKey = "ttime";
    private static String eventKey = "event";
    private static String infoKey = "info";
    private static String levelKey = "level";
    private static String expKey = "exp";
    private static String charaKey = "chara";
}

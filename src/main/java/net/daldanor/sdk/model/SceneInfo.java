/*
 * Holds one scene record from a JSON response in thirteen string fields, from app and scene name
 * through rp, creative, video and site to the contents, review, expire and visited values.
 * parseFrom is the only non-private way to fill them, and public getters read every field except
 * the app name.
 */
package net.daldanor.sdk.model;

import net.daldanor.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SceneInfo.
 */
public final class SceneInfo {
    private static final String TAG = "[ORCA] SceneInfo";

    private static int spareA = 0;
    private static int spareB = 1;
    private static int spareC = 0;
    private static int spareD = 1;

    // アプリ名
    private String appName;

    // シーン名
    private String sceneName;

    /**
     * Read from the rp key and exposed through getRpValue.
     */
    private String rpValue;

    private String creative;

    private String video;

    private String site;

    /**
     * The four contents fields come from keys hcontents, vcontents, scontents and rcontents and
     * are kept as raw strings with no further parsing.
     */
    private String hContents;

    private String vContents;

    private String sContents;

    private String review;

    private String rContents;

    private String expire;

    private String visited;

    private void setAppName(String appName) {
        this.appName = appName;
    }

    private void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    private void setRpValue(String rpValue) {
        this.rpValue = rpValue;
    }

    private void setCreative(String creative) {
        this.creative = creative;
    }

    private void setVideo(String video) {
        this.video = video;
    }

    private void setSite(String site) {
        this.site = site;
    }

    private void setHContents(String hContents) {
        this.hContents = hContents;
    }

    private void setVContents(String vContents) {
        this.vContents = vContents;
    }

    private void setSContents(String sContents) {
        this.sContents = sContents;
    }

    private void setReview(String review) {
        this.review = review;
    }

    private void setRContents(String rContents) {
        this.rContents = rContents;
    }

    private void setExpire(String expire) {
        this.expire = expire;
    }

    private String getAppName() {
        return appName;
    }

    private void setVisited(String visited) {
        this.visited = visited;
    }

    public final String getSceneName() {
        return sceneName;
    }

    public final void parseFrom(JSONObject data) {
        // Every key is required and read in this order; a missing one raises JSONException, which
        // is logged. Fields before it take new values and the rest keep their old ones: with
        // review absent, appName through sContents update, while review, rContents, expire and
        // visited stay null on a fresh object. Numeric JSON values are coerced to strings, so a
        // creative of 4 reads as "4".
        try {
            appName = data.getString("app");
            sceneName = data.getString("scene");
            rpValue = data.getString("rp");
            creative = data.getString("creative");
            video = data.getString("video");
            site = data.getString("site");
            hContents = data.getString("hcontents");
            vContents = data.getString("vcontents");
            sContents = data.getString("scontents");
            review = data.getString("review");
            rContents = data.getString("rcontents");
            expire = data.getString("expire");
            visited = data.getString("visited");
        } catch (JSONException e) {
            Logger.error(TAG, "Got exception parsing items.", e);
        }
    }

    public final String getRpValue() {
        return rpValue;
    }

    public final String getCreative() {
        return creative;
    }

    public final String getVideo() {
        return video;
    }

    public final String getSite() {
        return site;
    }

    public final String getHContents() {
        return hContents;
    }

    public final String getVContents() {
        return vContents;
    }

    public final String getSContents() {
        return sContents;
    }

    public final String getReview() {
        return review;
    }

    public final String getRContents() {
        return rContents;
    }

    public final String getExpire() {
        return expire;
    }

    public final String getVisited() {
        return visited;
    }
}

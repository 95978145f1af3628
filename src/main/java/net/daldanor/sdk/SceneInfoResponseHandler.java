/*
 * Handles the scene-info response: on status "OK" with errorCode "0" it walks the client's
 * "|"-separated scene list and, for each scene found in result with a non-empty "rp", parses a
 * SceneInfo, records it in OrcaCore.sceneMap and the client's scene cache, and writes its
 * URL-decoded H, V and R contents to files named after the scene in the app's Orca directory.
 * Other statuses are only logged, and a JSON, encoding or IO error stops the remaining scenes and
 * is logged.
 */
package net.daldanor.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import net.daldanor.sdk.http.RequestCallback;
import net.daldanor.sdk.model.SceneInfo;
import net.daldanor.sdk.util.FileUtils;
import net.daldanor.sdk.util.Logger;
import net.daldanor.sdk.util.Tools;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * シーン情報取得レスポンスハンドラー
 */
final class SceneInfoResponseHandler extends RequestCallback {

    private OrcaCore client;

    SceneInfoResponseHandler(OrcaCore client, Context context, boolean cancel_requests) {
        super(context, false);
        this.client = client;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] response) {
        super.onSuccess(statusCode, headers, response);

        String json = new String(response);

        try {
            JSONObject jsonObj = new JSONObject(json);

            String status = jsonObj.getString("status");
            String errorCode = jsonObj.getString("errorCode");
            String errorMessage = jsonObj.getString("errorMessage");

            if (status != null && status.equals("OK")) {
                if (errorCode.equals("0")) {
                    Logger.debug(client.logTag, "receiveSceneInfo SUCCESS");

                    JSONObject result = jsonObj.getJSONObject("result");
                    SceneInfo sceneInfo = null;
                    // StringTokenizer drops empty tokens, so "a||b" yields scenes a and b; names
                    // absent from result are skipped without a log.
                    StringTokenizer st = new StringTokenizer(client.sceneList, "|");
                    String sceneName = "";
                    JSONObject sceneRes;

                    while (st.hasMoreTokens()) {
                        sceneInfo = new SceneInfo();
                        sceneName = st.nextToken();

                        if (result.has(sceneName)) {
                            sceneRes = result.getJSONObject(sceneName);

                            // A scene object without "rp" makes getString throw, which abandons
                            // this and all later scenes.
                            if (!TextUtils.isEmpty(sceneRes.getString("rp"))) {
                                sceneInfo.parseFrom(sceneRes);
                                OrcaCore.sceneMap.put(sceneName, sceneInfo);
                                // The writes below take the scene name and contents from
                                // sceneCache.getSceneInfo(), not from sceneInfo directly.
                                client.sceneCache.setSceneInfo(sceneInfo);

                                //Write Local Files
                                if (!TextUtils.isEmpty(client.sceneCache.getSceneInfo().getHContents())) {
                                    String orcaDir = Tools.getAppDirectory(client.appContext, "/Orca/");
                                    // The map and cache are already updated when this check fails;
                                    // continue only skips the file writes. A name such as "../x"
                                    // resolves outside the directory and is rejected.
                                    if (!isInsideDirectory(orcaDir, orcaDir + client.sceneCache.getSceneInfo().getSceneName() + "_h")) {
                                        Logger.error(client.logTag, "Invalid scene name: " + client.sceneCache.getSceneInfo().getSceneName());
                                        continue;
                                    }

                                    // URLDecoder turns "+" into a space and %xx escapes into UTF-8
                                    // bytes, and getBytes re-encodes the text in the platform
                                    // default charset.
                                    FileUtils.writeBytes(Tools.getAppDirectory(client.appContext, "/Orca/") + client.sceneCache.getSceneInfo().getSceneName() + "_h", URLDecoder.decode(client.sceneCache.getSceneInfo().getHContents(), "UTF-8").getBytes());

                                    String nodeContent = URLDecoder.decode(client.sceneCache.getSceneInfo().getVContents(), "UTF-8");
                                    // The V file is written only for decoded text of two or more
                                    // characters, so an empty or one-character value leaves no _v
                                    // file.
                                    if (nodeContent.length() > 1) {
                                        FileUtils.writeBytes(Tools.getAppDirectory(client.appContext, "/Orca/") + client.sceneCache.getSceneInfo().getSceneName() + "_v", nodeContent.getBytes());
                                    }

                                    // Unlike V, the R file is always written once H is non-empty.
                                    FileUtils.writeBytes(Tools.getAppDirectory(client.appContext, "/Orca/") + client.sceneCache.getSceneInfo().getSceneName() + "_r", URLDecoder.decode(client.sceneCache.getSceneInfo().getRContents(), "UTF-8").getBytes());
                                } else {
                                    Logger.debug(client.logTag, "Header file is null or empty");
                                }
                            }
                        }
                    }
                } else {
                    Logger.debug(client.logTag, "status = " + status + ", errorMessage = " + errorMessage);
                }
            } else {
                if (status != null && status.equals("NG")) {
                    Logger.debug(client.logTag, "status = " + status + ", errorMessage = " + errorMessage);
                } else {
                    Logger.error(client.logTag, "status is null or invalid");
                }
            }

        } catch (JSONException e) {
            Logger.error(client.logTag, "Got JSONException.", e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(client.logTag, "Got exception Encoding.", e);
        } catch (IOException e) {
            Logger.error(client.logTag, "Got IOException.", e);
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires the base plus
     * a trailing separator as prefix, so with base /x/Orca the target /x/Orca2/a_h fails while
     * /x/Orca/a_h passes. IOException from canonicalization reaches the caller's catch.
     */
    private static boolean isInsideDirectory(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }
}

/*
 * Wraps a SceneInfo with the status and error fields inherited from ResultBase; the reference
 * stays null until set.
 */
package net.daldanor.sdk.model;

/**
 * シーン情報ホルダー.
 */
public final class SceneInfoHolder extends ResultBase {
    private SceneInfo sceneInfo;

    public final SceneInfo getSceneInfo() {
        return sceneInfo;
    }

    public final void setSceneInfo(SceneInfo sceneInfo) {
        this.sceneInfo = sceneInfo;
    }
}

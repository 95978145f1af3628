package net.daldanor.sdk;

/**
 * アクション実行後の処理部分のコールバックを提供するインターフェイスです。
 */
public interface ActionCallback {
    /**
     * アクション実行後の処理をします。
     */
    public void onAction();
}

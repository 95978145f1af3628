/*
 * Callback interface whose one method runs after an action finishes.
 */
package net.daldanor.sdk;

public interface ActionListener {
    /**
     * アクション実行後の処理をします。
     */
    public void onAction();
}

/*
 * Runnable that tells the chrome client of the interface's web view to hide its custom view, and
 * does nothing if that client is null.
 */
package net.daldanor.sdk;

/**
 * Javascript経由でonHideCustomViewを呼び出す際に使用するRunnable
 * <p/>
 * クライアントが設定されている場合のみonHideCustomViewメソッドを呼び出します。
 */
final class HideCustomViewTask implements Runnable {

    private VideoEnabledWebView.JavascriptInterface jsInterface;

    HideCustomViewTask(VideoEnabledWebView.JavascriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }
    @Override
    public final void run()
    {
        if (jsInterface.webView.chromeClient != null) jsInterface.webView.chromeClient.onHideCustomView();
    }
}

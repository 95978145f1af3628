/*
 * Records whichever WebChromeClient is set, in a package-visible field, before passing it to
 * WebView. Page script reaches the nested JavascriptInterface, which holds the view and posts a
 * HideCustomViewTask to the main thread when notifyVideoEnd is called.
 */
package net.daldanor.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebViewに設定されたクライアントを保持し、Javascriptから全画面動画を閉じられるようにするWebView
 */
public class VideoEnabledWebView extends WebView {

    /**
     * Javascriptに"JSI"の名前で公開するインターフェイス
     */
    public static class JavascriptInterface {

        final VideoEnabledWebView webView;

        public JavascriptInterface(VideoEnabledWebView webView) {
            this.webView = webView;
        }

        /**
         * Script calls arrive on a background thread, so work that touches the view is queued on
         * the main looper rather than run here.
         */
        @android.webkit.JavascriptInterface
        public void notifyVideoEnd() {
            // Javascriptのスレッドから呼ばれるため、UIスレッドで閉じる
            new Handler(Looper.getMainLooper()).post(new HideCustomViewTask(this));
        }
    }

    WebChromeClient chromeClient;

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Stored before the super call; other code in the package reads the client from this
        // field.
        chromeClient = client;
        super.setWebChromeClient(client);
    }
}

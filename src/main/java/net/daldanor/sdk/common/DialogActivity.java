/*
 * Shows a full-screen dialog that cannot be cancelled, with a fixed escaped message and one OK
 * button; pressing OK or back finishes the activity.
 */
package net.daldanor.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import net.daldanor.sdk.util.Tools;

public class DialogActivity extends Activity {
  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Called before the dialog is built, because requestWindowFeature only works before the window
    // has content.
    Tools.setFullscreen(this);
    AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);
    builder.setMessage("\u73fe\u5728\u30e1\u30f3\u30c6\u30ca\u30f3\u30b9\u4e2d\u3067\u3059\u3002");
    builder.setPositiveButton("OK", new DialogCloseListener(this));
    builder.setCancelable(false);
    builder.show();
  }
}

/*
 * Finishes the DialogActivity it was built with when a dialog button is clicked, whichever button
 * it was.
 */
package net.daldanor.sdk.common;

import android.content.DialogInterface;

final class DialogCloseListener implements DialogInterface.OnClickListener {
  private DialogActivity activity;

  DialogCloseListener(DialogActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}

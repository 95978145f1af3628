/*
 * Background job started by configure when no advertising id is available: resolves xuniq, stores
 * an empty adid with adiddis "0", then sends init only if an xuniq is stored.
 */
package net.daldanor.sdk;

import net.daldanor.sdk.util.Logger;

final class XuniqInitTask implements Runnable {

	private OrcaCore core;

	XuniqInitTask(OrcaCore orcaCore) {
		this.core = orcaCore;
	}

	@Override
	public final void run() {
		core.resolveXuniq();
		SdkPrefs.putString("adid", "");
		SdkPrefs.putString("adiddis", "0");
		try {
			if (SdkPrefs.hasValue("xuniq", "")) {
				core.sendInit(core.appContext);
			}
		} catch (Exception e) {
			Logger.error(core.logTag, "Got exception sendInit.", e);
		}
	}

}

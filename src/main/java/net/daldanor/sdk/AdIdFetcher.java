/*
 * Runnable that resolves the host's xuniq, asks Google Play services for the advertising ID and
 * its limit-ad-tracking flag, saves them to SdkPrefs as "adid" and "adiddis", and then starts the
 * host's init request when a non-empty "xuniq" is stored.
 */
package net.daldanor.sdk;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import net.daldanor.sdk.util.Logger;

/**
 * GooglePlayServices から広告IDを取得する際に使用するクラス
 */
final class AdIdFetcher implements Runnable {

    private OrcaCore host;

    /**
     * コンストラクタ
     */
    AdIdFetcher(OrcaCore host) {
        this.host = host;
    }

    /**
     * 広告ID取得処理
     */
    @Override
    public final void run() {
        // Runs before the ID lookup and before the "xuniq" check in the finally block.
        host.resolveXuniq();


        String adid = "";
        // 取得に失敗した場合は "0" を保存する
        String adidDis = "0";
        try {
            adid = AdvertisingIdClient.getAdvertisingIdInfo(host.appContext).getId();
            // With limit-ad-tracking on, the ID just read is discarded, so a stored adid of ""
            // with adiddis "1" marks a user who opted out.
            if (AdvertisingIdClient.getAdvertisingIdInfo(host.appContext).isLimitAdTrackingEnabled()) {
                adid = "";
                adidDis = "1";
            } else {
                adidDis = "0";
            }

        } catch (IllegalStateException e) {
            Logger.error(host.logTag, "Got IllegalStateException.", e);
        } catch (GooglePlayServicesRepairableException e) {
            Logger.error(host.logTag, "Got GooglePlayServicesRepairableException.", e);
        } catch (IOException e) {
            Logger.error(host.logTag, "Got IOException.", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            Logger.error(host.logTag, "Got GooglePlayServicesNotAvailableException.", e);
        } finally {
            // Reached after success or any failure; if the first lookup throws, adid "" and
            // adiddis "0" are saved.
            SdkPrefs.putString("adid", adid);
            SdkPrefs.putString("adiddis", adidDis);

            try {
                // Exceptions from sendInit are logged here instead of leaving run.
                if(SdkPrefs.hasValue("xuniq", "")) {
                    host.sendInit(host.appContext);
                }
            } catch (Exception e) {
                Logger.error(host.logTag, "Got exception sendInit.", e);
            }

        }
    }
}

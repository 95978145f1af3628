package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for Amazon Device Messaging on a Fire OS device. No ADM server is reached: on a device
 * made by Amazon, startRegister gives the app a new registration id and startUnregister drops it;
 * like ADM, both answer later, as a REGISTRATION broadcast to the app's ADMMessageReceiver.
 */
public final class ADM {

    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    /** The id the device holds for this app, as ADM keeps it across calls. */
    private static String registrationId;

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void startRegister() {
        Intent answer = newAnswer();
        synchronized (ADM.class) {
            if (!isSupported()) {
                answer.putExtra(EXTRA_ERROR, "SERVICE_NOT_AVAILABLE");
            } else {
                if (registrationId == null) {
                    registrationId = "amzn1.adm-registration.v3." + UUID.randomUUID();
                }
                answer.putExtra(EXTRA_REGISTRATION_ID, registrationId);
            }
        }
        context.sendBroadcast(answer);
    }

    public void startUnregister() {
        Intent answer = newAnswer();
        synchronized (ADM.class) {
            if (!isSupported()) {
                answer.putExtra(EXTRA_ERROR, "SERVICE_NOT_AVAILABLE");
            } else {
                answer.putExtra(EXTRA_UNREGISTERED, registrationId == null ? "" : registrationId);
                registrationId = null;
            }
        }
        context.sendBroadcast(answer);
    }

    private Intent newAnswer() {
        Intent answer = new Intent(ACTION_REGISTRATION);
        answer.addCategory(context.getPackageName());
        answer.setPackage(context.getPackageName());
        return answer;
    }
}

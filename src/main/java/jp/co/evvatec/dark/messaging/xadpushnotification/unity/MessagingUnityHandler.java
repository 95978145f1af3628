/*
 * Forwards the results of messaging setup, registration and unregistration to a Unity game object
 * through UnityPlayer.UnitySendMessage. Each listener callback picks the success or failure method
 * name from its boolean. It sends that name, with an empty message, to the object named in
 * callbackGameObject, so error messages never reach the Unity side. The target name must be set
 * with setCallbackGameObject before results arrive; until then they are dropped.
 */
package jp.co.evvatec.dark.messaging.xadpushnotification.unity;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import jp.co.evvatec.dark.messaging.xadpushnotification.MessagingEventListener;

public class MessagingUnityHandler implements MessagingEventListener.SetupListener,
        MessagingEventListener.RegistrationResultListener {
    // callback
    protected static final String ON_SETUP_SUCCEED = "OnSetupSucceedFromNative";
    protected static final String ON_SETUP_FAILED = "OnSetupFailedFromNative";
    protected static final String ON_REGISTER_SUCCEED = "OnRegisterSucceedFromNative";
    protected static final String ON_REGISTER_FAILED = "OnRegisterFailedFromNative";
    protected static final String ON_UNREGISTER_SUCCEED = "OnUnRegisterSucceedFromNative";
    protected static final String ON_UNREGISTER_FAILED = "OnUnRegisterFailedFromNative";

    /**
     * Name of the receiving game object, read at each callback, so a change affects only later
     * results.
     */
    protected String callbackGameObject;

    public MessagingUnityHandler() {
    }

    @Override
    public void onSetupResult(boolean succeed) {
        if (isValidGameObjectName()) {
            // For example, succeed false sends OnSetupFailedFromNative to the named object.
            UnityPlayer.UnitySendMessage(callbackGameObject,
                    succeed ? ON_SETUP_SUCCEED : ON_SETUP_FAILED, "");
        }
    }

    @Override
    public void onRegisterNotification(boolean succeed, String errorMessage) {
        if (isValidGameObjectName()) {
            UnityPlayer.UnitySendMessage(callbackGameObject,
                    succeed ? ON_REGISTER_SUCCEED : ON_REGISTER_FAILED, "");
        }
    }

    @Override
    public void onUnRegisterNotification(boolean succeed, String errorMessage) {
        if (isValidGameObjectName()) {
            UnityPlayer.UnitySendMessage(callbackGameObject,
                    succeed ? ON_UNREGISTER_SUCCEED : ON_UNREGISTER_FAILED, "");
        }
    }

    public String getCallbackGameObject() {
        return callbackGameObject;
    }

    public void setCallbackGameObject(String callbackGameObject) {
        this.callbackGameObject = callbackGameObject;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either value suppresses every send.
     */
    protected boolean isValidGameObjectName() {
        return !TextUtils.isEmpty(callbackGameObject);
    }
}

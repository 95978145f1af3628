/*
 * Groups the three callback interfaces of the messaging code: registration-ID delivery, the
 * external-server register and unregister result, and setup completion. Each one offers a NULL
 * instance that does nothing, which callers use in place of a missing listener.
 * createCommunicationWithExternalServerTask, for example, replaces a null
 * RegistrationResultListener this way, so it can call the listener without checking for null.
 */
package jp.co.evvatec.dark.messaging.xadpushnotification;

public interface MessagingEventListener {

    /**
     * プッシュ通知への登録完了時に成功呼び出されるリスナ
     */
    public interface RegistrationIDListener {

        /**
         * A shared no-op, so code can call the listener without a null check.
         */
        public static final RegistrationIDListener NULL = new RegistrationIDListener() {
            @Override
            public void onGotRegistrationID(boolean successObtainingID, String registrationId) {
            }
        };

        /**
         * @param registrationId IDの取得に成功した場合はRegistrationIDが、
         *            失敗時は空文字列になります。
         */
        public void onGotRegistrationID(boolean successObtainingID, String registrationId);
    }

    /**
     * プッシュ通知に対する登録時にリモートから通知されるリスナ
     */
    public interface RegistrationResultListener {

        public static final RegistrationResultListener NULL = new RegistrationResultListener() {
            @Override
            public void onUnRegisterNotification(boolean result, String error) {
            }

            @Override
            public void onRegisterNotification(boolean result, String error) {
            }
        };

        /**
         * The external-server task calls this only for the register path, with a status message as
         * the second argument on success as well as failure.
         */
        public void onRegisterNotification(boolean registerSucceeded, String errorMessage);

        public void onUnRegisterNotification(boolean unregisterSucceeded, String errorMessage);
    }

    /**
     * Messaging系の初期セットアップが完了したときに呼ばれるのを期待するリスナ
     */
    public interface SetupListener {

        public static final SetupListener NULL = new SetupListener() {
            @Override
            public void onSetupResult(boolean result) {
            }
        };

        public void onSetupResult(boolean result);

    }
}

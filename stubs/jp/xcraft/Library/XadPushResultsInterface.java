package jp.xcraft.Library;

/**
 * Stand-in for the XadPush push-server SDK: the callback each call of XadPush answers through.
 */
public interface XadPushResultsInterface {

    void xadDidReceiveResultSetToken(boolean result);

    void xadDidReceiveResultSendQueue(boolean result);

    void xadDidReceiveResultInitAws(boolean result);

    void xadDidReceiveResultChangeState(boolean result);
}

package jp.co.evvatec.dark.messaging.xadpushnotification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activityのイベント発生時にコールバックされるメソッドをまとめたインターフェース
 * 実際の処理は、実装クラスに報告される
 * また、イベント発生時に実施する処理が完了したかは結果はメソッドの戻り値に明示される
 * falseが返却された場合に呼び出し元に処理を投げる、trueの場合は実装クラス内で完結するのを想定しているので注意
 */
public interface ActivityEventWrapper {

    /**
     * ActivityのonCreate()時にコールされる
     *
     * @param owner               イベント発生元になったActivity
     * @param fromMainActivity    true:メインActivityから呼び出された場合
     * @param savedInstanceState Bundle
     * @return true:処理済の場合 false:未処理の場合
     */
    boolean onCreate(Activity owner, boolean fromMainActivity, Bundle savedInstanceState);

    /**
     * ActivityのonDestroy()時にコールされる
     *
     * @param owner      イベント発生元になったActivity
     * @param fromMainActivity true:メインActivityから呼び出された場合
     * @return true:処理済の場合 false:未処理の場合
     */
    boolean onDestroy(Activity owner, boolean fromMainActivity);

    /**
     * ActivityのonResume()時にコールされる
     *
     * @param owner      イベント発生元になったActivity
     * @param fromMainActivity true:メインActivityから呼び出された場合
     * @return true:処理済の場合 false:未処理の場合
     */
    boolean onResume(Activity owner, boolean fromMainActivity);

    /**
     * ActivityのonPause()時にコールされる
     *
     * @param owner      イベント発生元になったActivity
     * @param fromMainActivity true:メインActivityから呼び出された場合
     * @return true:処理済の場合 false:未処理の場合
     */
    boolean onPause(Activity owner, boolean fromMainActivity);

    /**
     * ActivityのonActivityResult()時にコールされる
     *
     * @param owner      イベント発生元になったActivity
     * @param fromMainActivity true:メインActivityから呼び出された場合
     * @param requestCode 子Activityを呼び出す際に指定した値
     * @param resultCode  子Activityの処理結果
     * @param data        子ActivityからのIntent
     * @return true:処理済の場合 false:未処理の場合
     */
    boolean onActivityResult(Activity owner, boolean fromMainActivity, int requestCode, int resultCode, Intent data);

    /**
     * ActivityのonNewIntent()時にコールされる
     *
     * @param owner      イベント発生元になったActivity
     * @param fromMainActivity true:メインActivityから呼び出された場合
     * @param intent     Intent
     * @return true:処理済の場合 false:未処理の場合
     */
    boolean onNewIntent(Activity owner, boolean fromMainActivity, Intent intent);

}

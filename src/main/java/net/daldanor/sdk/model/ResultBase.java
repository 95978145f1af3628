/*
 * Base for the result holders, carrying a status, error code and error message as strings. All
 * instance accessors are private, so subclasses such as SceneInfoHolder cannot read or set these
 * fields through them. The static strings hold the keys status, errorCode, errorMessage and result
 * and the values OK and NG, and the int constants are named after their numeric values.
 */
package net.daldanor.sdk.model;

/**
 * 基本のリザルト。
 */
public class ResultBase {
    private static String statusKey = "status";
    private static String errorCodeKey = "errorCode";
    private static String errorMessageKey = "errorMessage";
    private static String resultKey = "result";

    private static String okValue = "OK";
    private static String ngValue = "NG";

    private static int noneCode = 0;
    private static int CODE_ONE = 1;
    private static int CODE_TEN = 10;
    private static int CODE_ELEVEN = 11;
    private static int CODE_TWELVE = 12;
    private static int CODE_THIRTEEN = 13;
    private static int CODE_FOURTEEN = 14;
    private static int CODE_FIFTEEN = 15;
    private static int CODE_SIXTEEN = 16;
    private static int CODE_SEVENTEEN = 17;
    private static int CODE_NINETY = 90;
    private static int CODE_NINETY_NINE = 99;

    private String status;
    private String errorCode;
    private String errorMessage;

    private String getStatus() {
        return status;
    }

    private void setStatus(String status) {
        this.status = status;
    }

    private String getErrorCode() {
        return errorCode;
    }

    private void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    private String getErrorMessage() {
        return errorMessage;
    }

    private void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

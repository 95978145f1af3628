/*
 * Wraps an InitInfo together with the status and error fields inherited from ResultBase.
 */
package net.daldanor.sdk.model;

/**
 * InitInfoホルダー。
 */
public final class InitInfoHolder extends ResultBase {
    private InitInfo initInfo;

    public final InitInfo getInitInfo() {
        return initInfo;
    }

    public final void setInitInfo(InitInfo initInfo) {
        this.initInfo = initInfo;
    }
}

package jp.co.evvatec.dark;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the app package plus ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE =
                "jp.co.evvatec.dark.permission.C2D_MESSAGE";
    }
}

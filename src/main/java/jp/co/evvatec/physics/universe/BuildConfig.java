package jp.co.evvatec.physics.universe;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

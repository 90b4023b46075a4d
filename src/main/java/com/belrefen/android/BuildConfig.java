package com.belrefen.android;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

package com.welnorex.frame;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

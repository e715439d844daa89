package com.pelronor.dyzhrs;

public final class Manifest {
  /**
   * Permission names declared for this package, each prefixed with the package name
   * "com.pelronor.dyzhrs.permission.".
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.pelronor.dyzhrs.permission.JPUSH_MESSAGE";
    public static final String YH="com.pelronor.dyzhrs.permission.YH";
  }
}

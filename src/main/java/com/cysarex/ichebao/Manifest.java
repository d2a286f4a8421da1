/*
 * Holds the custom permission string declared for push messages.
 */
package com.cysarex.ichebao;

public final class Manifest {
  public static final class permission {
    /**
     * 自定义权限
     */
    public static final String JPUSH_MESSAGE = "com.cysarex.ichebao.permission.JPUSH_MESSAGE";
  }
}

/*
 * Fixed integer ids for binding property names, matching DataBinderMapperImpl's name lookup.
 */
package com.cysarex.ichebao;

public class BR {
  public static final int _all = 0;

  public static final int vehicle = 1;
}

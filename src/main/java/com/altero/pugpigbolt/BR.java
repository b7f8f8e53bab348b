/*
 * Holds the integer ids that a binding's setVariable compares against to route a variable to its
 * setter.
 */
package com.altero.pugpigbolt;

/**
 * Ids of the bindable properties, as listed in DataBinderMapperImpl's InnerBrLookup: 0 stands for
 * all properties and 1 for the theme variable of every layout.
 */
public class BR {
  public static final int _all = 0;

  public static final int theme = 1;
}

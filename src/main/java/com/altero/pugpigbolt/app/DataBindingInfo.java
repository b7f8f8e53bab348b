/*
 * Empty public class with no fields or methods, so it carries no behaviour.
 */
package com.altero.pugpigbolt.app;

public class DataBindingInfo {
}

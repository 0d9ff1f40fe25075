/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.zallatra.ui.interfaces;

public class ExoPlayerManager {
}

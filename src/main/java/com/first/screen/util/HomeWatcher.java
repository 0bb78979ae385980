package com.first.screen.util;

/**
 * Splash keeps a field of this type and never uses it.
 */
public class HomeWatcher {
}

package com.prinerex;

/**
 * Font style stored by name in Preferences; Medium is the default.
 */
public enum FontStyle {
    Medium
}

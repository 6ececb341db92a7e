package com.Temp;

/**
 * Only the type of an unused field.
 */
public class codeAdpter {
}

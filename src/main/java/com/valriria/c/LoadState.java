/*
 * Two states an ad load can be in: Ready or Destroyed.
 */
package com.valriria.c;

public enum LoadState {
    Ready,
    Destroyed
}

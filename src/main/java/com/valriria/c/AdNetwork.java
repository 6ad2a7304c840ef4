/*
 * Two ad network constants, with ordinals 0 and 1 in declared order.
 */
package com.valriria.c;

public enum AdNetwork {
    AdMob, Ironsrc
}

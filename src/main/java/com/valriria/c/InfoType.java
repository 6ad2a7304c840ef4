/*
 * Three info kinds: Infos, Location and LastLocation.
 */
package com.valriria.c;

public enum InfoType {
    Infos,
    Location,
    LastLocation
}

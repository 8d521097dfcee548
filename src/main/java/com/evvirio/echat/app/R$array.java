package com.evvirio.echat.app;

/**
 * Holds the ID of the array resource named type, not the array's elements.
 */
public final class R$array
{
    public static final int type = 2131296256;
}

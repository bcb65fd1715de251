package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

/**
 * carries a packed sway value.
 */
public interface SwayVertex
{
    /**
     * Returns the packed sway value as stored.
     */
    int linggango$sway();

    /**
     * Stores the packed value; no unpacking happens here.
     */
    void linggango$setSway(int sway);
}

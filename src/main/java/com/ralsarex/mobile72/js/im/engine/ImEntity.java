/*
 * Abstract base for entities that expose an Address.
 */
package com.ralsarex.mobile72.js.im.engine;

public abstract class ImEntity {
    public abstract Address getAddress();
}

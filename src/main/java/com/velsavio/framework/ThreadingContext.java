package com.velsavio.framework;

/**
 * Where Velsavio.queueEvent runs its work.
 */
public enum ThreadingContext {
    AndroidUi
}

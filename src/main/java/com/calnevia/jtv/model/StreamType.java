package com.calnevia.jtv.model;

/**
 * Station.streamType falls back to MAIN when given null. Serialized by constant name.
 */
public enum StreamType {
    MAIN,
    LINK,
    TELE,
    GL
}

package com.calnevia.jtv.model;

/**
 * Station.type falls back to SARASARI when given null. Serialized by constant name.
 */
public enum TabCategory {
        SARASARI,
        OSTANI,
        MAHVARE,
        FAVORITES,
        OTHERS
}

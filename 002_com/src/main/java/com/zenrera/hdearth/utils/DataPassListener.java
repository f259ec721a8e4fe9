/*
 * A single-method callback that hands a string named json to its receiver.
 */
package com.zenrera.hdearth.utils;

public interface DataPassListener {
    void onDataPass(String json);
}

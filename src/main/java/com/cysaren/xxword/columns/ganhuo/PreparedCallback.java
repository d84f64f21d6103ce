/*
 * Callback with no arguments, run once something becomes prepared.
 */
package com.cysaren.xxword.columns.ganhuo;

public interface PreparedCallback {
   void onPrepared();
}

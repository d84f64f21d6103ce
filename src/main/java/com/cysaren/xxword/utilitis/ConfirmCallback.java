/*
 * Callback pair for a confirm-or-cancel choice, with one method per outcome.
 */
package com.cysaren.xxword.utilitis;

public interface ConfirmCallback {

    void onConfirm();

    void onCancel();

}

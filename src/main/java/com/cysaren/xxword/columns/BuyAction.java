/*
 * Runnable that fits the text of one goBuy payment button, chosen by action: 0 picks wxBuyButton,
 * 1 picks aliBuyButton and any other value picks codePayButton, each passed to
 * AppHelper.fitButtonText.
 */
package com.cysaren.xxword.columns;

import app.focus.AppHelper;

public final class BuyAction implements Runnable {
    public final int action;
    public final goBuy buy;

    public BuyAction(goBuy buy, int action) {
        this.action = action;
        this.buy = buy;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                AppHelper.fitButtonText(this.buy.wxBuyButton);
                break;
            case 1:
                AppHelper.fitButtonText(this.buy.aliBuyButton);
                break;
            default:
                AppHelper.fitButtonText(this.buy.codePayButton);
                break;
        }
    }
}

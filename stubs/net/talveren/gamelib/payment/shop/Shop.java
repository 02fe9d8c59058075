/*
 * Stand-in for the billing library's shop. There is no store here: no purchase is ever started and
 * nothing is paid, so no activity result is its own.
 */
package net.talveren.gamelib.payment.shop;

import android.content.Intent;

public class Shop {
    private static final Shop instance = new Shop();

    public static Shop getInstance() {
        return instance;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

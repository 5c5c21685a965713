package com.velnetor.walletpaylib.ui;

/**
 * Whose payment password is being set: a person's or a company account's.
 */
public enum SetPwdState {
    NORMAL, COMPANY
}

/*
 * Stand-in: the platform's screen that binds an anonymous user to an account, which this part
 * of the program does not hold. Sign-in services are not rebuilt here; the forum screen's login
 * link starts this empty screen for an anonymous user.
 */
package com.obsatix.android;

/**
 * Declares no members, so it only shows what BaseActivity and Activity give by default.
 */
public class BindRegisterActivity extends BaseActivity {
}

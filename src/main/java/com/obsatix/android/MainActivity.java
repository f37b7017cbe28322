/*
 * Stand-in: the platform's sign-in screen, which this part of the program does not hold.
 * Sign-in services are not rebuilt here; the forum screen's login link starts this empty screen.
 */
package com.obsatix.android;

/**
 * Empty; the forum test expects this screen when the saved user has an email.
 */
public class MainActivity extends BaseActivity {
}

package com.jalvonex.oularapp.lib;

/**
 * The share settings of custom.xml; the configuration sets none yet.
 */
public class AppShare {
}

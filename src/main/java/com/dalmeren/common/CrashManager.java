/*
 * Empty class with no members, kept by the Keep annotation.
 */
package com.dalmeren.common;

import androidx.annotation.Keep;

@Keep
public class CrashManager {
}

/*
 * Declares an empty final class with no fields or methods.
 */
package com.netease.ntunisdk;

public final class SdkMPayAssistant$2$$ExternalSyntheticBackport0 {
}

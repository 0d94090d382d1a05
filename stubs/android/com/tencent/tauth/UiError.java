// Stand-in for the Tencent SDK's error value.
package com.tencent.tauth;

/**
 * Carries no code or message, unlike the SDK's UiError.
 */
public class UiError {
}

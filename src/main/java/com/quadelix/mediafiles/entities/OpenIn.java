/*
 * Two choices, default app or always ask, kept from shrinking by @Keep.
 */
package com.quadelix.mediafiles.entities;

import androidx.annotation.Keep;

@Keep
public enum OpenIn {
  DEFAULT_APP, ALWAYS_ASK
}

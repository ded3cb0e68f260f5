/*
 * Three media kinds, video, audio and image, kept from shrinking by @Keep.
 */
package com.quadelix.mediafiles.entities;

import androidx.annotation.Keep;

@Keep
public enum MediaType {
  VIDEO, AUDIO, IMAGE
}

/*
 * Four sort orders: by name or by date, each ascending or descending.
 */
package com.quadelix.mediafiles.entities;

import androidx.annotation.Keep;

@Keep
public enum FileSort {
  NAME_ASC, NAME_DESC, DATE_ASC, DATE_DESC
}

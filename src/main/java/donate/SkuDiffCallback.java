/*
 * Tells DiffUtil how to match SkuState items between an old and a new list: identity uses equals
 * on the whole state, while content equality looks only at the SKU id.
 */
package donate;

import androidx.recyclerview.widget.DiffUtil;

import app.billing.SkuState;

import com.android.billingclient.api.SkuDetails;

import kotlin.jvm.internal.Intrinsics;

final class SkuDiffCallback extends DiffUtil.ItemCallback<SkuState> {
  public static final SkuDiffCallback INSTANCE = new SkuDiffCallback();

  private SkuDiffCallback() {
  }

  @Override
  public boolean areItemsTheSame(SkuState oldItem, SkuState newItem) {
    return Intrinsics.areEqual(oldItem, newItem);
  }

  // Items are compared by their SKU id only
  @Override
  public boolean areContentsTheSame(SkuState oldItem, SkuState newItem) {
    // A state without details counts as having a null id, so two states that both lack details
    // compare as the same content.
    SkuDetails oldDetails = oldItem.getDetails();
    String oldSku = oldDetails != null ? oldDetails.getSku() : null;
    final SkuDetails newDetails = newItem.getDetails();
    return Intrinsics.areEqual(oldSku, newDetails != null ? newDetails.getSku() : null);
  }
}

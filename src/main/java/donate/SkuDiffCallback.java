package donate;

import androidx.recyclerview.widget.DiffUtil;

import billing.SkuItem;

import com.android.billingclient.api.SkuDetails;

import x6.h_2;

final class SkuDiffCallback extends DiffUtil.ItemCallback<SkuItem> {
  /**
   * Shared stateless instance; the private constructor keeps it the only one.
   */
  public static final SkuDiffCallback INSTANCE = new SkuDiffCallback();

  private SkuDiffCallback() {
  }

  @Override
  public boolean a(SkuItem oldItem, SkuItem newItem) {
    return h_2.a(oldItem, newItem);
  }

  // Items are compared by their SKU id only
  @Override
  public boolean b(SkuItem oldItem, SkuItem newItem) {
    SkuDetails oldDetails = oldItem.getSkuDetails();
    // A missing SkuDetails gives a null id, so two items without details are compared as null
    // against null.
    String oldSku = oldDetails != null ? oldDetails.getSku() : null;
    final SkuDetails newDetails = newItem.getSkuDetails();
    return h_2.a(oldSku, newDetails != null ? newDetails.getSku() : null);
  }
}

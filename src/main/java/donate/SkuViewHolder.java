/*
 * Binds one SkuState to a row and builds the display text for a SKU. bind pushes the holder
 * itself, its fixed highlight flag and the state into the data binding, and getOnItemClicked
 * exposes the adapter's callback through the holder. formatTitle delegates to the shared
 * SkuTitleFormatter, which joins the donate text, the price and a string resource named after the
 * SKU id, and adds the no-ads text for non-highlighted rows.
 */
package donate;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.SkuState;

import com.android.billingclient.api.SkuDetails;
import com.quadelix.mediafiles.R;

import databinding.SkuItemBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class SkuViewHolder extends RecyclerView.ViewHolder {
  public static final SkuViewHolder.SkuTitleFormatter Companion = new SkuViewHolder.SkuTitleFormatter();
  private final SkuItemBinding binding;
  private final Function1<SkuState, Unit> onItemClicked;
  private final boolean highlighted;

  public SkuViewHolder(SkuItemBinding binding, Function1<? super SkuState, Unit> onItemClicked, boolean highlighted) {
    super(binding.getRoot());
    this.binding = binding;
    this.onItemClicked = (Function1)onItemClicked;
    this.highlighted = highlighted;
  }

  public final void bind(SkuState sku) {
    // A recycled holder is rebound with the new state on every bind but keeps the highlight flag
    // it was created with.
    this.binding.setViewHolder(this);
    this.binding.setHighlighted(this.highlighted);
    this.binding.setSku(sku);
  }

  public final Function1<SkuState, Unit> getOnItemClicked() {
    return this.onItemClicked;
  }

  public static final String formatTitle(Context context, SkuDetails skuDetails, boolean highlighted) {
    return Companion.buildTitle(context, skuDetails, highlighted);
  }

  public static final class SkuTitleFormatter {
    private SkuTitleFormatter() {
    }

    public final String buildTitle(Context context, SkuDetails skuDetails, boolean highlighted) {
      String text;
      if (!highlighted) {
        // For in-app SKUs the number inside the SKU id decides whether the no-ads note is left out
        boolean withoutNoAdsText = false;
        if (Intrinsics.areEqual(skuDetails.getType(), "inapp")) {
          String sku = skuDetails.getSku();
          // Every non-digit is stripped from the SKU id and the remainder is parsed; an id with no
          // digits leaves an empty string, which Integer.parseInt rejects with
          // NumberFormatException.
          withoutNoAdsText = Integer.parseInt((new kotlin.text.Regex("\\D+")).replace(sku, "")) < 0;
        }

        if (!withoutNoAdsText) {
          Object donateText = context.getString(R.string.donate_text);
          Object[] formatArgs = new Object[]{donateText, skuDetails.getPrice(), null, null};
          String sku = skuDetails.getSku();
          formatArgs[2] = this.resolveStringResource(context, sku);
          formatArgs[3] = context.getString(R.string.donate_dialog_item_no_ads_text);
          text = context.getString(R.string.ph_space_4s, formatArgs);
          return text;
        }
      }

      // Highlighted rows, and non-highlighted rows flagged withoutNoAdsText, use the
      // three-argument format without the no-ads text.
      text = context.getString(R.string.donate_text);
      Object[] formatArgs = new Object[]{text, skuDetails.getPrice(), null};
      String sku = skuDetails.getSku();
      formatArgs[2] = this.resolveStringResource(context, sku);
      text = context.getString(R.string.ph_space_3s, formatArgs);
      return text;
    }

    private final String resolveStringResource(Context context, String resourceName) {
      // Looks up a string resource whose name equals the SKU id in the app's own package; if none
      // exists, getIdentifier returns 0 and getString throws Resources.NotFoundException.
      String text = context.getString(context.getResources().getIdentifier(resourceName, "string", context.getPackageName()));
      return text;
    }
  }
}

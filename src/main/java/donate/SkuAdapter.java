/*
 * Shows a list of SkuState items in a RecyclerView, using SkuDiffCallback to work out what changed
 * when a new list is submitted. Each row is inflated from SkuItemBinding and handed to a
 * SkuViewHolder with the click callback and the current highlight flag.
 */
package donate;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ListAdapter;

import app.billing.SkuState;

import databinding.SkuItemBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SkuAdapter extends ListAdapter<SkuState, SkuViewHolder> {
  private final LayoutInflater inflater;
  private final Function1<SkuState, Unit> onItemClicked;
  private boolean highlighted;

  public SkuAdapter(LayoutInflater inflater, boolean highlighted, Function1<? super SkuState, Unit> onItemClicked) {
    super(SkuDiffCallback.INSTANCE);
    this.inflater = inflater;
    this.highlighted = highlighted;
    this.onItemClicked = (Function1)onItemClicked;
  }

  @Override
  public void onBindViewHolder(SkuViewHolder holder, int position) {
    holder.bind(this.getItem(position));
  }

  @Override
  public SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    SkuItemBinding binding = SkuItemBinding.inflate(this.inflater, parent, false);
    return new SkuViewHolder(binding, this.onItemClicked, this.highlighted);
  }

  /**
   * Only holders created after this call see the new value, because the flag is copied into each
   * SkuViewHolder when it is created and existing rows keep their own.
   */
  public final void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }
}

package donate;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ListAdapter;

import billing.SkuItem;

import databinding.SkuItemBinding;

import l6.n_2;

import w6.l_2;

public final class SkuAdapter extends ListAdapter<SkuItem, SkuViewHolder> {
  private final LayoutInflater inflater;
  private final l_2<SkuItem, n_2> onItemClicked;
  private boolean highlighted;

  public SkuAdapter(LayoutInflater inflater, boolean highlighted, l_2<? super SkuItem, n_2> onItemClicked) {
    // The diff callback decides which list changes become moves, inserts or rebinds.
    super(SkuDiffCallback.INSTANCE);
    this.inflater = inflater;
    this.highlighted = highlighted;
    this.onItemClicked = (l_2)onItemClicked;
  }

  @Override
  public void onBindViewHolder(SkuViewHolder holder, int position) {
    Object item = this.getItem(position);
    holder.bind((SkuItem)item);
  }

  @Override
  public SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    SkuViewHolder.SkuTitleFormatter companion = SkuViewHolder.Companion;
    SkuItemBinding binding = SkuItemBinding.inflate(this.inflater, parent, false);
    // The flag is copied into each holder at creation. setHighlighted affects only holders created
    // later, and existing ones keep their old value.
    return new SkuViewHolder(binding, this.onItemClicked, this.highlighted);
  }

  public final void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }
}

/*
 * Shows the donation choices in an alert dialog whose content comes from the hosting activity
 * through Listener. The activity supplies the items, the running total and the ad status, and it
 * is told which item was tapped. onCreateDialog reads this state once, when the dialog is created,
 * and builds the whole view from it. A tap forwards the item's details and closes the dialog.
 */
package donate;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.billing.AdStatus;
import app.billing.SkuState;

import com.android.billingclient.api.SkuDetails;
import com.quadelix.mediafiles.R;

import databinding.LayoutDonateDlgBinding;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public final class DonateDialog extends DialogFragment {
  /**
   * The tests find the shown dialog through findFragmentByTag with this tag.
   */
  public static final String TAG = "DonateDialog";

  public static DonateDialog newInstance() {
    return new DonateDialog();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The host activity must implement Listener, or this cast fails.
    Listener listener = (Listener) requireActivity();
    LayoutInflater inflater = LayoutInflater.from(requireContext());
    LayoutDonateDlgBinding binding = LayoutDonateDlgBinding.inflate(inflater);
    // The lambda returns Unit.INSTANCE because SkuAdapter takes a Kotlin function.
    SkuAdapter adapter = new SkuAdapter(inflater, listener.getAdStatus() == AdStatus.NO_ADS, sku -> {
      listener.onSkuClicked(sku.getDetails());
      dismiss();
      return Unit.INSTANCE;
    });
    // Items with null details are dropped, so the list can be shorter than getSkuList or even
    // empty.
    List<SkuState> items = new ArrayList<>();
    for (SkuState sku : listener.getSkuList()) {
      if (sku.getDetails() != null) {
        items.add(sku);
      }
    }
    adapter.submitList(items);
    binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    binding.recyclerView.setAdapter(adapter);
    int total = listener.getDonationTotal();
    binding.total.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
    binding.total.setText(getString(R.string.donate_total, total));
    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.donate_text)
        .setView(binding.getRoot())
        .create();
  }

  public interface Listener {
    List<SkuState> getSkuList();

    int getDonationTotal();

    AdStatus getAdStatus();

    void onSkuClicked(SkuDetails skuDetails);
  }
}

/*
 * Maps layout resource ids to their generated binding classes for the data binding runtime. Each
 * call checks that the inflated view's tag matches the layout before building the binding. It also
 * looks up layout ids from tag strings and BR ids from names, and reports the base adapters mapper
 * as its only dependency. Three tables are kept in step: layoutIds, the switch cases and
 * InnerLayoutIdLookup.
 */
package com.quadelix.mediafiles;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import binding.ActivityMainBindingImpl;
import binding.DialogPrivacyPolicyBindingImpl;
import binding.LayoutDonateDlgBindingImpl;
import binding.LayoutDonateItemDlgBindingImpl;
import binding.PlaylistBackItemBindingImpl;
import playlist.binding.PlaylistFolderItemBindingImpl;
import playlist.binding.PlaylistMediaItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps each layout resource id to a local case number from 1 to 7; the switch in getDataBinder
   * depends on these numbers.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(7);

  static {
    layoutIds.put(R.layout.activity_main, 1);
    layoutIds.put(R.layout.dialog_privacy_policy, 2);
    layoutIds.put(R.layout.layout_donate_dlg, 3);
    layoutIds.put(R.layout.layout_donate_item_dlg, 4);
    layoutIds.put(R.layout.playlist_back_item, 5);
    layoutIds.put(R.layout.playlist_folder_item, 6);
    layoutIds.put(R.layout.playlist_media_item, 7);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an id that is not in the table, so 0 means the layout is
    // not handled here.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag identifies which layout variant was inflated. A view of a known layout that has no
      // tag is an error, not a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // For example, R.layout.playlist_folder_item gives case 6, and only the tag
          // "layout/playlist_folder_item_0" builds a PlaylistFolderItemBindingImpl. Any other tag
          // throws.
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/dialog_privacy_policy_0".equals(tag)) {
            return new DialogPrivacyPolicyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_privacy_policy is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/layout_donate_dlg_0".equals(tag)) {
            return new LayoutDonateDlgBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_donate_dlg is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/layout_donate_item_dlg_0".equals(tag)) {
            return new LayoutDonateItemDlgBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_donate_item_dlg is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/playlist_back_item_0".equals(tag)) {
            return new PlaylistBackItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for playlist_back_item is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/playlist_folder_item_0".equals(tag)) {
            return new PlaylistFolderItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for playlist_folder_item is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/playlist_media_item_0".equals(tag)) {
            return new PlaylistMediaItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for playlist_media_item is invalid. Received: " + tag);
        }
      }
    }
    // Null means the layout is unknown to this mapper, which leaves the lookup to other mappers.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty view array yields null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    // For a known layout this only checks that the first view has a tag. Every path through this
    // method then returns null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // An unknown tag gives 0, the same "not found" value that layoutIds uses.
    Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id that has no entry.
    return InnerBrLookup.sKeys.get(localId);
  }

  private static class InnerBrLookup {
    /**
     * The capacity of 12 matches the 12 entries with ids 0 through 11.
     */
    static final SparseArray<String> sKeys = new SparseArray<>(12);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "folder");
      sKeys.put(2, "listener");
      // the media item notifies selected as 3, the folder item as 4
      sKeys.put(3, "selected");
      sKeys.put(4, "selected");
      sKeys.put(5, "hasStoragePermission");
      sKeys.put(6, "viewModel");
      sKeys.put(7, "files");
      sKeys.put(8, "file");
      sKeys.put(9, "highlighted");
      sKeys.put(10, "sku");
      sKeys.put(11, "viewHolder");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The tag keys here must match the strings tested in getDataBinder, or getLayoutId and
     * getDataBinder will disagree.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<>(7);

    static {
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/dialog_privacy_policy_0", R.layout.dialog_privacy_policy);
      sKeys.put("layout/layout_donate_dlg_0", R.layout.layout_donate_dlg);
      sKeys.put("layout/layout_donate_item_dlg_0", R.layout.layout_donate_item_dlg);
      sKeys.put("layout/playlist_back_item_0", R.layout.playlist_back_item);
      sKeys.put("layout/playlist_folder_item_0", R.layout.playlist_folder_item);
      sKeys.put("layout/playlist_media_item_0", R.layout.playlist_media_item);
    }
  }
}

/*
 * Concrete binding for a playlist folder row. Setters store the folder, listener and selection
 * flag, mark bits in mDirtyFlags and request a rebind; executeBindings later reads and clears
 * those bits so it updates only the views they affect. The selection flag is an ObservableBoolean
 * registered in local slot 0, so flipping it re-marks its bit through onFieldChange without a
 * setter call. One ClickCallback on the card routes clicks to onClick, which hands the current
 * folder to the listener's onFileClick. When selected, the date is hidden and the name shows the
 * storage label; otherwise the date is visible and the name is the folder's name.
 */
package playlist.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.mediainfo.StorageUtils;
import app.mediainfo.ViewUtilsKt;

import callback.ClickCallback;

import com.quadelix.mediafiles.R;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import playlist.FolderItemViewHolder;

public class PlaylistFolderItemBindingImpl extends PlaylistFolderItemBinding implements ClickCallback.Listener {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;  private static final SparseIntArray sViewsWithIds 
          = new SparseIntArray();    
  static {
        // The image view has no bound expression, so it is located by id and placed at index 3 of
        // the four-slot array that mapBindings fills; card, name and date take indices 0, 1 and 2.
        sViewsWithIds.put(R.id.playlist_item_image, 3);
    }
  private final View.OnClickListener mCallback;  
  /**
   * Starts with every bit set, so a binding is pending at once. Bit 1 is the selection flag, 2 the
   * folder, 4 the listener and 8 a full refresh; higher bits are set only inside executeBindings
   * to record which selection branch applies.
   */
  private long mDirtyFlags = -1L;
  public PlaylistFolderItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
  private PlaylistFolderItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (CardView) bindings[0]
            , (ImageView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        // Clears the tags the layout used to locate these views during mapping.
        this.card.setTag(null);
        this.date.setTag(null);
        this.name.setTag(null);
        setRootTag(root);
        // listeners
        mCallback = new ClickCallback(this, 1);
        // initiate
        invalidateAll();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any dirty bit remains; executeBindings resets the field to zero under the
            // same lock.
            return mDirtyFlags != 0;
        }
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int bitIndex) {
        // Slot 0 is the only observable registered, by setSelected; any other slot id returns
        // false, meaning no rebind is needed.
        switch(localFieldId) {
            case 0:
                return onChangeSelected((ObservableBoolean) object, bitIndex);
        }
        return false;
    }
    
    private boolean onChangeSelected(ObservableBoolean selected, int bitIndex) {
        // Bit index 0 is a change of the whole value; only that marks bit 1 and returns true so
        // the base class schedules a rebind.
        if (bitIndex == 0) {
            synchronized(this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }
    
    @Override
    public void setFolder(File folder) {
        // Bit 2 falls in masks 0xa and 0xb, so a new folder refreshes both the date text and the
        // name.
        this.mFolder = folder;
        synchronized(this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setListener(FolderItemViewHolder listener) {
        // Bit 4 appears in no mask in executeBindings, so a new listener updates no view; onClick
        // reads mListener when the click happens.
        this.mListener = listener;
        synchronized(this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setSelected(ObservableBoolean selected) {
        // Moves change tracking from any previous ObservableBoolean to this one before storing it,
        // so flips of the new flag reach onChangeSelected as slot 0.
        updateRegistration(0, selected);
        this.mSelected = selected;
        synchronized(this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 1, 2 and 4 match the ids the setters pass to notifyPropertyChanged; an unknown id
        // returns false so the caller knows nothing was set.
        if (1 == variableId) {
            setFolder((File) variable);
        } else if (2 == variableId) {
            setListener((FolderItemViewHolder) variable);
        } else if (4 == variableId) {
            setSelected((ObservableBoolean) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns bit 8 instead of OR-ing it in, and 8 falls in every mask tested in
            // executeBindings (0x8, 0x9, 0xa, 0xb), so the next pass refreshes every view and
            // attaches the click listener.
            mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // listener
        FolderItemViewHolder listener = mListener;
        // folder
        File folder = mFolder;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // listener.onFileClick
        Function1<File,Unit> listenerOnFileClick = null;
        // listener.onFileClick != null
        boolean listenerOnFileClickJavaLangObjectNull = false;



        // Either the listener or its onFileClick may be null, in which case the click is ignored;
        // the folder passed on is null if setFolder was never called.
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {




            listenerOnFileClick = listener.getOnFileClick();

            listenerOnFileClickJavaLangObjectNull = (listenerOnFileClick) != (null);
            if (listenerOnFileClickJavaLangObjectNull) {


                listenerOnFileClick.invoke(folder);
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the bits together under the lock, so a change made while the views
            // update marks a fresh pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.io.File folder = mFolder;
        ObservableBoolean selected = mSelected;
        long folderLastModifiedLong = 0L;
        boolean selectedGetBoolean0 = false;
        int selectedGetBooleanINVISIBLEVISIBLE = 0;
        java.lang.String folderGetName = null;
        java.lang.String folderLabel = null;

        // Mask 0xa means folder or full refresh; lastModified stays 0 when no folder is set.
        if ((dirtyFlags & 0xaL) != 0) {
            if (folder != null) {
                // read folder.lastModified()
                folderLastModifiedLong = folder.lastModified();
            }
        }
        // Mask 0xb means selection, folder or full refresh; with no ObservableBoolean set the flag
        // reads false, i.e. unselected.
        if ((dirtyFlags & 0xbL) != 0) {
            if (selected != null) {
                // read selected.get()
                selectedGetBoolean0 = selected.get();
            }
            if((dirtyFlags & 0x9L) != 0) {
                if(selectedGetBoolean0) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            // Records which name source is needed: 0x80 for the storage label when selected, 0x40
            // for the folder name otherwise, so only one of them is computed below.
            if((dirtyFlags & 0xbL) != 0) {
                if(selectedGetBoolean0) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            // INVISIBLE keeps the date's space in the layout, so the row height does not change
            // when selection toggles.
            if((dirtyFlags & 0x9L) != 0) {
                if(selectedGetBoolean0) {
                    selectedGetBooleanINVISIBLEVISIBLE = View.INVISIBLE;
                }
                else {
                    selectedGetBooleanINVISIBLEVISIBLE = View.VISIBLE;
                }
            }
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            // An unselected row with no folder leaves folderGetName null, which clears the name
            // text; the storage label lookup receives folder as it is.
            if ((dirtyFlags & 0x40L) != 0 && folder != null) {
                // read folder.getName()
                folderGetName = folder.getName();
            }
            if ((dirtyFlags & 0x80L) != 0) {
                // read the storage label of folder
                folderLabel = StorageUtils.getStorageLabel(getRoot().getContext(), folder);
            }
        }
        // Example: selection flag true with a folder set puts 0x80 in the bits, so nameText is the
        // storage label; flag false gives the folder's name. nameFlags of zero means no input
        // changed and the name view is left untouched.
        long nameFlags = dirtyFlags & 0xbL;
        // selected ? label : folder.getName()
        java.lang.String nameText = nameFlags != 0 ? (selectedGetBoolean0 ? folderLabel : folderGetName) : null;
        // batch finished
        if ((dirtyFlags & 0x8L) != 0) {
            // The click listener is attached only on a full refresh: the first pass after
            // construction or after invalidateAll.
            this.card.setOnClickListener(this.mCallback);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            this.date.setVisibility(selectedGetBooleanINVISIBLEVISIBLE);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // The date text is still refreshed on a folder change while selection keeps the view
            // hidden.
            ViewUtilsKt.setFormattedDate(this.date, folderLastModifiedLong);
        }
        if (nameFlags != 0) {
            TextViewBindingAdapter.setText(this.name, nameText);
        }
    }

}

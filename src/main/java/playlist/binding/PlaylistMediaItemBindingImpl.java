/*
 * Concrete binding for a playlist media row. Setters store the file, listener, selection flag and
 * observable file list, mark bits in mDirtyFlags and request a rebind; executeBindings consumes
 * those bits so it refreshes only the views they affect. The file list and selection flag are
 * observables registered in slots 0 and 1, so their changes reach onFieldChange and re-mark bits
 * without a setter call. Clicks and long clicks on the card go through callback objects to onClick
 * and onLongClick, which hand the current file to the listener's functions. Selection swaps the
 * image for a check icon, and an overlay is toggled by whether the file list contains this row's
 * file.
 */
package playlist.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.mediainfo.ViewUtilsKt;

import callback.ClickCallback;
import callback.LongClickCallback;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import playlist.MediaItemViewHolder;

public class PlaylistMediaItemBindingImpl extends PlaylistMediaItemBinding implements LongClickCallback.Listener, ClickCallback.Listener {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;  private static final SparseIntArray sViewsWithIds 
          = null;    
  /**
   * Has no public field; it is taken from bindings index 5 and driven only by the file-list
   * membership test.
   */
  private final View overlay;
  private final View.OnLongClickListener mCallback;
  /**
   * Bit 1 is the file list, 2 the selection flag, 4 the file, 8 the listener and 0x10 a full
   * refresh; starting with all bits set makes a pass pending at once.
   */
  private final View.OnClickListener mCallback1;  private long mDirtyFlags = -1L;
  public PlaylistMediaItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
  private PlaylistMediaItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index order follows the mapped views: card 0, image 1, checkIcon 2, title 3, path 4,
        // with overlay at 5; the 2 reserves the two observable slots.
        super(bindingComponent, root, 2
            , (CardView) bindings[0]
            , (ImageView) bindings[2]
            , (ImageView) bindings[1]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            );
        this.card.setTag(null);
        this.overlay = (View) bindings[5];
        this.overlay.setTag(null);
        this.checkIcon.setTag(null);
        this.image.setTag(null);
        this.path.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback = new LongClickCallback(this, 2);
        // Source ids 1 and 2 are handed back to the handlers, but neither handler reads sourceId,
        // since each has a single source.
        mCallback1 = new ClickCallback(this, 1);
        // initiate
        invalidateAll();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int bitIndex) {
        switch(localFieldId) {
            case 0:
                // Slot numbers match the updateRegistration calls in setFiles (0) and setSelected
                // (1); any other slot returns false and triggers no rebind.
                return onChangeFiles((ObservableField<List<File>>) object, bitIndex);
            case 1:
                return onChangeSelected((ObservableBoolean) object, bitIndex);
        }
        return false;
    }
    
    private boolean onChangeSelected(ObservableBoolean selected, int bitIndex) {
        if (bitIndex == 0) {
            synchronized(this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeFiles(ObservableField<List<File>> files, int bitIndex) {
        // An ObservableField reports a new value through set(); that marks bit 1 so the overlay is
        // recomputed. Changing the held list's contents without calling set() reports nothing.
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
        // Bit 4 falls in masks 0x14 and 0x15, so the title, path tag and overlay membership all
        // follow the file.
        this.mFile = folder;
        synchronized(this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setListener(MediaItemViewHolder listener) {
        // Bit 8 is in no mask in executeBindings; the handlers read mListener when the click
        // happens.
        this.mListener = listener;
        synchronized(this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setSelected(ObservableBoolean selected) {
        // Moves change tracking from any previous flag to this one, so only the current
        // ObservableBoolean can mark bit 2.
        updateRegistration(1, selected);
        this.mSelected = selected;
        synchronized(this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setFiles(ObservableField<List<File>> files) {
        // Re-registers slot 0 on the new field, dropping tracking of the previous one.
        updateRegistration(0, files);
        this.mFiles = files;
        synchronized(this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 1, 2, 3 and 7 match the ids the setters pass to notifyPropertyChanged; an unknown id
        // returns false.
        if (1 == variableId) {
            setFolder((File) variable);
        } else if (2 == variableId) {
            setListener((MediaItemViewHolder) variable);
        } else if (3 == variableId) {
            setSelected((ObservableBoolean) variable);
        } else if (7 == variableId) {
            setFiles((ObservableField<List<File>>) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x10 falls in every mask tested below (0x10, 0x12, 0x14, 0x15), so a full pass
            // refreshes all views and attaches both listeners.
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public final boolean onLongClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // listener
        MediaItemViewHolder listener = mListener;
        // listener.onFileLongClick.invoke(folder)
        Boolean listenerOnFileLongClickInvokeFolder = null;
        // listener.onFileLongClick != null
        boolean listenerOnFileLongClickJavaLangObjectNull = false;
        // folder
        File folder = mFile;
        // listener.onFileLongClick
        Function1<File,Boolean> listenerOnFileLongClick = null;



        // When the listener or its onFileLongClick is null, the result stays null and the long
        // click is reported as not consumed.
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {




            listenerOnFileLongClick = listener.getOnFileLongClick();

            listenerOnFileLongClickJavaLangObjectNull = (listenerOnFileLongClick) != (null);
            if (listenerOnFileLongClickJavaLangObjectNull) {


                listenerOnFileLongClickInvokeFolder = listenerOnFileLongClick.invoke(folder);
            }
        }
        // The result is unboxed only after the null check, so a null Boolean from the function
        // counts as false instead of throwing.
        return listenerOnFileLongClickInvokeFolder != null && listenerOnFileLongClickInvokeFolder;
    }


    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // folder
        File folder = mFile;
        // listener.onFileClick != null
        boolean listenerOnFileClickJavaLangObjectNull = false;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // listener
        MediaItemViewHolder listener = mListener;
        // listener.onFileClick
        Function1<File,Unit> listenerOnFileClick = null;



        // Same null chain as onLongClick; the click is ignored when the listener or onFileClick is
        // absent.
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
            // Copies and clears the bits together under the lock, so a change arriving during the
            // update schedules a fresh pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.io.File folder = mFile;
        ObservableField<java.util.List<java.io.File>> files = mFiles;
        ObservableBoolean selected = mSelected;
        java.util.List<java.io.File> filesGet = null;
        java.lang.String folderGetName = null;
        java.lang.String folderAbsolutePath = null;
        boolean filesGetContainsFolder = false;
        int selectedGetBooleanINVISIBLEVISIBLE = 0;
        int selectedGetBooleanVISIBLEGONE = 0;

        // 0x15 covers file list, file and full refresh, any of which can change whether the list
        // contains this file.
        if ((dirtyFlags & 0x15L) != 0) {
            // Name and path depend only on the file, so they are read only under 0x14; a null file
            // leaves both null, which clears the title and the path tag.
            if ((dirtyFlags & 0x14L) != 0 && folder != null) {
                // read folder.getName()
                folderGetName = folder.getName();
                // read folder.getAbsolutePath()
                folderAbsolutePath = folder.getAbsolutePath();
            }
            if (files != null) {
                // read files.get()
                filesGet = files.get();
            }
            // contains relies on File.equals, which compares pathnames; for example a list of
            // a.mp3 and b.mp3 with mFile b.mp3 gives true. A null field, null list or absent file
            // gives false.
            if (filesGet != null) {
                // read files.get().contains(folder)
                filesGetContainsFolder = filesGet.contains(folder);
            }
        }
        if ((dirtyFlags & 0x12L) != 0) {
            boolean selectedGetBoolean0 = false;
            if (selected != null) {
                // read selected.get()
                selectedGetBoolean0 = selected.get();
            }
            if((dirtyFlags & 0x12L) != 0) {
                if(selectedGetBoolean0) {
                        dirtyFlags |= 0x40L | 0x100L;
                }
                else {
                        dirtyFlags |= 0x20L | 0x80L;
                }
            }
            // Selected: image INVISIBLE (its space is kept) and checkIcon VISIBLE; unselected:
            // image VISIBLE and checkIcon GONE. A missing flag counts as unselected.
            if(selectedGetBoolean0) {
                selectedGetBooleanINVISIBLEVISIBLE = View.INVISIBLE;
                selectedGetBooleanVISIBLEGONE = View.VISIBLE;
            }
            else {
                selectedGetBooleanINVISIBLEVISIBLE = View.VISIBLE;
                selectedGetBooleanVISIBLEGONE = View.GONE;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x10L) != 0) {
            // Listeners are attached only on a full refresh, after construction or invalidateAll.
            this.card.setOnClickListener(this.mCallback1);
            this.card.setOnLongClickListener(this.mCallback);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            // Runs on any change to the list or the file and passes the freshly computed
            // membership, which is false when the list or file is absent.
            ViewUtilsKt.setVisibleIf(this.overlay, filesGetContainsFolder);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.checkIcon.setVisibility(selectedGetBooleanVISIBLEGONE);
            this.image.setVisibility(selectedGetBooleanINVISIBLEVISIBLE);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // The absolute path goes into the path view's tag, not its text, while the title shows
            // the file's name.
            this.path.setTag(folderAbsolutePath);
            TextViewBindingAdapter.setText(this.title, folderGetName);
        }
    }

}

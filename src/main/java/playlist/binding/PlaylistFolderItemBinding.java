/*
 * Builds the typed view holder for the playlist_folder_item layout. It exposes the card, image,
 * date and name views found at inflation, and keeps the folder, listener and selection flag as
 * protected fields whose setters a concrete subclass implements. Both static inflate overloads end
 * in ViewDataBinding.inflateInternal with that layout. Callers set the three variables afterwards
 * so the next binding pass can fill the views.
 */
package playlist.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.quadelix.mediafiles.R;

import java.io.File;

import playlist.FolderItemViewHolder;

public abstract class PlaylistFolderItemBinding extends ViewDataBinding {
    
    public final CardView card;
    
    public final ImageView image;
    
    public final TextView date;
    
    public final TextView name;
    
    protected File mFolder;
    
    protected FolderItemViewHolder mListener;
    
    /**
     * Held here so getSelected returns the same observable that the subclass registers for change
     * callbacks.
     */
    protected ObservableBoolean mSelected;
  
    /**
     * _localFieldCount tells the base class how many observable slots to reserve for change
     * tracking; the concrete subclass passes 1, for the selection flag.
     */
    protected PlaylistFolderItemBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView card, ImageView image, TextView date, TextView name) {
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.image = image;
        this.date = date;
        this.name = name;
    }
    
  public static PlaylistFolderItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Passes the default component from DataBindingUtil, so callers that have no component of
        // their own pass nothing.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());    }
    
    
  @Deprecated
    public static PlaylistFolderItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.<PlaylistFolderItemBinding>inflateInternal(inflater, R.layout.playlist_folder_item, root, attachToRoot, component);    }
    
  public abstract void setFolder(File folder);
    
  public abstract void setListener(FolderItemViewHolder listener);
    
  public abstract void setSelected(ObservableBoolean selected);
    
  
    public ObservableBoolean getSelected() {
    return mSelected;    }
  }

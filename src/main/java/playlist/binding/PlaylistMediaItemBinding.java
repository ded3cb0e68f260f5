/*
 * Builds the typed view holder for the playlist_media_item layout. It exposes the card, check
 * icon, image, path and title views, and keeps the file, listener, selection flag and an
 * observable list of files as protected fields whose setters a concrete subclass implements. Both
 * static inflate overloads end in ViewDataBinding.inflateInternal with that layout. The observable
 * list lets a row test whether its own file belongs to a shared collection; the subclass shows an
 * overlay when it does.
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
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.quadelix.mediafiles.R;

import java.io.File;
import java.util.List;

import playlist.MediaItemViewHolder;

public abstract class PlaylistMediaItemBinding extends ViewDataBinding {
    
    public final CardView card;
    
    public final ImageView checkIcon;
    
    public final ImageView image;
    
    public final TextView path;
    
    public final TextView title;
    
    protected File mFile;
    
    protected MediaItemViewHolder mListener;
    
    protected ObservableBoolean mSelected;
    
    protected ObservableField<List<File>> mFiles;
  
    /**
     * The subclass passes 2 for _localFieldCount: one observable slot for the file list and one
     * for the selection flag.
     */
    protected PlaylistMediaItemBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView card, ImageView checkIcon, ImageView image, TextView path, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.checkIcon = checkIcon;
        this.image = image;
        this.path = path;
        this.title = title;
    }
    
  public static PlaylistMediaItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());    }
    
    
  @Deprecated
    public static PlaylistMediaItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.<PlaylistMediaItemBinding>inflateInternal(inflater, R.layout.playlist_media_item, root, attachToRoot, component);    }
    
  /**
   * The subclass stores this value in mFile, the file the row displays and hands to the click
   * callbacks.
   */
  public abstract void setFolder(File file);
    
  public abstract void setListener(MediaItemViewHolder listener);
    
  public abstract void setSelected(ObservableBoolean selected);
    
  
    public ObservableBoolean getSelected() {
    return mSelected;    }
    
  /**
   * Registered for change tracking by the subclass, so a new list set on the field re-evaluates
   * the overlay without calling this setter again.
   */
  public abstract void setFiles(ObservableField<List<File>> files);
  }

/*
 * Fills list dialog rows with option items that the subclass creates. Each row shows a check mark
 * unless the choice mode is none. When the builder was given an image array resource, each row
 * also shows the drawable at the row's index. The resource id is kept in the argument bundle, so
 * whether the key is present there decides whether images are shown.
 */
package com.talbera.fkandroid.dialogtpl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.talbera.fkandroid.dialog.FkListDialog;
import com.talbera.fkandroid.fragment.FkRootForm;

public abstract class FkDialogOptionList<T> extends FkDialogItemListBase<T>{

	private static final String KEY_IMAGE_ARRAY_RESOURCE_ID = "image_array_resouce";

	protected static <T extends FkRootForm, D extends FkDialogOptionList<T> > FkListDialog.Builder<T> builder( T caller_, D inst_){ 
		return create_builder( caller_, inst_);
	}
	protected static <T extends FkRootForm, D extends FkDialogOptionList<T> > FkListDialog.Builder<T> builder( T caller_, D inst_, int image_array_resource_){ 
		FkListDialog.Builder<T> builder = create_builder( caller_, inst_);
		builder.get_args().putInt( KEY_IMAGE_ARRAY_RESOURCE_ID, image_array_resource_);
		return builder;
	}

	// override
	protected View on_get_item_view( final String label_, final int index_, final View holder_, final ViewGroup parent_) {
		// Reuses the row view that the list passes back, so holder_ must be a view this method
		// returned before, or the cast fails.
		final FkDialogOptionListItem itemView = (holder_ == null) ? create_item_view( parent_.getContext()) : (FkDialogOptionListItem) holder_; 
		itemView.set_check_mark_visible( get_list_choice_mode() != AbsListView.CHOICE_MODE_NONE);
		itemView.set_item_label( label_);
		if( getArguments().containsKey( KEY_IMAGE_ARRAY_RESOURCE_ID)){
			if( itemView.has_image_view()){
				set_item_image( parent_.getContext(), index_, itemView);
			}
		}
		return itemView;
	}
	abstract protected FkDialogOptionListItem create_item_view( final Context context_);

	private void set_item_image( final Context context_, final int index_, FkDialogOptionListItem itemView_){
		final int image_array_resource = getArguments().getInt( KEY_IMAGE_ARRAY_RESOURCE_ID);
		// The typed array is opened for each row and recycled in finally, even if getDrawable
		// fails; for example, row 2 reads the array's third entry.
		final TypedArray ta = context_.getResources().obtainTypedArray( image_array_resource);
		try{
			final Drawable d = ta.getDrawable( index_);
			itemView_.set_image_drawable( d);
		}finally{
			ta.recycle();
		}
	}
}

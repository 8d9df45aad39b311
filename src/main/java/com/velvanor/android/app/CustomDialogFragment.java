/*
 * DialogFragment whose content comes from one subclass-built view. That view is either embedded as
 * an ordinary fragment view or wrapped in a dialog made by the subclass's DialogBuilder.
 * viewCreated records which path onCreateView took, so onCreateDialog neither builds the view
 * twice nor skips it. getDialogBuilder is called several times and should give the same answer
 * each time.
 */
package com.velvanor.android.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class CustomDialogFragment extends DialogFragment {

    private boolean viewCreated;
    
    protected abstract DialogBuilder getDialogBuilder();
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // When shown as a dialog with a builder, returning null leaves the content to
        // onCreateDialog. The view is then created there, inside the custom dialog.
        if (getShowsDialog() && getDialogBuilder() != null) {
            viewCreated = false;
            view = null;
        } else {
            // Marks that the view now exists in the fragment layout, so onCreateDialog falls back
            // to the default dialog instead of making a second copy.
            viewCreated = true;
            view = createView(inflater, container, savedInstanceState);
        }
        return view;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // Without a builder the default dialog is used, also when this runs before onCreateView.
        if (viewCreated || getDialogBuilder() == null) {
            dialog = super.onCreateDialog(savedInstanceState);
        } else {
            // The container is null because the dialog becomes the view's parent.
            View customView = createView(getActivity().getLayoutInflater(), null, savedInstanceState);
            dialog = getDialogBuilder().createCustomDialog(customView);
        }
        return dialog;
    }

    public interface DialogBuilder {
        Dialog createCustomDialog(View view);
    }
}

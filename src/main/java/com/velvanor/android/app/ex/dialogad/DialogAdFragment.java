package com.velvanor.android.app.ex.dialogad;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.velvanor.android.app.CustomDialogFragment;
import com.velvanor.essentials.R;

/**
 * Custom dialog fragment.
 */
public class DialogAdFragment extends CustomDialogFragment implements CustomDialogFragment.DialogBuilder
{
	/**
	 * These indices are passed to Delegate.onButtonClick. Primary and secondary match the
	 * positions used with DialogSpec.getButtonTitle, and cancel stands for the close button.
	 */
	public static final int BUTTON_INDEX_PRIMARY   = 0;
	public static final int BUTTON_INDEX_SECONDARY = 1;
	public static final int BUTTON_INDEX_CANCEL    = -1;

	// bundle arguments
    private static final String ARG_CALLER_EXTRAS = "callerExtras";

	private ViewGroup adViewContainer;

    public interface Delegate
    {
        DialogSpec getDialogSpec(DialogAdFragment dialog);

        /**
         * Gets ad view in dialog.
         */
        View getAdView(DialogAdFragment dialog);

        /**
         * Notify dismiss dialog begins.
         * User clicked one of action buttons or close-button.
         * @param dialog The fragment object.
         */
        void onDismissDialog(DialogAdFragment dialog);

		/**
		 * Notify user clicked button. (onDismissDialog must be called already)
		 * @param dialog The fragment object.
		 * @param buttonIndex The value should be {@link #BUTTON_INDEX_PRIMARY},
		 *                    {@link #BUTTON_INDEX_SECONDARY} or {@link #BUTTON_INDEX_CANCEL}.
		 */
		void onButtonClick(DialogAdFragment dialog, int buttonIndex);
    }

    public interface DelegateProvider
    {
        Delegate getDelegate(DialogAdFragment dialog);
    }
		
	/**
	 * Gets layout and buttons content for custom dialog.
	 */
	public interface DialogSpec {

        /**
         * Gets layout resource id for dialog.
         * @return layout resource id
         */
	    int getDialogLayoutId();

        /**
         * Gets layout resource id for action area. (IDs and its views requires, see layout file.)
         * @return layout resource id
         */
	    int getActionButtonsLayoutId();

		int getNumberOfButtons();
		CharSequence getButtonTitle(int buttonIndex);

        /**
         * Gets a dialog title.
         * null if you don't want to set title.
         *
         * @return title.
         */
        CharSequence getDialogTitle();
	}

    /**
     * Arguments are always set, so getCallerExtras never reads from null arguments.
     */
    public static DialogAdFragment newInstance()
    {
        // this.setArguments must not be null
        return new DialogAdFragment().init(null, 0, null);
    }

    public static DialogAdFragment newInstance(Fragment targetFragment)
    {
        return DialogAdFragment.newInstance(targetFragment, 0);
    }

    public static DialogAdFragment newInstance(Fragment targetFragment, int requestCode)
    {
        return DialogAdFragment.newInstance(targetFragment, requestCode, null);
    }

    /**
     * This method set caller extras into {@link #getCallerExtras()}.
     *
     * @param targetFragment Target fragment.
     * @param requestCode Request code.
     * @param callerExtras Caller extras. this value can be retrived with {@link #getCallerExtras()}.
     */
    public static DialogAdFragment newInstance(Fragment targetFragment, int requestCode, Bundle callerExtras)
    {
	    // A delegate must be reachable through the target. A target that only implements Delegate
	    // is still rejected here.
	    if (! (targetFragment instanceof DelegateProvider))
		    throw new IllegalArgumentException("targetFragment must be a DialogAdFragment.DelegateProvider");

        return new DialogAdFragment().init(targetFragment, requestCode, callerExtras);
    }

    /**
     * Create a new instance of {@link DialogAdFragment}.
     */
	public DialogAdFragment()
	{
        // The framework recreates fragments through this public no-arg constructor, so it sets
        // empty arguments too. The newInstance methods call init again, which replaces them.
        this.init(null, 0, null);
	}

    private DialogAdFragment init(Fragment targetFragment, int requestCode, Bundle callerExtras)
    {
        if (targetFragment != null)
            this.setTargetFragment(targetFragment, requestCode);

        Bundle args = new Bundle();
        args.putBundle(ARG_CALLER_EXTRAS, callerExtras);
        this.setArguments(args);

        return this;
    }

    public Bundle getCallerExtras()
    {
        // Returns null when no caller extras were passed.
        return this.getArguments().getBundle(ARG_CALLER_EXTRAS);
    }

    private DelegateProvider getDelegateProvider()
    {
        Fragment targetFragment = this.getTargetFragment();
        // Without a provider target, the activity is cast. It must implement DelegateProvider or a
        // ClassCastException follows.
        return targetFragment instanceof DelegateProvider
                ? (DelegateProvider)targetFragment
                : (DelegateProvider)this.getActivity();
    }

    private Delegate getDelegate()
    {
        Fragment targetFragment = this.getTargetFragment();
        // The delegate is looked up on every call and never cached. A target that implements
        // Delegate itself takes precedence.
        return targetFragment instanceof Delegate
                ? (Delegate)targetFragment
                : this.getDelegateProvider().getDelegate(this);
    }

	/**
	 * Handles click event.
	 * @param v The view what user clicked.
	 */
	protected void handleClick(View v) {

        // The order is dismiss, then onDismissDialog, then onButtonClick, as the Delegate contract
        // states. Unknown ids get the first two but no onButtonClick.
        this.getDialog().dismiss();

        this.getDelegate().onDismissDialog(this);

		int id = v.getId();
		if (id == R.id.dialog_ad__close) {
			this.getDelegate().onButtonClick(this, BUTTON_INDEX_CANCEL);
		}
		else if (id == R.id.dialog_ad__button_primary) {
			this.getDelegate().onButtonClick(this, BUTTON_INDEX_PRIMARY);
		}
		else if (id == R.id.dialog_ad__button_secondary) {
			this.getDelegate().onButtonClick(this, BUTTON_INDEX_SECONDARY);
		}
	}

	/**
	 * Setup button views.
	 * @param button Buttons view.
	 * @param order A button index.
	 * @param title  Title text.
	 */
	private void setupButton(Button button, int order, CharSequence title)
	{
		if (button == null)
			return;
		
		// A null title hides the button and drops its listener, so a spec can leave a button out.
		if (title == null) {
			button.setVisibility(View.GONE);
			button.setOnClickListener(null);
		}
		else {			
			button.setText(title);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(onClick);
		}
	}
	
	/**
	 * Click event handler of dialog buttons.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			DialogAdFragment.this.handleClick(v);
		}
	};

	// A factory for dialog's "actions view".
	private DialogAd.ActionsViewFactory dialogAdActionsViewFactory = new DialogAd.ActionsViewFactory() {

		@Override
		public View createActionsView(LayoutInflater layoutInflater, ViewGroup containerView) {
			DialogSpec dialogSpec = DialogAdFragment.this.getDelegate().getDialogSpec(DialogAdFragment.this);
			// The view is not attached here. DialogAd adds it because it has no parent.
			View actionsView = layoutInflater.inflate(dialogSpec.getActionButtonsLayoutId(),
					containerView, false);

			int[] buttonViewIds = {R.id.dialog_ad__button_primary, R.id.dialog_ad__button_secondary};
			// Only two button views exist. For example, a spec reporting 3 buttons sets up 2, and
			// a spec reporting 1 leaves the secondary button as the layout defines it.
			int numButtons = Math.min(buttonViewIds.length, dialogSpec.getNumberOfButtons());
			for (int i = 0; i < numButtons; i++) {
				Button button = (Button)actionsView.findViewById(buttonViewIds[i]);
				DialogAdFragment.this.setupButton(button, i, dialogSpec.getButtonTitle(i));
			}
			return actionsView;
		}
	};

	@Override
	protected View createView(LayoutInflater layoutInflater, ViewGroup container,
							  Bundle savedInstanceState)
	{
		DialogSpec spec = this.getDelegate().getDialogSpec(this);
		DialogAd.Builder builder = new DialogAd.Builder()
			.layout(spec.getDialogLayoutId())
			.closeButtonClickListener(this.onClick)
			.actionsViewFactory(this.dialogAdActionsViewFactory);

		CharSequence title = spec.getDialogTitle();
		if (title != null)
			builder.title(title);

		DialogAd dialogAd = builder.build(layoutInflater, container);
		// Kept so that onActivityCreated can add the delegate's ad view and onDestroy can detach
		// it.
		this.adViewContainer = dialogAd.getAdViewContainer();

		return dialogAd.getDialogView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
        super.onActivityCreated(savedInstanceState);

		// This runs after createView, so adViewContainer is already set. The ad view must not
		// already have a parent.
		this.adViewContainer.addView(this.getDelegate().getAdView(this));
	}

    @Override
    protected DialogBuilder getDialogBuilder() {
        return this;
    }

    @Override
    public Dialog createCustomDialog(View contentView) {
        Dialog dialog = new Dialog(this.getActivity());
        // Window features must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // disable title bar of dialog.
        dialog.setCancelable(true);
        dialog.setContentView(contentView);

        return dialog;
    }

    @Override
    public void onDestroy() {
        // Detaches the ad view from this fragment's views. The container is null if the view was
        // never created.
        if (this.adViewContainer != null)
            this.adViewContainer.removeAllViews();

        super.onDestroy();
    }
}

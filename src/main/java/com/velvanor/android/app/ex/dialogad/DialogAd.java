package com.velvanor.android.app.ex.dialogad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvanor.essentials.R;

/**
 * A reusable custom dialog view which has a title, a close button and an action buttons area and accepts ad view.
 */
public class DialogAd {

    private LayoutInflater layoutInflater;
    private ViewGroup rootView;
    private Builder builder;
    private View dialogView;
    private ViewGroup actionsContainer;
    private ViewGroup adViewContainer;

    /**
     * Creates dialog view with the specified builder.
     */
    public static class Builder {
        private CharSequence title;
        private ActionsViewFactory actionsViewFactory;
        private OnClickListener closeButtonClickListener;
        private int layoutResourceId = R.layout.dialog_ad__actions_above;

        public Builder() {}

        public Builder(Builder initializer) {
            title = initializer.title;
            closeButtonClickListener = initializer.closeButtonClickListener;
            actionsViewFactory = initializer.actionsViewFactory;
            layoutResourceId = initializer.layoutResourceId;
        }

        /**
         * Sets the title of the dialog.
         *
         * @param title The title of the dialog.
         * @return this builder.
         */
        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Sets {@link OnClickListener} for close button.
         *
         * @param listener close button's listener.
         * @return this builder.
         */
        public Builder closeButtonClickListener(OnClickListener listener) {
            this.closeButtonClickListener = listener;
            return this;
        }

        /**
         * Sets layout resource id for custom dialog.
         *
         * @param layoutResourceId layout resource id.
         * @return this builder.
         */
        public Builder layout(int layoutResourceId) {
            this.layoutResourceId = layoutResourceId;
            return this;
        }

        /**
         * Sets {@link ActionsViewFactory} factory of actions view.
         *
         * @param actionsViewFactory the factory of actions view.
         * @return this builder.
         */
        public Builder actionsViewFactory(ActionsViewFactory actionsViewFactory) {
            this.actionsViewFactory = actionsViewFactory;
            return this;
        }

        /**
         * Builds the {@link DialogAd} instance.
         *
         * @param inflater the {@link LayoutInflater}.
         * @param rootView a container of the dialog view. This view is just used as a
         *                 root view to inflate dialog view; this is not a parent of actual
         *                 dialog view. If dialog content is non-custom view (like TextView),
         *                 you can specify null.
         * @return the {@link DialogAd} instance.
         */
        public DialogAd build(LayoutInflater inflater, ViewGroup rootView) {
            // The builder is copied, so later changes to the caller's builder do not affect this
            // DialogAd.
            return new DialogAd(inflater, rootView, new Builder(this));
        }
    }

    /**
     * {@link ActionsViewFactory} is a factory in order to create action buttons view.
     */
    public interface ActionsViewFactory {
        /**
         * Creates Actions view.
         * @param layoutInflater {@link LayoutInflater}
         * @param containerView {@link ViewGroup} container of the actions view.
         * @return new actions view. This view is added to <code>containerView</code>.
         */
        View createActionsView(LayoutInflater layoutInflater,
                               ViewGroup containerView);

    }

    private DialogAd() {}
    private DialogAd(LayoutInflater layoutInflater, ViewGroup rootView, Builder builder) {
        this.layoutInflater = layoutInflater;
        this.rootView = rootView;
        this.builder = builder;
    }

    /**
     * Gets dialog view.
     *
     * @return dialog view.
     */
    public View getDialogView() {
        // The view is inflated once, on first use. The container fields are only filled by this
        // inflation, so the other getters call this method first.
        if (this.dialogView == null) {
            this.dialogView = inflate(this.layoutInflater, this.builder.layoutResourceId, this.rootView, false);
        }
        return this.dialogView;
    }

    /**
     * Gets container of actions view.
     *
     * @return container of actions view.
     */
    public ViewGroup getActionsContainer() {
        // This call fills actionsContainer as a side effect. Without it, the field is still null
        // before the first inflation.
        getDialogView();
        return this.actionsContainer;
    }

    /**
     * Gets container of ad view. Use this method in order to add ad view.
     *
     * @return container of ad view.
     */
    public ViewGroup getAdViewContainer() {
        getDialogView();
        return adViewContainer;
    }

    /**
     * Sets ad view to dialog.
     *
     * @param adView AdView.
     */
    public void setAdView(View adView) {
        // Makes sure adViewContainer exists before adding. A view that already has a parent cannot
        // be added here.
        getDialogView();
        this.adViewContainer.addView(adView);
    }

    /**
     * Remove all ad views in dialog.
     */
    public void removeAdView() {
        // This does not inflate. If the dialog view was never built, there is nothing to remove.
        if (this.adViewContainer != null) {
            this.adViewContainer.removeAllViews();
        }
    }

    private View inflate(LayoutInflater layoutInflater, int layoutId, ViewGroup rootView, boolean attachToRoot) {
        // With attachToRoot false, rootView only supplies layout params. The caller attaches the
        // returned view.
        View v = layoutInflater.inflate(layoutId, rootView, attachToRoot);

        // The layout must contain the close button, title, actions container and ad view container
        // ids. A missing close button or title view causes a NullPointerException here.
        View closeButton = v.findViewById(R.id.dialog_ad__close);
        closeButton.setOnClickListener(builder.closeButtonClickListener);

        TextView titleView = (TextView)v.findViewById(R.id.dialog_ad__title);
        titleView.setText(builder.title);

        // This field must be set before inflateActions, which adds the actions view into it.
        this.actionsContainer = (ViewGroup)v.findViewById(R.id.dialog_ad__actions_container);
        inflateActions(layoutInflater, this.actionsContainer);

        this.adViewContainer = (ViewGroup)v.findViewById(R.id.dialog_ad__adview_container);

        return v;
    }

    private void inflateActions(LayoutInflater layoutInflater, ViewGroup containerView) {
        if (builder.actionsViewFactory != null) {
            View v = builder.actionsViewFactory.createActionsView(layoutInflater, containerView);
            // The factory may return null or attach the view itself. Only a view without a parent
            // is added, so it is never added twice.
            if (v != null && v.getParent() == null) {
                this.actionsContainer.addView(v);
            }
        }
    }
}

/*
 * Shows DialogAdFragment in a host activity that acts as its own delegate and dialog spec. The
 * tests check the title, the placed ad view, which buttons are visible and the order of dismiss
 * and button callbacks. A last test shows that a CustomDialogFragment whose builder is null still
 * displays its created view in a dialog.
 */
package com.velvanor.android.app.ex.dialogad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.crawlbuzz.mplay.android.R;
import com.velvanor.android.app.CustomDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogAdFragmentTest {
    /**
     * Answers both provider lookups with itself and records each dismiss and button callback as
     * text in events.
     */
    public static class HostActivity extends FragmentActivity
            implements DialogAdFragment.DelegateProvider, DialogAdFragment.Delegate, DialogAdFragment.DialogSpec {
        final List<String> events = new ArrayList<String>();
        View adView;

        @Override public DialogAdFragment.Delegate getDelegate(DialogAdFragment dialog) { return this; }
        @Override public DialogAdFragment.DialogSpec getDialogSpec(DialogAdFragment dialog) { return this; }
        /**
         * Keeps the created view, so the test can check that this exact instance was placed in the
         * ad container.
         */
        @Override public View getAdView(DialogAdFragment dialog) {
            adView = new TextView(this);
            return adView;
        }
        @Override public void onDismissDialog(DialogAdFragment dialog) { events.add("dismiss"); }
        @Override public void onButtonClick(DialogAdFragment dialog, int buttonIndex) { events.add("button " + buttonIndex); }
        @Override public int getDialogLayoutId() { return com.velvanor.essentials.R.layout.dialog_ad__actions_above; }
        @Override public int getActionButtonsLayoutId() { return R.layout.dialog_ad__buttons; }
        /**
         * Two buttons are declared but only index 0 has a title; the null title for index 1 is
         * what leaves the secondary button GONE.
         */
        @Override public int getNumberOfButtons() { return 2; }
        @Override public CharSequence getButtonTitle(int buttonIndex) { return buttonIndex == 0 ? "Play" : null; }
        @Override public CharSequence getDialogTitle() { return "Now playing"; }
    }

    @Test
    public void dialogShowsItsAdAndReportsTheButtonPressed() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        DialogAdFragment fragment = DialogAdFragment.newInstance();
        fragment.show(host.getSupportFragmentManager(), "dialog");
        // Idling runs the pending fragment transaction, which creates the dialog and its views.
        shadowOf(Looper.getMainLooper()).idle();

        // Starts from the title's root view, so all later lookups search the whole dialog layout.
        View content = fragment.getDialog().findViewById(com.velvanor.essentials.R.id.dialog_ad__title).getRootView();
        assertEquals("Now playing", ((TextView) content.findViewById(com.velvanor.essentials.R.id.dialog_ad__title)).getText().toString());
        ViewGroup adContainer = (ViewGroup) content.findViewById(com.velvanor.essentials.R.id.dialog_ad__adview_container);
        assertSame(host.adView, adContainer.getChildAt(0));
        Button secondary = (Button) content.findViewById(com.velvanor.essentials.R.id.dialog_ad__button_secondary);
        assertEquals(View.GONE, secondary.getVisibility());

        Button primary = (Button) content.findViewById(com.velvanor.essentials.R.id.dialog_ad__button_primary);
        assertEquals("Play", primary.getText().toString());
        primary.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dismiss is reported before the button index, and both arrive once the looper has
        // run.
        assertEquals("[dismiss, button 0]", host.events.toString());
        // The button click also removes the fragment from its manager.
        assertFalse(fragment.isAdded());
    }

    @Test
    public void closeButtonReportsCancel() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        DialogAdFragment fragment = DialogAdFragment.newInstance();
        fragment.show(host.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.getDialog().isShowing());

        fragment.getDialog().findViewById(com.velvanor.essentials.R.id.dialog_ad__close).performClick();
        // The close control reports index -1 after the dismiss, and both happen during the click
        // itself, without idling.
        assertEquals("[dismiss, button -1]", host.events.toString());
    }

    public static class PlainDialogFragment extends CustomDialogFragment {
        /**
         * Returning null here makes the fragment fall back to a default dialog, as the last test
         * relies on.
         */
        @Override protected DialogBuilder getDialogBuilder() { return null; }
        @Override protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(getActivity());
        }
    }

    @Test
    public void fragmentWithoutBuilderShowsItsViewInTheDefaultDialog() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlainDialogFragment fragment = new PlainDialogFragment();
        fragment.show(host.getSupportFragmentManager(), "plain");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.getDialog().isShowing());
        // The view from createView becomes the fragment's view.
        assertTrue(fragment.getView() instanceof TextView);
    }
}

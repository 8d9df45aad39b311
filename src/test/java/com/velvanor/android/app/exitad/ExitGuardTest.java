/*
 * Exercises the ExitGuard singleton's exit flow: an optional exit ad, then an "Exit the app?"
 * confirmation whose answers reach a Callback. Further cases cover the EasyBead exit manager,
 * AltBead used as a fallback, the older ExitManager start overload and OptionalManager beads. The
 * guard and AltBead are shared singletons, so setUp unloads the guard and clears AltBead's
 * delegate before each test.
 */
package com.velvanor.android.app.exitad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velvanor.android.app.altbead.AltBead;
import com.velvanor.android.app.bead.EasyBead;
import com.velvanor.android.app.bead.ExitManager;
import com.velvanor.android.app.bead.OptionalManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitGuardTest {
    private Activity activity;
    /**
     * The same instance is used by every test, which is why setUp unloads it first.
     */
    private final ExitGuard guard = ExitGuard.getInstance();
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each callback answer, so the tests can assert which answers arrived and in what
     * order.
     */
    private final ExitGuard.Callback callback = new ExitGuard.Callback() {
        public void onExit() { answers.add("exit"); }
        public void onCancelled() { answers.add("cancel"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        guard.unload();
        AltBead.getInstance().setDelegate(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the view tree depth first and returns the first Button whose text matches, or null
     * when none does.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /**
     * Finds the button by its text under the dialog's decor view, clicks it, then runs the posted
     * handlers.
     */
    private static void click(Dialog dialog, String text) {
        button(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /**
     * Asserts that the latest alert is the exit confirmation and is showing, and returns it for a
     * button click.
     */
    private AlertDialog confirmation() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit the app?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void exitAdIsShownThenTheUserIsAsked() {
        guard.setup(activity, "exit-unit", EasyBead.getExitManager());
        guard.prepare();
        idle();
        // The ad was loaded by the idle above, so presenting shows it first; closing it is what
        // brings up the confirmation.
        guard.present(callback);
        Dialog ad = ShadowDialog.getLatestDialog();
        click(ad, "Close");
        assertFalse(ad.isShowing());

        confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("exit"), answers);
    }

    @Test
    public void beadFallbackAnswersForTheUser() {
        EasyBead.getExitManager().start(activity, "exit-sid");
        idle();
        // With an empty unit id the exit manager's bead is shown; its "Finish" button answers exit
        // directly, with no confirmation dialog.
        guard.setup(activity, "", EasyBead.getExitManager());
        guard.prepare();
        guard.present(callback);
        click(ShadowDialog.getLatestDialog(), "Finish");
        assertEquals(List.of("exit"), answers);
    }

    @Test
    public void deprecatedStartShowsItsBeadForThatActivity() {
        ExitManager exit = new ExitManager();
        // The overload that takes a ready-made bead instance still lets showAd succeed for the
        // same activity.
        exit.start(activity, EasyBead.newExitBeadInstance("exit-sid"));
        idle();
        assertTrue(exit.showAd(activity));
    }

    @Test
    public void altBeadFallbackShowsTheExitBeadOrAsks() {
        EasyBead.getExitManager().start(activity, "exit-sid");
        idle();
        // The cast picks the overload taking an ExitAdFactory; with no ad factory, AltBead answers
        // as the fallback.
        guard.setup(activity, (ExitGuard.ExitAdFactory) null, AltBead.getInstance());
        guard.prepare();
        guard.present(callback);
        // "Cancel" in the bead dialog reports cancel and shows no confirmation.
        click(ShadowDialog.getLatestDialog(), "Cancel");
        assertEquals(List.of("cancel"), answers);

        // the bead was used up: AltBead reports it unprepared and the user is asked
        guard.present(callback);
        confirmation().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("cancel", "cancel"), answers);
    }

    @Test
    public void withoutAdsTheDialogsTwoAnswers() {
        // With no ad source at all, presenting goes straight to the confirmation.
        guard.setup(activity, (ExitGuard.ExitAdFactory) null, (ExitGuard.ExitAdFactory) null);
        guard.present(callback);
        confirmation().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("cancel"), answers);
        // The negative answer only reports cancel; it does not finish the activity.
        assertFalse(activity.isFinishing());

        // With no callback to report to, the positive answer finishes the activity instead.
        guard.present(null);
        confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionalBeadShowsAndEndsAndAltBeadRoutesAbroad() {
        OptionalManager optional = EasyBead.getOptionalManager();
        optional.start("menu", activity, "menu-sid");
        idle();
        List<String> cancelled = new ArrayList<>();
        // Beads are keyed by name, here "menu". showAd returns true, and "Cancel" runs the given
        // runnable once.
        assertTrue(optional.showAd("menu", activity, () -> cancelled.add("menu")));
        click(ShadowDialog.getLatestDialog(), "Cancel");
        assertEquals(List.of("menu"), cancelled);
        // Finishing the key drops its bead, so the lookup below returns null.
        optional.finish("menu");
        assertNull(optional.getBead("menu"));

        List<String> routed = new ArrayList<>();
        AltBead alt = AltBead.getInstance();
        // Installs a delegate that passes AltBead calls to this recording system.
        alt.setDelegate(alt.newDelegate(new AltBead.AltAdSystem() {
            public void prepareExit(Activity a) { routed.add("prepareExit"); }
            public void showExit(Activity a, AltBead.ShowCallback c) { routed.add("showExit"); }
            public void prepareOptional(Activity a) { routed.add("prepareOptional"); }
            public void showOptional(Activity a, AltBead.ShowCallback c) { routed.add("showOptional"); }
        }));
        alt.prepareOptional("menu", activity, "menu-sid");
        alt.showOptional("menu", activity, new AltBead.NullShowCallback());
        // The optional prepare and show calls reach the system in that order.
        assertEquals(List.of("prepareOptional", "showOptional"), routed);
        // The manager still has no bead under "menu", so the calls went to the delegate rather
        // than to the EasyBead manager.
        assertNull(optional.getBead("menu"));
    }
}

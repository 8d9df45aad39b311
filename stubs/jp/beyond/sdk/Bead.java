/*
 * Stand-in for the jp.beyond Bead SDK (exit and optional overlay ads). requestAd loads an ad on the
 * main looper; showAd puts it over the activity as a dialog with a Cancel and a Finish button,
 * which dismiss it and call the listeners set for them.
 */
package jp.beyond.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Bead {
    private final String sid;
    private final boolean exit;
    private final int interval;
    private int requests;
    private boolean loaded;
    private Dialog dialog;
    private View.OnClickListener onCancel;
    private View.OnClickListener onFinish;

    private Bead(String sid, boolean exit, int interval) {
        this.sid = sid;
        this.exit = exit;
        this.interval = Math.max(1, interval);
    }

    public static Bead createExitInstance(String sid) {
        return new Bead(sid, true, 1);
    }

    public static Bead createOptionalInstance(String sid, int interval) {
        return new Bead(sid, false, interval);
    }

    /** Loads an ad; an optional ad loads on every interval-th request only. */
    public void requestAd(Activity activity) {
        requests++;
        if ((requests - 1) % interval != 0) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean showAd(final Activity activity) {
        if (!loaded || dialog != null || activity.isFinishing()) return false;
        loaded = false;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText("Bead " + (exit ? "exit" : "optional") + " ad " + sid);
        root.addView(text);
        root.addView(button(activity, "Cancel", false));
        if (exit) root.addView(button(activity, "Finish", true));
        dialog = new Dialog(activity);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.show();
        return true;
    }

    private Button button(Activity activity, String label, final boolean finish) {
        Button b = new Button(activity);
        b.setText(label);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                View.OnClickListener l = finish ? onFinish : onCancel;
                if (l != null) l.onClick(v);
            }
        });
        return b;
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean isShowing() {
        return dialog != null;
    }

    /** Ends the ad: closes it if shown and drops a loaded one. */
    public void endAd() {
        dismiss();
        loaded = false;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        onCancel = listener;
    }

    public void setOnFinishClickListener(View.OnClickListener listener) {
        onFinish = listener;
    }
}

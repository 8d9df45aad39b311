/*
 * Checks for an app update and, when a newer version is found, shows an update dialog. The
 * dialog's detail button opens a page, and its download button saves the APK under the app's
 * external Downloads folder and launches the installer. Both public checkForUpdate calls pass a
 * CreateRunner to the private overload. Explicit checks are pushed onto a RunnableSerializer so
 * they run one at a time. Other checks run at once and queue only their dialog. EasyRunnerDelegate
 * receives the runner's callbacks and lets the Delegate adjust a DialogSpec. It calls the
 * serializer's next with its runnable when there is no update, on cancel, or when a URI opened
 * through easyRunnerShouldOpenUri completes; that completion also covers the download and its
 * error dialog.
 */
package com.velvanor.android.updatechecker.util.nora;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.velvanor.android.app.RunnableSerializer;
import com.velvanor.android.updatechecker.UpdateCheckerRequestOptions;
import com.velvanor.android.updatechecker.VersionInfo;
import com.velvanor.android.updatechecker.util.DialogBuilder;
import com.velvanor.android.updatechecker.util.UpdateCheckerEasyRunner;
import com.velvanor.essentials.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class NoraAppUpdateChecker {
    /**
     * Implementations must run completion when they are done, because for URIs opened through
     * easyRunnerShouldOpenUri that call is what advances the serializer.
     */
    public interface UriOpener {
        void openUri(Uri uri, Runnable completion);
    }

    /**
     * Created by easyRunnerShouldPresentUpdate with defaults and then passed to
     * Delegate.prepareUpdateDialog, which may change any field before the dialog is built; a null
     * opener means the built-in behaviour is used.
     */
    public static class DialogSpec {
        public boolean shouldDismissDialogOnClickDetail = false;
        /**
         * When null, detail URIs open with DetailUriOpenerDefaultImpl.
         */
        public UriOpener detailUriOpener;
        /**
         * When null, the download goes through startDownload with the delegate's downloader or
         * SimpleFileDownloaderImpl.
         */
        public UriOpener downloadUriOpener;
    }


    public interface Delegate {
        void prepareUpdateDialog(NoraAppUpdateChecker checker, DialogSpec dialogSpec, VersionInfo versionInfo);
        FileDownloader getFileDownloader(NoraAppUpdateChecker checker, Uri downloadUri, VersionInfo versionInfo);
    }

    /**
     * Used when no delegate is given: it leaves the DialogSpec as filled and returns no
     * downloader, so startDownload falls back to SimpleFileDownloaderImpl.
     */
    public static class NullDelegate implements Delegate {
        @Override
        public void prepareUpdateDialog(NoraAppUpdateChecker checker, DialogSpec dialogSpec, VersionInfo versionInfo) {}

        @Override
        public FileDownloader getFileDownloader(NoraAppUpdateChecker checker, Uri downloadUri, VersionInfo versionInfo) {
            return null;
        }
    }

    public static class DetailUriOpenerDefaultImpl implements UriOpener {
        private Context context;

        DetailUriOpenerDefaultImpl(Context context) {
            this.context = context;
        }

        @Override
        public void openUri(Uri uri, Runnable completion) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            // Completion runs right after the activity is started, without waiting for the user to
            // come back.
            completion.run();
        }
    }


    /**
     * MIME type of Android package archives; startInstall sets it on the ACTION_VIEW intent so the
     * file is offered to the package installer.
     */
    static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    // Constructor

    private Delegate delegate;

    public NoraAppUpdateChecker(Delegate delegate) {
        // A null delegate becomes a NullDelegate, so code using checker.delegate needs no null
        // check.
        this.delegate = (delegate != null) ? delegate : new NullDelegate();
    }

    // Public methods

    public void checkForUpdate(final Context context, RunnableSerializer runnableSerializer, final String packageId, final String companyId, boolean explicit) {
        // Runner creation is deferred so the private overload can supply its own
        // EasyRunnerDelegate.
        checkForUpdate(context, runnableSerializer, explicit, new CreateRunner() {
            @Override
            public UpdateCheckerEasyRunner createRunner(EasyRunnerDelegate delegate) {
                return UpdateCheckerEasyRunner.verboseRunner(context, packageId, companyId, delegate);
            }
        });
    }

    public void checkForUpdate(final Context context, RunnableSerializer runnableSerializer, final UpdateCheckerRequestOptions requestOptions, boolean explicit) {
        checkForUpdate(context, runnableSerializer, explicit, new CreateRunner() {
            @Override
            public UpdateCheckerEasyRunner createRunner(EasyRunnerDelegate delegate) {
                return UpdateCheckerEasyRunner.verboseRunner(context, requestOptions, delegate);
            }
        });
    }

    // Private methods

    interface CreateRunner {
        UpdateCheckerEasyRunner createRunner(EasyRunnerDelegate delegate);
    }

    private void checkForUpdate(final Context context, final RunnableSerializer runnableSerializer, boolean explicit, CreateRunner createRunner) {
        // Without a shared serializer a fresh one is made, so this check is ordered only against
        // its own tasks.
        RunnableSerializer serializer = (runnableSerializer != null) ? runnableSerializer : new RunnableSerializer();
        EasyRunnerDelegate delegate = new EasyRunnerDelegate(this, serializer);

        // Explicit checks ignore the check interval and wait their turn in the serializer;
        // otherwise runIfNeeded runs now and only a resulting dialog is queued.
        if (explicit) {
            final UpdateCheckerEasyRunner runner = createRunner.createRunner(delegate);

            // Stored in the delegate before pushing so the callbacks pass this same runnable to
            // next, and so easyRunnerShouldPresentUpdate shows its dialog directly instead of
            // queueing a second task.
            delegate.runnable = new Runnable() {
                @Override
                public void run() {
                    // Offline no delegate call ends this runnable, so it ends here.
                    if (!runner.runRegardlessCheckInterval())
                        serializer.next(this);
                }
            };
            serializer.push(delegate.runnable);
        }
        else {
            UpdateCheckerEasyRunner runner = createRunner.createRunner(delegate);
            runner.runIfNeeded();
        }
    }

    /**
     * Bridges runner callbacks to the serializer and dialogs; one instance serves one check,
     * holding the spec and version of the update being shown.
     */
    private static class EasyRunnerDelegate implements UpdateCheckerEasyRunner.VerboseRunnerDelegate {

        private DialogSpec dialogSpec;
        private final NoraAppUpdateChecker checker;
        private final RunnableSerializer runnableSerializer;

        // Delay and Queue the task until `checkForUpdate` case finishes.
        private Runnable runnable;

        /**
         * Kept for easyRunnerShouldOpenUri, which receives only the URI and its type.
         */
        private VersionInfo versionInfo;

        EasyRunnerDelegate(NoraAppUpdateChecker checker, RunnableSerializer runnableSerializer) {
            this.checker = checker;
            this.runnableSerializer = runnableSerializer;
        }

        @Override
        public void easyRunnerUpdateCheckWillStart(UpdateCheckerEasyRunner easyRunner) {
        }

        @Override
        public void easyRunnerUpdateCheckDidFinishWithoutUpdate(UpdateCheckerEasyRunner easyRunner) {
            // Ends the current task so the serializer can start the next one.
            runnableSerializer.next(runnable);
        }

        @Override
        public void easyRunnerUpdateCanceled(UpdateCheckerEasyRunner easyRunner) {
            runnableSerializer.next(runnable);
        }

        @Override
        public boolean easyRunnerShouldPresentUpdate(final UpdateCheckerEasyRunner easyRunner, final VersionInfo versionInfo)
        {
            this.versionInfo = versionInfo;

            final boolean hasDownloadUri = (versionInfo.getDownloadUri() != null);
            final boolean hasDetailUri = (versionInfo.getDetailUri() != null);

            DialogSpec dialogSpec = new DialogSpec();
            {
                // Example: with both a download and a detail URI this is false, so the detail
                // button opens its page and leaves the dialog up for the download; with either
                // missing it is true and the runner's own button handling stays in place.
                dialogSpec.shouldDismissDialogOnClickDetail = !hasDownloadUri || !hasDetailUri;
                dialogSpec.detailUriOpener = null;
                dialogSpec.downloadUriOpener = null;
                // Called after the defaults are set so the delegate's changes take effect.
                checker.delegate.prepareUpdateDialog(checker, dialogSpec, versionInfo);
            }
            this.dialogSpec = dialogSpec;

            final Dialog dialog = easyRunner.newDialogToPresentUpload(easyRunner.getContext(), DialogBuilder.Style.NoraApp, versionInfo);

            final Runnable presentDialog;
            if (! dialogSpec.shouldDismissDialogOnClickDetail)
            {
                presentDialog = new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                        // The cast expects the runner's dialog to be an AlertDialog; getButton
                        // returns the button only after show.
                        final AlertDialog alertDialog = (AlertDialog)dialog;
                        Button button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                        // Replacing the button's listener after show takes the click away from the
                        // dialog, so it stays open; the empty completion leaves the serializer
                        // waiting for the download or another dismissal path.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUri(easyRunner, versionInfo.getDetailUri(), UpdateCheckerEasyRunner.UriType.Detail, versionInfo, new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        });
                    }
                };
            }
            else
            {
                presentDialog = new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                };
            }

            // Queue the dialog unless this check already runs as a queued task.
            if (this.runnable==null)
            {
                this.runnable = presentDialog;
                runnableSerializer.push(this.runnable);
            }
            else
            {
                presentDialog.run();
            }

            return false;
        }

        @Override
        public boolean easyRunnerShouldOpenUri(final UpdateCheckerEasyRunner easyRunner, final Uri uri, final UpdateCheckerEasyRunner.UriType type) {
            // The completion advances the serializer once the detail page opens, the download
            // finishes or is cancelled, or the error dialog is dismissed.
            openUri(easyRunner, uri, type, this.versionInfo, new Runnable() {
                @Override
                public void run() {
                    runnableSerializer.next(runnable);
                }
            });
            return false;
        }

        /**
         * Reads dialogSpec, which is set only in easyRunnerShouldPresentUpdate, so that callback
         * must have run first.
         */
        private void openUri(UpdateCheckerEasyRunner easyRunner, Uri uri, UpdateCheckerEasyRunner.UriType type, VersionInfo versionInfo, Runnable completion) {
            if (type == UpdateCheckerEasyRunner.UriType.Detail) {
                UriOpener uriOpener = dialogSpec.detailUriOpener;
                if (uriOpener == null)
                    uriOpener = new DetailUriOpenerDefaultImpl(easyRunner.getContext());
                uriOpener.openUri(uri, completion);
            }
            else if (type == UpdateCheckerEasyRunner.UriType.DirectDownload) {
                UriOpener uriOpener = dialogSpec.downloadUriOpener;
                if (uriOpener != null)
                    uriOpener.openUri(uri, completion);
                else
                    checker.startDownload(easyRunner.getContext(), uri, versionInfo, completion);

            }
            else {
                // Other URI types are not opened, but completion still runs so the queue moves on.
                completion.run();
            }
        }

    }

    /**
     * Resolves the target file and the downloader, then hands off to the overload that opens the
     * stream and shows progress.
     */
    private void startDownload(Context context, Uri downloadUri, VersionInfo versionInfo, Runnable completion) {
        File outputPath = getDownloadFilePath(context, downloadUri, versionInfo);
        // No external files directory means nothing can be written; the error dialog is posted and
        // its dismissal runs completion.
        if (outputPath == null) {
            showFailureDialog(context, true, completion);
            return;
        }

        FileDownloader downloader = delegate.getFileDownloader(this, downloadUri, versionInfo);
        if (downloader == null)
            downloader = new SimpleFileDownloaderImpl();
        startDownload(downloader, context, downloadUri, outputPath, completion);
    }

    private void startDownload(FileDownloader downloader, final Context context, Uri downloadUri, final File outputPath, final Runnable completion) {
        //FileOutputStream

        FileOutputStream outputStream = null;
        try {
            // Creates or truncates the file, so an earlier download of the same version is
            // overwritten.
            outputStream = new FileOutputStream(outputPath);
        }
        catch (FileNotFoundException e) {
            showFailureDialog(context, true, completion);
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.UpdateCheckerEx_preparing));
        progressDialog.setMax(100);

        final FileDownloader.StateListener stateListener = new FileDownloader.StateListener() {

            private long prevChunk = -1;

            @Override
            public void onProgress(long totalBytesRead, long totalBytesExpected) {
                // Redraws only when a new 4 KiB block is reached: prevChunk starts at -1, so the
                // first call (0 bytes, chunk 0) updates; reads at 1000 and 4000 bytes stay in
                // chunk 0 and are skipped, and 4096 bytes is chunk 1 and updates.
                long chunk = totalBytesRead / (4 * 1024);
                if (prevChunk < chunk) {
                    prevChunk = chunk;

                    final String progressText;
                    // A zero or negative expected length means the size is unknown, so only the
                    // byte count is shown.
                    if (totalBytesExpected > 0) {
                        // Multiplying before dividing keeps integer precision: 2,048,000 of
                        // 4,096,000 bytes gives 50.
                        long progress100 = 100 * totalBytesRead / totalBytesExpected;
                        progressDialog.setProgress((int)progress100);
                        progressText = context.getString(R.string.UpdateCheckerEx_progress_determinate, progress100, totalBytesRead, totalBytesExpected);
                    }
                    else {
                        progressText = context.getString(R.string.UpdateCheckerEx_progress_indeterminate, totalBytesRead);
                    }
                    progressDialog.setMessage(progressText);
                }
            }

            @Override
            public void onFinish() {
                // The installer is launched before the progress dialog is dismissed and completion
                // runs.
                startInstall(context, outputPath);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                completion.run();
            }

            @Override
            public void onFailure() {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Shown at once rather than posted; completion runs when this dialog is dismissed.
                showFailureDialog(context, false, completion);
            }
        };

        // The download starts before the dialog is shown; the listener only uses progressDialog,
        // which already exists.
        final FileDownloader.Cancellable cancellable = downloader.download(downloadUri, outputStream, stateListener);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.UpdateCheckerEx_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The Cancel button ends the flow directly by running completion itself.
                        cancellable.cancel();
                        dialogInterface.cancel();
                        completion.run();
                    }
                });

        progressDialog.setTitle(R.string.UpdateCheckerEx_downloading_dialog_title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back and outside touches cannot dismiss it, so Cancel, finish or failure are the only
        // ways out.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private File getDownloadFilePath(Context context, Uri downloadUri, VersionInfo versionInfo)
    {
        // getExternalFilesDir returns null when shared storage is unavailable.
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir == null)
            return null;

        int versionCode = versionInfo.getVersionCode();

        final ApplicationInfo appInfo = context.getApplicationInfo();
        final String packageName = appInfo.packageName;
        // Named after this app's own package and the offered version code, e.g. "com.example.app"
        // and 42 give "com.example.app-v42.apk".
        final String filename = packageName + "-v" + versionCode + ".apk";

        return new File(downloadDir, filename);
    }

    private void startInstall(Context context, File filepath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(filepath), APK_MIME_TYPE);
        context.startActivity(intent);
    }

    /**
     * Shows the generic update error; completion runs when the dialog is dismissed.
     */
    private void showFailureDialog(Context context, boolean defer, final Runnable completion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = setupErrorDialog(builder, completion).create();
        Runnable showDialog = new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        };
        // With defer true the show is posted to the main looper and runs after the current call
        // returns; startDownload's early failures use this, while the downloader's onFailure shows
        // the dialog at once.
        if (defer) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(showDialog);
        }
        else {
            showDialog.run();
        }
    }

    /**
     * OK has no listener of its own and the dialog is not cancelable, so tapping OK dismisses it
     * and the dismiss listener runs completion.
     */
    private AlertDialog.Builder setupErrorDialog(AlertDialog.Builder builder, final Runnable completion) {
        return builder
                .setPositiveButton(R.string.UpdateCheckerEx_ok, null)
                .setMessage(R.string.UpdateCheckerEx_update_error)
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        completion.run();
                    }
                });
    }

}

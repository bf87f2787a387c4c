/*
 * Shows a Material dialog for walking the directory tree and picking a folder. It starts at the
 * Builder's initial path, or at a list of storage volumes when the "current_path" argument is
 * "init". The Builder travels serialized in the fragment arguments, and "current_path" is
 * rewritten there after each move so a recreated dialog reopens at the same place. Each click
 * rebuilds the shared entries list through loadEntries or listStorageRoots and updates currentDir,
 * the title and the Choose button together. Choose runs a WriteChecker on currentDir and, on
 * success, dismisses and passes the folder to the host activity, which onAttach casts to
 * FolderCallback.
 */
package folder.chooser;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.ui.view.FileInfoAdapter;
import com.jalrito.secret.gallery.ui.view.FileItem;

import com.jalrito.utilscommon.helper.Logger;

import app.storage.StorageUtils;
import app.storage.WriteChecker;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderChooserDialog extends DialogFragment {


    /**
     * Set in onAttach from the host context and called from the Choose handler, so the host must
     * implement FolderCallback.
     */
    private FolderCallback callback;

    /**
     * The list the adapter currently shows. It is replaced wholesale on every move, and the click
     * handler indexes into it, so it must always be the list last passed to
     * folderAdapter.setItems.
     */
    private List<FileItem> entries = new ArrayList<>();
    private FileInfoAdapter folderAdapter;
    /**
     * Directory being browsed. It is null when the dialog opens on the storage-root list, because
     * it is only assigned when "current_path" is not "init".
     */
    private File currentDir;

    /**
     * Reads back the Builder that build() stored under "builder"; onCreateDialog checks that the
     * key is present before its first call here.
     */
    private Builder getBuilder() {
        return (Builder) getArguments().getSerializable("builder");
    }
    /**
     * Returns null when currentDir cannot be listed. Otherwise it returns an "Up" item followed by
     * one item per visible subdirectory in name order. The Up item's extra text is "up" when
     * currentDir has a parent and "root" when it has none (e.g. "/"). The click handler uses that
     * text to tell going up a level from going back to the storage roots.
     */
    private List<FileItem> buildEntryList() {
        Logger.verbose(toString(), "parentFolder" + currentDir.getAbsolutePath());

        File[] list = listSubdirectories(currentDir);
        if (list == null) {
            return null;
        }
        List<FileItem> entries = new ArrayList<>();
        if(currentDir.getParent()!=null) {
            FileItem item = new FileItem();
            item.setTitle("Up");
            item.setIconResource(R.drawable.ic_reply_white_24dp);
            item.setPath("...");
            item.setExtraText("up");
            entries.add(item);
        }else{
            FileItem item = new FileItem();
            item.setTitle("Up");
            item.setIconResource(R.drawable.ic_reply_white_24dp);
            item.setPath("...");
            item.setExtraText("root");
            entries.add(item);
        }
        for (int i = 0; i < list.length; i++) {
            final File file = list[i];
            FileItem item = new FileItem();
            item.setTitle(  file.getName());

            file.isDirectory();
            item.setIconResource(R.drawable.ic_folder_white_24dp);
            item.setPath(file.getAbsolutePath());
            // Permission string in r, w, x order, with "-" for a missing right; a readable,
            // writable, non-executable folder gives "rw-".
            String rw = "";
            if (file.canRead())
                rw += "r";
            else
                rw += "-";
            if (file.canWrite())
                rw += "w";
            else
                rw += "-";
            if (file.canExecute())
                rw += "x";
            else
                rw += "-";
            item.setSizeText(rw);

            entries.add(item);
        }
        return entries;
    }

    /**
     * Builds one item per volume reported by StorageUtils, with a phone icon for internal and an
     * SD card icon otherwise, then a final "/" entry. None of these items carries extra text, so a
     * click on any of them takes the plain navigation branch and opens its path.
     */
    private List<FileItem> listStorageRoots() {
        List<FileItem> entries = new ArrayList<>();
        for (StorageUtils.StorageInfo volume : StorageUtils.getVolumes(getContext())) {
            Logger.verbose(toString(), "file"+volume.path);
            Logger.verbose(toString(), "file.getDisplayName"+volume.getDisplayName(getContext()));

            FileItem item = new FileItem();
            item.setTitle(volume.getDisplayName(getContext()));
            item.setIconResource(volume.internal ? R.drawable.ic_phone_android_white_24dp : R.drawable.ic_sd_card_white_24dp);
            item.setPath(volume.path);
            entries.add(item);
        }
        FileItem item = new FileItem();
        item.setTitle(getResources().getString(R.string.file_system_root));
        item.setIconResource(R.drawable.ic_folder_white_24dp);
        item.setPath("/");
        entries.add(item);
        return entries;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without read access to external storage, only an error dialog with an OK button is
        // returned and no browsing state is set up.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .title(R.string.md_error_label)
                    .content(R.string.md_storage_perm_error)
                    .positiveText(android.R.string.ok);
            return builder.build();
        }

        // Arguments without "builder" mean the fragment was not made by Builder.build(), which
        // every later getBuilder() call relies on.
        if (getArguments() == null || !getArguments().containsKey("builder"))
            throw new IllegalStateException("You must create a FolderChooserDialogCustom using the Builder.");

        // The first creation seeds "current_path" from the Builder; on recreation the saved value
        // wins, so the user returns to the last folder opened.
        if (!getArguments().containsKey("current_path"))
            getArguments().putString("current_path", getBuilder().initialPath);
        // "init" is the sentinel for the storage-root list, and currentDir stays null in that
        // case.
        boolean showStorageRoots = "init".equals(getArguments().getString("current_path"));
        if (!showStorageRoots) currentDir = new File(getArguments().getString("current_path"));

        folderAdapter = new FileInfoAdapter(entries, new FileInfoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int i) {
                Logger.verbose(toString(), "currentFileList.get(i).get(\"type\")) :" + entries.get(i).getExtraText());
                // Kept so a failed load can put back the directory the user was in.
                File previousDir = currentDir;
                if ("up".equals(entries.get(i).getExtraText())) {

                    currentDir = currentDir.getParentFile();
                    Logger.verbose(toString(), "if"+currentDir.getAbsolutePath());
                } else if("root".equals(entries.get(i).getExtraText())){
                    // Clicking Up at a top-level directory returns to the storage roots;
                    // currentDir keeps its old value, but Choose is disabled while this list is
                    // shown.
                    entries = listStorageRoots();
                    folderAdapter.setItems(entries);
                    MaterialDialog dialog = (MaterialDialog) getDialog();
                    dialog.setTitle(R.string.choose_folder_dialog);
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false); // disable "Choose" button

                    getArguments().putString("current_path", "init"); // clear current path, since we're back in the list of storage roots
                    return;
                } else {
                    // Storage-root items and subdirectory items both land here, since their extra
                    // text is neither "up" nor "root".
                    currentDir = new File(entries.get(i).getPath());
                    Logger.verbose(toString(), "else"+currentDir.getAbsolutePath());
                }
                Logger.verbose(toString(), "current select"+entries.get(i).getPath());
                // loadEntries swaps in the new list only when the directory can be listed. On
                // false, entries still holds the old list, so entries.get(i) below still names the
                // clicked item.
                if (loadEntries()) {
                    MaterialDialog dialog = (MaterialDialog) getDialog();
                    dialog.setTitle(currentDir.getAbsolutePath());
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true); // re-enable "Choose" button
                    getArguments().putString("current_path", currentDir.getAbsolutePath());
                } else if ("up".equals(entries.get(i).getExtraText())) {
                    entries = listStorageRoots();
                    folderAdapter.setItems(entries);
                    MaterialDialog dialog = (MaterialDialog) getDialog();
                    dialog.setTitle(R.string.choose_folder_dialog);
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false); // disable "Choose" button
                    getArguments().putString("current_path", "init"); // clear current path, since we're back in the list of storage roots
                } else {
                    // can't read this directory
                    Toast.makeText(getActivity(),
                            getString(R.string.fs_cant_read, currentDir.getName()),
                            Toast.LENGTH_LONG).show();
                    // The old list stays on screen, so currentDir is restored to match it.
                    currentDir = previousDir;
                }
            }
        });

        // autoDismiss(false) stops the buttons from closing the dialog by themselves. This lets
        // Choose keep the dialog open after a failed write check, and is why Cancel dismisses
        // explicitly. The title is the current path, or the generic chooser title when starting on
        // storage roots.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(showStorageRoots ?  getString(R.string.choose_folder_dialog) : currentDir.getAbsolutePath())
                .adapter(folderAdapter, new LinearLayoutManager(getActivity()))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // The Choose button is disabled whenever the storage roots are listed, so
                        // this runs with a directory selected.
                        // A Builder read back from saved state has no writeChecker; one is made for
                        // the current activity.
                        WriteChecker writeChecker = getBuilder().writeChecker != null ? getBuilder().writeChecker : new WriteChecker(getActivity());
                        int result = writeChecker.checkWriteAccess(currentDir, getActivity().getApplicationContext());

                        // 1 accepts the folder; any result other than 2 shows an error
                        if(result == 1) {
                            dialog.dismiss();
                            callback.onFolderSelection(currentDir);

                        }else if (result != 2) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.fs_cant_write_parent_dir, currentDir.getName()),
                                    Toast.LENGTH_LONG).show();
                        }

                        }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Required because autoDismiss is off; without it Cancel would leave the
                        // dialog open.
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .positiveText(getBuilder().positiveLabel)
                .negativeText(getBuilder().negativeLabel);
        MaterialDialog dialog = builder.build();
        // Runs after build() because the title and the positive button are changed on the built
        // dialog.
        if (showStorageRoots) {
            entries = listStorageRoots();
            folderAdapter.setItems(entries);
            dialog.setTitle(R.string.choose_folder_dialog);
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false); // disable "Choose" button
        } else {
            // The boolean result is ignored here. If the starting folder cannot be listed, the
            // adapter keeps the empty list it was created with while the title still shows the
            // path.
            loadEntries(); // load current directory
        }
        return dialog;
    }
    /**
     * The single place that refreshes the listing for currentDir. On success it replaces entries
     * and the adapter's items and returns true. On failure it changes nothing and returns false,
     * leaving callers to restore currentDir or switch to the storage roots.
     */
    public  boolean loadEntries() {
        List<FileItem> entriesLoaded = buildEntryList();
        if (entriesLoaded != null) {
            entries =entriesLoaded;
            folderAdapter.setItems(entries);
            return true;
        }
        return false;
    }
    /**
     * Returns null when listFiles does, which happens for a path that is not a directory or on an
     * I/O error. Otherwise it returns only subdirectories, dropping hidden ones unless the
     * Builder's showHidden is set, sorted by name.
     */
    File[] listSubdirectories(File path) {
        File[] children = path.listFiles();
        List<File> results = new ArrayList<>();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    if (getBuilder().showHidden || !child.isHidden())
                        results.add(child);
                }
            }
        } else {
            return null;
        }
        Collections.sort(results, new FileNameComparator());
        return results.toArray(new File[0]);
    }



    /**
     * The cast throws ClassCastException if the host does not implement FolderCallback; the
     * Builder constructor's type bound enforces this for dialogs made through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (FolderCallback) context;
    }

    /**
     * Any fragment already registered under the fixed tag is dismissed and removed before this one
     * is shown under the same tag, so repeated calls replace the chooser rather than stack new
     * ones.
     */
    public void showReplacingPrevious(AppCompatActivity context) {
        String tag = "[MD_FOLDER_SELECTOR]";
        Fragment prev = context.getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ((DialogFragment) prev).dismiss();
            FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
            ft.remove(prev);
            ft.commit();
        }
        show(context.getSupportFragmentManager(), tag);
    }


    public interface FolderCallback {
        void onFolderSelection(File folder);
    }

    /**
     * Carries the options into the fragment by being put whole into its arguments. activity and
     * writeChecker are transient, so they are not written when the arguments are serialized and
     * come back null. Only initialPath, the two label resources and showHidden survive.
     */
    public static class Builder implements Serializable {

        protected final transient AppCompatActivity activity;
        protected final transient WriteChecker writeChecker;
        protected String initialPath;
        protected int positiveLabel;
        protected int negativeLabel;
        protected Boolean showHidden;

        /**
         * The intersection bound makes the compiler require an activity that is both an
         * AppCompatActivity and a FolderCallback, matching the cast in onAttach.
         */
        public <ActivityType extends AppCompatActivity & FolderCallback>
        Builder(ActivityType context, WriteChecker writeChecker) {

            activity = context;
            this.writeChecker = writeChecker;
            positiveLabel = R.string.md_choose_label;
            negativeLabel = android.R.string.cancel;
            // The default start folder is the primary external storage directory. Choose defaults
            // to the library's choose label and Cancel to the platform cancel string.
            initialPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            showHidden = false;
        }

        public Builder setShowHidden(Boolean hidden) {
            showHidden = hidden;
            return this;
        }

        public Builder setPositiveLabel(int buttonLabel) {
            positiveLabel = buttonLabel;
            return this;
        }

        public Builder setNegativeLabel(int buttonLabel)  {
            negativeLabel = buttonLabel;
            return this;
        }


        /**
         * Needs the live activity, so it only works on the Builder as constructed, not on one read
         * back from saved arguments.
         */
        public FolderChooserDialog showDialog() {
            FolderChooserDialog dialog = build();
            dialog.showReplacingPrevious(activity);
            return dialog;
        }

        public Builder setInitialPath(final String initPath) {
            // A null path falls back to the file-system root separator, "/" on Android.
            initialPath = (initPath != null) ? initPath : File.separator;
            return this;
        }

        /**
         * Stores this Builder under "builder", the key onCreateDialog insists on; nothing is shown
         * yet.
         */
        public FolderChooserDialog build()  {
            FolderChooserDialog dialog = new FolderChooserDialog();
            Bundle args = new Bundle();
            args.putSerializable("builder", this);
            dialog.setArguments(args);
            return dialog;
        }
    }


    /**
     * Compares names with String.compareTo, so ordering is case-sensitive by UTF-16 code unit:
     * "Zeta" sorts before "alpha".
     */
    private static class FileNameComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            return f1.getName().compareTo(f2.getName());
        }
    }
}

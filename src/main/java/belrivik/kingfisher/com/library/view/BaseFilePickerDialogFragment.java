/*
 * Shows a dialog listing the entry names in the external storage root, loaded only through the
 * permissions dispatcher. The dispatcher either calls loadFolder right away or waits for the
 * permission result, which onRequestPermissionsResult passes back to it. As the tests show, a
 * grant fills the list and a denial reaches onPermissionDenied, which closes the dialog.
 */
package belrivik.kingfisher.com.library.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;

import java.io.File;

public class BaseFilePickerDialogFragment extends DialogFragment {
    private ArrayAdapter<String> adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The adapter must exist before the dispatcher call, because that call may reach
        // loadFolder at once, and loadFolder writes into this adapter.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        BaseFilePickerDialogFragmentPermissionsDispatcher.loadFolderWithCheck(this,
                Environment.getExternalStorageDirectory().getPath());
        // The dialog keeps the same adapter, so a later loadFolder after a grant updates the list
        // that is already on screen.
        return new AlertDialog.Builder(getActivity()).setAdapter(adapter, null).create();
    }

    void loadFolder(String path) {
        adapter.clear();
        // File.list gives bare names in no fixed order, or null when the path is not a readable
        // directory; the earlier clear leaves the list empty in that case.
        String[] names = new File(path).list();
        if (names != null) {
            adapter.addAll(names);
        }
    }

    void onPermissionDenied() {
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseFilePickerDialogFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}

/*
 * Robolectric tests that drive the picker through a real fragment manager. open creates folders a
 * and b in external storage and shows the dialog at once. listed reads back the adapter entries,
 * and result feeds a one-permission result to the fragment. The tests cover three cases:
 * permission already held, permission asked for then granted, and permission denied.
 */
package belrivik.kingfisher.com.library.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListAdapter;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFilePickerDialogFragmentTest {
    /**
     * Must match what the dispatcher requests, since the second test compares it with the names
     * carried by the request intent.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE"};
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final FragmentManager manager = activity.getFragmentManager();
    private final BaseFilePickerDialogFragment picker = new BaseFilePickerDialogFragment();

    private void open() {
        new File(Environment.getExternalStorageDirectory(), "a").mkdir();
        new File(Environment.getExternalStorageDirectory(), "b").mkdir();
        picker.show(manager, "picker");
        // Runs the show transaction at once so that onCreateDialog has run and getDialog is not
        // null.
        manager.executePendingTransactions();
    }

    /**
     * Collects the entries into a set, because File.list order is not fixed, so only membership is
     * compared.
     */
    private Set<Object> listed() {
        ListAdapter list = ((AlertDialog) picker.getDialog()).getListView().getAdapter();
        Set<Object> names = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(list.getItem(i));
        }
        return names;
    }

    private void result(int requestCode, int grantResult) {
        picker.onRequestPermissionsResult(requestCode, PERMISSIONS, new int[]{grantResult});
    }

    @Test
    public void grantedListsTheFolder() {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        open();
        assertEquals(Set.of("a", "b"), listed());
    }

    @Test
    public void notGrantedAsksThenListsOnGrant() {
        open();
        // Robolectric records the permission request as an activity started for a result, with the
        // requested names in this intent extra.
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Request code 1 is not the code the dispatcher used, so nothing loads and the list stays
        // empty. Code 0 then loads a and b.
        result(1, PackageManager.PERMISSION_GRANTED);
        assertEquals(Set.of(), listed());
        result(0, PackageManager.PERMISSION_GRANTED);
        assertEquals(Set.of("a", "b"), listed());
    }

    @Test
    public void deniedCloses() {
        open();
        result(0, PackageManager.PERMISSION_DENIED);
        // dismiss commits the removal later, so pending transactions must run before the tag
        // lookup can return null.
        manager.executePendingTransactions();
        assertNull(manager.findFragmentByTag("picker"));
    }
}

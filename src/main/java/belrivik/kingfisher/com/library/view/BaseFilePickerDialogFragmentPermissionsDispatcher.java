/*
 * Gates folder loading on the READ_EXTERNAL_STORAGE permission for a file picker fragment.
 * loadFolderWithCheck loads at once when the permission is already held. Otherwise it stores a
 * pending request holding the path and asks the fragment to request the permission. The fragment
 * must forward its permission result to onRequestPermissionsResult, which runs the pending load on
 * grant or calls onPermissionDenied, then clears the pending request.
 */
package belrivik.kingfisher.com.library.view;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class BaseFilePickerDialogFragmentPermissionsDispatcher {
    private static final int REQUEST_LOADFOLDER = 0;

    private static final String[] PERMISSION_LOADFOLDER = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Single shared static slot, so only one load can be pending; a second check before the result
     * arrives replaces the first path.
     */
    private static GrantableRequest PENDING_LOADFOLDER;


    private static final class LoadFolderPermissionRequest implements GrantableRequest {

        /**
         * Weak so a pending request does not keep a destroyed fragment alive; each callback
         * silently does nothing once it has been collected.
         */
        private final WeakReference<BaseFilePickerDialogFragment> weakTarget;
        private final String path;

        private LoadFolderPermissionRequest(BaseFilePickerDialogFragment target, String path) {
            this.weakTarget = new WeakReference<>(target);
            this.path = path;
        }
        @Override
        public void proceed() {
            BaseFilePickerDialogFragment target = this.weakTarget.get();
            if(target == null) {
                return;
            }else {
                // Re-asks with the same request code, so the answer returns through
                // onRequestPermissionsResult like the first request.
                target.requestPermissions(PERMISSION_LOADFOLDER, REQUEST_LOADFOLDER);
            }
        }

        @Override
        public void cancel() {
            BaseFilePickerDialogFragment target = this.weakTarget.get();
            if(target == null) {
                return;
            }else {
                target.onPermissionDenied();
            }
        }

        @Override
        public void grant() {
            BaseFilePickerDialogFragment target = this.weakTarget.get();
            if(target == null) {
                return;
            }else {
                target.loadFolder(path);
            }

        }
    }

    static void loadFolderWithCheck(BaseFilePickerDialogFragment target, String path) {

        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_LOADFOLDER)) {
            target.loadFolder(path);
        } else {

            // If permission(s) are not available, then request permissions.
            PENDING_LOADFOLDER = new LoadFolderPermissionRequest(target, path);
            target.requestPermissions(PERMISSION_LOADFOLDER, REQUEST_LOADFOLDER);
        }
    }



    static void onRequestPermissionsResult(BaseFilePickerDialogFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOADFOLDER: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Run the pending folder load now that permission is granted.
                    if (PENDING_LOADFOLDER != null) {
                        PENDING_LOADFOLDER.grant();
                    }

                } else {
                    // Permission denied: let the target handle it.
                    target.onPermissionDenied();
                }
                // Cleared after both grant and denial, so a later result with this code cannot
                // replay an old load.
                PENDING_LOADFOLDER = null;
                break;
            }
            // Any other request code is ignored and leaves the pending load in place.
            default:{

            }
        }
    }

    private BaseFilePickerDialogFragmentPermissionsDispatcher() {
    }


}

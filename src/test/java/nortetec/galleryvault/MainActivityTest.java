/*
 * Robolectric tests for the vault's file list. The constructor creates a folder and three files in
 * the vault directory before MainActivity starts, so every test begins with four rows ordered
 * folder, image, video, text. Helpers build rows through the adapter and tap popup items through
 * the latest PopupWindow and Dialog shadows. Each test drives one action (open, rename, move,
 * delete, restore or select) and then checks both the files on disk and the adapter's count.
 */
package nortetec.galleryvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import nortetec.galleryvault.calculator.MoveFileActivity;
import nortetec.galleryvault.calculator.VideoViewNEWActivity;
import unnamed.FileItem;
import unnamed.FileListAdapter;
import unnamed.LayoutConstants;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final File vault = MainActivity.getVaultDir(RuntimeEnvironment.getApplication());
    private final MainActivity main;
    private final ListView list;

    public MainActivityTest() throws Exception {
        // Names ending in a slash become directories; mkdir and createNewFile return false if the
        // entry exists or cannot be made, and assertTrue stops the run then.
        for (String name : new String[]{"album/", "beach.jpg", "clip.mp4", "notes.txt"}) {
            File file = new File(vault, name);
            assertTrue(name.endsWith("/") ? file.mkdir() : file.createNewFile());
        }
        // Started only after the files exist, so its first listing already holds all four.
        main = Robolectric.setupActivity(MainActivity.class);
        list = (ListView) main.findViewById(R.id.listView1);
    }

    private FileListAdapter adapter() {
        return (FileListAdapter) list.getAdapter();
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row view; it is not the view attached
        // to the ListView.
        return adapter().getView(position, null, list);
    }

    /** Opens a row's popup and taps one of its items. */
    private void popup(int position, int item) {
        row(position).findViewById(R.id.iv_popup).performClick();
        // The application shadow records the latest PopupWindow shown, so item must be an id
        // inside that popup's layout.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void theVaultListsItsFilesByTypeAndOpensFoldersAndVideos() {
        assertEquals(4, adapter().getCount());
        int[] types = {LayoutConstants.folderType, LayoutConstants.imageType, LayoutConstants.videoType, LayoutConstants.textType};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], ((FileItem) adapter().getItem(i)).type);
        }
        assertEquals("notes.txt", ((TextView) row(3).findViewById(R.id.textView1)).getText().toString());
        // itemLayout is static, so it is switched to the grid layout just for this one adapter and
        // put back at once; later rows use the list layout again.
        FileListAdapter.itemLayout = R.layout.raw_item_grid;
        View gridCell = new FileListAdapter(main, main.items, false).getView(2, null, list);
        FileListAdapter.itemLayout = R.layout.raw_item_list;
        assertEquals(View.VISIBLE, gridCell.findViewById(R.id.ivMask).getVisibility());
        list.performItemClick(row(2), 2, 2);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoViewNEWActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("file://" + new File(vault, "clip.mp4").getPath(), play.getStringExtra("videoPath"));
        // Opening the empty folder leaves 0 rows; back returns to the four vault items.
        list.performItemClick(row(0), 0, 0);
        assertEquals(0, adapter().getCount());
        main.onBackPressed();
        assertEquals(4, adapter().getCount());
    }

    private void rename(View dialog, String name) {
        ((EditText) dialog.findViewById(R.id.editText1)).setText(name);
        dialog.findViewById(R.id.btn_rename).performClick();
    }

    private View renameDialog(int position) {
        popup(position, R.id.item_rename);
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    @Test
    public void renameKeepsTheExtensionAndRefusesAnEmptyOrFailedName() {
        // The text file sits at position 3; the same dialog view is reused for every attempt.
        View dialog = renameDialog(3);
        rename(dialog, "");
        assertEquals("Enter Some name first.", ShadowToast.getTextOfLatestToast());
        // A name with a slash points into a folder that does not exist, so the rename fails with a
        // toast and notes.txt is untouched.
        rename(dialog, "missing/todo");
        assertEquals("Could not rename. try another name", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(vault, "notes.txt").exists());
        rename(dialog, "todo");
        assertTrue(new File(vault, "todo.txt").exists());
        assertEquals("todo.txt", ((FileItem) adapter().getItem(3)).name);
        // deleteItem removes the file on disk as well as the row.
        main.deleteItem(3);
        assertFalse(new File(vault, "todo.txt").exists());

        // "files" is also a part of the vault's own path
        rename(renameDialog(0), "files");
        // Renaming back to album and then deleting it checks that the earlier rename changed only
        // the folder's own name.
        rename(renameDialog(0), "album");
        main.deleteItem(0);
        assertFalse(new File(vault, "album").exists());
    }

    @Test
    public void moveTakesTheItemIntoAnotherVaultFolder() {
        popup(1, R.id.item_move);
        // Move starts MoveFileActivity for a result; building it from that same intent lets the
        // test drive the chooser.
        Intent move = shadowOf(main).getNextStartedActivityForResult().intent;
        MoveFileActivity mover = Robolectric.buildActivity(MoveFileActivity.class, move).setup().get();
        ListView folders = (ListView) mover.findViewById(R.id.lvDirs);
        // album is the only folder in the vault, so the chooser lists one entry.
        assertEquals(1, folders.getCount());
        folders.performItemClick(null, 0, 0);
        assertTrue(new File(vault, "album/beach.jpg").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(mover).getResultCode());
        // The result is delivered to MainActivity by hand, and after it the list shows three rows.
        shadowOf(main).receiveResult(move, Activity.RESULT_OK, null);
        assertEquals(3, adapter().getCount());
    }

    @Test
    public void deleteAsksThenRemovesTheItem() {
        popup(0, R.id.item_delete);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm)).getChildAt(0).performClick();
        assertFalse(new File(vault, "album").exists());
        assertEquals(3, adapter().getCount());
    }

    @Test
    public void restoreMovesTheItemToTheFolderChosen() {
        popup(1, R.id.item_restore);
        // Picking entry 0 moves the image out of the vault, and the toast names its new path.
        ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
        folders.performItemClick(null, 0, 0);
        File restored = new File(LayoutConstants.storagePath, "beach.jpg");
        assertTrue(restored.exists());
        assertFalse(new File(vault, "beach.jpg").exists());
        assertEquals(3, adapter().getCount());
        assertEquals("Restored to " + restored.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionTogglesOnTapAndReportsTheSelectedItems() {
        // Selection views stay hidden until the visibility is set and the list is notified.
        adapter().setSelectionVisibility(View.VISIBLE);
        adapter().notifyDataSetChanged();
        View touchLayer = row(1).findViewById(R.id.ll_main);
        assertEquals(View.VISIBLE, touchLayer.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at 0,0 on ll_main toggles row 1, the image, into the selection.
        touchLayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(Arrays.asList(new File(vault, "beach.jpg").getPath()), adapter().getSelectedPaths());
        // selectItem(3) adds the text file, which makes two selected; clearSelection then empties
        // the list.
        adapter().selectItem(3);
        assertEquals(2, adapter().getSelectedItems().size());
        adapter().clearSelection();
        assertTrue(adapter().getSelectedItems().isEmpty());
    }
}

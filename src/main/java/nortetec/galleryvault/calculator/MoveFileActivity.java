/*
 * Reads the item's path from the "filePath" extra, collects the vault's folders into the parallel
 * labels and paths lists and shows them; tapping one renames the item into it. With no eligible
 * folder the screen closes at once. RESULT_OK is set only when the rename succeeds, so a caller
 * can tell whether anything moved.
 */
package nortetec.galleryvault.calculator;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import nortetec.galleryvault.MainActivity;
import nortetec.galleryvault.R;

import unnamed.DirectoryAdapter;
import unnamed.ToastUtils;

/**
 * Moves the vault item in the "filePath" extra into the vault folder tapped.
 */
public class MoveFileActivity extends Activity {
    File file;
    /**
     * labels and paths stay index-aligned: addFolders appends to both together and
     * DirectoryAdapter reads them by the same position.
     */
    ArrayList<String> labels = new ArrayList<String>();
    ArrayList<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_restore_chooser);
        file = new File(getIntent().getStringExtra("filePath"));
        // Must follow the assignment of file, since addFolders compares every folder against it.
        addFolders(MainActivity.getVaultDir(this));
        if (paths.isEmpty()) {
            ToastUtils.show(this, "There is no other folder to move to");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.textView1)).setText("Move to");
        ListView folderList = (ListView) findViewById(R.id.lvDirs);
        folderList.setAdapter(new DirectoryAdapter(labels, paths, this));
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item keeps its name; an existing entry of that name in the chosen folder
                // blocks the move.
                File target = new File(paths.get(position), file.getName());
                if (target.exists()) {
                    ToastUtils.show(MoveFileActivity.this, "Name already exists there");
                    return;
                }
                // Both ends are inside the vault folder, so a plain rename is used; if it fails
                // the screen still closes, without RESULT_OK.
                if (file.renameTo(target)) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    /**
     * Adds dir and the folders under it, leaving out the item itself and the folder it is in.
     */
    private void addFolders(File dir) {
        // Skipping the item itself keeps a folder from being offered as a target inside itself or
        // its subfolders.
        if (dir.equals(file)) {
            return;
        }
        // The item's current parent is not listed but is still walked, so its other subfolders
        // remain choices. Moving vault/a/x offers vault and vault/b, not vault/a.
        if (!dir.equals(file.getParentFile())) {
            labels.add(dir.getName());
            paths.add(dir.getPath());
        }
        for (File child : dir.listFiles()) {
            if (child.isDirectory()) {
                addFolders(child);
            }
        }
    }
}

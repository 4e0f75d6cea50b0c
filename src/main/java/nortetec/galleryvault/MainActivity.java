/*
 * Lists the vault folder's entries and lets the user walk into subfolders, play videos, delete
 * entries or move them out to shared storage. showFolder is the only method that rereads items
 * from disk; onItemClick, onBackPressed and onActivityResult call it, while deleteItem and
 * restoreItem change the disk and the list together without a reread. currentDir holds the folder
 * on screen and must be set before back or a result arrives, which onCreate ensures by showing the
 * vault folder at once. The static instance lets other classes reach the live screen.
 */
package nortetec.galleryvault;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nortetec.galleryvault.applock.ListApplicationActivity;
import nortetec.galleryvault.calculator.SettingActivity;
import nortetec.galleryvault.calculator.VideoViewNEWActivity;

import unnamed.AppLockUtils;
import unnamed.FileItem;
import unnamed.FileListAdapter;
import unnamed.LayoutConstants;
import unnamed.ToastUtils;

/**
 * The vault: the files and folders of the vault folder, opened folder by folder.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen, so an
     * older screen being destroyed never wipes a newer screen's value.
     */
    public static MainActivity instance;
    /**
     * Lower-case extensions without the dot; typeOf lower-cases the file name before looking them
     * up.
     */
    static final List<String> imageExtensions = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    static final List<String> videoExtensions = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");
    /**
     * The entries of currentDir, shared with the adapter: the list is changed in place and then
     * notifyDataSetChanged is called, because assigning a new list would leave the adapter showing
     * the old one.
     */
    ArrayList<FileItem> items = new ArrayList<FileItem>();
    FileListAdapter adapter;
    File currentDir;

    /**
     * The vault folder, "vault" in the app's private files, made if missing.
     */
    public static File getVaultDir(Context context) {
        // mkdirs does nothing when the folder already exists, so every call gives the same path
        // and callers can compare against it with equals, as onBackPressed does.
        File vaultDir = new File(context.getFilesDir(), "vault");
        vaultDir.mkdirs();
        return vaultDir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        // A restore writes to shared storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        ListView listView = (ListView) findViewById(R.id.listView1);
        adapter = new FileListAdapter(this, items, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
        findViewById(R.id.btnAppLock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ListApplicationActivity.class));
            }
        });
        // Must come after the adapter is created, since showFolder notifies it.
        showFolder(getVaultDir(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLockUtils.applyNightMode(findViewById(R.id.viewNightMode));
    }

    void showFolder(File dir) {
        currentDir = dir;
        items.clear();
        // listFiles gives null when dir is not a readable folder; the list is then left empty
        // instead of failing.
        File[] files = dir.listFiles();
        if (files != null) {
            // Sorting File objects compares their paths, so within one folder the entries appear
            // in name order.
            Arrays.sort(files);
            for (File file : files) {
                // The path is kept so later taps, deletes and restores can find the file again.
                FileItem item = new FileItem(file.getPath(), false, file.getName(), false);
                item.type = typeOf(file);
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    static int typeOf(File file) {
        if (file.isDirectory()) {
            return LayoutConstants.folderType;
        }
        String name = file.getName().toLowerCase();
        // For "Photo.JPG" the text after the last dot is "jpg", an image. With no dot, lastIndexOf
        // gives -1, so the whole name is taken; it usually matches neither list and falls through
        // to the text type.
        String extension = name.substring(name.lastIndexOf('.') + 1);
        if (imageExtensions.contains(extension)) {
            return LayoutConstants.imageType;
        } else if (videoExtensions.contains(extension)) {
            return LayoutConstants.videoType;
        }
        // Anything that is not a folder, image or video is shown as text.
        return LayoutConstants.textType;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem item = items.get(position);
        // Only folders and videos react to a tap; images and other types do nothing here.
        if (item.type == LayoutConstants.folderType) {
            showFolder(new File(item.path));
        } else if (item.type == LayoutConstants.videoType) {
            Intent intent = new Intent(this, VideoViewNEWActivity.class);
            // The video is passed as a file URI string under the "videoPath" extra.
            intent.putExtra("videoPath", Uri.fromFile(new File(item.path)).toString());
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // At the vault root, back leaves the screen; deeper down it climbs one folder. The equals
        // test works because getVaultDir always builds the same path.
        if (currentDir.equals(getVaultDir(this))) {
            super.onBackPressed();
        } else {
            showFolder(currentDir.getParentFile());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another screen may have changed this folder's contents, so it is read again from disk.
        if (requestCode == 9510 && resultCode == RESULT_OK) {
            showFolder(currentDir);
        }
    }

    public void deleteItem(int position) {
        // Disk first, then the list; position must still index items, which holds while the
        // adapter shows this same list.
        deleteAll(new File(items.get(position).path));
        items.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Depth-first: children go before their folder because File.delete removes only empty folders.
     * A plain file gives null from listFiles and is deleted straight away. A failed delete is not
     * reported.
     */
    static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Moves the item into LayoutConstants.storagePath, which FileListAdapter has just chosen.
     */
    public void restoreItem(int position) {
        File file = new File(items.get(position).path);
        // The item keeps its name; an existing entry with that name stops the move, so nothing at
        // the target is overwritten.
        File target = new File(LayoutConstants.storagePath, file.getName());
        if (target.exists()) {
            ToastUtils.show(this, "Name already exists in " + LayoutConstants.storagePath);
            return;
        }
        try {
            move(file, target);
        } catch (IOException e) {
            ToastUtils.show(this, "Could not restore " + file.getName());
            return;
        }
        items.remove(position);
        adapter.notifyDataSetChanged();
        ToastUtils.show(this, "Restored to " + target.getPath());
    }

    /**
     * Renames where it can; across storage volumes it copies, then deletes the original.
     */
    static void move(File from, File to) throws IOException {
        // renameTo returns false instead of throwing when it can't rename, for example across
        // volumes, which sends the work to the copy below.
        if (from.renameTo(to)) {
            return;
        }
        // A folder is recreated at the target and each child is moved in turn, so a child can
        // still be renamed directly when its own rename succeeds.
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                move(child, new File(to, child.getName()));
            }
        } else {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            // Copies 8 KB at a time until read reports end of stream with -1.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        }
        // The source is removed only after its copy or its children's moves; a folder deletes only
        // once it has been emptied.
        from.delete();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}

/*
 * Browses capture files in two fixed folders, one for video and one for photos, keeping only names
 * ending in .mov or .jpg. Two buttons reload the list from either folder. A tap opens the file,
 * and a long press asks whether to delete it and then reloads the folder it came from.
 * inflateListView fills the shared files array in ascending name order while the rows show names
 * descending, so both item listeners map a row to files by counting from the end.
 */
package net.lanravio.ipcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileList extends Activity {
	ListView listView;
	static final String VIDEO_ROOT = "/mnt/sdcard/DCIM/video";
	File[] files;
	/**
	 * Case is ignored, so "A.JPG" and "clip.Mov" are both kept.
	 */
	private FileFilter fileFilter = new FileFilter() {
		public boolean accept(File file) {
			String tmp = file.getName().toLowerCase();
			return tmp.endsWith(".mov") || tmp.endsWith(".jpg");
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("------onCreate it -----");
		setContentView(R.layout.file_list);
		listView = (ListView) findViewById(R.id.fileList);
		inflateListView(VIDEO_ROOT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With files sorted as [a.jpg, b.mov, c.jpg], the rows read c.jpg, b.mov, a.jpg.
				// Row 0 therefore maps to files[3 - 0 - 1] = files[2], which is c.jpg.
				String path = files[parent.getCount() - position - 1]
						.getAbsolutePath();
				System.out.println("-------path" + path);

				// Paths containing "jpg" (in any case) go to the system image viewer; every other
				// file is handed to PlayerVideo by path.
				if (path.toLowerCase().contains("jpg")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri mUri = Uri.parse("file://" + path);
					intent.setDataAndType(mUri, "image/*");
					startActivity(intent);
				} else {
					Intent intent = new Intent(FileList.this,
							PlayerVideo.class);
					Bundle bundle = new Bundle();
					bundle.putString("path", path);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the same end-based mapping as the tap listener, so the dialog receives the
				// file that row shows.
				String path = files[parent.getCount() - position - 1]
						.getAbsolutePath();
				System.out.println("path===" + path);
				deleteDialog(path);
				return false;
			}
		});
		final Button videoListBtn = (Button) findViewById(R.id.video_file);
		videoListBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inflateListView(VIDEO_ROOT);
			}
		});

		final Button PhotoListBtn = (Button) findViewById(R.id.photo_file);
		PhotoListBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inflateListView(PHOTO_ROOT);
			}
		});

	}

	private void deleteDialog(final String path) {

		// The dialog is built on the parent activity. The confirm handler captures path, so each
		// dialog deletes only the file it was opened for.
		AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(getParent());

		deleteBuilder.setTitle(R.string.tip);
		deleteBuilder.setMessage(R.string.delete_tip);
		deleteBuilder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(path);
						file.delete();
						// The folder to reload is chosen from the deleted path: ".jpg" anywhere in
						// it, in any case, means the photo folder, and anything else means the
						// video folder.
						if (path.toLowerCase().contains(".jpg")) {
							inflateListView(PHOTO_ROOT);
						} else {
							inflateListView(VIDEO_ROOT);
						}
					}
				});
		deleteBuilder.setNegativeButton(R.string.cancel, null);
		deleteBuilder.show();

	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop it -----");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy it -----");
	}

	public void inflateListView(String path) {
		File parentFile = new File(path);

		// files is replaced on every call and remains the listeners' index source until the next
		// reload.
		files = parentFile.listFiles(fileFilter);
		// If the folder is missing or unreadable, listFiles returns null and the list is emptied.
		if (files == null) {
			listView.setAdapter(null);
		} else {
			// the list shows names in reverse order, item clicks index files from the end
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File lhs, File rhs) {
					return String.CASE_INSENSITIVE_ORDER.compare(lhs.getName(), rhs.getName());
				}
			});
			ArrayList<String> items = new ArrayList<String>();
			for (final File file : files) {
				items.add(file.getName());
			}
			// Both sorts are stable and use the same case-insensitive order, so after the reverse,
			// row i holds the name of files[length - 1 - i].
			Collections.sort(items, String.CASE_INSENSITIVE_ORDER);
			Collections.reverse(items);

			List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < items.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				String fn = items.get(i);

				map.put("fileName", fn);
				// The icon choice checks ".jpg" (in any case) in the name; every other file gets the
				// video icon.
				if (fn.toLowerCase().contains(".jpg")) {
					map.put("icon", R.drawable.photo_file);
				} else {
					map.put("icon", R.drawable.video_file);
				}
				lists.add(map);

			}
			System.out.println("onDestroy it -----");
			// Each map's "icon" is bound to R.id.fileType and its "fileName" to R.id.fileName,
			// pairing by position in the two arrays.
			SimpleAdapter sa = new SimpleAdapter(getParent(), lists,
					R.layout.file_list_item, new String[] { "icon", "fileName" },
					new int[] { R.id.fileType, R.id.fileName });
			System.out.println("onDestroy it -----" + sa);
			listView.setAdapter(sa);
		}

	}

	static final String PHOTO_ROOT = "/mnt/sdcard/DCIM/photo";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so this activity does no key handling of its own,
		// Back included.
		return false;
	}

}

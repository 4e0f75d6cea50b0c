/*
 * Backs a list or grid of FileItem entries. Each row shows a name, a select toggle and a
 * type-specific thumbnail loaded through Glide, plus an overflow popup offering rename, move,
 * delete and restore. Selection lives on the FileItem objects themselves, so touches, toggles,
 * getSelectedItems and getSelectedPaths all read and write the caller's list. Grid mode and
 * thumbnail sizes come from static state read in the constructor, so itemLayout must be set before
 * the adapter is built. Delete and restore hand off to the host, which must be a MainActivity for
 * those casts to succeed.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

import nortetec.galleryvault.MainActivity;
import nortetec.galleryvault.R;
import nortetec.galleryvault.calculator.MoveFileActivity;

public class FileListAdapter extends BaseAdapter {
	/**
	 * Static and shared by every instance; the constructor compares it with the grid layout to
	 * choose gridMode, and getView inflates it for new rows.
	 */
	public static int itemLayout=R.layout.raw_item_list;
	/**
	 * Held by reference: selection flags, renames and new paths are written into the caller's
	 * FileItem objects.
	 */
	ArrayList<FileItem> items;
	ArrayList<String> pathList = new ArrayList<String>();
	/**
	 * Static, and replaced with the newest activity's inflater each time an adapter is
	 * constructed.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * When true, the overflow icon is hidden and no popup listener is attached.
	 */
	boolean hidePopup;
	Activity activity;
	/**
	 * Applied to the selection toggle and the touch layer; the popup icon gets the opposite, shown
	 * only while this is GONE.
	 */
	int visibility=View.GONE;
	int baseWidth=LayoutConstants.defaultBaseWidth,baseHeight=LayoutConstants.defaultBaseHeight;
	boolean gridMode;

	/**
	 * Returns a new list in adapter order; it is empty when nothing is selected.
	 */
	public ArrayList<FileItem> getSelectedItems() {
		ArrayList<FileItem> selectedItems = new ArrayList<FileItem>();
		for(FileItem item:items) {
			if(item.isSelected()) {
				selectedItems.add(item);
			}
		}
		return selectedItems;
	}

	/**
	 * Writes the flags directly without notifyDataSetChanged, so visible toggles keep their old
	 * state until the caller refreshes the list.
	 */
	public void clearSelection() {
		for(FileItem item:items) {
			item.selected = false;
		}
	}

	public FileListAdapter(Activity activity, ArrayList<FileItem> items, boolean hideDots) {
		this.hidePopup = hideDots;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity=activity;
		this.items = items;
		if(itemLayout == R.layout.raw_item_grid) {
			gridMode = true;
		} else {
			gridMode = false;
		}
		// Sizes go into static LayoutConstants fields, so every reader sees the latest adapter's
		// values. Landscape scales from width, portrait from height, with integer division: a base
		// of 1440 gives a thumb of 200 and a large thumb of 228 in landscape or 268 in portrait.
		if(isLandscape(activity.getResources().getConfiguration().orientation)) {
			LayoutConstants.thumbSize = (baseWidth*100)/720;
			LayoutConstants.largeThumbSize = (baseWidth*114)/720;
		} else {
			LayoutConstants.thumbSize = (baseHeight*100)/720;
			LayoutConstants.largeThumbSize = (baseHeight*134)/720;
		}
		
		// These three parameter objects are built once here and shared by every row's icon.
		thumbParams = new RelativeLayout.LayoutParams(LayoutConstants.thumbSize, LayoutConstants.thumbSize);
		largeThumbParams = new RelativeLayout.LayoutParams(LayoutConstants.largeThumbSize, LayoutConstants.largeThumbSize);
		folderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Icons are centered only in portrait.
		if(!isLandscape(activity.getResources().getConfiguration().orientation)) {
			thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			largeThumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
	}

	/**
	 * Only stores the value; rows pick it up the next time getView runs, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectionVisibility(int visibility) {
		this.visibility=visibility;
		
	}
	/**
	 * Square and undefined count as portrait.
	 */
	private boolean isLandscape(int orientation) {
		switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				return true;
			default:
				return false;
		}
	}
	/**
	 * Paths come back in adapter order, one for each selected item.
	 */
	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for(FileItem item:items) {
			if(item.isSelected()) {
				paths.add(item.path);
			}
		}
		return paths;
	}

	/**
	 * Marks the item without refreshing the list; an out-of-range position throws from the list.
	 */
	public void selectItem(int position) {
		items.get(position).setSelected(true);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items move.
		return position;
	}

	/**
	 * Static, so it is shared by all adapters. While false, getView inflates a fresh row even when
	 * a convertView is offered, and the first inflation sets it to true. Setting it back to false
	 * forces new rows, so a recycled row built from an earlier layout is not reused.
	 */
	public static boolean holderReady = false;
	RelativeLayout.LayoutParams thumbParams, largeThumbParams, folderParams;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null || !holderReady) {
			convertView = inflater.inflate(itemLayout, null);

			holder = new ViewHolder();
			holderReady = true;
			holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.ll_main);
			// On finger lift this flips the item at the row's tagged position and refreshes the
			// list. Returning true consumes every touch event. The tag is reset at the end of each
			// getView, so recycled rows act on their current item.
			holder.layoutMain.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP){
						int pos = (Integer) v.getTag();
						items.get(pos).setSelected(!items.get(pos).selected);
						notifyDataSetChanged();
					}
					return true;
				}
			});
			holder.nameText = (TextView) convertView.findViewById(R.id.textView1);
			holder.nameText.setTypeface(AppLockUtils.typeface);
			holder.selectToggle = (ToggleButton) convertView
					.findViewById(R.id.toggleButton1);
			holder.selectToggle
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						// Writes the toggle state into the item named by the button's tag.
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							items.get((Integer) buttonView.getTag()).setSelected(
									isChecked);
						}
					});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.selectToggle.setVisibility(visibility);
		holder.layoutMain.setVisibility(visibility);
		String name = items.get(position).name;
		// Names longer than 12 characters keep their first 12 plus "..": "holiday_photo.jpg" shows
		// as "holiday_phot..".
		if (name.length() > 12) {
			name = name.substring(0, 12) + "..";
		}
		holder.nameText.setText(name);
		
		// These three views are looked up again on every call rather than cached when the holder
		// is created.
		holder.icon = (ImageView) convertView.findViewById(R.id.imageButton1);
		
		holder.maskView = (ImageView) convertView.findViewById(R.id.ivMask);
		holder.popupView = (ImageView) convertView.findViewById(R.id.iv_popup);
		holder.popupView.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
		if(hidePopup){
			holder.popupView.setVisibility(View.GONE);
		} else {
			// A new listener is attached on every bind, capturing this call's position as the
			// popup's index.
			holder.popupView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					showPopup(v, position);
				}
				private void showPopup(final View anchorView, final int index) {
					final PopupWindow popup = new PopupWindow(activity);
					LayoutInflater inflater = activity.getLayoutInflater();
					View view = inflater.inflate(R.layout.pop_menu_item, null);
					view.findViewById(R.id.item_rename).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							popup.dismiss();
							// The rename dialog reuses a shared dialog layout and turns on its
							// rename button.
							final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
					        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					        View dialogView = inflater.inflate(R.layout.custom_dialog1, null);
					        
					        TextView tvLabel = (TextView) dialogView.findViewById(R.id.textView1);
					        tvLabel.setTypeface(AppLockUtils.typeface);
					        tvLabel.setText("Rename");
					        
					        ImageButton btnRename = (ImageButton) dialogView.findViewById(R.id.btn_rename);
					        btnRename.setVisibility(View.VISIBLE);
					        final EditText et = (EditText) dialogView.findViewById(R.id.editText1);
					        et.setTypeface(AppLockUtils.typeface);
					        
					        btnRename.setOnClickListener(new OnClickListener() {
					            public void onClick(View v) {
					            	// Disabled against repeated taps; it is enabled again when
					            	// the name is refused.
					            	v.setClickable(false);
					            	// The item is fetched by the position captured at bind time.
					            	FileItem selectedItem = (FileItem) getItem(index);
					    			File oldFile = new File(selectedItem.path);
					    			String newName = et.getText().toString();
					    			String extension = "";
					    			String oldName = oldFile.getName(); 
					    			// Only an empty string is refused; a name made of spaces
					    			// passes.
					    			if(newName.length()>0){
										if(!oldFile.isDirectory() && oldName.contains(".")){
											// Files keep their extension: renaming "a.jpg" to "b"
											// gives "b.jpg". Directories and names without a dot get none.
											extension = "." + oldName.substring(oldName.lastIndexOf(".")+1,oldName.length());
										}
										// The new file stays in the same parent folder.
										File newFile = new File(oldFile.getParent() + "/" + newName  + extension);
										// An existing target is refused first, so renameTo never
										// runs onto a name already in use.
										if(newFile.exists()){
											ToastUtils.show(activity, "Name already exists. try another name");
											v.setClickable(true);
										} else if(!oldFile.renameTo(newFile)){
											ToastUtils.show(activity, "Could not rename. try another name");
											v.setClickable(true);
										} else {
											// Both branches point the item at the new name and
											// path, close the dialog and refresh the list; the
											// non-encrypted branch also calls delete on the old
											// path first.
											if(selectedItem.encrypted){
												selectedItem.name = newName + extension;
												selectedItem.path = newFile.getPath();
												dialog.dismiss();
												notifyDataSetChanged();
											} else {
												oldFile.delete();
												selectedItem.name = newName + extension;
												selectedItem.path = newFile.getPath();
												dialog.dismiss();
												notifyDataSetChanged();
											}
										}
									} else {
										ToastUtils.show(activity, "Enter Some name first.");
										v.setClickable(true);
										
									}
					            }
					        });
					        dialogView.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					        dialog.setContentView(dialogView);
					        dialog.show();
						}
					});
					view.findViewById(R.id.item_move).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							popup.dismiss();
							// The chosen destination comes back to the hosting activity under
							// request code 9510, not to this adapter.
							Intent mIntent = new Intent(activity, MoveFileActivity.class);
					        mIntent.putExtra("filePath", ((FileItem) getItem(index)).path);
					        activity.startActivityForResult(mIntent, 9510);
						}
					});

					view.findViewById(R.id.item_delete).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							popup.dismiss();

							// The dialog only asks for confirmation; MainActivity.deleteItem does
							// the removal for this index.
							final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
							LayoutInflater inflater = activity.getLayoutInflater();
							View dialogView = inflater.inflate(R.layout.delete_dialog, null);
							dialog.setContentView(dialogView);

					        dialogView.findViewById(R.id.rlConfirm).setOnClickListener(new OnClickListener() {
					            public void onClick(View v) {
									((MainActivity) activity).deleteItem(index);
					            	dialog.dismiss();
					            }
					        });
					        dialogView.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					        dialog.show();
						}
					});
					view.findViewById(R.id.item_restore).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							popup.dismiss();
							// When no storage root is set yet, it defaults to the app-name folder
							// at the top of external storage.
							if (LayoutConstants.storagePath == null) {
								LayoutConstants.storagePath = Environment.getExternalStorageDirectory() + "/" + activity.getResources().getString(R.string.app_name);
							}
							// Parallel lists: the label and path at the same index describe one
							// choice, and the click handler reads dirPaths by the clicked
							// position.
							final ArrayList<String> dirLabels = new ArrayList<String>();
							final ArrayList<String> dirPaths = new ArrayList<String>();
							dirLabels.add("Calculator folder (internal memory)");
							dirPaths.add(LayoutConstants.storagePath);
							File[] dirs = ContextCompat.getExternalFilesDirs(activity, "Calculator");
							if (dirs != null && dirs.length > 1) { /*device has removable sd card as well*/
								// first element in array is internal storage.
								String extStorage = new File(dirs[1], "").getAbsolutePath().replace("/Android/data/" + activity.getPackageName() + "/files", "");
								// If the package name is still present, the replace did not match
								// and the card is not offered.
								if (!extStorage.contains(activity.getPackageName())) {
									dirLabels.add("Calculator folder (external sdcard)");
									dirPaths.add(extStorage);
								}
							}
							final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
							LayoutInflater inflater = activity.getLayoutInflater();
							View dialogView = inflater.inflate(R.layout.dialog_restore_chooser, null);
							TextView tvDialogTitle = (TextView) dialogView.findViewById(R.id.textView1);
							tvDialogTitle.setTypeface(AppLockUtils.typeface);
							final ListView lvDir = (ListView) dialogView.findViewById(R.id.lvDirs);
							lvDir.setAdapter(new DirectoryAdapter(dirLabels, dirPaths, activity));
							lvDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
									dialog.dismiss();
									LayoutConstants.storagePath = dirPaths.get(position);
									if (LayoutConstants.storagePath == null) {
										LayoutConstants.storagePath = Environment.getExternalStorageDirectory() + "/" + activity.getResources().getString(R.string.app_name);
									}
									File appDir = new File(LayoutConstants.storagePath);
									if (!appDir.exists()) {
										appDir.mkdirs();
									}
									((MainActivity) activity).restoreItem(index);
								}
							});
							dialog.setContentView(dialogView);
							dialog.show();
						}
					});

					popup.setContentView(view);

					popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
					popup.setBackgroundDrawable(new BitmapDrawable());
					popup.setOutsideTouchable(true);
					popup.setFocusable(true);

					// The width is 150 dp converted to pixels. The popup opens below the anchor,
					// shifted 10 px right and 100 px up.
					popup.setWidth((int) AppLockUtils.dpToPx(150, activity));
					popup.showAsDropDown(anchorView, 10, -100);
				}
			});
		}
		// Highlighted items get a border; video rows replace it with a green border further down.
		if (items.get(position).highlighted) {
			((RelativeLayout)holder.icon.getParent()).setBackgroundResource(R.drawable.borderxml);
		} else {
			((RelativeLayout)holder.icon.getParent()).setBackgroundResource(0);
		}
		
		String filePath=items.get(position).path;
		
		int type = items.get(position).type;
		
		// Each of the four types picks icon sizing, mask and source; an item of any other type
		// matches no branch and keeps whatever its recycled row last showed.
		if (type == LayoutConstants.videoType) {
			if(gridMode) {
				holder.icon.setLayoutParams(largeThumbParams);
			}else {
				holder.icon.setLayoutParams(thumbParams);
			}
			holder.maskView.setVisibility(View.VISIBLE);
			((RelativeLayout)holder.icon.getParent()).setBackgroundResource(R.drawable.green_borderxml);
			holder.maskView.setImageResource(R.drawable.video_thumb);
			// The mask overlays a video badge on the thumbnail, and the error drawable doubles as
			// the placeholder.
			Glide.with(activity).load(filePath).centerCrop().crossFade().placeholder(R.drawable.error_video).error(R.drawable.error_video).into(holder.icon);

		}
		else if (type == LayoutConstants.folderType) {
			holder.maskView.setVisibility(View.GONE);
			holder.icon.setLayoutParams(folderParams);
			if(gridMode) {
				// Folder and text rows give Glide only a placeholder drawable, so that icon is
				// what appears.
				Glide.with(activity).load("").dontAnimate().placeholder(R.drawable.folder_icon_grid).into(holder.icon);
			}else {
				Glide.with(activity).load("").dontAnimate().placeholder(R.drawable.folder_icon).into(holder.icon);
			}
		}else if (type == LayoutConstants.imageType) {
			holder.maskView.setVisibility(View.GONE);
			if(gridMode) {
				holder.icon.setLayoutParams(largeThumbParams);
			}else {
				holder.icon.setLayoutParams(thumbParams);
			}
			// Disk caching is off, so image thumbnails are not written to Glide's disk cache.
			Glide.with(activity).load(filePath).placeholder(R.drawable.error_image).centerCrop().error(R.drawable.error_image).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.icon);
		} else if (type == LayoutConstants.textType) {
			holder.maskView.setVisibility(View.GONE);
			holder.icon.setLayoutParams(folderParams);
			if(gridMode) {
				Glide.with(activity).load("").dontAnimate().placeholder(R.drawable.text_icon_grid).into(holder.icon);
			}else {
				Glide.with(activity).load("").dontAnimate().placeholder(R.drawable.text_icon).into(holder.icon);
			}
		}
		// The tags are set before setChecked, because setChecked can fire the toggle listener,
		// which must write to this row's item and not the row's previous one.
		holder.selectToggle.setTag(position);
		holder.layoutMain.setTag(position);
		holder.selectToggle.setChecked(items.get(position).selected);
		return convertView;
	}
	
	/**
	 * Holds the row's views so a recycled row skips inflation and the listener setup.
	 */
	class ViewHolder {
		ToggleButton selectToggle;
		TextView nameText;
		ImageView icon,maskView,popupView;
		LinearLayout layoutMain;
	}
}

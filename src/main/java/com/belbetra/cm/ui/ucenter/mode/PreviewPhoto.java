/*
 * Lets the user pick an image from the device gallery, preview it, and return its file path.
 * onCreate inflates the layout, wires the buttons and starts the system picker at once. The
 * result's content URI is turned into a file path through the MediaStore DATA column, and the
 * decoded bitmap is shown. Confirm and cancel both finish with RESULT_OK and the path under
 * KEY_USER_ID, and cancel sends an empty path.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.nv.h.R;

public class PreviewPhoto extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_album_pick);
		initDatas();
		initControls();
		pickPhoto(REQUEST_CODE);
	}
	
	
	public static final String KEY_USER_ID = "KEY_USER_ID";
	/**
	 * Passed to the picker; onActivityResult does not compare against it.
	 */
	public static final int REQUEST_CODE = 333;
	
	private ImageView iv_album_pick_photo;
	private Button btn_album_photo_confirm;
	private Button btn_album_photo_cancel;
	private String picturePath = "";
	
	private void initDatas() {
		
	}
	
	private void initControls() {
		iv_album_pick_photo = (ImageView) findViewById(R.id.album_pick_photo);
		btn_album_photo_confirm = (Button) findViewById(R.id.album_photo_confirm);
		btn_album_photo_cancel = (Button) findViewById(R.id.album_photo_cancel);
		
		btn_album_photo_confirm.setOnClickListener(new MyOnClickListener());
		btn_album_photo_cancel.setOnClickListener(new MyOnClickListener());
	}
	
	protected void pickPhoto(int requestCode) {
		Intent picture = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(picture, requestCode);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A zero (cancelled) result with no data means the picker was dismissed, so the activity
		// closes without returning a path.
		if (resultCode == 0 && data == null ) {
			finish();
		}else if (resultCode == Activity.RESULT_OK) {
			Uri selectedImage = data.getData();
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = getApplication().getContentResolver().query( selectedImage, filePathColumns, null, null, null);
			if (c != null) {
				try {
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					// A missing column gives -1 and an empty cursor fails moveToFirst; either way
					// picturePath keeps its previous value.
					if (columnIndex >= 0 && c.moveToFirst()) {
						picturePath = c.getString(columnIndex);
					}
				} finally {
					c.close();
				}
			}
			// decodeFile returns null for an empty or unreadable path, which leaves the preview
			// without a bitmap.
			iv_album_pick_photo.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		}
	}
	
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.album_photo_confirm) {
				if (picturePath != null) {
					Intent intent = new Intent();
					intent.putExtra(KEY_USER_ID, picturePath);
					PreviewPhoto.this.setResult(Activity.RESULT_OK, intent);
					PreviewPhoto.this.finish();
				}
			}else if(v.getId() == R.id.album_photo_cancel) {
				// Cancel still reports RESULT_OK, so callers tell it apart only by the empty path.
				picturePath = "";
				Intent intent = new Intent();
				intent.putExtra(KEY_USER_ID, picturePath);
				PreviewPhoto.this.setResult(Activity.RESULT_OK, intent);
				PreviewPhoto.this.finish();
			}
		}

	}
}

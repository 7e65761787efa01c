/*
 * Loads the file paths of all external-storage images once in onCreate, newest added first, and
 * keeps a boolean array of ticks with the same indexes. The grid adapter reads both by position. A
 * tap on a cell flips that cell's flag and redraws the grid. The OK button collects the paths
 * whose flags are set. The shared image loader is set up with a default configuration only if it
 * has not been set up already, and this happens before any cell asks it for a thumbnail.
 */
package uk.co.cytarix.android.attachments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

/**
 * Shows the device's images, newest first, as a grid of thumbnails to tick. OK returns RESULT_OK
 * with the file paths of the ticked images in the "selectedImages" string array extra. Back
 * returns RESULT_CANCELED.
 */
public class MultiPhotoSelectActivity extends Activity {

	/**
	 * Index i here matches index i of selected and position i in the grid.
	 */
	private final ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Sized only after the query, so it has exactly one entry per path; every entry starts false.
	 */
	private boolean[] selected;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiphotoselect);

		imageLoader = ApplicationContext.getImageLoader();
		// init must run before getView calls displayImage.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}

		// Only the DATA column is requested, so getString(0) below reads the file path.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the list empty, giving an empty grid; OK then returns an empty
		// array.
		if (c != null) {
			try {
				while (c.moveToNext()) {
					imagePaths.add(c.getString(0));
				}
			} finally {
				// Closed in finally, so the cursor is released even if reading a row throws.
				c.close();
			}
		}
		selected = new boolean[imagePaths.size()];

		final PhotoAdapter adapter = new PhotoAdapter();
		GridView grid = (GridView) findViewById(R.id.photoGrid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected[position] = !selected[position];
				// notifyDataSetChanged makes the grid rebind its cells, so the tapped cell's
				// checkbox shows the new flag.
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> result = new ArrayList<String>();
				for (int i = 0; i < selected.length; i++) {
					if (selected[i]) {
						result.add(imagePaths.get(i));
					}
				}
				Intent data = new Intent();
				// Paths come out in grid order, newest first, not in the order they were ticked.
				data.putExtra("selectedImages", result.toArray(new String[result.size()]));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since a path has no numeric id of its own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cell = convertView;
			if (cell == null) {
				cell = getLayoutInflater().inflate(R.layout.multiphotoitem, parent, false);
			}
			imageLoader.displayImage("file://" + imagePaths.get(position), (ImageView) cell.findViewById(R.id.photo));
			((CheckBox) cell.findViewById(R.id.photoSelected)).setChecked(selected[position]);
			return cell;
		}
	}
}

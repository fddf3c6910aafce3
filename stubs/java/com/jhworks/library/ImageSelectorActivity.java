/*
 * Stand-in for the picker screen of com.jhworks.library (see ImageSelector): a grid of the image
 * files (.jpg, .jpeg, .png) in this device's Pictures and DCIM folders, newest first; a tap selects
 * or deselects one (at most "count"), "确定" returns the selected paths under "select_result".
 * A camera tile (showCamera) or cameraOnly takes a photo with the system camera, saves it as a JPEG
 * in Pictures and returns it together with the selection.
 */
package com.jhworks.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Images are found by walking the Pictures and DCIM folders on external storage, not through the
 * media store, and are sorted by file date, newest first; when showCamera is set a camera tile
 * comes before them in the grid. A tap toggles an image, up to count images, and finishing returns
 * the list under select_result. Backing out ends with RESULT_CANCELED, since no result is set, and
 * so does a camera-only run that gets no photo.
 */
public class ImageSelectorActivity extends Activity {

    private static final int TAKE_PHOTO = 1;

    private final List<String> images = new ArrayList<>();
    private ArrayList<String> selected = new ArrayList<>();
    private int count;
    private boolean showCamera;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        count = in.getIntExtra("count", 1);
        showCamera = in.getBooleanExtra("showCamera", false);
        ArrayList<String> origin = in.getStringArrayListExtra("origin");
        if (origin != null) {
            selected.addAll(origin);
        }
        if (in.getBooleanExtra("cameraOnly", false)) {
            selected.clear();
            takePhoto();
            return;
        }
        findImages(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES));
        findImages(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM));
        images.sort(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new File(b).lastModified(), new File(a).lastModified());
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        root.addView(ok);
        GridView grid = new GridView(this);
        grid.setNumColumns(in.getIntExtra("spanCount", 3));
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    takePhoto();
                    return;
                }
                String path = images.get(position - (showCamera ? 1 : 0));
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < count) {
                    selected.add(path);
                } else {
                    Toast.makeText(ImageSelectorActivity.this, "最多选择" + count + "张", Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void findImages(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                findImages(f);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(f.getAbsolutePath());
            }
        }
    }

    private void takePhoto() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            if (adapter == null) {
                finish();
            }
            return;
        }
        startActivityForResult(capture, TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PHOTO) {
            return;
        }
        // The capture intent carries no EXTRA_OUTPUT, so the camera app returns only a small
        // thumbnail Bitmap in the "data" extra, and the JPEG saved below has that reduced size,
        // not the full photo's.
        Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (photo == null) {
            if (adapter == null) {
                finish();
            }
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> result = new ArrayList<>(selected);
        // When the selection is already full, the last selected path is dropped to make room for
        // the photo: with count 1 and one path chosen, the result is the photo alone.
        if (result.size() >= count) {
            result.remove(result.size() - 1);
        }
        result.add(file.getAbsolutePath());
        finishWith(result);
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(ImageSelector.EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
            if (showCamera && position == 0) {
                TextView camera = new TextView(ImageSelectorActivity.this);
                camera.setText("拍照");
                camera.setGravity(android.view.Gravity.CENTER);
                camera.setLayoutParams(new AbsListView.LayoutParams(size, size));
                return camera;
            }
            String path = images.get(position - (showCamera ? 1 : 0));
            ImageView view = new ImageView(ImageSelectorActivity.this);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 4;
            view.setImageBitmap(BitmapFactory.decodeFile(path, o));
            boolean on = selected.contains(path);
            view.setAlpha(on ? 1f : 0.6f);
            view.setBackgroundColor(on ? Color.rgb(30, 136, 229) : Color.TRANSPARENT);
            view.setPadding(on ? 6 : 0, on ? 6 : 0, on ? 6 : 0, on ? 6 : 0);
            return view;
        }
    }
}

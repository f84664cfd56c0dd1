/*
 * Lists the device's images in a four-column grid, loading them newest first from MediaStore on a
 * background thread and walking external storage when that gives none. Tapping a picture toggles
 * it in mSelItems, which the adapter also reads as its checked list, and submit returns the
 * selection as the result.
 */
package cn.brilelix.partybuild.picture.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.picture.adapter.PhotoMiniAdapter;
import cn.brilelix.partybuild.picture.data.PicItem;

/** The device's images; several are chosen and returned as "mSelItems". */
@EActivity(R.layout.activity_photo_folder_select)
public class PhotoFolderSelectActivity extends ToolBarBaseActivity implements BaseAdapter.AdapterItemClickListen {
    @ViewById(R.id.photo_recy)
    RecyclerView photoRecy;
    @ViewById
    TextView submit;
    /**
     * The adapter is built on this list, so showImages refills it in place.
     */
    ArrayList<PicItem> mPicItems = new ArrayList<>();
    ArrayList<PicItem> mSelItems = new ArrayList<>();
    PhotoMiniAdapter mAdapter;

    @AfterViews
    void setViews() {
        setBarTitle("选择图片", Gravity.CENTER);
        photoRecy.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new PhotoMiniAdapter(this, mPicItems);
        // The adapter gets this same list, so toggling here changes what it draws as checked.
        mAdapter.checked = mSelItems;
        mAdapter.setAdapterItemClickListen(this);
        photoRecy.setAdapter(mAdapter);
        loadImages();
    }

    @Background(id = "PhotoFolderSelectActivity_loadImages")
    void loadImages() {
        List<PicItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Asks for the name and file path columns, read below as indexes 0 and 1.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                list.add(new PicItem(cursor.getString(0), cursor.getString(1)));
            }
        } catch (RuntimeException e) {
            // A query failure drops any rows read so far, which sends the load to the file scan.
            list.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (list.isEmpty()) {
            // The scan walks every folder under external storage, so it can take long on a full
            // device.
            scan(Environment.getExternalStorageDirectory(), list);
        }
        showImages(list);
    }

    private void scan(File dir, List<PicItem> list) {
        File[] files = dir.listFiles();
        // listFiles answers null for unreadable folders, which are skipped.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                scan(f, list);
            } else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                // Names are lowercased before the match, so IMG_1.JPEG passes as jpe?g.
                list.add(new PicItem(f.getName(), f.getPath()));
            }
        }
    }

    @UiThread
    void showImages(List<PicItem> list) {
        mPicItems.clear();
        mPicItems.addAll(list);
        mAdapter.notifyDataSetChanged();
        if (list.isEmpty()) {
            showToastInUI("没有找到图片");
        }
    }

    @Override
    public void onAdapterItemClickListen(Object o) {
        // remove answers false when the picture wasn't selected, so it is added; a second tap
        // removes it.
        if (!mSelItems.remove(o)) {
            mSelItems.add((PicItem) o);
        }
        // Example: three chosen pictures show 确定(3).
        submit.setText("确定(" + mSelItems.size() + ")");
        mAdapter.notifyDataSetChanged();
    }

    @Click
    void submit() {
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("mSelItems", mSelItems));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the image load by the id set on loadImages.
        BackgroundExecutor.cancelAll("PhotoFolderSelectActivity_loadImages", true);
        super.onDestroy();
    }
}

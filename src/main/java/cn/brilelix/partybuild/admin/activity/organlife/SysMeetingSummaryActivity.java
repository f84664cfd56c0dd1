/*
 * Edits a meeting's summary text and its pictures, then saves them in one or two background
 * requests. setViews builds the picture grid from the filePath and ids extras, pairing the nth
 * path with the nth id, and keeps miniPicItem ending in an add cell. The add cell and the picture
 * cells open pickers, the camera or a preview screen, and their results return through
 * onActivityResult and addPics. submit gathers the ids of pictures already on the server into
 * fileIds. If any picture has a path but no id, addPicToServer uploads those pictures first and
 * appends the returned ids; saveSummary then posts the text with the ids, and parseSave shows the
 * outcome.
 */
package cn.brilelix.partybuild.admin.activity.organlife;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.net.Constants;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.picture.activity.PhotoFolderSelectActivity_;
import cn.brilelix.partybuild.picture.activity.SelectPreviewActivity_;
import cn.brilelix.partybuild.picture.adapter.PhotoMiniAdapter;
import cn.brilelix.partybuild.picture.data.PicItem;
import cn.brilelix.partybuild.util.Loger;
import cn.brilelix.partybuild.util.MSaveList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The meeting summary opened by the meeting page: its text and pictures (filePath and ids, comma
 * separated) edited; new pictures are uploaded first, then the summary is saved.
 */
@EActivity(R.layout.activity_sys_meeting_summary)
public class SysMeetingSummaryActivity extends ToolBarBaseActivity implements BaseAdapter.AdapterItemClickListen {
    /**
     * filePath and ids are comma-separated lists that setViews reads in parallel, position by
     * position.
     */
    @Extra
    String meetingId, meetingContent, filePath, typeName, typeCode, ids;
    @ViewById
    TextView meetType;
    @ViewById
    EditText meetContent;
    @ViewById(R.id.photo_recy)
    RecyclerView photoRecy;
    private PhotoMiniAdapter mPhotoMiniAdapter;
    /**
     * Shown pictures followed by one add cell named default_selector010. The adapter holds this
     * same list, so changes appear after notifyDataSetChanged.
     */
    ArrayList<PicItem> miniPicItem = new ArrayList<>();
    /**
     * These request codes tell onActivityResult which screen is returning: the local picker, the
     * camera or the preview.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int PREVIEW_REQUEST_CODE = 2;
    private String content;
    /**
     * Collects the ids to send, each followed by a comma. submit and addPicToServer fill it, and
     * saveSummary trims the last comma.
     */
    private final StringBuilder fileIds = new StringBuilder();

    @AfterViews
    void setViews() {
        setBarTitle("会议纪要", Gravity.CENTER);
        meetType.setText(typeName);
        meetContent.setText(meetingContent);
        List<PicItem> pics = new ArrayList<>();
        if (!TextUtils.isEmpty(filePath)) {
            String[] paths = filePath.split(",");
            // Paths beyond the number of ids get no file id set. For example, filePath
            // "a/1.jpg,b/2.jpg" with ids "7" gives 1.jpg id 7 and leaves 2.jpg without one.
            String[] idArr = TextUtils.isEmpty(ids) ? new String[0] : ids.split(",");
            for (int i = 0; i < paths.length; i++) {
                // The name is the text after the last slash. A path with no slash is used whole,
                // because lastIndexOf returns -1 and substring then starts at 0.
                PicItem picItem = new PicItem(paths[i].substring(paths[i].lastIndexOf('/') + 1), paths[i]);
                if (i < idArr.length) {
                    // trim accepts spaces after commas, as in "7, 8"; a non-numeric id throws
                    // NumberFormatException.
                    picItem.setFileId(Integer.parseInt(idArr[i].trim()));
                }
                pics.add(picItem);
            }
        }
        // Called even when there are no pictures, so the grid always starts with the add cell.
        addPics(pics);
        // Four pictures per grid row.
        photoRecy.setLayoutManager(new GridLayoutManager(this, 4));
        mPhotoMiniAdapter = new PhotoMiniAdapter(this, miniPicItem);
        mPhotoMiniAdapter.setAdapterItemClickListen(this);
        photoRecy.setAdapter(mPhotoMiniAdapter);
    }

    /**
     * Adds pictures before the add cell, which stays last (the list is empty or ends with it).
     */
    private void addPics(List<PicItem> pics) {
        if (!miniPicItem.isEmpty()) {
            // The last element is the add cell, so removing it before addAll keeps the add cell at
            // the end. On the first call the list is empty and nothing is removed.
            miniPicItem.remove(miniPicItem.size() - 1);
        }
        miniPicItem.addAll(pics);
        // A fresh add cell is created on each call. Only its name marks it, and
        // onAdapterItemClickListen compares that name.
        PicItem picItem = new PicItem();
        picItem.setName("default_selector010");
        miniPicItem.add(picItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, camera or preview changes nothing.
        if (resultCode != RESULT_OK) return;
        if (requestCode == IMAGE_REQUEST_CODE) {
            addPics(data.<PicItem>getParcelableArrayListExtra("mSelItems"));
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            // The camera intent has no output URI, so only a bitmap comes back in the "data"
            // extra. It is written as a JPEG at quality 80 into the app's external files, named by
            // the current millisecond. The new picture has no file id, so submit will upload it.
            File file = new File(getExternalFilesDir(null), System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 80, out);
                addPics(Collections.singletonList(new PicItem(file.getName(), file.getPath())));
            } catch (IOException e) {
                // If the write fails, nothing is added, but the grid is still refreshed below.
                showToastInUI("保存失败");
            }
        } else if (requestCode == PREVIEW_REQUEST_CODE) {
            // The preview returns the whole remaining list, so the current list is emptied, add
            // cell included, and rebuilt from it. addPics then finds nothing to remove and adds a
            // new add cell.
            miniPicItem.clear();
            addPics(data.<PicItem>getParcelableArrayListExtra("miniPicItem"));
        }
        mPhotoMiniAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAdapterItemClickListen(Object o) {
        PicItem picItem = (PicItem) o;
        // The add cell offers the local picker or the camera. Any other cell opens the preview at
        // that picture.
        if ("default_selector010".equals(picItem.getName())) {
            new AlertDialog.Builder(this).setItems(new String[]{"选择本地图片", "拍照"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        // Local picks return as the mSelItems list, and a camera shot returns as a
                        // bitmap; onActivityResult handles both.
                        openActivityForResult(PhotoFolderSelectActivity_.class, IMAGE_REQUEST_CODE);
                    } else {
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE);
                    }
                }
            }).show();
        } else {
            // The preview gets the pictures without the add cell, plus the tapped picture's index.
            // For example, with three pictures and the add cell, tapping the second sends those
            // three pictures and index 1.
            ArrayList<PicItem> selItems = new ArrayList<>(miniPicItem.subList(0, miniPicItem.size() - 1));
            Map<String, Object> map = new HashMap<>();
            map.put("miniPicItem", selItems);
            map.put("index", selItems.indexOf(picItem));
            openActivityForResult(SelectPreviewActivity_.class, PREVIEW_REQUEST_CODE, map);
        }
    }

    @Click
    void submit() {
        // Stored in a field because saveSummary reads it later on a background thread.
        content = meetContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToastInUI("请填写会议纪要！");
            return;
        }
        showProgressDialog(R.string.please_wait, R.string.submiting);
        // Cleared so that ids from an earlier attempt are not sent twice.
        fileIds.setLength(0);
        boolean upload = false;
        for (PicItem picItem : miniPicItem) {
            // A nonzero file id means the picture is already on the server, so only its id is
            // sent. A path with id 0 means the picture needs uploading. Items with neither are
            // skipped.
            if (picItem.getFileId() != 0) {
                fileIds.append(picItem.getFileId()).append(",");
            } else if (!TextUtils.isEmpty(picItem.getPath())) {
                upload = true;
            }
        }
        // Uploading comes first only when there is something to upload; otherwise the summary is
        // saved at once with the ids gathered above.
        if (upload) {
            addPicToServer();
        } else {
            saveSummary();
        }
    }

    /**
     * Runs off the UI thread under an id, so that onDestroy can cancel it.
     */
    @Background(id = "SysMeetingSummaryActivity_addPicToServer")
    void addPicToServer() {
        List<File> files = new MSaveList<>();
        for (PicItem picItem : miniPicItem) {
            // Uses the same filter as submit, so exactly the pictures that caused the upload are
            // sent.
            if (picItem.getFileId() == 0 && !TextUtils.isEmpty(picItem.getPath())) {
                files.add(new File(picItem.getPath()));
            }
        }
        String servData = NetHelper.postMultiPic(Constants.uploadFile, getRetrofit(), files, "OrganLife");
        // A reply of "interrupted" ends the task quietly, with no error shown.
        if ("interrupted".equals(servData)) return;
        if (TextUtils.isEmpty(servData)) {
            loadError();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // Status 0 is the failure reply. parseSave shows its desc and closes the progress
            // dialog, and the summary is not saved.
            if (jsonObject.optInt("status") == 0) {
                parseSave(servData);
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each uploaded file's id is appended after the ids gathered in submit. For
                // example, existing id 7 and uploads 8 and 9 give "7,8,9,". A missing fileId is
                // appended as 0.
                fileIds.append(jsonArray.getJSONObject(i).optLong("fileId")).append(",");
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            loadError();
            return;
        }
        // The summary is saved only after the upload reply has been parsed without error.
        saveSummary();
    }

    @Background(id = "SysMeetingSummaryActivity_saveSummary")
    void saveSummary() {
        Map<String, Object> map = new HashMap<>();
        map.put("meetingId", meetingId);
        map.put("meetingContent", content);
        // Drops the trailing comma, so "7,8," becomes "7,8". With no pictures, fileIds is sent as
        // an empty string.
        if (fileIds.length() > 0) {
            fileIds.setLength(fileIds.length() - 1);
        }
        map.put("fileIds", fileIds.toString());
        String servData = NetHelper.postByFieldMap(Constants.saveMeetingContent, getRetrofit(), map);
        if ("interrupted".equals(servData)) return;
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseSave(servData);
        }
    }

    @UiThread
    void parseSave(String servData) {
        // The progress dialog closes for every reply that reaches this method, even one that fails
        // to parse, which is then only logged.
        dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // Status 0 shows the server's desc and keeps the screen open. Any other status counts
            // as success: it shows a toast and closes the activity.
            if (jsonObject.optInt("status") == 0) {
                showToastInUI(jsonObject.optString("desc"));
            } else {
                showToastInUI("提交成功！");
                finish();
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending or running uploads and saves, interrupting them, before the activity is
        // torn down.
        BackgroundExecutor.cancelAll("SysMeetingSummaryActivity_addPicToServer", true);
        BackgroundExecutor.cancelAll("SysMeetingSummaryActivity_saveSummary", true);
        super.onDestroy();
    }
}

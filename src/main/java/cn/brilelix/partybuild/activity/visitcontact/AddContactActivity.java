/*
 * Collects a visit record for one visit object (place, content, date, finished flag and optional
 * photos) and posts it to the server. Photos are held in miniPicItem, whose last entry is kept as
 * an add-tile placeholder. onActivityResult swaps in results from the gallery picker, the camera
 * or the preview screen, then puts the placeholder back at the end. submit copies the form into
 * fields. It then either uploads the photos first, with addPicToServer collecting their file ids
 * and chaining to addVisitRecord, or goes straight to addVisitRecord. parseVisitRecord closes the
 * screen on success.
 */
package cn.brilelix.partybuild.activity.visitcontact;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RadioButton;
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
import cn.brilelix.partybuild.view.ViewDateTimePickDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
 * 添加走访记录: the visit twin of AddHelpActivity, on its layout.
 */
@EActivity(R.layout.activity_add_help)
public class AddContactActivity extends ToolBarBaseActivity implements BaseAdapter.AdapterItemClickListen {
    /**
     * Request codes that tell onActivityResult which screen answered: the gallery picker, the
     * camera or the preview.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int PREVIEW_REQUEST_CODE = 2;
    private static final String ADD_PIC = "AddContactActivity_addPicToServer", ADD_RECORD = "AddContactActivity_addVisitRecord";

    @Extra
    String visitObjectName;
    /**
     * Identifies the visit this record is added to; it is sent as partyVisitId.
     */
    @Extra
    int partyVisitId;
    @ViewById
    TextView name, time;
    @ViewById
    EditText address;
    @ViewById(R.id.question_detail)
    EditText questionDetail;
    @ViewById(R.id.has_finish)
    RadioButton hasFinish;
    @ViewById(R.id.photo_recy)
    RecyclerView photoRecy;

    PhotoMiniAdapter mPhotoMiniAdapter;
    /**
     * Photo tiles shown in the grid, with every real photo placed before the placeholder.
     */
    ArrayList<PicItem> miniPicItem = new ArrayList<>();
    /**
     * Comma-separated ids of uploaded files; addPicToServer fills it and addVisitRecord reads it,
     * and it stays empty when no photo is sent.
     */
    private StringBuilder fileIds = new StringBuilder();
    /**
     * Form values copied in submit, so the background tasks read a fixed snapshot rather than the
     * views.
     */
    private String visitAddress, visitContent, visitDate;
    private int isFinished;

    @AfterViews
    void setViews() {
        setBarTitle("添加走访记录", Gravity.CENTER);
        // Finished is the default, so isFinished is 1 unless the user changes it.
        hasFinish.setChecked(true);
        // The date starts at today in yyyy-MM-dd, the same text later sent as visitDate.
        time.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        name.setText(visitObjectName);
        address.setHint("走访地点");
        questionDetail.setHint("走访内容");
        setDefaultSelector();
        photoRecy.setLayoutManager(new GridLayoutManager(this, 4));
        mPhotoMiniAdapter = new PhotoMiniAdapter(this, miniPicItem);
        photoRecy.setAdapter(mPhotoMiniAdapter);
        mPhotoMiniAdapter.setAdapterItemClickListen(this);
    }

    /**
     * Adds the add-tile, which has a name but no path; addPicToServer skips it by the missing path
     * and onAdapterItemClickListen recognises it by the name.
     */
    private void setDefaultSelector() {
        PicItem picItem = new PicItem();
        picItem.setName("default_selector010");
        miniPicItem.add(picItem);
    }

    @Override
    protected void onDestroy() {
        BackgroundExecutor.cancelAll(ADD_PIC, true);
        BackgroundExecutor.cancelAll(ADD_RECORD, true);
        super.onDestroy();
    }

    @Click(R.id.layout_time)
    void time() {
        // The picker opens at the date currently shown and writes the chosen date back into time.
        new ViewDateTimePickDialog(this, true, false, time.getText().toString().trim()).dateTimePicKDialog(time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the list as it was, placeholder included.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PREVIEW_REQUEST_CODE) {
            // The preview screen hands back the whole remaining list, which replaces the current
            // one.
            miniPicItem.clear();
            miniPicItem.addAll(data.<PicItem>getParcelableArrayListExtra("miniPicItem"));
        } else {
            // Drops the placeholder so that new photos go in front of it; setDefaultSelector adds
            // it back afterwards.
            miniPicItem.remove(miniPicItem.size() - 1);
            if (requestCode == IMAGE_REQUEST_CODE) {
                miniPicItem.addAll(data.<PicItem>getParcelableArrayListExtra("mSelItems"));
            } else if (requestCode == CAMERA_REQUEST_CODE) {
                // The timestamp names both the saved file and the new PicItem.
                String name = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
                File file = new File(Environment.getExternalStorageDirectory(), "partybuild/image/" + name + ".jpg");
                // Creates the partybuild/image folder on external storage if it does not exist.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 80, out);
                    miniPicItem.add(new PicItem(name, file.getPath()));
                } catch (IOException e) {
                    // On a write failure no item is added, but the placeholder is still restored
                    // below.
                    showToastInUI("保存失败，SD卡无效");
                }
            }
        }
        // Every path that was not cancelled puts the placeholder back last before the grid is
        // redrawn.
        setDefaultSelector();
        mPhotoMiniAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAdapterItemClickListen(Object o) {
        PicItem picItem = (PicItem) o;
        if ("default_selector010".equals(picItem.getName())) {
            new AlertDialog.Builder(this).setItems(new String[]{"选择本地图片", "拍照"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        openActivityForResult(PhotoFolderSelectActivity_.class, IMAGE_REQUEST_CODE);
                    } else {
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE);
                    }
                }
            }).show();
        } else {
            // The preview gets the list without the placeholder plus the tapped photo's place in
            // it: for [A, B, add-tile], a tap on B sends [A, B] and index 1.
            ArrayList<PicItem> selItems = new ArrayList<>(miniPicItem.subList(0, miniPicItem.size() - 1));
            Map<String, Object> map = new HashMap<>();
            map.put("miniPicItem", selItems);
            map.put("index", selItems.indexOf(picItem));
            openActivityForResult(SelectPreviewActivity_.class, PREVIEW_REQUEST_CODE, map);
        }
    }

    @Click
    void submit() {
        // Place and content are required and are checked in that order, so only the first missing
        // one is reported.
        if (TextUtils.isEmpty(address.getText().toString().trim())) {
            showToastInUI("请填写走访地点！");
        } else if (TextUtils.isEmpty(questionDetail.getText().toString().trim())) {
            showToastInUI("请填写走访内容！");
        } else {
            visitAddress = address.getText().toString().trim();
            visitContent = questionDetail.getText().toString().trim();
            visitDate = time.getText().toString().trim();
            isFinished = hasFinish.isChecked() ? 1 : 0;
            showProgressDialog(R.string.please_wait, R.string.submiting);
            // Clears ids from an earlier attempt so that a resubmit does not send them twice.
            fileIds.setLength(0);
            // More than one entry means there is at least one real photo besides the placeholder.
            if (miniPicItem.size() > 1) {
                addPicToServer();
            } else {
                addVisitRecord();
            }
        }
    }

    @Background(id = ADD_PIC)
    void addPicToServer() {
        List<File> files = new MSaveList<>();
        for (PicItem picItem : miniPicItem) {
            // Entries without a path, such as the placeholder, are not uploaded.
            if (!TextUtils.isEmpty(picItem.getPath())) {
                files.add(new File(picItem.getPath()));
            }
        }
        // All photos go in one multipart request tagged PartyVisit.
        String servData = NetHelper.postMultiPic(Constants.uploadFile, getRetrofit(), files, "PartyVisit");
        if ("interrupted".equals(servData)) {
            return;
        }
        if (TextUtils.isEmpty(servData)) {
            loadError();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // A status of 0, which optInt also gives when status is missing, is a refusal: its
            // desc is shown, the dialog is closed and no record is posted.
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
                dismissProgressDialog();
                return;
            }
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                // Ids are joined with commas, so a data array holding fileIds 12 and 15 gives
                // "12,15"; a missing array leaves the string empty.
                fileIds.append(i > 0 ? "," : "").append(jsonArray.getJSONObject(i).optLong("fileId"));
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            loadError();
            return;
        }
        // The record is posted only after all ids are collected, so fileIds is complete when
        // addVisitRecord reads it.
        addVisitRecord();
    }

    @Background(id = ADD_RECORD)
    void addVisitRecord() {
        Map<String, Object> map = new HashMap<>();
        map.put("partyVisitId", partyVisitId);
        map.put("visitDate", visitDate);
        map.put("visitAddress", visitAddress);
        map.put("isFinished", isFinished);
        map.put("visitContent", visitContent);
        // An empty string when no photo was uploaded.
        map.put("fileIds", fileIds.toString());
        Loger.d(map);
        String servData = NetHelper.postByFieldMap(Constants.updateVisitRecord, getRetrofit(), map);
        if ("interrupted".equals(servData)) {
            return;
        }
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseVisitRecord(servData);
        }
    }

    @UiThread
    void parseVisitRecord(String servData) {
        // The progress dialog is closed first, so it goes away whatever the reply says.
        dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // Status 0 shows the server's reason and keeps the form open; any other status counts
            // as success and closes the screen.
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
            } else {
                showToastInUI("提交成功！");
                finish();
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
    }
}

/*
 * Lets the user edit an existing help record: it loads the record by helpRecordId, fills the form,
 * manages a picture grid, and sends the changes back to the server. Work runs in a set order:
 * setViews loads the record on a background thread, and parseDetails fills the form on the UI
 * thread. On submit, the pictures are split into kept server files and new local files. New files
 * are uploaded first when there are any, and their returned ids join the kept ids before
 * updateHelpRecord is posted. miniPicItem is shared by the adapter and every handler, and it
 * always ends with a "default_selector010" placeholder that works as the add button.
 */
package cn.brilelix.partybuild.activity.help;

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
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.picture.activity.PhotoFolderSelectActivity_;
import cn.brilelix.partybuild.picture.activity.SelectPreviewActivity_;
import cn.brilelix.partybuild.picture.adapter.PhotoMiniAdapter;
import cn.brilelix.partybuild.picture.data.PicItem;
import cn.brilelix.partybuild.util.Loger;
import cn.brilelix.partybuild.util.MSaveList;
import cn.brilelix.partybuild.view.ViewDateTimePickDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

@EActivity(R.layout.activity_add_help)
public class UpdateHelpActivity extends ToolBarBaseActivity implements BaseAdapter.AdapterItemClickListen {

    @ViewById
    TextView name;
    @ViewById
    TextView time;

    @ViewById
    EditText address;
    @ViewById(R.id.question_detail)
    EditText questionDetail;
    @ViewById(R.id.photo_recy)
    RecyclerView photoRecy;
    @ViewById(R.id.has_finish)
    RadioButton hasFinish;
    @ViewById(R.id.not_finish)
    RadioButton notFinish;

    /**
     * Id of the record to edit; it is sent as "helpRecordId" when loading and as "id" when
     * updating.
     */
    @Extra
    int helpRecordId;
    @Extra
    String helpObjectName;
    /**
     * Passed through unchanged as "partyHelpId" in the update request.
     */
    @Extra
    int partyHelpId;

    /**
     * The adapter is built over miniPicItem itself, so changes to that list appear after a
     * notifyDataSetChanged call.
     */
    PhotoMiniAdapter mPhotoMiniAdapter;
    /**
     * All grid items in display order: pictures from the server (non-zero fileId), new local
     * pictures, and the trailing placeholder.
     */
    ArrayList<PicItem> miniPicItem = new ArrayList<>();
    /**
     * Rebuilt by submit from the miniPicItem entries whose fileId is 0; addPicToServer uploads
     * from it.
     */
    ArrayList<PicItem> localPicItem = new ArrayList<>();
    /**
     * The dialog index matches the switch in onAdapterItemClickListen: 0 opens the folder picker
     * and 1 opens the camera.
     */
    private String[] items = new String[]{"选择本地图片", "拍照"};
    /* 请求识别码 */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int PREVIEW_REQUEST_CODE = 2;
    /**
     * Public request code for a result that carries an "address" extra; onActivityResult copies it
     * into the address field.
     */
    public static final int MAP_POINT = 1021;
    private String helpAddress;
    private String problemDetail;
    private String helpDate;
    private int isFinished;
    /**
     * Comma-joined file ids, built as "id," pieces. addHelpRecord trims the last comma, so kept
     * ids 12 and 15 give "12,15," and then "12,15".
     */
    private StringBuilder fileIds = new StringBuilder();

    /**
     * The placeholder is added before loading, so the grid shows an add button even if the request
     * fails or returns no files.
     */
    @AfterViews
    void setViews() {
        setBarTitle("更新帮扶记录", Gravity.CENTER);
        name.setText(helpObjectName);

        setPhotoRecy();
        setDefaultSelector();

        loadDetailData();
    }

    /**
     * The id matches the one cancelled in onDestroy. A reply of "interrupted" ends the task
     * quietly, and an empty reply is treated as a load error.
     */
    @Background(id = "UpdateHelpActivity_loadDetailData")
    void loadDetailData() {
        Map<String, Object> map = new HashMap<>();
        map.put("helpRecordId", helpRecordId);

        String servData = NetHelper.getByFieldMap("http://partybuild.example:8000/mobile/help/getHelpRecordById", getRetrofit(), map);
        if ("interrupted".equals(servData)) {
            return;
        }
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseDetails(servData);
        }
    }

    /**
     * Runs on the UI thread because it writes to views and to miniPicItem, which the adapter
     * reads. A status of 0 means failure, and its "desc" is shown.
     */
    @UiThread
    void parseDetails(String servData) {
        try {
            JSONObject jsonObject = new JSONObject(servData);
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
            } else if (jsonObject.optJSONObject("data") == null) {
                loadError();
            } else {
                JSONObject object = jsonObject.optJSONObject("data");
                time.setText(object.optString("helpDate"));
                questionDetail.setText(object.optString("helpStep"));
                address.setText(object.optString("helpAddress"));
                // Any non-zero isFinished checks "finished"; only 0 checks "not finished".
                if (object.optInt("isFinished") != 0) {
                    Loger.d("has");
                    hasFinish.setChecked(true);
                } else {
                    Loger.d("no");
                    notFinish.setChecked(true);
                }
                JSONArray jsonArray = object.optJSONArray("files");
                if (jsonArray != null) {

                    String pathUrl;
                    String name;
                    // Clearing also removes the placeholder added in setViews, so
                    // setDefaultSelector must run again after the loop to put it back at the end.
                    miniPicItem.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        pathUrl = jsonArray.getJSONObject(i).optString("uri");
                        name = jsonArray.getJSONObject(i).optString("fileName");
                        // The server fileId marks this picture as already stored; submit sends it
                        // back as an id instead of uploading it again.
                        int fileId = jsonArray.getJSONObject(i).optInt("fileId");
                        PicItem picItem = new PicItem(name, pathUrl);
                        picItem.setFileId(fileId);
                        miniPicItem.add(picItem);
                    }
                    setDefaultSelector();
                    notifyDataChanged();
                }
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }

    }

    @UiThread
    void notifyDataChanged() {
        mPhotoMiniAdapter.notifyDataSetChanged();
    }

    private void setPhotoRecy() {
        // Four thumbnails per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        photoRecy.setLayoutManager(gridLayoutManager);
        mPhotoMiniAdapter = new PhotoMiniAdapter(this, miniPicItem);
        photoRecy.setAdapter(mPhotoMiniAdapter);
        photoRecy.setPadding(3, 3, 3, 3);
        mPhotoMiniAdapter.setAdapterItemClickListen(this);
    }

    /**
     * Appends the placeholder item. Each change to miniPicItem removes it first and calls this
     * afterwards, so it stays in the last slot.
     */
    private void setDefaultSelector() {
        PicItem picItem = new PicItem();
        picItem.setName("default_selector010");
        miniPicItem.add(picItem);
    }

    @Click(R.id.time)
    void time() {
        // The dialog opens at the date currently shown and writes the chosen value back into the
        // time view.
        ViewDateTimePickDialog viewDateTimePickDialog = new ViewDateTimePickDialog(this, true, false, time.getText().toString().trim());
        viewDateTimePickDialog.dateTimePicKDialog(time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The last element is the placeholder, so it is removed before the picked pictures are
        // appended and then added again. Two picked pictures over [A, placeholder] give [A, P1,
        // P2, placeholder].
        if (resultCode == RESULT_OK && requestCode == IMAGE_REQUEST_CODE) {
            ArrayList<PicItem> mSelItems = data.getParcelableArrayListExtra("mSelItems");
            miniPicItem.remove(miniPicItem.size() - 1);
            miniPicItem.addAll(mSelItems);
            setDefaultSelector();
            mPhotoMiniAdapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == MAP_POINT) {

            address.setText(data.getStringExtra("address"));

        } else if (resultCode == RESULT_OK && requestCode == CAMERA_REQUEST_CODE) {
            // The camera result used here is the small bitmap in the "data" extra, not a full-size
            // file.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            // The file name is a second-resolution timestamp, so two captures within the same
            // second map to the same path.
            String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // Saved under partybuild/image on external storage; the same name and path become the
            // new PicItem.
            String srcPath = Environment.getExternalStorageDirectory().toString() + File.separator + "partybuild/image/" + name + ".jpg";
            File myCaptureFile = new File(srcPath);
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    if (!myCaptureFile.getParentFile().exists()) {
                        myCaptureFile.getParentFile().mkdirs();
                    }
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
                        // JPEG at quality 80; try-with-resources closes the stream even when
                        // compress or flush throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                    }
                    PicItem picItem = new PicItem(name, srcPath);
                    // The same placeholder swap as for picked pictures, here with a single new
                    // item.
                    miniPicItem.remove(miniPicItem.size() - 1);
                    miniPicItem.add(picItem);
                    setDefaultSelector();
                    mPhotoMiniAdapter.notifyDataSetChanged();
                } else {
                    showToastInUI("保存失败，SD卡无效");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showToastInUI("保存失败");
            } catch (IOException e) {
                e.printStackTrace();
                showToastInUI("保存失败");
            }
        } else if (resultCode == RESULT_OK && requestCode == PREVIEW_REQUEST_CODE) {
            // The preview screen returns the full list without the placeholder (possibly with
            // items removed), so the list is replaced rather than added to.
            ArrayList<PicItem> mSelItems = data.getParcelableArrayListExtra("miniPicItem");
            miniPicItem.clear();
            miniPicItem.addAll(mSelItems);
            setDefaultSelector();
            mPhotoMiniAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onAdapterItemClickListen(Object o) {
        final PicItem picItem = (PicItem) o;
        // The placeholder is recognised by its name alone; any other item opens the preview.
        if ("default_selector010".equals(picItem.getName())) {
            new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:

                            openActivityForResult(PhotoFolderSelectActivity_.class, IMAGE_REQUEST_CODE);

                            break;
                        case 1:
                            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                            break;
                    }
                }
            }).show();
        } else {
            // The preview gets a copy without the placeholder, and the index is looked up in that
            // copy so it matches what the preview shows.
            ArrayList<PicItem> selItems = new ArrayList<>();
            selItems.addAll(miniPicItem);
            selItems.remove(selItems.size() - 1);
            Map<String, Object> map = new HashMap<>();
            map.put("miniPicItem", selItems);
            map.put("index", selItems.indexOf(picItem));
            openActivityForResult(SelectPreviewActivity_.class, PREVIEW_REQUEST_CODE, map);
        }
    }

    @Click
    void submit() {
        // The address is checked first and the measures second; the date is not checked.
        if (TextUtils.isEmpty(address.getText().toString().trim())) {
            showToastInUI("请填写帮扶地点！");
        } else if (TextUtils.isEmpty(questionDetail.getText().toString().trim())) {
            showToastInUI("请填写帮扶措施！");
        } else {
            helpAddress = address.getText().toString().trim();
            problemDetail = questionDetail.getText().toString().trim();
            helpDate = time.getText().toString().trim();
            isFinished = hasFinish.isChecked() ? 1 : 0;
            showProgressDialog(R.string.please_wait, R.string.submiting);
            localPicItem.clear();
            // Reset on every submit so ids from an earlier attempt are not sent twice.
            fileIds.delete(0, fileIds.length());
            for (PicItem picItem : miniPicItem) {
                // Items with fileId 0 have not been uploaded yet; every other id is passed back to
                // the server as kept.
                if (picItem.getFileId() == 0) {
                    localPicItem.add(picItem);
                } else {
                    fileIds.append(picItem.getFileId());
                    fileIds.append(",");
                }
            }
            // Upload only when more than one item has fileId 0; otherwise the record is updated
            // straight away with just the kept ids.
            if (localPicItem.size() > 1) {
                addPicToServer();
            } else {
                addHelpRecord();
            }
        }
    }

    /**
     * Items without a path are skipped, so only real local files are sent. If none remain, a toast
     * is shown and the record is not updated.
     */
    @Background(id = "UpdateHelpActivity_addPicToServer")
    void addPicToServer() {
        List<File> files = new MSaveList<>();
        for (PicItem picItem : localPicItem) {
            if (!TextUtils.isEmpty(picItem.getPath())) {
                files.add(new File(picItem.getPath()));
            }
        }
        if (files.isEmpty()) {
            showToastInUI("请选择上传图片！");
        } else {
            // Uploads every file in one multipart request tagged "PartyHelp"; the reply is parsed
            // on this same background thread.
            String servData = NetHelper.postMultiPic("http://partybuild.example:8000/mobile/fileUpload/uploadFile", getRetrofit(), files, "PartyHelp");
            if ("interrupted".equals(servData)) {
                return;
            }
            if (TextUtils.isEmpty(servData)) {
                loadError();
            } else {
                parseAddPic(servData);
            }
        }
    }

    /**
     * Runs on the upload's background thread. Ids of new uploads are appended after the ids of
     * kept pictures, and the record is updated only when the upload succeeded.
     */
    private void parseAddPic(String servData) {
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // On a status of 0 the progress dialog is closed here, because addHelpRecord, which
            // would close it, is never reached.
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
                dismissProgressDialog();
                return;
            } else {
                String data = jsonObject.optString("data");
                if (data != null) {
                    JSONArray jsonArray = new JSONArray(data);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        // Ids are read as longs and appended after the kept ids, so the final
                        // string lists kept pictures first and new ones after.
                        fileIds.append(jo.optLong("fileId"));
                        fileIds.append(",");
                    }
                }
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            loadError();
            return;
        }
        addHelpRecord();
    }

    /**
     * Also reached directly from submit on the UI thread; the background annotation moves the
     * request off it either way.
     */
    @Background(id = "UpdateHelpActivity_addHelpRecord")
    void addHelpRecord() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", helpRecordId);
        map.put("partyHelpId", partyHelpId);
        map.put("helpDate", helpDate);
        map.put("helpAddress", helpAddress);
        map.put("isFinished", isFinished);
        map.put("helpStep", problemDetail);
        // Removes the trailing comma. When no ids were collected, "fileIds" is sent as an empty
        // string.
        if (fileIds.length() > 0)
            fileIds.deleteCharAt(fileIds.length() - 1);
        map.put("fileIds", fileIds.toString());
        Loger.d(fileIds.toString());
        String servData = NetHelper.postByFieldMap("http://partybuild.example:8000/mobile/help/updateHelpRecord", getRetrofit(), map);
        if ("interrupted".equals(servData)) {
            return;
        }
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseHelpRecord(servData);
        }
    }

    /**
     * Closes the progress dialog before parsing. On success it closes the screen; on a status of 0
     * it stays open with the server message.
     */
    @UiThread
    void parseHelpRecord(String servData) {
        dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
            } else {
                showToastInUI("修改成功！");
                finish();
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels, and may interrupt, each named background task, so no callback runs against a
        // destroyed activity; the ids must match the @Background annotations.
        BackgroundExecutor.cancelAll("UpdateHelpActivity_loadDetailData", true);
        BackgroundExecutor.cancelAll("UpdateHelpActivity_addPicToServer", true);
        BackgroundExecutor.cancelAll("UpdateHelpActivity_addHelpRecord", true);
        super.onDestroy();
    }
}

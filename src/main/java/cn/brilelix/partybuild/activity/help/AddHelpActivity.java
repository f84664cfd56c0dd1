/*
 * Records one help visit through a form: the help target, date, place, measures, a finished flag
 * and optional photos, then submits them. Photos live in miniPicItem, which keeps a placeholder
 * tile as its last item; each picker result removes or rebuilds the list and then re-appends that
 * tile. On submit the form values are copied into fields. With photos, addPicToServer uploads them
 * in the background and parseAddPic collects the returned ids into fileIds before addHelpRecord
 * posts the record; without photos, submit calls addHelpRecord directly. The reply is handled on
 * the UI thread, and the screen closes on success.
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
import cn.brilelix.partybuild.data.help.Helpor;
import cn.brilelix.partybuild.data.server.HelporServer;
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
import java.util.Calendar;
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

@EActivity(R.layout.activity_add_help)
public class AddHelpActivity extends ToolBarBaseActivity implements BaseAdapter.AdapterItemClickListen {
    /**
     * Request codes that onActivityResult uses to tell which launched screen replied; MAP_POINT
     * further down is a fourth one.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int PREVIEW_REQUEST_CODE = 2;
    PhotoMiniAdapter mPhotoMiniAdapter;
    @ViewById(R.id.photo_recy)
    RecyclerView photoRecy;
    @ViewById(R.id.question_detail)
    EditText questionDetail;
    @ViewById(R.id.has_finish)
    RadioButton hasFinish;

    /**
     * Comma-separated ids returned by the photo upload and sent with the record; submit empties it
     * first so a retry does not append to ids from an earlier try.
     */
    private StringBuilder fileIds = new StringBuilder();
    /**
     * Sent as partyHelpId; onResume replaces it with the first entry read through HelporServer
     * when one exists.
     */
    @Extra
    int partyHelpId;
    @ViewById
    TextView name;
    @Extra
    String helpObjectName;
    @ViewById
    TextView time;
    @ViewById
    EditText address;
    /**
     * Passed on to HelporActivity when the name row is tapped.
     */
    @Extra
    int year;

    private HelporServer mHelporServer;
    ArrayList<PicItem> miniPicItem = new ArrayList<>();
    /**
     * Choices for the placeholder tile's dialog: index 0 picks local pictures, index 1 takes a
     * photo, matching the switch in onAdapterItemClickListen.
     */
    private String[] items = new String[]{"选择本地图片", "拍照"};

    @AfterViews
    void setViews() {
        setBarTitle("添加帮扶记录", Gravity.CENTER);
        hasFinish.setChecked(true);
        mHelporServer = new HelporServer();
        initTime();
        if (!TextUtils.isEmpty(helpObjectName)) {
            name.setText(helpObjectName);
        }
        // The placeholder is added before the adapter is built, so the grid starts with only the
        // add tile.
        setDefaultSelector();
        setPhotoRecy();
    }

    private void setPhotoRecy() {
        // Four thumbnails per row.
        photoRecy.setLayoutManager(new GridLayoutManager(this, 4));
        mPhotoMiniAdapter = new PhotoMiniAdapter(this, miniPicItem);
        photoRecy.setAdapter(mPhotoMiniAdapter);
        photoRecy.setPadding(3, 3, 3, 3);
        mPhotoMiniAdapter.setAdapterItemClickListen(this);
    }

    // Trailing placeholder item that opens the picture chooser
    private void setDefaultSelector() {
        PicItem picItem = new PicItem();
        // This name is the only marker for the tile: onAdapterItemClickListen compares against it,
        // and no path is set, so addPicToServer skips the item.
        picItem.setName("default_selector010");
        miniPicItem.add(picItem);
    }

    private void initTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.CHINA);
        // The date starts as today in yyyy-MM-dd and is sent as helpDate unless changed through
        // the picker.
        time.setText(sdf.format(cal.getTime()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null == mHelporServer) {
            mHelporServer = new HelporServer();
        }
        // Runs on every resume, so a target stored while another screen was on top replaces the
        // name and partyHelpId; the first entry wins, and deleHelporFromRealm is called even when
        // nothing was found.
        List<Helpor> helpors = mHelporServer.queryHelporsFromRealm();
        if (helpors.size() > 0) {
            name.setText(helpors.get(0).getHelpObjectName());
            partyHelpId = helpors.get(0).getId();
        }
        mHelporServer.deleHelporFromRealm();
    }

    @Override
    protected void onDestroy() {
        mHelporServer.closeRealm();
        // These ids match the @Background ids below, so pending upload and post tasks are
        // cancelled with interruption when the screen goes away.
        BackgroundExecutor.cancelAll("AddHelpActivity_addHelpRecord", true);
        BackgroundExecutor.cancelAll("AddHelpActivity_addPicToServer", true);
        super.onDestroy();
    }

    @Click(R.id.layout_name)
    void name() {
        // The target can only be picked when none was passed in as an extra.
        if (TextUtils.isEmpty(helpObjectName)) {
            openActivity(HelporActivity_.class, "year", year);
        }
    }

    @Click(R.id.layout_time)
    void time() {
        // The picker starts from the date now shown and writes the chosen value back into the time
        // view.
        ViewDateTimePickDialog viewDateTimePickDialog = new ViewDateTimePickDialog(this, true, false
                , time.getText().toString().trim());
        viewDateTimePickDialog.dateTimePicKDialog(time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == IMAGE_REQUEST_CODE) {
            ArrayList<PicItem> mSelItems = data.getParcelableArrayListExtra("mSelItems");
            // Drop the trailing placeholder, append the selected pictures, then re-append the
            // placeholder so it stays last.
            miniPicItem.remove(miniPicItem.size() - 1);
            miniPicItem.addAll(mSelItems);
            setDefaultSelector();
            mPhotoMiniAdapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == MAP_POINT) {
            address.setText(data.getStringExtra("address"));
        } else if (resultCode == RESULT_OK && requestCode == CAMERA_REQUEST_CODE) {
            // The capture intent carries no output file, so the result holds only a small bitmap
            // in the "data" extra, which is saved here as a JPEG at quality 80.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            String name = formatter.format(new Date());
            // The file name is the 14-digit timestamp from the pattern above, placed under
            // partybuild/image/ in external storage; two captures within the same second get the
            // same path.
            String srcPath = Environment.getExternalStorageDirectory().toString() + File.separator + "partybuild/image/"
                    + name + ".jpg";
            File myCaptureFile = new File(srcPath);
            try {

                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    if (!myCaptureFile.getParentFile().exists()) {
                        myCaptureFile.getParentFile().mkdirs();
                    }
                    // try-with-resources closes the stream even if compress or flush throws; such
                    // an IOException falls to the catch below.
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                    }
                    PicItem picItem = new PicItem(name, srcPath);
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
            // Preview returns the whole edited list, with pictures possibly removed, so the list
            // is rebuilt rather than appended and the placeholder is re-added last.
            ArrayList<PicItem> mSelItems = data.getParcelableArrayListExtra("miniPicItem");
            miniPicItem.clear();
            miniPicItem.addAll(mSelItems);
            setDefaultSelector();
            mPhotoMiniAdapter.notifyDataSetChanged();
        }
    }


    public static final int MAP_POINT = 1021;

    @Override
    public void onAdapterItemClickListen(Object o) {
        PicItem picItem = (PicItem) o;
        // The placeholder tile opens the source chooser; any other tile opens the preview.
        if ("default_selector010".equals(picItem.getName())) {
            new AlertDialog.Builder(AddHelpActivity.this)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    openActivityForResult(PhotoFolderSelectActivity_.class, IMAGE_REQUEST_CODE);
                                    break;
                                case 1:
                                    Intent intentFromCapture = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                                    break;
                            }
                        }
                    }).show();
        } else {
            // Preview gets a copy without the placeholder; index is the tapped picture's position
            // in that copy, so tapping the second of three photos sends 1.
            ArrayList<PicItem> selItems = new ArrayList<PicItem>();
            selItems.addAll(miniPicItem);
            selItems.remove(selItems.size() - 1);
            Map<String, Object> map = new HashMap<>();
            map.put("miniPicItem", selItems);
            map.put("index", selItems.indexOf(picItem));
            openActivityForResult(SelectPreviewActivity_.class, PREVIEW_REQUEST_CODE, map);
        }
    }

    private String helpAddress;
    private String helpDetail;
    private String helpDate;
    private int isFinished;

    @Click
    void submit() {
        // Address and measures are required; the date always has a value from initTime.
        if (TextUtils.isEmpty(address.getText().toString().trim())) {
            showToastInUI("请填写帮扶地点！");
            return;
        }
        if (TextUtils.isEmpty(questionDetail.getText().toString().trim())) {
            showToastInUI("请填写帮扶措施！");
            return;
        }
        // Values are copied into fields because the background tasks read them instead of the
        // views.
        helpAddress = address.getText().toString().trim();
        helpDetail = questionDetail.getText().toString().trim();
        helpDate = time.getText().toString().trim();
        isFinished = hasFinish.isChecked() ? 1 : 0;
        showProgressDialog(R.string.please_wait, R.string.submiting);
        fileIds.delete(0, fileIds.length());
        // More than one item means at least one picture besides the placeholder.
        if (miniPicItem.size() > 1) {
            addPicToServer();
        } else {
            addHelpRecord();
        }
    }

    @Background(id = "AddHelpActivity_addPicToServer")
    void addPicToServer() {
        // Only items with a path become files, which leaves out the placeholder.
        List<File> files = new MSaveList<>();
        for (PicItem picItem : miniPicItem) {
            if (!TextUtils.isEmpty(picItem.getPath())) {
                files.add(new File(picItem.getPath()));
            }
        }
        if (files.isEmpty()) {
            showToastInUI("请选择上传图片！");
            return;
        }
        String servData = NetHelper.postMultiPic("http://partybuild.example:8000/mobile/fileUpload/uploadFile", getRetrofit(), files
                , "PartyHelp");
        // "interrupted" ends the task quietly with no message; an empty reply goes to loadError.
        if ("interrupted".equals(servData)) {
            return;
        }
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseAddPic(servData);
        }
    }

    /**
     * Runs on addPicToServer's background thread, then hands off to addHelpRecord, which is queued
     * as its own background task.
     */
    private void parseAddPic(String servData) {
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // Any status other than 0 counts as success; status 0 shows the server's desc, closes
            // the dialog and does not post the record.
            if (!"0".equals("" + jsonObject.optInt("status"))) {
                String data = jsonObject.optString("data");
                if (null != data) {
                    JSONArray jsonArray = new JSONArray(data);
                    // Builds the id list: ids 12 and 34 give "12,34,", and the trailing comma is
                    // then trimmed to "12,34".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        fileIds.append(jo.optLong("fileId"));
                        fileIds.append(",");
                    }
                    if (fileIds.length() > 0) {
                        fileIds.deleteCharAt(fileIds.length() - 1);
                    }

                }
            } else {
                showToastInUI(jsonObject.optString("desc"));
                dismissProgressDialog();
                return;
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            loadError();
            return;
        }
        addHelpRecord();
    }

    @Background(id = "AddHelpActivity_addHelpRecord")
    void addHelpRecord() {
        Map<String, Object> map = new HashMap<>();
        map.put("partyHelpId", partyHelpId);
        map.put("helpDate", helpDate);
        map.put("helpAddress", helpAddress);
        map.put("isFinished", isFinished);
        map.put("helpStep", helpDetail);
        // An empty string when no pictures were uploaded.
        map.put("fileIds", fileIds.toString());
        Loger.d(map);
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

    @UiThread()
    void parseHelpRecord(String servData) {
        // The dialog is dismissed first so it closes whichever branch follows.
        dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // Same status rule as the upload: nonzero means saved, and the screen closes.
            if (!"0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI("提交成功！");
                finish();
            } else {
                showToastInUI(jsonObject.optString("desc"));
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            loadError();
        }
    }
}

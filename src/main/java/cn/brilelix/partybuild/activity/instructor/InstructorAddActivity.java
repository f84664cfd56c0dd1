/*
 * Builds and submits a guidance record from a form with an enterprise name, a date, a subject, a
 * detail text, a finished switch and a grid of photos. When the views are ready, the date is set
 * to today and the photo grid gets a sentinel "add" item, which every list change puts back at the
 * end. Tapping the sentinel adds gallery or camera photos, and tapping a photo opens a preview
 * whose returned list replaces the current one. On submit, the form values are copied into fields
 * and any photos are uploaded in the background. The returned file ids are joined with commas and
 * posted with the record; without photos, the upload step is skipped.
 */
package cn.brilelix.partybuild.activity.instructor;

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
import cn.brilelix.partybuild.activity.visitcontact.ContactActivity_;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.instructor.InstrCompany;
import cn.brilelix.partybuild.data.server.InstrCompanyServer;
import cn.brilelix.partybuild.data.server.UserServer;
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

/**
 * 添加指导记录
 */
@EActivity(R.layout.activity_add_instructor)
public class InstructorAddActivity extends ToolBarBaseActivity implements BaseAdapter.AdapterItemClickListen{

    private InstrCompanyServer mInstrCompanyServer;
    private UserServer mUserServer;
    /**
     * Read once from the locally stored user in setViews and sent as partyMemberId with every
     * record.
     */
    private long partyMemberId;

    @ViewById
    TextView name,time;
    @ViewById
    EditText subject;
    @ViewById(R.id.has_finish)
    RadioButton hasFinish;
    @ViewById(R.id.question_detail)
    EditText questionDetail;
    @Extra
    String accreditEnterpriseName;
    @ViewById(R.id.photo_recy)
    RecyclerView photoRecy;
    PhotoMiniAdapter mPhotoMiniAdapter;
    /**
     * Backing list of the photo grid adapter; its last element is the sentinel named
     * "default_selector010", so size minus one is the number of real photos.
     */
    ArrayList<PicItem> miniPicItem = new ArrayList<>();
    /**
     * Index 0 opens the local photo picker and index 1 the camera, matching the switch in
     * onAdapterItemClickListen.
     */
    private String[] items = new String[] { "选择本地图片", "拍照" };
    /* 请求识别码 */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int PREVIEW_REQUEST_CODE = 2;
    /**
     * Both come from the launching intent. guideObjectId can be replaced in onResume, and year is
     * only forwarded to the contact screen.
     */
    @Extra
    int guideObjectId, year;
    /**
     * Snapshotted from the views in submit, so the background post sends the values as they were
     * at the moment of submitting.
     */
    private String guideTitle,guideDetail,guideDate;
    private Integer isFinished;
    /**
     * Comma-separated upload ids, emptied at the start of each submit so a resubmission does not
     * append to the previous ids.
     */
    private StringBuilder fileIds = new StringBuilder();

    @AfterViews
    void setViews() {
        setBarTitle("添加指导记录", Gravity.CENTER);
        mInstrCompanyServer = new InstrCompanyServer();
        mUserServer = new UserServer();
        partyMemberId = mUserServer.queryUserFromRealm().getPartyMemberId();
        initTime();
        // A name passed by the caller also locks the name field, because name() only opens the
        // contact screen while the name is empty.
        if (!TextUtils.isEmpty(accreditEnterpriseName)) {
            name.setText(accreditEnterpriseName);
        }
        // The sentinel is added before the adapter is built, so the grid starts with a single
        // "add" cell.
        setDefaultSelector();
        setPhotoRecy();
    }

    private void setPhotoRecy() {
        photoRecy.setLayoutManager(new GridLayoutManager(this, 4));
        mPhotoMiniAdapter = new PhotoMiniAdapter(this, miniPicItem);
        photoRecy.setAdapter(mPhotoMiniAdapter);
        photoRecy.setPadding(3, 3, 3, 3);
        mPhotoMiniAdapter.setAdapterItemClickListen(this);
    }

    /**
     * Appends the sentinel item. Every caller first removes the old sentinel or clears the list,
     * so exactly one sentinel stays and it stays last.
     */
    private void setDefaultSelector() {
        PicItem picItem = new PicItem();
        picItem.setName("default_selector010");
        miniPicItem.add(picItem);
    }


    /**
     * 初始化日期显示
     */
    private void initTime() {
        Calendar cal=Calendar.getInstance();
        // Gives a four-digit year, two-digit month and two-digit day joined by hyphens. This text
        // later seeds the date picker and is posted as guideDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        time.setText(sdf.format(cal.getTime()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInstrCompanyServer == null) {
            mInstrCompanyServer = new InstrCompanyServer();
        }
        // Only the first enterprise in the local store is used. The store is then emptied, so a
        // later resume does not apply the same choice again; once the name is set, name() stops
        // opening the picker.
        List<InstrCompany> companies = mInstrCompanyServer.queryInstrCompanysFromRealm();
        if (companies.size() > 0) {
            name.setText(companies.get(0).getAccreditEnterpriseName());
            accreditEnterpriseName = companies.get(0).getAccreditEnterpriseName();
            guideObjectId = companies.get(0).getId();
        }
        mInstrCompanyServer.deleInstrCompanyFromRealm();
    }


    @Override
    protected void onDestroy() {
        // Interrupting both tasks makes the network helpers return "interrupted", which each task
        // checks before touching the activity again.
        mInstrCompanyServer.closeRealm();
        BackgroundExecutor.cancelAll(instructorAddActivity_addPicToServer, true);
        BackgroundExecutor.cancelAll(instructorAddActivity_addGuideRecord, true);
        super.onDestroy();
    }


    @Click(R.id.name)
    void name() {
        // The contact screen opens only while no enterprise name is known, and receives the year
        // extra.
        if (TextUtils.isEmpty(accreditEnterpriseName)) {
            openActivity(ContactActivity_.class, "year", year);
        }
    }

    @Click(R.id.time)
    void time() {
        // The picker starts at the date currently shown and writes the chosen date back into the
        // same view.
        ViewDateTimePickDialog viewDateTimePickDialog = new ViewDateTimePickDialog(this, true, false, time.getText().toString().trim());
        viewDateTimePickDialog.dateTimePicKDialog(time);
    }

    //返回图片处理结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the sentinel is removed, the selection is appended after the existing
        // photos and the sentinel goes back last. For example, [a, sentinel] plus [b, c] gives [a,
        // b, c, sentinel].
        if(resultCode == RESULT_OK && requestCode == IMAGE_REQUEST_CODE){
            ArrayList<PicItem> mSelItems = data.getParcelableArrayListExtra("mSelItems");
            miniPicItem.remove(miniPicItem.size() - 1);
            miniPicItem.addAll(mSelItems);
            setDefaultSelector();
            mPhotoMiniAdapter.notifyDataSetChanged();
        }else if(resultCode == RESULT_OK && requestCode == CAMERA_REQUEST_CODE){
            // The camera returns a bitmap in the "data" extra. It is saved as a JPEG at quality 80
            // under partybuild/image on external storage, named by the timestamp.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            // A timestamp like yyyyMMddHHmmss gives a 14-digit name, used both as the file name
            // and the PicItem name.
            String name = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date());
            String srcPath = Environment.getExternalStorageDirectory()
                    .toString()
                    + File.separator
                    + "partybuild/image/"
                    + name
                    + ".jpg";
            File myCaptureFile = new File(srcPath);
            try {
                // The file is written only while external storage is mounted; otherwise a failure
                // toast shows and the photo list stays unchanged.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 判断文件夹是否存在,如果不存在则创建文件夹
                    if (!myCaptureFile.getParentFile().exists() ){
                        myCaptureFile.getParentFile().mkdirs();
                    }
                    // try-with-resources closes the stream even if compress or flush throws. The
                    // IOException caught below then shows a failure toast before the list is
                    // touched.
                    try (BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(myCaptureFile))) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                    }
                    // The saved path is what addPicToServer later uploads; the timestamp doubles
                    // as the item name.
                    PicItem picItem = new PicItem(name, srcPath);
                    miniPicItem.remove(miniPicItem.size() - 1);
                    miniPicItem.add(picItem);
                    setDefaultSelector();
                    mPhotoMiniAdapter.notifyDataSetChanged();
                }else{
                    showToastInUI("保存失败，SD卡无效");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showToastInUI("保存失败");
            } catch (IOException e) {
                e.printStackTrace();
                showToastInUI("保存失败");
            }
        }else if (resultCode == RESULT_OK && requestCode == PREVIEW_REQUEST_CODE){
            // Preview result: the preview was given the list without the sentinel, so its returned
            // list replaces everything and the sentinel is appended again.
            ArrayList<PicItem> mSelItems = data.getParcelableArrayListExtra("miniPicItem");
            miniPicItem.clear();
            miniPicItem.addAll(mSelItems);
            setDefaultSelector();
            mPhotoMiniAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdapterItemClickListen(Object item) {
        PicItem picItem = (PicItem) item;
        // The sentinel is recognised only by its name.
        if ("default_selector010".equals(picItem.getName())) {
            new AlertDialog.Builder(this)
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
            // A copy without the sentinel is sent to the preview, and index is the tapped photo's
            // position in that copy. For example, tapping b in [a, b, sentinel] sends index 1.
            ArrayList<PicItem> selItems = new ArrayList<>();
            selItems.addAll(miniPicItem);
            selItems.remove(selItems.size()-1);
            Map<String, Object> map = new HashMap<>();
            map.put("miniPicItem", selItems);
            map.put("index", selItems.indexOf(picItem));
            openActivityForResult(SelectPreviewActivity_.class, PREVIEW_REQUEST_CODE, map);
        }
    }

    @Click
    void submit() {
        // The detail is checked before the subject, so only the first empty field is reported.
        if (TextUtils.isEmpty(questionDetail.getText().toString().trim())) {
            showToastInUI("请填写指导详情！");
        } else if (TextUtils.isEmpty(subject.getText().toString().trim())) {
            showToastInUI("请填写指导主题！");
        } else {
            guideTitle = subject.getText().toString().trim();
            guideDetail = questionDetail.getText().toString().trim();
            guideDate = time.getText().toString().trim();
            // The checked radio button is sent as 1 and an unchecked one as 0.
            isFinished = hasFinish.isChecked() ? 1 : 0;
            showProgressDialog(R.string.please_wait, R.string.submiting);
            fileIds.delete(0, fileIds.length());
            // A size above 1 means at least one real photo sits before the sentinel.
            if (miniPicItem.size() > 1) {
                addPicToServer();
            } else {
                addGuideRecord();
            }
        }
    }

    /**
     * 图片上传服务器
     */
    @Background(id = instructorAddActivity_addPicToServer)
    void addPicToServer() {
        // Only items with a non-empty path become upload files.
        List<File> files = new MSaveList<>();
        for (PicItem picItem : miniPicItem) {
            if (!TextUtils.isEmpty(picItem.getPath())) {
                files.add(new File(picItem.getPath()));
            }
        }
        // If no item has a path, a toast shows and no record is posted.
        if (files.isEmpty()) {
            showToastInUI("请选择上传图片！");
        } else {
            // The files are posted as one multipart request under the "PartyGuide" category.
            // "interrupted" means onDestroy cancelled the task, and an empty reply goes to
            // loadError.
            String servData = NetHelper.postMultiPic("http://partybuild.example:8000/mobile/fileUpload/uploadFile", getRetrofit(), files, "PartyGuide");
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
     * Status 0 shows the server's desc, closes the progress dialog and skips the record post.
     * Otherwise each object in the data array adds its fileId plus a comma, and the last comma is
     * cut; ids 12 and 15 give "12,15".
     */
    private void parseAddPic(String servData) {
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // optInt yields 0 when status is missing, so a reply without status counts as a
            // failure.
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
                        fileIds.append(jo.optLong("fileId"));
                        fileIds.append(",");
                    }
                    if (fileIds.length() > 0) {
                        fileIds.deleteCharAt(fileIds.length() - 1);
                    }
                }
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            loadError();
            return;
        }
        // addGuideRecord is annotated @Background, so this call queues the record post as its own
        // task under its own id.
        addGuideRecord();
    }

    private final static String instructorAddActivity_addGuideRecord = "InstructorAddActivity_addGuideRecord";
    private final static String instructorAddActivity_addPicToServer = "InstructorAddActivity_addPicToServer";

    /**
     * 提交记录到服务器
     */
    @Background(id = instructorAddActivity_addGuideRecord)
    void addGuideRecord() {
        // Every value is sent as a form field; fileIds is an empty string when no photos were
        // uploaded.
        Map<String, Object> map = new HashMap<>();
        map.put("partyMemberId", partyMemberId);
        map.put("guideObjectId", guideObjectId);
        map.put("guideDate", guideDate);
        map.put("guideTitle",guideTitle);
        map.put("isFinished",isFinished);
        map.put("accreditEnterpriseName",accreditEnterpriseName);
        map.put("guideDetail",guideDetail);
        map.put("fileIds",fileIds.toString());
        Loger.d(map);
        String servData = NetHelper.postByFieldMap("http://partybuild.example:8000/mobile/partyGuide/save", getRetrofit(), map);
        if ("interrupted".equals(servData)) {
            return;
        }
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseGuideRecord(servData);
        }
    }

    @UiThread
    void parseGuideRecord(String servData) {
        // The dialog is closed first on the UI thread. Status 0 shows desc and keeps the form for
        // another try; any other status reports success and closes the screen.
        dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
            } else {
                showToastInUI("提交成功！");
                finish();
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            loadError();
        }
    }

}

/*
 * Lets a user fill in and submit a new meeting record, showing extra sections depending on the
 * meeting type code passed in as an extra. setViews prepares the form and a photo grid whose last
 * item is kept as an "add" placeholder. For two type codes it also loads a secondary type list
 * from the server in the background. The attendee fragment's callback fills mJoiners and the name
 * and count fields, and submit validates the form and copies its values into the submission
 * fields. It then either uploads photos first (addPicToServer, then parseAddPic collecting
 * fileIds) or goes straight to saveMeeting, whose reply is handled on the UI thread.
 */
package cn.brilelix.partybuild.admin.activity.organlife;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.admin.adapter.organlife.MeetType2Adapter;
import cn.brilelix.partybuild.admin.data.MeetingJoiner;
import cn.brilelix.partybuild.admin.data.MetType;
import cn.brilelix.partybuild.admin.fragment.organlife.MeetJoinerFragment;
import cn.brilelix.partybuild.admin.fragment.organlife.MeetJoinerFragment_;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.picture.activity.PhotoFolderSelectActivity_;
import cn.brilelix.partybuild.picture.activity.SelectPreviewActivity_;
import cn.brilelix.partybuild.picture.adapter.PhotoMiniAdapter;
import cn.brilelix.partybuild.picture.data.PicItem;
import cn.brilelix.partybuild.util.Loger;
import cn.brilelix.partybuild.util.MSaveList;
import cn.brilelix.partybuild.view.ViewDateTimePickDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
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
 * Implements the adapter click listener so taps in both the photo grid and the secondary type list
 * arrive at onAdapterItemClickListen, which tells them apart by item class.
 */
@EActivity(R.layout.activity_new_meeting)
public class NewMeetingActivity extends ToolBarBaseActivity implements BaseAdapter.AdapterItemClickListen{
    @ViewById
    FrameLayout container; //Fragment的布局容器
    @Extra
    int organId; //组织基本信息Id
    @Extra
    String typeName;//会议类型名称
    /**
     * Compared against fixed codes in setViews, hasDict and submit to decide which sections are
     * shown and which fields are required.
     */
    @Extra
    String typeCode;//会议类型编码
    @ViewById
    TextView meetType;//会议类型
    @ViewById
    EditText meetTheme;//主题
    @ViewById
    EditText address;//地点
    @ViewById
    EditText emcee;//主持人
    @ViewById
    EditText lecturers;//主讲人
    @ViewById
    TextView peoples;//参加人数
    @ViewById
    TextView joiner;//参会人
    @ViewById
    TextView addTime;//时间
    @ViewById
    EditText meetPrepare;//会前准备
    @ViewById
    EditText meetContent;//会议内容
    @ViewById
    LinearLayout meetProblemsOpinionsLy;//问题意见Ly
    @ViewById
    EditText meetProblems;//通报上年度民主生活会整改落实问题
    @ViewById
    EditText meetOpinions;//会上提出相互批评意见
    @ViewById
    LinearLayout meetReformLy;//整改方案Ly
    @ViewById
    EditText meetReform;//整改方案

    @ViewById
    TextView meetType2;//会议类型
    /**
     * Hidden again as soon as an item is picked, and reopened only by tapping meetType2Root.
     */
    @ViewById
    RecyclerView meetType2Recy;//会议类型
    private MeetType2Adapter meetType2Adapter;
    /**
     * Backing list shared with meetType2Adapter; parseDictData replaces its contents in place so
     * the adapter keeps the same reference.
     */
    private List<MetType> mMetTypes = new ArrayList<>();

    @ViewById
    LinearLayout meetType2Root;
    @ViewById(R.id.photo_recy)
    RecyclerView photoRecy; //照片显示列表
    private PhotoMiniAdapter mPhotoMiniAdapter;//照片列表适配器

    /**
     * Copied from typeCode in setViews and sent as "meetingType".
     */
    private String meetingType;//会议类型
    /**
     * Set only when the user picks a MetType; sent only if non-empty, and required when hasDict is
     * true.
     */
    private String type;//二级字典选择的会议类型
    private String theme;//主题
    private String place;//地点
    private String host;//主持人
    private String lecturer;//主讲人
    /**
     * Built in submit as the Gson JSON of mJoiners.
     */
    private String receivers;//参会人(JSON)
    /**
     * Text of peoples, which the attendee callback sets to the joiner count, e.g. "3".
     */
    private String totalPerson;//参会人数
    /**
     * Text of addTime, which starts as today's date in yyyy-MM-dd form.
     */
    private String time;//时间
    private String meetingPrepare;//提交数据(会前准备)
    private String meetingContent; //提交数据（会议内容)
    private String meetingReform; //提交数据（会议整改方案)
    private String problems; //提交数据（通报上年度民主生活会整改落实问题（条））
    private String opinions; //提交数据（会上提出相互批评意见（条））
    /**
     * Same list instance is handed to the attendee fragment as the current selection.
     */
    private List<MeetingJoiner> mJoiners =  new ArrayList<>();//参会人list集合
    /**
     * Shared with mPhotoMiniAdapter; every update removes the placeholder and re-appends it so it
     * stays the last element.
     */
    ArrayList<PicItem> miniPicItem = new ArrayList<PicItem>();//图片列表
    /**
     * IMAGE_REQUEST_CODE and CAMERA_REQUEST_CODE also equal the indexes 0 and 1 of the choices in
     * items, so the dialog's switch can use them as cases.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int PREVIEW_REQUEST_CODE = 2;
    private String[] items = new String[]{"选择本地图片", "拍照"};//添加图片弹出方式
    /**
     * Comma-separated server ids such as "12,15"; cleared on each submit and each upload reply,
     * and omitted from the request when empty.
     */
    private StringBuilder fileIds = new StringBuilder(); //图片上传到服务器返回的id集合
    @AfterViews
    void setViews(){
        setBarTitle("新增会议",Gravity.CENTER);
        // Saved here because saveMeeting runs in the background and reads fields rather than
        // extras.
        meetingType = typeCode;
        meetType.setText(typeName);
        initTime();
        // MZSHH shows both the problems/opinions section and the reform section; ZZSHH shows only
        // the reform section.
        if (typeCode.equals("MZSHH")){//民主生活会
            showView(meetProblemsOpinionsLy,View.VISIBLE);
            showView(meetReformLy,View.VISIBLE);
        }

        if (typeCode.equals("ZZSHH")){//组织生活会
            showView(meetReformLy,View.VISIBLE);
        }

        // Added before the grid adapter is built so the first render already shows the add button.
        setDefaultSelector();
        setPhotoRecy();

        // The adapter is created before loadDictData so parseDictData always has an adapter to
        // notify.
        if (hasDict()){
            initMeetType2Recy();
            loadDictData();
            meetType2Root.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化会议类型列表2
     */
    private void initMeetType2Recy(){
        meetType2Recy.setLayoutManager(new LinearLayoutManager(this));
        meetType2Adapter = new MeetType2Adapter(this,mMetTypes);
        meetType2Adapter.setAdapterItemClickListen(this);
        meetType2Recy.setAdapter(meetType2Adapter);
    }

    /**
     * 是否有二级字典列表
     * @return
     */
    private boolean hasDict(){
        // Checks emptiness first so a missing typeCode returns false instead of throwing here.
        return !TextUtils.isEmpty(typeCode) && (typeCode.equals("SHYK") || typeCode.equals("DGW"));
    }

    /**
     * 设置图片显示列表
     */
    private void setPhotoRecy() {
        // Four photo thumbnails per row.
        photoRecy.setLayoutManager(new GridLayoutManager(this, 4));
        mPhotoMiniAdapter = new PhotoMiniAdapter(this,miniPicItem);
        photoRecy.setAdapter(mPhotoMiniAdapter);
        photoRecy.setPadding(3, 3, 3, 3);
        mPhotoMiniAdapter.setAdapterItemClickListen(this);
    }

    /**
     * 设定默认选择器
     */
    private void setDefaultSelector() {
        PicItem picItem = new PicItem();
        // This name is the sentinel that onAdapterItemClickListen matches to open the add-photo
        // dialog.
        picItem.setName("default_selector010");
        miniPicItem.add(picItem);
    }

    /**
     * The id lets onDestroy cancel this request.
     */
    @Background(id = "NewMeetingActivity_loadDictData")
    void loadDictData(){
        Map<String, Object> map = new HashMap<>();
        map.put("type", typeCode);
        String servData = NetHelper.postByFieldMap("http://partybuild.example:8000/mobile/organLife/getMetingTypeList", getRetrofit(), map);
        // An "interrupted" reply is dropped with no message; an empty reply goes to loadError.
        if ("interrupted".equals(servData)) return;
        if (TextUtils.isEmpty(servData)) {
            loadError();
            return;
        }
        parseDictData(servData);
    }

    @UiThread
    void parseDictData(String servData) {
        List<MetType> list = new ArrayList<MetType>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(servData);
            // Status 0 means failure and shows desc; in that case, and on a JSON error, list stays
            // empty, so mMetTypes is always replaced, possibly by nothing.
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
            } else {
                String data = jsonObject.optString("data");
                Loger.d(data);
                if (data != null) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<MetType> type for
                    // Gson.
                    Type listType = new TypeToken<List<MetType>>() {
                    }.getType();
                    List<MetType> metTypes = gson.fromJson(data, listType);
                    list.addAll(metTypes);
                }
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
        mMetTypes.clear();
        mMetTypes.addAll(list);
        meetType2Adapter.notifyDataSetChanged();
    }

    /**
     * 设置时间为当前日期
     */
    private void initTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        addTime.setText(sdf.format(cal.getTime()));
    }

    @Override
    protected void onDestroy() {
        // These ids must match the @Background ids exactly or the tasks keep running after the
        // activity is gone.
        BackgroundExecutor.cancelAll("NewMeetingActivity_loadDictData", true);
        BackgroundExecutor.cancelAll("NewMeetingActivity_addPicToServer", true);
        BackgroundExecutor.cancelAll("NewMeetingActivity_saveMeeting", true);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are inserted before the placeholder, e.g. [A, +] plus [B, C] becomes [A,
        // B, C, +].
        if (resultCode == RESULT_OK && requestCode == IMAGE_REQUEST_CODE){
            ArrayList<PicItem> mSelItems = data.getParcelableArrayListExtra("mSelItems");
            miniPicItem.remove(miniPicItem.size() - 1);
            miniPicItem.addAll(mSelItems);
            setDefaultSelector();
            mPhotoMiniAdapter.notifyDataSetChanged();
        } else if(resultCode == RESULT_OK && requestCode == CAMERA_REQUEST_CODE){
            // The camera intent returns its bitmap under the "data" extra.
            Bitmap photo = (Bitmap)data.getExtras().get("data");
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String name = df.format(new Date());
            // Saved as a timestamp-named JPEG under partybuild/image on external storage; the path
            // is what addPicToServer later uploads.
            String srcPath = Environment.getExternalStorageDirectory().toString() + File.separator + "partybuild" + "/image/" + name + ".jpg";
            File myCaptureFile = new File(srcPath);
            try {
                // Nothing is saved and the list is unchanged when external storage is not mounted.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    if (!myCaptureFile.getParentFile().exists()){
                        myCaptureFile.getParentFile().mkdirs();
                    }
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
                        // JPEG at quality 80.
                        photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                    }
                    PicItem picItem = new PicItem(name,srcPath);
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
        } else if(resultCode == RESULT_OK && requestCode == PREVIEW_REQUEST_CODE){
            // The preview screen returns the full remaining list, so it replaces miniPicItem
            // wholesale before the placeholder is re-added.
            ArrayList<PicItem> mSelItems = data.getParcelableArrayListExtra("localPicItem");
            miniPicItem.clear();
            miniPicItem.addAll(mSelItems);
            setDefaultSelector();
            mPhotoMiniAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdapterItemClickListen(Object o) {
        if (o instanceof PicItem){
            PicItem picItem = (PicItem)o;
            // Tapping the placeholder offers gallery or camera; any other photo opens the preview.
            if ("default_selector010".equals(picItem.getName())){
                new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which){
                            case IMAGE_REQUEST_CODE:
                                openActivityForResult(PhotoFolderSelectActivity_.class,IMAGE_REQUEST_CODE);
                                break;
                            case CAMERA_REQUEST_CODE:
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                                break;
                        }
                    }
                }).show();
            }
            else {
                // The copy drops the trailing placeholder so that index matches positions in the
                // list the preview receives.
                ArrayList<PicItem> selItems = new ArrayList<PicItem>();
                selItems.addAll(miniPicItem);
                selItems.remove(selItems.size() - 1);
                Map<String, Object> map = new HashMap<String,Object>();
                map.put("localPicItem", selItems);
                map.put("index", selItems.indexOf(picItem));
                openActivityForResult(SelectPreviewActivity_.class, PREVIEW_REQUEST_CODE,map);
            }
        } else if (o instanceof MetType) {//会议类型2
            // Hides the list, shows the chosen text and stores its value for submission.
            showView(meetType2Recy,View.GONE);
            MetType metType = (MetType) o;
            meetType2.setText(metType.getText());
            type = metType.getValue();
        }
    }

    @Click
    void meetType2Root(){
        // Does nothing until parseDictData has loaded at least one type.
        if (!mMetTypes.isEmpty()){
            showView(meetType2Recy,View.VISIBLE);
        }
    }


    @Click(R.id.add_time)
    void addTime() {//选择时间
        // Passes the current text as the starting value; the dialog writes the chosen value back
        // into addTime.
        ViewDateTimePickDialog viewDateTimePickDialog = new ViewDateTimePickDialog(this, true, false,addTime.getText().toString().trim());
        viewDateTimePickDialog.dateTimePicKDialog(addTime);
    }

    @Click
    void joiner(final View v){//参会人
        // The container hosts the fragment; onBackPressed hides it again.
        showView(container,View.VISIBLE);
        MeetJoinerFragment fragment = new MeetJoinerFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("type",typeCode);
        fragment.setArguments(bundle);
        fragment.setSleJoinerListener(new MeetJoinerFragment.SleJoinerListener() {
            @Override
            public void OnSleJoinerListener(List<MeetingJoiner> meetingJoiners) {
                mJoiners.clear();
                mJoiners.addAll(meetingJoiners);
                TextView tv = (TextView) v;
                String names = "";
                if (!meetingJoiners.isEmpty()){
                    for (int i = 0;i<meetingJoiners.size();i++){
                        names += meetingJoiners.get(i).getName();
                        if (i != meetingJoiners.size() - 1){
                            names += ",";
                        }
                    }
                }
                tv.setText(names);
                peoples.setText("" + meetingJoiners.size());
            }
        });
        fragment.setSelMeetingJoiner(mJoiners);
        showFragmentCanBackStack(
                R.id.container,
                fragment,
                MeetJoinerFragment.TAG);
    }

    @Click
    void submit(){
        // Checks run in this order and only the first missing field is reported.
        if (TextUtils.isEmpty(meetTheme.getText().toString().trim())){
            showToastInUI("请填写会议主题！");
        }else if (TextUtils.isEmpty(address.getText().toString().trim())){
            showToastInUI("请填写会议地点！");
        }else if (TextUtils.isEmpty(emcee.getText().toString().trim())){
            showToastInUI("请填写主持人！");
        }else if (TextUtils.isEmpty(meetPrepare.getText().toString().trim())){
            showToastInUI("请填写会前准备！");
        }else if (TextUtils.isEmpty(joiner.getText().toString().trim())){
            showToastInUI("请选择参会者！");
        }else {
            // MZSHH additionally requires the problems and opinions fields.
            if (typeCode.equals("MZSHH")){
                if (TextUtils.isEmpty(meetProblems.getText().toString().trim())){
                    showToastInUI("请填写通报上年度民主生活会整改落实问题（条）！");
                    return;
                }else if (TextUtils.isEmpty(meetOpinions.getText().toString().trim())){
                    showToastInUI("请填写会上提出相互批评意见（条）！");
                    return;
                }
            }

            // A secondary type must be picked when hasDict is true.
            if (hasDict() && TextUtils.isEmpty(type)){
                showToastInUI("请选择会议类型！");
            }else {
                // Values are snapshotted into fields because the background upload and save read
                // these, not the views.
                theme = meetTheme.getText().toString().trim();
                place = address.getText().toString().trim();
                host = emcee.getText().toString().trim();
                lecturer = lecturers.getText().toString().trim();
                Gson gson = new Gson();
                receivers = gson.toJson(mJoiners);
                totalPerson = peoples.getText().toString().trim();
                time = addTime.getText().toString().trim();
                meetingPrepare = meetPrepare.getText().toString().trim();
                meetingContent = meetContent.getText().toString().trim();
                meetingReform = meetReform.getText().toString().trim();
                problems = meetProblems.getText().toString().trim();
                opinions = meetOpinions.getText().toString().trim();
                showProgressDialog(R.string.please_wait, R.string.submiting);
                // Cleared so a resubmission without photos does not send ids from an earlier
                // attempt.
                fileIds.setLength(0);
                // More than one item means at least one photo exists besides the placeholder.
                if (miniPicItem.size()>1){
                    addPicToServer();
                }else {
                    saveMeeting();
                }
            }
        }
    }

    @Background(id = "NewMeetingActivity_addPicToServer")
    void addPicToServer(){
        List<File> files = new MSaveList<>();
        for (PicItem picItem : miniPicItem){
            // Only items with a path are uploaded.
            if (!TextUtils.isEmpty(picItem.getPath())){
                files.add(new File(picItem.getPath()));
            }
        }
        if (files.isEmpty()) {
            showToastInUI("请选择上传图片！");
        } else {
            // Multipart upload of all files in one request, tagged with a fixed category string.
            String servData = NetHelper.postMultiPic("http://partybuild.example:8000/mobile/fileUpload/uploadFile", getRetrofit(), files, "OrganLifeReviewPartyMember");
            if ("interrupted".equals(servData)) return;
            if (TextUtils.isEmpty(servData)) {
                loadError();
            } else {
                parseAddPic(servData);
            }
        }
    }

    /**
     * Runs on addPicToServer's background thread and continues to saveMeeting only when the upload
     * reply parses successfully.
     */
    private void parseAddPic(String servData){
        // 每次上传重新收集id，避免重复提交时拼接旧的id
        fileIds.setLength(0);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(servData);
            // Status 0 shows desc, closes the progress dialog and stops without saving.
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
                dismissProgressDialog();
                return;
            } else {
                String data = jsonObject.optString("data");
                if (data != null) {
                    JSONArray jsonArray = new JSONArray(data);
                    // E.g. [{"fileId":12},{"fileId":15}] appends "12,15," and the trailing comma
                    // is then trimmed to "12,15".
                    for (int i = 0; i< jsonArray.length(); i++){
                        JSONObject jo = jsonArray.getJSONObject(i);
                        fileIds.append(jo.optLong("fileId"));
                        fileIds.append(",");
                    }
                    if (fileIds.length() > 0){
                        fileIds.deleteCharAt(fileIds.length() - 1);
                    }
                }
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            // A malformed reply aborts the submission without saving.
            loadError();
            return;
        }
        saveMeeting();
    }

    /**
     * 提交会议记录
     */
    @Background(id = "NewMeetingActivity_saveMeeting")
    void saveMeeting() {
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("meetingType", meetingType);
        map.put("organId", organId);
        map.put("theme", theme);
        if (!TextUtils.isEmpty(type)){
            map.put("type", type);
        }

        map.put("timeStr", time);
        map.put("place", place);
        map.put("host", host);
        map.put("lecturer", lecturer);
        map.put("receivers", receivers);
        map.put("totalPerson", totalPerson);
        // The meeting preparation text is sent under the key "text".
        map.put("text", meetingPrepare);
        map.put("meetingContent", meetingContent);
        // Reform, problems and opinions are sent even when their sections are not shown, as
        // whatever those fields contain.
        map.put("meetingRectification", meetingReform);
        map.put("problems", problems);
        map.put("opinions", opinions);

        // fileIds is only present when photos were uploaded.
        if (fileIds.toString().length()>0){
            map.put("fileIds", fileIds.toString());
        }
        Loger.d(map);
        String servData = NetHelper.postByFieldMap("http://partybuild.example:8000/mobile/organLife/saveMeeting", getRetrofit(), map);
        if ("interrupted".equals(servData)) return;
        if (TextUtils.isEmpty(servData)) {
            loadError();
            return;
        }
        parseSaveMeeting(servData);
    }

    @UiThread
    void parseSaveMeeting(String servData) {
        // The progress dialog is closed first, whatever the outcome.
        dismissProgressDialog();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(servData);
            // Status 0 shows desc and keeps the form open for another try; any other status
            // finishes the activity.
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
            } else {
                showToastInUI("提交成功！");
                finish();
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            showToastInUI(R.string.serverdata_error);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has handled the back press, hiding the attendee container if it was
        // open.
        if (container.getVisibility()==View.VISIBLE){
            showView(container,View.GONE);
        }
    }
}

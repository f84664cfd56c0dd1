/*
 * Builds a new meeting record from a form: a theme, a date, body text, four member lists graded by
 * rating and optional photos. Each rating list is chosen in a MeetJoinerFragment shown in the
 * container view, and photos come from a gallery picker, the camera or a preview screen through
 * onActivityResult. miniPicItem always ends with a placeholder item that the grid shows as the
 * "add photo" cell. submit checks the form and copies the inputs into plain fields, then either
 * uploads the photos first (addPicToServer, then parseAddPic) or goes straight to saveMeeting.
 * saveMeeting posts the form on a background thread, and parseSaveMeeting closes the screen when
 * the server reports success.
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
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.admin.data.MeetingJoiner;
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
 * 新增会议
 */
@EActivity(R.layout.activity_new_meeting2)
public class NewMeeting2Activity extends ToolBarBaseActivity implements BaseAdapter.AdapterItemClickListen {
    /**
     * Request codes that onActivityResult uses to tell the gallery, camera and preview results
     * apart.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int PREVIEW_REQUEST_CODE = 2;

    @ViewById
    TextView addTime, excellentMember, qualifiedMember, basicallyQualifiedMember, unqualifiedMember, meetType;
    @ViewById
    EditText mainText, meetTheme;
    @ViewById(R.id.photo_recy)
    RecyclerView photoRecy;
    @ViewById
    FrameLayout container;

    /**
     * Sent unchanged as "organId" when saving.
     */
    @Extra
    int organId;
    /**
     * Used as the saved meetingType and also passed as the "type" argument to every member-picker
     * fragment.
     */
    @Extra
    String typeCode;
    @Extra
    String typeName;

    /**
     * Snapshot of the form taken in submit, so saveMeeting on its background thread reads these
     * strings instead of the views.
     */
    private String text, qualified, basicallyQualified, unqualified, excellent, theme, time, meetingType;

    private PhotoMiniAdapter mPhotoMiniAdapter;
    /**
     * One list per rating. Each picker callback refills its list in place, and the same list
     * object is handed back to the next picker as its preselection.
     */
    private List<MeetingJoiner> excellentMembers = new ArrayList<>();
    private List<MeetingJoiner> qualifiedMembers = new ArrayList<>();
    private List<MeetingJoiner> basicallyQualifiedMembers = new ArrayList<>();
    private List<MeetingJoiner> unqualifiedMembers = new ArrayList<>();
    /**
     * Chosen photos followed by exactly one placeholder as the last element. Every path that
     * changes the list removes the last element, adds photos and calls setDefaultSelector again to
     * keep this order.
     */
    ArrayList<PicItem> miniPicItem = new ArrayList<>();
    /**
     * The order must match the switch cases in onAdapterItemClickListen: 0 is gallery and 1 is
     * camera.
     */
    private String[] items = new String[]{"选择本地图片", "拍照"};

    /**
     * Comma-separated ids returned by the photo upload. It is cleared on every submit and sent
     * only when non-empty.
     */
    private StringBuilder fileIds = new StringBuilder();

    @AfterViews
    void setViews() {
        setBarTitle("新增会议", Gravity.CENTER);

        meetingType = typeCode;
        meetType.setText(typeName);

        initTime();
        setDefaultSelector();
        setPhotoRecy();
    }

    private void setPhotoRecy() {
        // Four thumbnails per row, with the placeholder filling the next free cell.
        photoRecy.setLayoutManager(new GridLayoutManager(this, 4));
        mPhotoMiniAdapter = new PhotoMiniAdapter(this, miniPicItem);
        photoRecy.setAdapter(mPhotoMiniAdapter);
        photoRecy.setPadding(3, 3, 3, 3);
        mPhotoMiniAdapter.setAdapterItemClickListen(this);
    }

    /**
     * The name is the marker that onAdapterItemClickListen checks to tell the "add" cell from a
     * real photo.
     */
    private void setDefaultSelector() {
        PicItem picItem = new PicItem();
        picItem.setName("default_selector010");
        miniPicItem.add(picItem);
    }

    private void initTime() {
        Calendar cal = Calendar.getInstance();
        // The same pattern is what the date picker receives as its initial text and what
        // saveMeeting sends as "timeStr".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        addTime.setText(sdf.format(cal.getTime()));
    }

    @Override
    protected void onDestroy() {
        // Both ids match the @Background ids below, so a pending upload or save stops when the
        // screen is destroyed.
        BackgroundExecutor.cancelAll("NewMeeting2Activity_addPicToServer", true);
        BackgroundExecutor.cancelAll("NewMeeting2Activity_saveMeeting", true);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == IMAGE_REQUEST_CODE) {
            //选择本地图片
            ArrayList<PicItem> mSelItems = data.getParcelableArrayListExtra("mSelItems");
            // Drops the placeholder before appending so it can be added back at the end. For
            // example, [A, +] with B and C picked becomes [A, B, C, +].
            miniPicItem.remove(miniPicItem.size() - 1);
            miniPicItem.addAll(mSelItems);
            //恢复默认选择图像
            setDefaultSelector();
            mPhotoMiniAdapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == CAMERA_REQUEST_CODE) {
            //拍照图片
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // The file name is the capture time to the second, and it also becomes the PicItem
            // name.
            String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String srcPath = Environment.getExternalStorageDirectory
                    ().toString() + File.separator + "partybuild/image/" + name
                    + ".jpg";
            File myCaptureFile = new File(srcPath);
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Creates the partybuild/image folder on first use so that opening the stream
                    // does not fail.
                    if (!myCaptureFile.getParentFile().exists()) {
                        myCaptureFile.getParentFile().mkdirs();
                    }
                    // try-with-resources closes the stream even if compress or flush throws; the
                    // IOException is caught below.
                    try (BufferedOutputStream bos = new BufferedOutputStream(new
                            FileOutputStream(myCaptureFile))) {
                        // The camera intent here supplies its result as a Bitmap in the "data"
                        // extra, which is saved as a JPEG at quality 80 so it has a file path to
                        // upload.
                        photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                    }
                    // The path set here is what addPicToServer later turns into an upload File.
                    PicItem picItem = new PicItem(name, srcPath);
                    miniPicItem.remove(miniPicItem.size() - 1);
                    miniPicItem.add(picItem);
                    //恢复默认选择图像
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
            //图像预览
            ArrayList<PicItem> mSelItems = data.getParcelableArrayListExtra("localPicItem");
            // The preview returns the whole remaining selection, which may have fewer items after
            // deletions, so the list is replaced rather than merged.
            miniPicItem.clear();
            miniPicItem.addAll(mSelItems);
            setDefaultSelector();
            mPhotoMiniAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdapterItemClickListen(Object o) {
        if (o instanceof PicItem) {
            PicItem picItem = (PicItem) o;
            // Tapping the placeholder opens the source chooser; tapping any other item opens the
            // preview.
            if ("default_selector010".equals(picItem.getName())) {
                //默认选择图像
                new AlertDialog.Builder(this).setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        //选择本地图片
                                        openActivityForResult(PhotoFolderSelectActivity_.class,
                                                IMAGE_REQUEST_CODE);
                                        break;
                                    case 1:
                                        //拍照
                                        Intent intentFromCapture = new Intent(MediaStore
                                                .ACTION_IMAGE_CAPTURE);
                                        startActivityForResult(intentFromCapture,
                                                CAMERA_REQUEST_CODE);
                                        break;
                                }
                            }
                        }
                ).show();
            } else {
                //已经选择的图像
                ArrayList<PicItem> selItems = new ArrayList<>();
                // Works on a copy without the placeholder, so the preview screen gets only real
                // photos and the index counts only those.
                selItems.addAll(miniPicItem);
                selItems.remove(selItems.size() - 1);
                Map<String, Object> map = new HashMap<>();
                map.put("localPicItem", selItems);
                map.put("index", selItems.indexOf(picItem));
                openActivityForResult(SelectPreviewActivity_.class, PREVIEW_REQUEST_CODE, map);
            }
        }
    }

    @Click(R.id.add_time)
    void addTime() {
        // The dialog starts from the current text and writes the chosen value back into addTime.
        ViewDateTimePickDialog viewDateTimePickDialog = new ViewDateTimePickDialog(this, true,
                false, addTime.getText().toString().trim());
        viewDateTimePickDialog.dateTimePicKDialog(addTime);
    }

    @Click
    void excellentMember(final View v) {
        // The container holds the picker fragment; onBackPressed hides it again.
        showView(container, View.VISIBLE);
        MeetJoinerFragment fragment = new MeetJoinerFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("type", typeCode);
        fragment.setArguments(bundle);
        fragment.setSleJoinerListener(new MeetJoinerFragment.SleJoinerListener() {
            @Override
            public void
            OnSleJoinerListener(List<MeetingJoiner> meetingJoiners) {
                // Cleared and refilled rather than reassigned, because the fragment keeps a
                // reference to this list as its preselection.
                excellentMembers.clear();
                excellentMembers.addAll(meetingJoiners);
                TextView tv = (TextView) v;
                // Joins the names with commas, such as "A,B,C". An empty selection clears the
                // text, which submit then treats as nothing chosen.
                String names = "";
                if (!meetingJoiners.isEmpty()) {
                    for (int i = 0; i < meetingJoiners.size(); i++) {
                        names += meetingJoiners.get(i).getName();
                        if (i != meetingJoiners.size() - 1) {
                            names += ",";
                        }
                    }
                }
                tv.setText(names);
            }
        });
        // Passes the current choices so the picker opens with them already selected.
        fragment.setSelMeetingJoiner(excellentMembers);
        // Added to the back stack so Back returns to the form.
        showFragmentCanBackStack(R.id.container, fragment, MeetJoinerFragment.TAG);
    }

    @Click
    void qualifiedMember(final View v) {
        showView(container, View.VISIBLE);
        MeetJoinerFragment fragment = new MeetJoinerFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("type", typeCode);
        fragment.setArguments(bundle);
        fragment.setSleJoinerListener(new MeetJoinerFragment.SleJoinerListener() {
            @Override
            public void
            OnSleJoinerListener(List<MeetingJoiner> meetingJoiners) {
                qualifiedMembers.clear();
                qualifiedMembers.addAll(meetingJoiners);
                TextView tv = (TextView) v;
                String names = "";
                if (!meetingJoiners.isEmpty()) {
                    for (int i = 0; i < meetingJoiners.size(); i++) {
                        names += meetingJoiners.get(i).getName();
                        if (i != meetingJoiners.size() - 1) {
                            names += ",";
                        }
                    }
                }
                tv.setText(names);
            }
        });
        fragment.setSelMeetingJoiner(qualifiedMembers);
        showFragmentCanBackStack(R.id.container, fragment, MeetJoinerFragment.TAG);
    }

    @Click
    void basicallyQualifiedMember(final View v) {
        showView(container, View.VISIBLE);
        MeetJoinerFragment fragment = new MeetJoinerFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("type", typeCode);
        fragment.setArguments(bundle);
        fragment.setSleJoinerListener(new MeetJoinerFragment.SleJoinerListener() {
            @Override
            public void
            OnSleJoinerListener(List<MeetingJoiner> meetingJoiners) {
                basicallyQualifiedMembers.clear();
                basicallyQualifiedMembers.addAll(meetingJoiners);
                TextView tv = (TextView) v;
                String names = "";
                if (!meetingJoiners.isEmpty()) {
                    for (int i = 0; i < meetingJoiners.size(); i++) {
                        names += meetingJoiners.get(i).getName();
                        if (i != meetingJoiners.size() - 1) {
                            names += ",";
                        }
                    }
                }
                tv.setText(names);
            }
        });
        fragment.setSelMeetingJoiner(basicallyQualifiedMembers);
        showFragmentCanBackStack(R.id.container, fragment, MeetJoinerFragment.TAG);
    }

    @Click
    void unqualifiedMember(final View v) {
        showView(container, View.VISIBLE);
        MeetJoinerFragment fragment = new MeetJoinerFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("type", typeCode);
        fragment.setArguments(bundle);
        fragment.setSleJoinerListener(new MeetJoinerFragment.SleJoinerListener() {
            @Override
            public void
            OnSleJoinerListener(List<MeetingJoiner> meetingJoiners) {
                unqualifiedMembers.clear();
                unqualifiedMembers.addAll(meetingJoiners);
                TextView tv = (TextView) v;
                String names = "";
                if (!meetingJoiners.isEmpty()) {
                    for (int i = 0; i < meetingJoiners.size(); i++) {
                        names += meetingJoiners.get(i).getName();
                        if (i != meetingJoiners.size() - 1) {
                            names += ",";
                        }
                    }
                }
                tv.setText(names);
            }
        });
        fragment.setSelMeetingJoiner(unqualifiedMembers);
        showFragmentCanBackStack(R.id.container, fragment, MeetJoinerFragment.TAG);
    }

    @Click
    void submit() {
        // Only the theme and the excellent-member list are required; the other ratings and the
        // body text may be empty.
        if (TextUtils.isEmpty(meetTheme.getText().toString().trim())) {
            showToastInUI("请填写会议主题！");
        } else if (TextUtils.isEmpty(excellentMember.getText().toString().trim())) {
            showToastInUI("请选择优秀党员！");
        } else {
            // Gson turns each list into a JSON array string; an empty list becomes "[]".
            Gson gson = new Gson();
            excellent = gson.toJson(excellentMembers);
            qualified = gson.toJson(qualifiedMembers);
            basicallyQualified = gson.toJson(basicallyQualifiedMembers);
            unqualified = gson.toJson(unqualifiedMembers);
            theme = meetTheme.getText().toString().trim();
            time = addTime.getText().toString().trim();
            text = mainText.getText().toString().trim();
            //开启加载框
            showProgressDialog(R.string.please_wait, R.string.submiting);
            // Cleared so that a repeated submit does not append new upload ids to those from an
            // earlier attempt.
            fileIds.setLength(0);
            // The size is compared with 1 because the placeholder is always present, so 1 means no
            // photos.
            if (miniPicItem.size() > 1) {
                addPicToServer();
            } else {
                saveMeeting();
            }
        }
    }

    /**
     * 上传图片
     */
    @Background(id = "NewMeeting2Activity_addPicToServer")
    void addPicToServer() {
        //数据上传
        List<File> files = new MSaveList<>();
        // Only items with a non-empty path become upload files.
        for (PicItem picItem : miniPicItem) {
            if (!TextUtils.isEmpty(picItem.getPath())) {
                files.add(new File(picItem.getPath()));
            }
        }

        if (files.isEmpty()) {
            showToastInUI("请选择上传图片！");
        } else {
            // Sends every file in one multipart request, tagged "OrganLifeReviewPartyMember".
            String servData = NetHelper.postMultiPic("http://partybuild.example:8000/mobile/fileUpload/uploadFile", getRetrofit(), files,
                    "OrganLifeReviewPartyMember");

            if (!"interrupted".equals(servData)) {
                if (TextUtils.isEmpty(servData)) {
                    loadError();
                } else {
                    parseAddPic(servData);
                }
            }
        }
    }

    /**
     * 处理图片上传结果
     *
     * @param servData
     */
    private void parseAddPic(String servData) {
        // Runs on the addPicToServer background thread because it has no @UiThread annotation, and
        // on success it chains straight into saveMeeting.
        try {
            JSONObject jsonObject = new JSONObject(servData);
            if (!"0".equals(jsonObject.optInt("status") + "")) {
                String data = jsonObject.optString("data");
                if (data != null) {
                    // The "data" text is parsed as an array of objects; anything else throws and
                    // takes the catch path.
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        // optLong gives 0 for a missing "fileId". Ids 11 and 12 build "11,12," and
                        // the trailing comma is removed next, leaving "11,12".
                        fileIds.append(jo.optLong("fileId"));
                        fileIds.append(",");
                    }
                    if (fileIds.length() > 0) {
                        fileIds.deleteCharAt(fileIds.length() - 1);
                    }
                }
            } else {
                showToastInUI(jsonObject.optString("desc"));
                // On failure the dialog is closed here, because saveMeeting, which leads to
                // parseSaveMeeting and its dismiss, is never reached.
                dismissProgressDialog();
                return;
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            loadError();
            return;
        }
        // Reached only after a successful upload, so the meeting is saved with the collected
        // fileIds.
        saveMeeting();
    }

    /**
     * 添加会议
     */
    @Background(id = "NewMeeting2Activity_saveMeeting")
    void saveMeeting() {
        Map<String, Object> map = new HashMap<>();
        //会议类型
        map.put("meetingType", meetingType);
        //组织ID
        map.put("organId", organId);
        //主题
        map.put("theme", theme);
        //时间
        map.put("timeStr", time);
        //正文
        map.put("text", text);
        //优秀
        map.put("excellent", excellent);
        //合格
        map.put("qualified", qualified);
        //基本合格
        map.put("basicallyQualified", basicallyQualified);
        //不合格
        map.put("unqualified", unqualified);
        //图片
        if (fileIds.toString().length() > 0) {
            map.put("fileIds", fileIds.toString());
        }
        Loger.d(map);
        String servData = NetHelper.postByFieldMap("http://partybuild.example:8000/mobile/organLife/saveMeeting", getRetrofit(), map);

        // As in the upload, an "interrupted" reply is ignored, an empty one goes to loadError and
        // any other goes to parseSaveMeeting.
        if (!"interrupted".equals(servData)) {
            if (TextUtils.isEmpty(servData)) {
                loadError();
            } else {
                parseSaveMeeting(servData);
            }
        }
    }

    @UiThread
    void parseSaveMeeting(String servData) {
        //关闭加载框
        dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // Any non-zero status counts as saved and closes the screen; a status of 0 or a
            // missing status shows the server's "desc".
            if (!"0".equals(jsonObject.optInt("status") + "")) {
                showToastInUI("提交成功！");
                finish();
            } else {
                showToastInUI(jsonObject.optString("desc"));
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            showToastInUI(R.string.serverdata_error);
        }
    }

    @Override
    public void onBackPressed() {
        // super pops the picker fragment if one is on the back stack, and then the container is
        // hidden so the form is fully visible again.
        super.onBackPressed();

        if (container.getVisibility() == View.VISIBLE) {
            showView(container, View.GONE);
        }
    }
}

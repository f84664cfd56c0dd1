/*
 * Lets the user mark a wish as finished with a text report and optional photos. The miniPicItem
 * list feeds a four-column photo grid and always ends with a placeholder item named
 * "default_selector010". Tapping the placeholder offers the local picker or the camera, and
 * tapping a photo opens a preview; each result is merged back with the placeholder kept last. On
 * submit, photos that have a path are uploaded first on a background thread, the returned file ids
 * are joined into fileIds, and then the wish update is posted with user fields copied from Realm
 * in setViews.
 */
package cn.brilelix.partybuild.activity.voluntaryservice.wish;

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

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.picture.activity.PhotoFolderSelectActivity_;
import cn.brilelix.partybuild.picture.activity.SelectPreviewActivity_;
import cn.brilelix.partybuild.picture.adapter.PhotoMiniAdapter;
import cn.brilelix.partybuild.picture.data.PicItem;
import cn.brilelix.partybuild.util.Loger;
import cn.brilelix.partybuild.util.MSaveList;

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

@EActivity(R.layout.activity_finish_wish)
public class FinishWishActivity extends ToolBarBaseActivity implements BaseAdapter.AdapterItemClickListen {

    /**
     * Request codes passed to openActivityForResult or startActivityForResult and matched in
     * onActivityResult; each must stay distinct.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int PREVIEW_REQUEST_CODE = 2;

    @Extra
    int wishId;
    @ViewById
    EditText content;
    UserServer mUserServer = new UserServer();
    private String userType;
    private int partyMemberId;
    private int userId;
    private String parentLinkIds;
    private int organId;
    /**
     * Comma-separated ids of uploaded files, sent as fileIds; it is reset on each submit and stays
     * empty when no photos are chosen.
     */
    private StringBuilder fileIds = new StringBuilder();
    @ViewById(R.id.photo_recy)
    RecyclerView photoRecy;
    PhotoMiniAdapter mPhotoMiniAdapter;
    ArrayList<PicItem> miniPicItem = new ArrayList<>();
    /**
     * Dialog choices; their order matches the which cases in onAdapterItemClickListen, 0 for the
     * local picker and 1 for the camera.
     */
    private String[] items = {"选择本地图片", "拍照"};

    @AfterViews
    void setViews(){
        setBarTitle("完成心愿", Gravity.CENTER);
        // The user's fields are copied into plain fields here, and submitToServer later sends
        // these copies from a background thread.
        User user = mUserServer.queryUserFromRealm();
        userType = user.getUserType();
        partyMemberId = user.getPartyMemberId();
        userId = user.getUserId();
        parentLinkIds = user.getParentLinkIds();
        organId = user.getOrganId();
        // The placeholder is added before the adapter is built, so the grid starts with the single
        // placeholder cell.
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

    private void setDefaultSelector() {
        PicItem picItem = new PicItem();
        // This name marks the placeholder cell: onAdapterItemClickListen compares against it, and
        // every removal of the last item relies on this cell being last.
        picItem.setName("default_selector010");
        miniPicItem.add(picItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == IMAGE_REQUEST_CODE) {
            ArrayList<PicItem> mSelItems = data.getParcelableArrayListExtra("mSelItems");
            // Drops the trailing placeholder so the picked photos land before it;
            // setDefaultSelector then appends it again at the end.
            miniPicItem.remove(miniPicItem.size() - 1);
            miniPicItem.addAll(mSelItems);
            setDefaultSelector();
            mPhotoMiniAdapter.notifyDataSetChanged();
        }else  if (resultCode == RESULT_OK && requestCode == CAMERA_REQUEST_CODE){
            // The camera was started without an output file, so this extra holds the image as a
            // Bitmap, which is then written to disk.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data"); //获取相机返回的数据，并转换为Bitmap图片格式
            // The file name is a 14-digit timestamp to the second, and the same value becomes the
            // PicItem name.
            String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String srcPath = Environment.getExternalStorageDirectory().toString()
                    + File.separator + "partybuild/image/" + name + ".jpg";
            File myCaptureFile = new File(srcPath);
            try {
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    // mkdirs creates the partybuild/image folder under external storage on the
                    // first capture.
                    if (!myCaptureFile.getParentFile().exists()) {
                        myCaptureFile.getParentFile().mkdirs();
                    }
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
                        // JPEG at quality 80; try-with-resources closes the stream even when
                        // compress or flush throws, and an IOException lands in the catch below.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                    }
                    PicItem picItem = new PicItem(name, srcPath);
                    miniPicItem.remove(miniPicItem.size() - 1);
                    miniPicItem.add(picItem);
                    setDefaultSelector();
                    mPhotoMiniAdapter.notifyDataSetChanged();
                }else {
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
            ArrayList<PicItem> mSelItems = data.getParcelableArrayListExtra("miniPicItem");
            // The preview returns the whole photo list, possibly with items removed, so it
            // replaces the current list before the placeholder is put back.
            miniPicItem.clear();
            miniPicItem.addAll(mSelItems);
            setDefaultSelector();
            mPhotoMiniAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdapterItemClickListen(Object object) {
        PicItem picItem = (PicItem) object;
        // A tap on the placeholder opens the source dialog; any other tap opens the preview.
        if ("default_selector010".equals(picItem.getName())){
            new AlertDialog.Builder(this)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case 0:
                                    openActivityForResult(PhotoFolderSelectActivity_.class, IMAGE_REQUEST_CODE);
                                    break;
                                case 1:
                                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                                    break;
                            }
                        }
                    })
                    .show();
        }else {
            // The preview gets a copy without the trailing placeholder, and index is the tapped
            // item's position in that copy; for example, tapping the second of three photos gives
            // 1.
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
    void submit(){
        // A report is required; text made only of whitespace counts as empty.
        if (TextUtils.isEmpty(content.getText().toString().trim())) {
            showToastInUI("请填写完成情况");
            return;
        }
        showProgressDialog(R.string.please_wait, R.string.submiting);
        // Clears ids from an earlier attempt, so a submit without photos sends an empty fileIds.
        fileIds.setLength(0);
        // More than one item means at least one real photo besides the placeholder; otherwise the
        // wish is updated directly with no upload.
        if (miniPicItem.size() > 1){
            addPicToServer(content.getText().toString().trim());
        }else {
            submitToServer(content.getText().toString().trim());
        }
    }

    @Background(id = "FinishWishActivity_addPicToServer")
    void addPicToServer(String finishContent){
        List<File> files = new MSaveList<>();
        for (PicItem picItem : miniPicItem){
            // Only items with a path are uploaded; the placeholder is created with only its name
            // set.
            if (!TextUtils.isEmpty(picItem.getPath())) {
                files.add(new File(picItem.getPath()));
            }
        }
        if (files.isEmpty()) {
            showToastInUI("请选择上传图片！");
            return;
        }
        String servData = NetHelper.postMultiPic("http://partybuild.example:8000/mobile/fileUpload/uploadFile",
                getRetrofit(), files, "MicroWish");
        // An "interrupted" result is dropped silently, so a task cancelled by onDestroy shows
        // nothing.
        if ("interrupted".equals(servData)) {
            return;
        }

        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseAddPic(servData, finishContent);
        }
    }

    /**
     * Runs on the addPicToServer background thread. On success it joins the fileId of each
     * returned entry; for example, ids 12 and 15 give "12,15," and then "12,15" after the trailing
     * comma is removed, and control passes to submitToServer. On an error status or bad JSON it
     * closes the progress dialog and stops there.
     */
    private void parseAddPic(String servData, String finishContent) {
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // Any nonzero status counts as success; a missing or non-numeric status reads as 0 and
            // takes the error branch.
            if (!"0".equals(jsonObject.optInt("status") + "")) {
                //添加成功
                String data = jsonObject.optString("data");
                if (data != null) {
                    JSONArray jsonArray = new JSONArray(data);
                    // drop ids left over from an earlier submit attempt
                    fileIds.setLength(0);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        fileIds.append(jo.optLong("fileId"));
                        fileIds.append(",");
                    }
                    if (fileIds.length() > 0){
                        fileIds.deleteCharAt(fileIds.length()  - 1);
                    }
                }
            } else {
                showToastInUI(jsonObject.optString("desc"));
                dismissProgressDialog();
                return;
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            dismissProgressDialog();
            return;
        }
        // Called from this background thread, submitToServer is queued as its own background task,
        // and it runs only after fileIds has been fully built.
        submitToServer(finishContent);
    }

    @Background(id = "FinishWishActivity_submitToServer")
    void submitToServer(String finishContent){
        Map<String, Object> map = new HashMap<>();
        map.put("wishId", wishId);
        map.put("wishStatus", "Finish");
        map.put("finishContent", finishContent);
        map.put("userType", userType);
        map.put("partyMemberId", partyMemberId);
        map.put("userId", userId);
        map.put("parentLinkIds", parentLinkIds);
        map.put("organId", organId);
        map.put("fileIds", fileIds.toString());
        String servData = NetHelper.postByFieldMap("http://partybuild.example:8000/mobile/microWish/updateMicroWish", getRetrofit(),
                map);
        if ("interrupted".equals(servData)) {
            return;
        }
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseMessages(servData);
        }
    }

    @UiThread
    void parseMessages(String servData){
        dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            if (!"0".equals(jsonObject.optInt("status") + "")) {
                showToastInUI("提交成功");
                // On success the activity closes; on a failure status it stays open with the text
                // kept, so the user can submit again.
                finish();
            } else {
                showToastInUI(jsonObject.optString("desc"));
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Both background tasks are cancelled by id with interruption allowed, and mUserServer
        // releases its Realm before the base teardown.
        BackgroundExecutor.cancelAll("FinishWishActivity_addPicToServer", true);
        mUserServer.closeRealm();
        BackgroundExecutor.cancelAll("FinishWishActivity_submitToServer", true);
        super.onDestroy();
    }
}

/*
 * Shows and edits the user's profile: avatar, name, gender and birthday. Starting values come from
 * cached JSON stored under "json"/"PERSONAL_DATA", parsed with Gson. Each edit sets the text view
 * first and then calls ApiClient.updateUserInfo with a field key ("sex", "birthday", "head"). On
 * success it posts a PairEvent with that key and value so other subscribers can update. A new
 * avatar goes through a chain of activity results: the photo picker, then ClipActivity for
 * cropping, then a Base64 upload. The request codes tell onActivityResult which step has returned.
 */
package com.brivilin.weicai.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.brivilin.weicai.R;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.util.FileUtil;
import com.brivilin.weicai.util.ToastUtil;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.common.ApiClient;
import com.brivilin.weicai.common.CircleTransform;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.model.RespAccount;
import com.brivilin.weicai.model.RespString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivityWithTitleWhite {
    /**
     * Stays null when nothing is cached, and is only read while onCreate shows the initial values.
     */
    private RespAccount account;

    private ImageView headImage;
    private TextView userNameText;
    private TextView birthdayText;
    private TextView genderText;

    /**
     * Both pickers are built lazily on first use and reused afterwards.
     */
    private TimePickerView birthdayPicker;
    private OptionsPickerView genderPicker;


    /**
     * These are final ints initialised with constants, so they count as compile-time constants and
     * can serve as switch case labels in onActivityResult; they must stay distinct.
     */
    private final int photoRequestCode = 1;
    private final int usernameRequestCode = 2;
    private final int clipRequestCode = 3;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_person_info);
        setTitleText("个人信息");

        initViews();

        // An empty default skips Gson parsing, leaving account null and the views showing whatever
        // the layout holds.
        String oldInfo = CacheUtil.get("json", "PERSONAL_DATA", "");
        if (!oldInfo.isEmpty()) {
            account = new Gson().fromJson(oldInfo, RespAccount.class);
        }
        if (account != null) {
            showAccountInfo();
        }


    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.llHead:
                choosePhoto();
                break;

            case R.id.llUsername:
                startActivityForResult(new Intent(this, ModifyUsernameActivity.class), usernameRequestCode);
                break;

            case R.id.llGender:
                showGenderPicker();
                break;

            case R.id.llBirthday:
                showBirthdayPicker();
                break;
        }
    }

    private void showGenderPicker() {
        if (genderPicker != null) {
            // Preselects the current value: "男" maps to index 0, and any other text, including
            // empty, maps to index 1.
            if ("男".equals(genderText.getText().toString())) {
                genderPicker.setSelectOptions(0);
            } else {
                genderPicker.setSelectOptions(1);
            }
            genderPicker.show();
        } else {
            // Kept final so the listener can turn the selected index options1 back into its
            // string.
            final List<String> options = new ArrayList<>();
            options.add("男");
            options.add("女");

            genderPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // The text view is updated before updateGender runs, because updateGender
                    // reads its value from that view.
                    genderText.setText(options.get(options1));
                    updateGender();
                }
            }).setSubmitColor(Color.BLACK).setCancelColor(Color.BLACK).setContentTextSize(20)
                    .setCancelText("取消").setSubmitText("确定").build();

            genderPicker.setPicker(options);
            if ("男".equals(genderText.getText().toString())) {
                genderPicker.setSelectOptions(0);
            } else {
                genderPicker.setSelectOptions(1);
            }
            genderPicker.show();
        }
    }

    private void updateGender() {
        showLoading();
        ApiClient.getInstance().updateUserInfo("sex", genderText.getText().toString(), new ApiRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object o, boolean fromCache) {
                hideLoading();

                // Reads the text view again when the reply arrives and posts that value under the
                // same "sex" key used in the request.
                EventBus.getDefault().post(new Events.PairEvent("sex", genderText.getText().toString()));
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideLoading();
            }
        });
    }

    //调用相册
    void choosePhoto() {
        // Allows exactly one photo, with the camera and GIFs enabled and a preview; the result
        // comes back with photoRequestCode.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowGif(true)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(this, photoRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case photoRequestCode: // 选择头像
                    handleSelectedPhoto(data);
                    break;

                case usernameRequestCode:
                    // Expects the new name in the "name" extra from ModifyUsernameActivity; this
                    // method does not upload the name.
                    userNameText.setText(data.getStringExtra("name"));
                    break;

                case clipRequestCode: // 裁剪后的头像
                    handleClippedHead(data);
                    break;
            }
        }
    }

    /// 获取选中的头像
    private void handleSelectedPhoto(Intent data) {
        if (data != null) {
            // Only the first path in "SELECTED_PHOTOS" is used and is sent to ClipActivity as
            // "path"; the cropped result comes back under clipRequestCode.
            ArrayList<String> selectedPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (selectedPaths.size() > 0) {
                Intent clipIntent = new Intent(this, ClipActivity.class);
                clipIntent.putExtra("path", selectedPaths.get(0));
                startActivityForResult(clipIntent, clipRequestCode);
            }
        }
    }

    /// 获取裁剪后的头像
    private void handleClippedHead(@Nullable Intent data)
    {
        if (data != null) {
            String imagePath = data.getStringExtra("path");
            // Skipping both Glide caches makes the cropped file load fresh from disk instead of
            // from an earlier image cached for the same path.
            Glide.with(this).load(imagePath)
                    .bitmapTransform(new CircleTransform())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(headImage);

            // The circular preview is shown before the upload starts, so it appears whether or not
            // the upload succeeds.
            uploadHead(imagePath);
        }
    }

    // 上传头像至服务器
    private void uploadHead(String imagePath) {
        showLoading();

        File file = new File(imagePath);
        // The whole file is read into memory; if it is missing, the exception is only logged and
        // an empty byte array gets encoded.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            FileUtil.copy(new FileInputStream(file), baos);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }

        byte[] imageBytes = baos.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks.
        String base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        // The file name and Base64 data are sent as one JSON string, which becomes the value for
        // the "head" field.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("OriginalFileName", file.getName());
            jsonParams.put("FileInfo", base64Image);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        ApiClient.getInstance().updateUserInfo("head", jsonParams.toString(), new ApiRequest.ResponseCallback<RespString>() {
            @Override
            public void onSuccess(RespString resp, boolean isFromCache) {
                hideLoading();

                // Posts the server's Data string, not the local path, as the new "head" value.
                EventBus.getDefault().post(new Events.PairEvent("head", resp.Data));
            }

            @Override
            public void onFailure(Throwable ex) {
                hideLoading();
            }
        });
    }


    private void initViews() {
        userNameText = (TextView) findViewById(R.id.tvUserName);
        birthdayText = (TextView) findViewById(R.id.tvBirthday);
        genderText = (TextView) findViewById(R.id.tvGender);

        headImage = (ImageView) findViewById(R.id.ivHead);

        findViewById(R.id.llHead).setOnClickListener(this);
        findViewById(R.id.llUsername).setOnClickListener(this);
        findViewById(R.id.llBirthday).setOnClickListener(this);
        findViewById(R.id.llGender).setOnClickListener(this);
    }

    private void showAccountInfo() {
        // Shows the head placeholder until the cached avatar URL has loaded, then crops the image
        // to a circle.
        Glide.with(this)
                .load(account.Data.AccountIconUrl)
                .bitmapTransform(new CircleTransform())
                .placeholder(R.mipmap.head)
                .into(headImage);

        userNameText.setText(account.Data.AccountName);
        birthdayText.setText(account.Data.Birth);
        genderText.setText(account.Data.Sex);
    }

    private void showBirthdayPicker() {

        // A reused picker keeps its last selection, so the date parsed below is only applied on
        // first use.
        if (birthdayPicker != null) {
            birthdayPicker.show();
        } else {
            Calendar selectedDate = Calendar.getInstance();
            String date = birthdayText.getText().toString();
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // Date.getYear counts years from 1900 and getMonth is 0-based, as Calendar is. For
                // example, "1990-05-17" gives 90+1900=1990, month 4 and day 17; text that does not
                // parse, such as an empty string, leaves today's date selected.
                Date birth = parser.parse(date);
                selectedDate.set(birth.getYear() + 1900, birth.getMonth(), birth.getDate());
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            // 起始及终止时间
            Calendar startDate = Calendar.getInstance();
            // Month 0 is January, so the allowed range runs from 1 Jan 1950 to the current moment.
            startDate.set(1950, 0, 1);
            Calendar endDate = Calendar.getInstance();

            // 时间选择器
            birthdayPicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    String newDate = formatDate(date);
                    // Submitting the date already shown sends no request.
                    if (!birthdayText.getText().toString().equals(newDate)) {
                        birthdayText.setText(newDate);
                        updateBirthday();
                    }
                }
            })
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .isCenterLabel(false)
                    .setDividerColor(Color.DKGRAY)
                    .setContentSize(21)
                    .setDate(selectedDate)
                    .setRangDate(startDate, endDate)
                    .setBackgroundId(0xffffff)
                    .setDecorView(null)
                    .setCancelText(getString(R.string.cancel))
                    .setSubmitText(getString(R.string.confirm))
                    .build();


            birthdayPicker.show();
        }
    }

    private void updateBirthday() {
        // No loading dialog is shown here; on success a toast appears and the value in the text
        // view is posted under "birthday".
        ApiClient.getInstance().updateUserInfo("birthday", birthdayText.getText().toString(), new ApiRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object o, boolean fromCache) {
                ToastUtil.show("修改生日成功");
                EventBus.getDefault().post(new Events.PairEvent("birthday", birthdayText.getText().toString()));
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    /**
     * Uses the same yyyy-MM-dd pattern as the parser above, so a picked date can be parsed again
     * when the picker is first built.
     */
    private String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }


}

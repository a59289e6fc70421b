/*
 * Shows one circular prize turntable passed in as the "info" extra. onCreate reads that extra and
 * parses its layout XML into a CircleTurntableInfo; when parsing finishes, the info is either
 * pointed at an already unpacked image folder or an Aria download of the resource archive starts.
 * The completion callback, reached through the listener proxy, checks and unzips the archive on an
 * IO thread and then hands the info to the CircleTurntableView. A click on the wheel starts it
 * spinning and asks the server for a prize, whose id is mapped to a section through prize_ids; the
 * wheel stops there and its finish listener shows the server's statement.
 */
package com.brivilin.weicai.turntable;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.orm.DbEntity;
import com.brivilin.weicai.R;
import com.brivilin.weicai.util.FileUtil;
import com.brivilin.weicai.util.ConfigParser;
import com.brivilin.weicai.util.ListUtils;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.util.ToastUtil;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivity;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.common.ResDirs;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.model.CircleTurntableInfo;
import com.brivilin.weicai.model.RespTurntableBase;
import com.brivilin.weicai.model.RespTurntableCount;
import com.brivilin.weicai.model.RespTurntableResult;
import com.brivilin.weicai.widget.CircleTurntableView;
import com.brivilin.weicai.widget.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CircleActivity extends BaseActivity {

    private CircleTurntableView circle;
    private int turntableId;
    /**
     * Starts at 1 so a spin is allowed before fetchRemainCount answers; each count or StartTurn
     * reply overwrites it.
     */
    private int remainCount = 1;
    /**
     * Prize text from the latest StartTurn reply, read by the finish dialog.
     */
    private String statement;
    /**
     * Built by parseLayoutXml; its path is filled in only once the image folder is known, and
     * circle.setData is called after that.
     */
    private CircleTurntableInfo turntable;
    /**
     * Archive URL with backslashes turned into slashes; it is also the key that every download
     * callback compares task keys against.
     */
    private String resUrl;
    /**
     * Local archive path of the form <resDir>/<turntableId>_<filename>, set by downloadOrLoadAsset
     * and read by the unpack step.
     */
    private String downloadPath;
    private TextView moneyText;
    /**
     * Cost of one spin from the intent; while it is nonzero a spin is allowed even with no free
     * count left.
     */
    private int drainMoney;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);

        findViewById(R.id.tvRight).setOnClickListener(this);

        findViewById(R.id._ivBack).setOnClickListener(this);

        ((ViewPager) findViewById(R.id.viewPager)).setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        moneyText = (TextView) findViewById(R.id.tvMoney);
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);
        circle = (CircleTurntableView) findViewById(R.id.id_luckypan);
        circle.setOnStartClickListener(this);
        // When the wheel comes to rest, shows the statement of the last StartTurn reply;
        // confirming clears the view's showing-result flag and closes the dialog.
        circle.setStatusListener(new CircleTurntableView.CircleStatusListener() {
            @Override
            public void onFinish() {
                new ConfirmDialog(CircleActivity.this).setTitle("恭喜中奖").setMessage(statement).setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(ConfirmDialog dialog) {
                        circle.setShowingResult(false);
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // Registration lets Aria deliver task events to this activity through the proxy; onDestroy
        // undoes it.
        Aria.download(this).register();
        // The loading view stays until the images reach the wheel or the download or unpack fails.
        showLoading();
        // Must follow the findViewById calls, since it writes moneyText and its chain can reach
        // circle.setData; it also sets turntableId, which fetchRemainCount sends.
        readIntentInfo();

        fetchRemainCount();
        ListUtils.onPageStart("TurnTable");
        EventBus.getDefault().register(this);
    }

    public void onDownloadProgress(DownloadTask task) {
        if (task.getKey().equals(resUrl)) {

        }
    }

    /**
     * Tasks whose key is not resUrl are ignored.
     */
    void onDownloadComplete(DownloadTask task) {
        if (task.getKey().equals(resUrl)) {
            // setData runs only after unpacking has finished, so turntable.path already names a
            // filled folder. A failed unpack removes the folder and hides the loading view.
            prepareImageLoad().subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) {
                    hideLoading();
                    circle.setData(turntable);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable t) {
                    // A folder left by a failed unpack would be taken as ready on the next visit.
                    FileUtil.deleteDir(getCacheFile(downloadPath));
                    hideLoading();
                    ToastUtil.show("图片下载失败");
                }
            });
        }
    }

    /**
     * Only the failure of this turntable's archive hides the loading view; other tasks are
     * ignored.
     */
    void onDownloadFail(DownloadTask task) {
        if (task.getKey().equals(resUrl)) {
            hideLoading();
            ToastUtil.show("图片下载失败");
        }
    }

    /**
     * Creates the folder named after the archive, records it as turntable.path, then checks and
     * unzips the archive into it and emits true. The work runs on an IO thread and results arrive
     * on the main thread, so an IOException from the check or the unzip reaches the error consumer
     * in onDownloadComplete.
     */
    private Observable<Boolean> prepareImageLoad() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                File cacheFile = getCacheFile(downloadPath);

                if (!cacheFile.exists()) {
                    cacheFile.mkdir();
                }

                turntable.path = cacheFile.getAbsolutePath();
                // Unpack the downloaded archive into the folder named after it
                checkZipEntries(downloadPath, cacheFile.getAbsolutePath());
                FileUtil.unzip(downloadPath, cacheFile.getAbsolutePath());
                emitter.onNext(true);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Resolves each entry name against destDir to a canonical path and accepts it only if it
     * equals the folder or lies below it. Example: with destDir /res/5_wheel, the entry ../x.png
     * resolves to /res/x.png, so the method throws.
     */
    private void checkZipEntries(String zipPath, String destDir) throws IOException {
        String destCanonical = new File(destDir).getCanonicalPath();
        // The trailing separator stops a sibling such as /res/5_wheel2 from passing a plain prefix
        // test against /res/5_wheel.
        String base = destCanonical + File.separator;
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                String target = new File(destDir, name).getCanonicalPath();
                if (!target.equals(destCanonical) && !target.startsWith(base)) {
                    throw new IOException("Zip entry outside target folder: " + name);
                }
            }
        } finally {
            // Closing in finally releases the archive also when an entry is rejected.
            zip.close();
        }
    }

    /**
     * Names the folder after the archive's file name cut before its last dot. A name with no dot
     * makes lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
     */
    private File getCacheFile(String path) {
        String dir = MoneyFormatter.getParentPath(path);
        String filename = MoneyFormatter.getFileName(path);
        String expectedDirName = filename.substring(0,filename.lastIndexOf("."));

        return new File(dir, expectedDirName);
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id._ivBack:
                finish();
                break;
            case R.id.tvRight:
                startActivity(new Intent(this, TurntableRecordActivity.class));
                break;
            case R.id.id_luckypan:
                if (ListUtils.checkLogin()) {
                    // A spin is allowed when it costs money or free spins remain; with drainMoney
                    // 0 and remainCount 0 only the toast shows.
                    if (drainMoney != 0 || remainCount > 0) {
                        startTurn();
                    } else {
                        ToastUtil.show("免费次数已用完");
                    }
                }
                break;
        }
    }

    @Subscribe
    public void onLogin(Events.SyncEvent event) {

    }

    /**
     * Releases the Aria registration, page tracking and EventBus subscription made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Aria.download(this).unRegister();
        ListUtils.onPageEnd("TurnTable");
        EventBus.getDefault().unregister(this);
    }

    /**
     * The wheel starts spinning before the request is sent; the reply later ends the spin with
     * stopAt on the won section, or with stop on failure. DailyRemainCount from the reply replaces
     * remainCount for the next click.
     */
    private void startTurn() {
        circle.start();
        addRequest(ServiceFactory.create().url("Turntable/StartTurn")
                .param("TurntableId", turntableId)
                .execute(new ApiRequest.ResponseCallback<RespTurntableResult>() {
                    @Override
                    public void onSuccess(RespTurntableResult result, boolean isCache) {
                        remainCount = result.Data.DailyRemainCount;
                        int index = findSectionIndex(result.Data.PrizeId);
                        statement = result.Data.StatementTxt;
                        // A prize id that is not among prize_ids gives -1, so the wheel is stopped
                        // with no target and a toast is shown.
                        if (index == -1) {
                            ToastUtil.show("获取奖品失败");
                            circle.stop();
                        } else {
                            circle.stopAt(index);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        circle.stop();
                    }
                }), 3);
    }

    /**
     * Linear search over the first sections entries of prize_ids. Example: with prize_ids {7, 9,
     * 12} and prize 9 the result is 1. Sections that got no sp_relation keep the default 0, so
     * prize 0 matches the first such section.
     */
    private int findSectionIndex(int prize) {
        for (int i = 0; i < turntable.sections; i++) {
            if (prize == turntable.prize_ids[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * On success the server's daily count replaces remainCount; on failure the current value is
     * kept.
     */
    private void fetchRemainCount() {
        addRequest(ServiceFactory.create().url("Turntable/GetDailyTurntableCount")
                .param("TurntableId", turntableId)
                .execute(new ApiRequest.ResponseCallback<RespTurntableCount>() {
                    @Override
                    public void onSuccess(RespTurntableCount result, boolean isCache) {
                        remainCount = result.Data.DailyRemainCount;
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                }), 2);

    }

    private void readIntentInfo() {
        // The extra must be a RespTurntableBase.Bean; if it is missing, getParcelableExtra returns
        // null and the next line throws.
        RespTurntableBase.Bean bean = getIntent().getParcelableExtra("info");
        turntableId = bean.TurntableId;
        moneyText.setText(MoneyFormatter.format(bean.DrainMoney));
        drainMoney = bean.DrainMoney;
        // This normalized URL is what Aria is given in downloadOrLoadAsset, so task keys in the
        // callbacks compare equal to it.
        resUrl = bean.ResUrl.replace("\\", "/");
        // Comes last because the parser's finish step reads resUrl and turntableId.
        parseLayoutXml(bean.LayoutXml);
    }

    /**
     * An existing unpacked folder is used at once. Otherwise the archive is downloaded to
     * downloadPath, and onDownloadComplete unpacks it. Example: id 5 and wheel.zip give
     * downloadPath <resDir>/5_wheel.zip and the folder <resDir>/5_wheel.
     */
    private void downloadOrLoadAsset(String url, int turntableId, String filename) {
        downloadPath = ResDirs.getResDir() + "/" + turntableId + "_" + filename;
        String filenameWithoutExt = turntableId + "_" + filename.substring(0,filename.lastIndexOf("."));
        File file = new File(ResDirs.getResDir(), filenameWithoutExt);
        if (file.exists()) {
            turntable.path = file.getAbsolutePath();
            circle.setData(turntable);
            hideLoading();
        } else {
            if (DbEntity.checkDataExist(DownloadEntity.class, "downloadPath=?", downloadPath)) {
                DbEntity.deleteData(DownloadEntity.class, "downloadPath=?", downloadPath);
            }
            // A task already known for this URL is pointed back at downloadPath and resumed;
            // otherwise a new task is created that writes there.
            if (Aria.download(this).taskExists(url)) {
                Aria.download(this).load(Aria.download(this).getFirstDownloadEntity(url).getId()).modifyFilePath(downloadPath).resume();
            } else {
                Aria.download(this).load(url).setFilePath(downloadPath).create();
            }
        }
    }

    /**
     * Fills a fresh CircleTurntableInfo node by node. Numeric attributes pass through
     * Integer.valueOf or Float.valueOf, so a missing or malformed value throws.
     */
    private void parseLayoutXml(String xml) {
        turntable = new CircleTurntableInfo();
        new ConfigParser(new ConfigParser.ConfigListener() {
            @Override
            public void onItem(String nodeName, ConfigParser parser) {
                if ("turntable_body".equals(nodeName)) {
                    turntable.fn_body = parser.getString("file_name");
                    turntable.body_offset_x = Integer.valueOf(parser.getString("offset_x"));
                    turntable.body_offset_y = Integer.valueOf(parser.getString("offset_y"));
                    turntable.body_percent_width = Float.valueOf(parser.getString("or_width"));
                    turntable.sections = Integer.valueOf(parser.getString("sections"));
                    // prize_ids is sized here, so turntable_body has to come before any
                    // sp_relation node; an earlier sp_relation hits a null array.
                    turntable.prize_ids = new int[turntable.sections];
                } else if ("button".equals(nodeName)) {
                    turntable.fn_button = parser.getString("file_name");
                    turntable.btn_offset_x = Integer.valueOf(parser.getString("offset_x"));
                    turntable.btn_offset_y = Integer.valueOf(parser.getString("offset_y"));
                    turntable.btn_percent_width = Float.valueOf(parser.getString("or_width"));
                } else if ("arrow".equals(nodeName)) {
                    turntable.fn_arrow = parser.getString("file_name");
                    turntable.arrow_offset_x = Integer.valueOf(parser.getString("offset_x"));
                    turntable.arrow_offset_y = Integer.valueOf(parser.getString("offset_y"));
                    turntable.arrow_percent_width = Float.valueOf(parser.getString("or_width"));
                } else if ("sp_relation".equals(nodeName)) {
                    int index = Integer.valueOf(parser.getString("section_idx"));
                    // A section_idx outside 0 to sections-1 throws ArrayIndexOutOfBoundsException.
                    turntable.prize_ids[index] = Integer.valueOf(parser.getString("prize_id"));
                } else if ("turntable_frame".equals(nodeName)) {
                    turntable.fn_frame = parser.getString("file_name");
                    turntable.fn_frame2 = parser.getString("file_name2");
                    turntable.frame_offset_x = Integer.valueOf(parser.getString("offset_x"));
                    turntable.frame_offset_y = Integer.valueOf(parser.getString("offset_y"));
                    turntable.frame_percent_width = Float.valueOf(parser.getString("or_width"));
                } else if ("turntable_bk".equals(nodeName)) {
                    turntable.fn_bk = parser.getString("file_name");
                } else if ("ani_idle".equals(nodeName)) {
                    turntable.fn_ani_idle = parser.getString("file_name");
                    turntable.ani_idle_mode = Integer.valueOf(parser.getString("mode"));
                    turntable.ani_idle_time = Integer.valueOf(parser.getString("time"));
                } else if ("ani_hit".equals(nodeName)) {
                    turntable.fn_ani_hit1 = parser.getString("file_name1");
                    turntable.fn_ani_hit2 = parser.getString("file_name2");
                    turntable.ani_hit_loops = Integer.valueOf(parser.getString("loops"));
                    turntable.ani_hit_time = Integer.valueOf(parser.getString("time"));
                }

            }

            @Override
            public void onFinish() {
                // Runs when the parser reports the end, so downloadOrLoadAsset sees every node's
                // values.
                downloadOrLoadAsset(resUrl, turntableId, MoneyFormatter.getFileName(resUrl));
            }
        }).parse(xml);
    }

    /**
     * With a count of 0 the pager shows no pages, so getItem is never called.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 0;
        }
    }
}

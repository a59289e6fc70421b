/*
 * Runs one prize wheel: it takes a turntable description, gets its resource archive ready and
 * carries out spins against the server. bindTurntable stores the id, spin cost, archive URL and
 * expected MD5, and lets the subclass draw the layout. startDownload reuses an unpacked folder or
 * a verified archive when it can; otherwise it starts or resumes an Aria download, whose
 * completion callback checks the MD5 before unpackAsync unzips off the main thread and passes the
 * folder to the PathListener. localPath is shared by the download and unpack steps and must be set
 * before unpackAsync runs. Clicks go through play; free wheels (cost 0) also track a daily
 * remaining count.
 */
package com.brivilin.weicai.turntable;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;
import android.view.View;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.orm.DbEntity;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.util.FileUtil;
import com.brivilin.weicai.util.ListUtils;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.util.ToastUtil;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.common.ResDirs;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.model.RespTurntableBase;
import com.brivilin.weicai.model.RespTurntableCount;
import com.brivilin.weicai.model.RespTurntableResult;
import com.brivilin.weicai.model.TurntableInfo;
import com.brivilin.weicai.widget.TurntableView2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public abstract class TurntableController implements View.OnClickListener {
    private Context context;
    private int turntableId;
    /**
     * Cost of one spin in balance units; 0 marks a free wheel, which is limited by
     * dailyRemainCount instead of by balance.
     */
    private int drainMoney;
    private String resUrl;
    /**
     * Expected hex digest of the archive, compared case-insensitively after trimming; once a
     * download passes the check it is also cached under "md5_" + turntableId.
     */
    private String resMd5;
    /**
     * Starts at 0, so a free wheel refuses spins until fetchDailyCount or a spin reply sets it.
     */
    private int dailyRemainCount;
    private RespTurntableResult.Bean lastResult;
    private String statementText;
    private PathListener pathListener;
    private boolean prized;
    /**
     * Archive path read by the download callbacks and by unpackAsync; the unzip folder is this
     * path without its extension.
     */
    private String localPath;

    /**
     * Returns the wheel slot for a server prize id, or -1 when the wheel has no slot, which play
     * treats as a miss.
     */
    protected abstract int getPrizeIndex(int prizeId);

    protected abstract void renderLayout(TurntableInfo data);

    protected abstract TurntableView2 getTurntableView();

    interface PathListener{
        void onReady(String path);
    }

    public TurntableController(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
        // Aria hands download events only to a registered object; init lets this non-Context
        // object register before the context itself has used Aria.
        Aria.init(context);
        Aria.download(this).register();
    }

    public void bindTurntable(RespTurntableBase.Bean bean) {
        // Both registrations made in the constructor are dropped when the wheel view leaves the
        // window; each call of bindTurntable adds another listener.
        getTurntableView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(TurntableController.this);
                Aria.download(TurntableController.this).unRegister();
            }
        });
        this.turntableId = bean.TurntableId;
        this.drainMoney = bean.DrainMoney;
        this.resMd5 = bean.ResMD5;
        // resUrl is also the Aria task key that the download callbacks compare against, so it is
        // stored in this slash-normalised form.
        this.resUrl = bean.ResUrl.replace("\\", "/");
        renderLayout(bean.LayoutJson);
        // Logged-out users get their free count later, from onLogin.
        if (this.drainMoney == 0 && UserSession.isLoggedIn()) {
            fetchDailyCount();
        }
    }

    /**
     * Unlike bindTurntable, this does not check the session; it refetches for any free wheel.
     */
    @Subscribe
    public void onLogin(Events.SyncEvent event) {
        if (this.drainMoney == 0) {
            fetchDailyCount();
        }
    }

    public void onDownloadTask(DownloadTask task) {}

    /**
     * Events for every task reach the registered object, so only the task keyed by this wheel's
     * resUrl is handled.
     */
    void onDownloadComplete(DownloadTask task) {
        if (task.getKey().equals(resUrl)) {
            File downloaded = new File(localPath);
            String actualMd5 = fileMd5(downloaded);
            // A missing expected digest, an unreadable file or a mismatch all count as failure:
            // the file and its download record are removed, so the next startDownload fetches the
            // file again instead of resuming it.
            if (actualMd5 == null || resMd5 == null || !actualMd5.equalsIgnoreCase(resMd5.trim())) {
                downloaded.delete();
                DbEntity.deleteData(DownloadEntity.class, "downloadPath=?", localPath);
                ToastUtil.show("下载图片失败");
                return;
            }
            // The cached digest marks the archive as verified; shouldDownload compares it with
            // resMd5 to decide whether to reuse the archive.
            CacheUtil.put("md5_" + turntableId, resMd5);
            unpackAsync();
        }
    }

    /**
     * Reads the file in 8 KB chunks and returns a 32-character lowercase hex digest, or null on
     * any read or digest error.
     */
    private static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two hex digits, high nibble first; the mask stops sign
                // extension, e.g. (byte)0xF0 >> 4 is -1, and & 0xF makes it 15, giving "f0".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    void onDownloadFailed(DownloadTask task) {
        if (task.getKey().equals(resUrl)) {
            ToastUtil.show("下载图片失败");
        }
    }

    @Override
    public void onClick(View v) {
        if (ListUtils.canClick()) {
            // A free wheel with no count left shows the exhausted state instead of calling the
            // server.
            if (this.drainMoney == 0 && this.dailyRemainCount <= 0) {
                getTurntableView().setButtonText("次数已用完");
                ToastUtil.show("免费次数已用完");
            } else {
                play();
            }
        }
    }

    // 返回 true 表示本地资源不可用，需要重新下载
    private boolean shouldDownload(String archivePath) {
        // When it returns false it has already delivered a path, either at once through
        // onPathReady or later through unpackAsync after setting localPath.
        boolean download = false;
        File archive = new File(archivePath);
        if (archive.exists()) {
            File unzipDir = getUnzipDir(archivePath);

            String cacheMd5 = CacheUtil.get("md5_" + turntableId, "");
            // A different cached digest means this archive is stale or was never verified, so the
            // archive and its folder are both removed.
            if (!cacheMd5.equals(resMd5)) {
                archive.delete();
                FileUtil.deleteDir(unzipDir);
                download = true;
            } else {
                // A verified archive with a missing or empty folder is unpacked again.
                if (unzipDir.exists() && unzipDir.list().length > 0) {
                    onPathReady(unzipDir.getAbsolutePath());
                } else {
                    localPath = archivePath;
                    unpackAsync();
                }
            }
        } else {
            download = true;
        }
        return download;
    }

    protected void startDownload() {
        String fileName = MoneyFormatter.getFileName(resUrl);
        String archiveName = turntableId + "_" + fileName;
        File archiveFile = new File(ResDirs.getResDir(), archiveName);
        String archivePath = archiveFile.getAbsolutePath();
        if (!shouldDownload(archivePath)) return;

        // The file name must contain a dot; with none, lastIndexOf gives -1 and substring throws.
        String folderName = turntableId + "_" + fileName.substring(0, fileName.lastIndexOf("."));
        File folder = new File(ResDirs.getResDir(), folderName);
        FileUtil.deleteDir(folder);

        // Aria may have saved this URL at another path; that file is checked the same way, or its
        // record is dropped if the file is gone.
        DownloadEntity entity = DbEntity.findFirst(DownloadEntity.class, "url=?", resUrl);
        if (entity != null) {
            localPath = entity.getFilePath();
            File localFile = new File(localPath);
            if (localFile.exists()) {
                if (!shouldDownload(entity.getFilePath())) return;
            } else {
                DbEntity.deleteData(DownloadEntity.class, "downloadPath=?", localPath);
            }
        }

        // Same location as archivePath, so the task always writes where shouldDownload will look
        // next time.
        localPath = ResDirs.getResDir().getAbsolutePath() + "/" + turntableId + "_" + fileName;
        if (DbEntity.checkDataExist(DownloadEntity.class, "downloadPath=?", localPath)) {
            DbEntity.deleteData(DownloadEntity.class, "downloadPath=?", localPath);
        }
        // An existing task for the URL is pointed at localPath before it resumes, so it never
        // writes to a different path.
        if(Aria.download(context).taskExists(resUrl)){
            Aria.download(context).load(Aria.download(context).getFirstDownloadEntity(resUrl).getId()).modifyFilePath(localPath).resume(); //任务已存在，继续下载
        }else{
            Aria.download(context).load(resUrl).setFilePath(localPath).create(); //新建下载任务
        }
    }

    protected void onPathReady(String path) {
        if (pathListener != null) {
            pathListener.onReady(path);
        }
    }

    /**
     * E.g. an archive at /res/7_wheel.zip gives the folder /res/7_wheel; a name with no dot
     * throws.
     */
    protected File getUnzipDir(String archivePath) {
        String unzipPath = MoneyFormatter.getParentPath(archivePath);
        String fileName = MoneyFormatter.getFileName(archivePath);
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        return new File(unzipPath, fileName);
    }

    /**
     * localPath is read on the io thread when the work runs, and mkdir creates only the last
     * folder level; the listener is called on the main thread.
     */
    protected void unpackAsync() {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            File unzipDir = getUnzipDir(localPath);
            if (!unzipDir.exists()) {
                unzipDir.mkdir();
            }
            FileUtil.unzip(localPath, unzipDir.getAbsolutePath());
            emitter.onNext(unzipDir.getAbsolutePath());
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((io.reactivex.functions.Consumer<String>) path -> {
            onPathReady(path);
        });
    }

    /**
     * context must be a TurntableActivity3, since both the balance check and the balance update
     * cast it.
     */
    protected void play() {
        if (((TurntableActivity3) context).getBalance() < drainMoney) {
            ToastUtil.show("猜豆余额不足");
        } else if (getTurntableView().canRotate()) {
            getTurntableView().setClickEnable(false);
            ServiceFactory.create()
                    .url("Turntable/StartTurn")
                    .param("TurntableId", turntableId)
                    .execute(new ApiRequest.ResponseCallback<RespTurntableResult>() {
                        @Override
                        public void onSuccess(RespTurntableResult response, boolean fromCache) {
                            lastResult = response.Data;
                            // The new balance is worked out here and posted; e.g. a balance of 100
                            // and a cost of 10 posts 90.
                            int balanceLeft = ((TurntableActivity3) context).getBalance() - drainMoney;
                            EventBus.getDefault().post(new Events.StatusEvent(balanceLeft));
                            dailyRemainCount = lastResult.DailyRemainCount;
                            getTurntableView().setCountingTime(lastResult.IntervalSecond);
                            int index = getPrizeIndex(lastResult.PrizeId);
                            statementText = lastResult.StatementTxt;
                            // With no slot the wheel stops without a target, but the subclass is
                            // still told through onPlayResult with false.
                            if (index == -1) {
                                prized = false;
                                ToastUtil.show("很遗憾，未中奖");
                                getTurntableView().stopRotate();
                            } else {
                                prized = true;
                                getTurntableView().rotateTo(index);
                            }
                            onPlayResult(response, index != -1);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            prized = false;
                            getTurntableView().stopRotate();
                        }
                    });
        }
    }

    protected boolean isPrized() {
        return prized;
    }

    /**
     * Hook for subclasses, called after each successful spin reply once the wheel has been told
     * where to stop.
     */
    protected void onPlayResult(RespTurntableResult response, boolean prized) {}

    /**
     * Failures are ignored, so the previous count stays.
     */
    private void fetchDailyCount() {
        ServiceFactory.create()
                .url("Turntable/GetDailyTurntableCount")
                .param("TurntableId", turntableId)
                .execute(new ApiRequest.ResponseCallback<RespTurntableCount>() {
                    @Override
                    public void onSuccess(RespTurntableCount response, boolean fromCache) {
                        dailyRemainCount = response.Data.DailyRemainCount;
                        getTurntableView().setCountingTime(response.Data.IntervalSecond);
                    }

                    @Override
                    public void onFailure(Throwable t) {}
                });
    }

    protected String getStatementText() {
        return statementText;
    }

    /**
     * The listener receives the unpacked folder path; onPathReady drops the path if no listener is
     * set yet.
     */
    public void setPathListener(PathListener pathListener) {
        this.pathListener = pathListener;
    }
}

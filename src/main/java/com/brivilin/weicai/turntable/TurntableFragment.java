/*
 * Holds the shared flow of a turntable page: loading its config once, fetching and unpacking its
 * image archive, and running spins against the server. Loading waits until needsLoad is set, the
 * view exists and the page is visible. readArguments then reads the bean, passes LayoutXml to the
 * subclass's loadLayout and, when drainMoney is 0, fetches the daily remaining count. prepareImage
 * reuses an unpacked folder, unpacks an archive Aria already finished, or starts an Aria download
 * whose completion leads to unpackImages, and the folder path reaches the subclass through
 * applyPath. A click checks the free-spin count and calls startSpin, which locks the view, asks
 * the server for a prize and stops the view at the subclass's section index.
 */
package com.brivilin.weicai.turntable;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.orm.DbEntity;
import com.brivilin.weicai.R;
import com.brivilin.weicai.util.FileUtil;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.util.ListUtils;
import com.brivilin.weicai.util.ToastUtil;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseFragment;
import com.brivilin.weicai.common.ResDirs;
import com.brivilin.weicai.model.RespTurntableBase;
import com.brivilin.weicai.model.RespTurntableCount;
import com.brivilin.weicai.model.RespTurntableResult;
import com.brivilin.weicai.widget.TurntableView;

import java.io.File;

public abstract class TurntableFragment extends BaseFragment {

    private int turntableId;
    private int drainMoney;
    private String resUrl;
    private String downloadPath;
    private String statement;
    private int remainCount;
    private boolean visibleToUser;
    private boolean viewCreated;

    /**
     * One-shot load flag: loadIfReady clears it, so readArguments runs at most once per onCreate.
     */
    private boolean needsLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needsLoad=true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        viewCreated=true;

        // Registered before loadIfReady, so a download started by the load already reports to this
        // page.
        Aria.download(this)
                .register();

        loadIfReady();
    }

    protected void readArguments(){
        Bundle args=getArguments();
        // Expects the bean stored under "info" by the subclasses' newInstance methods.
        RespTurntableBase.Bean info= args.getParcelable("info");
        turntableId = info.TurntableId;
        drainMoney = info.DrainMoney;
        // This slash-normalized URL is the key that the task callbacks and the Aria lookups match
        // against.
        resUrl = info.ResUrl.replace("\\", "/");
        loadLayout(info.LayoutXml);

        // Only turntables with drainMoney 0 track a daily count; others are never limited by
        // remainCount.
        if (drainMoney == 0) {
            loadRemainCount();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser=isVisibleToUser;
        loadIfReady();
    }

    /**
     * Reached from both onViewCreated and setUserVisibleHint, so the load runs on whichever call
     * makes all three conditions true last.
     */
    private void loadIfReady(){
        if (needsLoad && viewCreated && visibleToUser){
            needsLoad=false;
            readArguments();
        }
    }

    public void onTaskStart(DownloadTask task) {

        if (task.getKey().equals(resUrl)){

        }
    }

    void onTaskComplete(DownloadTask task) {

        // Callbacks can concern other tasks; only the one keyed by this page's resUrl is acted on.
        if (task.getKey().equals(resUrl)){

            unpackImages();
        }
    }

    void onTaskFail(DownloadTask task) {

        if (task.getKey().equals(resUrl)){

            hideLoading();
            // The loading indicator is hidden either way, but the toast only appears while the
            // page is visible.
            if (visibleToUser) {
                ToastUtil.show("图片下载失败");
            }
        }
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()){

            case R.id.turntable:

                if (ListUtils.canClick()){

                    // remainCount starts at 0 and is only set by GetDailyTurntableCount or a spin
                    // response, so a drainMoney 0 turntable refuses spins until one of them
                    // succeeds.
                    if (drainMoney == 0 && remainCount <= 0){

                        ToastUtil.show("免费次数已用完");
                    }else {

                        startSpin();
                    }
                }
                break;
        }
    }

    //准备turntable的素材资源(图片)
    protected void prepareImage() {

        String fileName = MoneyFormatter.getFileName(resUrl);
        // pos is -1 when the name has no dot, and substring then throws
        // StringIndexOutOfBoundsException, so the archive name must carry an extension.
        int pos = fileName.lastIndexOf(".");
        String dirName = fileName.substring(0, pos);

        //文件夹名字前面加上转盘的id
        String folderName = turntableId + "_" + dirName;
        // If getFileName yields "wheel.zip" and turntableId is 12, the folder checked is
        // "12_wheel" inside the resource directory.
        File dir = new File(ResDirs.getResDir(), folderName);
        if (dir.exists()) {

            applyPath(dir.getAbsolutePath());
        } else {

            // If Aria has a record of a finished download of this URL, its stored path is unpacked
            // instead. An unfinished one is downloaded again below.
            DownloadEntity entity = DbEntity.findFirst(DownloadEntity.class, "url=?", resUrl);
            if (entity != null && entity.isComplete()) {

                downloadPath = entity.getFilePath();
                unpackImages();
            } else {

                // For the same example the target is "12_wheel.zip" in the resource directory,
                // which getCacheFile turns back into the "12_wheel" folder that a later
                // prepareImage finds.
                downloadPath = ResDirs.getResDir() + "/" + turntableId + "_" + fileName;

                if (visibleToUser) {showLoading();}

                if(DbEntity.checkDataExist(DownloadEntity.class, "downloadPath=?", downloadPath)){
                    DbEntity.deleteData(DownloadEntity.class, "downloadPath=?", downloadPath);
                }
                // An existing task for this URL is resumed with its file path moved to
                // downloadPath; otherwise a new task is created for it.
                if (Aria.download(this).taskExists(resUrl)) {
                    Aria.download(this).load(Aria.download(this).getFirstDownloadEntity(resUrl).getId()).modifyFilePath(downloadPath).resume();
                } else {
                    Aria.download(this).load(resUrl).setFilePath(downloadPath).create();
                }
            }
        }
    }

    protected File getCacheFile(String downloadPath){

        // If getParentPath and getFileName split at the last slash, "/res/12_wheel.zip" gives
        // "/res/12_wheel". Like prepareImage, this needs a dot in the name.
        String parentDir = MoneyFormatter.getParentPath(downloadPath);
        String zipFileName = MoneyFormatter.getFileName(downloadPath);
        int pos = zipFileName.lastIndexOf(".");

        String name = zipFileName.substring(0, pos);

        return new File(parentDir, name);
    }

    protected void unpackImages() {

        // Unzipping runs on the io scheduler, and the path is delivered on the main thread, where
        // applyPath works with the view.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {

            File cacheFile = getCacheFile(downloadPath);

            //创建文件夹，然后解压图片
            if (!cacheFile.exists()){

                // Runs only when the folder is missing; an existing folder is taken as already
                // unpacked.
                cacheFile.mkdir();
                FileUtil.unzip(downloadPath, cacheFile.getAbsolutePath());
            }
            emitter.onNext(cacheFile.getAbsolutePath());
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Object>)
                        path -> {
                             applyPath((String) path);
                             hideLoading();
        }, throwable -> {
                             // A folder left by a failed unpack would be reused as complete, and
                             // the archive's record would send the next load back to it.
                             FileUtil.deleteDir(getCacheFile(downloadPath));
                             DbEntity.deleteData(DownloadEntity.class, "downloadPath=?", downloadPath);
                             hideLoading();
                             if (visibleToUser) {
                                 ToastUtil.show("图片下载失败");
                             }
        });
    }

    /**
     * Implementations fill their info from the XML; the circle page calls prepareImage when
     * parsing finishes.
     */
    protected abstract void loadLayout(String layoutXml);

    /**
     * Returns -1 for an unmatched prize id, which startSpin reports as a failed draw before
     * unlocking the view.
     */
    protected abstract int findSectionIndex(int prizeId);

    protected abstract void applyPath(String filePath);

    protected abstract TurntableView getTurntableView();


    protected void startSpin() {

        // Locked before the request. The failure callback and the -1 case unlock it, while a found
        // section goes to stopAt instead.
        getTurntableView().lock();
        request(1)
                .url("Turntable/StartTurn")
                .param("TurntableId", turntableId)
                .execute(new ApiRequest.ResponseCallback<RespTurntableResult>() {

                    @Override
                    public void onSuccess(RespTurntableResult result, boolean fromCache) {

                        remainCount = result.Data.DailyRemainCount;
                        int sectionIdx = findSectionIndex(result.Data.PrizeId);
                        // Stored before stopAt, so getStatement returns this draw's text to the
                        // win dialogs.
                        statement = result.Data.StatementTxt;

                        if (sectionIdx == -1){

                            ToastUtil.show("获取奖品失败");
                            getTurntableView().unlock();
                        }else {

                            getTurntableView().stopAt(sectionIdx);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                        getTurntableView().unlock();
                    }
                });
    }

    private void loadRemainCount(){

        request(2)
                .url("Turntable/GetDailyTurntableCount")
                .param("TurntableId", turntableId)
                .execute(new ApiRequest.ResponseCallback<RespTurntableCount>() {
                    @Override
                    public void onSuccess(RespTurntableCount result, boolean fromCache) {

                        remainCount = result.Data.DailyRemainCount;
                    }

                    // A failed count request leaves remainCount at its previous value.
                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }

    protected String getStatement(){

        return this.statement;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered in onViewCreated: a destroyed page takes no more task callbacks.
        Aria.download(this).unRegister();
    }
}

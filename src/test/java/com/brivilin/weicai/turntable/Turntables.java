package com.brivilin.weicai.turntable;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.arialyy.aria.core.AriaManager;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.queue.DTaskQueue;
import com.arialyy.aria.orm.DbEntity;
import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.common.ResDirs;
import com.brivilin.weicai.model.RespTurntableBase;
import com.brivilin.weicai.model.TurntableInfo;
import com.brivilin.weicai.server.StandInServer;
import com.brivilin.weicai.widget.CircleTurntableView;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the turntable tests share. Android's HttpURLConnection finds header names without regard
 * to case, and Aria relies on it (it asks for "Content-Length"); the JVM's, which Robolectric
 * keeps, holds the server's spelling ("Content-length"). So the downloads (Res/, and Images/ that
 * a test hands over as a broken archive) get a connection whose header map ignores case, as on a
 * device.
 */
final class Turntables {

    /**
     * Built before the factory is set, so it keeps the JVM's default http handler, and every URL
     * made relative to it inherits that handler. Being static, it stays set for the rest of the
     * JVM once created.
     */
    private static URL base;
    /**
     * Controllers of the screens opened since the last tearDown, closed there in the order they
     * were opened.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    static void setUp() {
        resetStatics();
        TestSupport.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Aria checks the free space of the download folder, and writes its failure log to the
        // mounted external storage (else to a "nulllog" folder in the working directory).
        ShadowStatFs.registerStats(ResDirs.getResDir(), 1000, 1000, 1000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The JDK lets a URL stream handler factory be set only once per JVM and throws an Error
        // on a second call, so a non-null base marks it as already installed.
        if (base == null) {
            try {
                // Made before the factory, it keeps the JVM's own handler for the real connections.
                base = new URL("http://127.0.0.1/");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // Returning null for other protocols leaves https, file, jar and the rest to the JVM's
            // own handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // u is absolute and also http, so new URL(base, spec) takes base's handler
                    // instead of asking the factory again, which would recurse without end. That
                    // handler's connections are HttpURLConnection instances, which the cast relies
                    // on.
                    HttpURLConnection c = (HttpURLConnection) new URL(base, u.toString()).openConnection();
                    // Only the file downloads get the case-blind wrapper; API calls keep the plain
                    // connection.
                    return u.getPath().startsWith("/Res/") || u.getPath().startsWith("/Images/") ? new Connection(c) : c;
                }
            });
        }
    }

    /** Starts a screen as Android would; tearDown closes it. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the screen through create, start, post-create, resume and visible, as
        // Android does when it shows a new screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Closes the screens, so that they leave Aria and EventBus, which outlive a test: a screen left
     * open would take the next test's download events.
     */
    static void tearDown() {
        // A download ends on the main looper, which is wiped after the test: one left running
        // would hold a place in Aria's queue for good.
        if (AriaManager.getInstance() != null) {
            // Skipped while Aria has no instance.
            TestSupport.waitUntil(() -> DTaskQueue.getInstance().getCurrentExePoolNum() == 0);
        }
        for (ActivityController<?> controller : opened) {
            // Steps each screen through pause, stop and destroy in lifecycle order, as Android
            // does when a screen finishes.
            controller.pause().stop().destroy();
        }
        // Cleared so that the next test does not step these destroyed screens through the
        // lifecycle again.
        opened.clear();
    }

    /**
     * Clears what outlives a test in the JVM while Robolectric starts each test afresh: Aria's
     * download records.
     */
    private static void resetStatics() {
        // records is null when Aria has no instance; the loop condition also stops on a null
        // result from findAllData.
        List<DownloadEntity> records = AriaManager.getInstance() == null ? null : DbEntity.findAllData(DownloadEntity.class);
        for (int i = 0; records != null && i < records.size(); i++) {
            records.get(i).deleteData();
        }
    }

    /** The text of the latest dialog, or null while none shows. */
    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Also null when the latest dialog has been dismissed. The id must name a TextView in that
        // dialog, else the cast throws ClassCastException; an id the dialog lacks gives a
        // NullPointerException.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
    }

    /** Confirms the prize dialog. */
    static void confirm() {
        // Needs a dialog to have been shown in this test; with none, getLatestDialog gives null
        // and this throws a NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogConfirm).performClick();
    }

    /** True once the view has the images of its turntable to draw. */
    static boolean hasImages(Object wheel) {
        try {
            // Ties the test to the private field name info, so a rename fails with an
            // AssertionError. An argument that is not a CircleTurntableView makes Field.get throw
            // IllegalArgumentException, which is not caught here.
            Field info = CircleTurntableView.class.getDeclaredField("info");
            info.setAccessible(true);
            return info.get(wheel) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in's own record of its first turntable (1, the circle), for a test to change. */
    @SuppressWarnings("unchecked")
    static JsonObject firstServerTurntable() {
        try {
            // The field is static, hence get(null). The object returned is the element the server
            // itself holds, so a change to it shows in the server's next answers until its state
            // is rebuilt.
            Field turntables = StandInServer.class.getDeclaredField("turntables");
            turntables.setAccessible(true);
            return ((List<JsonObject>) turntables.get(null)).get(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The section of the turntable that holds the prize the stand-in drew for the latest spin. */
    static int lastPrizeSection(RespTurntableBase.Bean turntable) {
        // Compares the latest spin's prize id with each section's prize_id in the turntable's
        // layout and returns -1 when no section holds that prize. StandInServer.lastPrizeId reads
        // the last spin of any account, so at least one spin must already be recorded.
        for (TurntableInfo.TurntableBean.TurntableBodyBean.BodySpRelationBean relation : turntable.LayoutJson.turntable.turntable_body.body_sp_relation) {
            if (relation.prize_id == StandInServer.lastPrizeId()) {
                return relation.section_idx;
            }
        }
        return -1;
    }

    /** The turntables as the server lists them. */
    static List<RespTurntableBase.Bean> list() {
        // A one-slot array, because the anonymous callback cannot assign a local variable; the
        // callback fills the slot and the test thread waits until it is set.
        final Object[] result = new Object[1];
        new ApiRequest().url("Turntable/GetTurntableBaseInfo").execute(new ApiRequest.ResponseCallback<RespTurntableBase>() {
            @Override
            public void onSuccess(RespTurntableBase data, boolean fromCache) {
                result[0] = data.Data;
            }

            @Override
            public void onFailure(Throwable t) {
                fail(t.getMessage());
            }
        });
        TestSupport.waitUntil(() -> result[0] != null);
        // Unchecked cast: result[0] holds data.Data exactly as onSuccess stored it.
        return (List<RespTurntableBase.Bean>) result[0];
    }

    /**
     * Every overridden call is forwarded to the real connection c, and only getHeaderFields
     * answers differently. Methods that are not overridden run HttpURLConnection's and
     * URLConnection's own code on this wrapper's state, not on c's.
     */
    private static class Connection extends HttpURLConnection {
        private final HttpURLConnection c;

        Connection(HttpURLConnection c) {
            // Passing c's URL makes getURL on the wrapper report the same address as c.
            super(c.getURL());
            this.c = c;
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            // nullsFirst is needed because the JDK's header map keeps the status line under a null
            // key, which String.CASE_INSENSITIVE_ORDER alone would throw on. With this map, a
            // lookup of "Content-Length" finds a "Content-length" entry.
            Map<String, List<String>> map = new TreeMap<>(Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
            // Names that differ only in case collapse into one entry: the later list replaces the
            // earlier one, under the first spelling.
            map.putAll(c.getHeaderFields());
            return map;
        }

        @Override public void connect() throws IOException { c.connect(); }
        @Override public void disconnect() { c.disconnect(); }
        /**
         * Always false, whatever c actually uses.
         */
        @Override public boolean usingProxy() { return false; }
        @Override public int getResponseCode() throws IOException { return c.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return c.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return c.getHeaderField(name); }
        @Override public InputStream getInputStream() throws IOException { return c.getInputStream(); }
        @Override public OutputStream getOutputStream() throws IOException { return c.getOutputStream(); }
        @Override public String getRequestProperty(String key) { return c.getRequestProperty(key); }
        @Override public void setRequestProperty(String key, String value) { c.setRequestProperty(key, value); }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { c.setRequestMethod(method); }
        @Override public void setConnectTimeout(int timeout) { c.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { c.setReadTimeout(timeout); }
        @Override public void setDoInput(boolean doInput) { c.setDoInput(doInput); }
        @Override public void setDoOutput(boolean doOutput) { c.setDoOutput(doOutput); }
        @Override public void setUseCaches(boolean useCaches) { c.setUseCaches(useCaches); }
        @Override public void setChunkedStreamingMode(int chunkLength) { c.setChunkedStreamingMode(chunkLength); }
        @Override public void setInstanceFollowRedirects(boolean follow) { c.setInstanceFollowRedirects(follow); }
    }
}

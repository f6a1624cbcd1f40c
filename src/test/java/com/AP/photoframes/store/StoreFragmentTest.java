/*
 * Robolectric tests of the store screen, run end to end: each test writes a catalog JSON into a
 * temporary folder, points StoreApi at it through the store.url property, starts
 * AdsFragmentActivity and reads the rows back through the list's adapter. AsyncTask background
 * work runs inline on the calling thread, so idling the main looper after a start, click or scroll
 * finishes the load it began, except in the one test that brings back a real HTTP server and
 * thread pool. Requests are counted from the log lines StoreFragment writes, and the scroll test
 * shows that a page is 50 rows.
 */
package com.AP.photoframes.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.AP.photoframes.activity.AdsFragmentActivity;
import com.AP.photoframes.photocollagemaker.R;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import dauroi.photoeditor.api.response.StoreItem;
import dauroi.photoeditor.database.table.DownloadedPackageTable;
import dauroi.photoeditor.database.table.InstalledPackageTable;
import dauroi.photoeditor.model.ItemPackageInfo;
import dauroi.photoeditor.ui.activity.StoreItemDetailActivity;

/** The store screen, run from the app's start (AdsFragmentActivity) on a catalog in a temp folder. */
@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest {
    /**
     * A fresh temporary folder for each test holds the catalog and any package files, and JUnit
     * deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File catalog;
    /**
     * The activity last started; tearDown destroys only this one, so a test that restarts must
     * destroy the earlier one itself.
     */
    private ActivityController<AdsFragmentActivity> controller;
    /**
     * Looked up again after each start or re-created view, since an old view no longer shows the
     * rows.
     */
    private ListView list;

    @Before
    public void setUp() {
        // Runs each AsyncTask's background work inline on the thread that starts it, while
        // onPostExecute still waits for the main looper to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        catalog = new File(folder.getRoot(), "catalog.json");
        // StoreApi reads this property on every call, so rewriting or deleting the file changes
        // what the next request gets.
        System.setProperty("store.url", catalog.toURI().toString());
    }

    @After
    public void tearDown() {
        // Cleared so that later tests fall back to the default catalog and do not read this test's
        // folder.
        System.clearProperty("store.url");
        controller.pause().stop().destroy();
    }

    /** Writes the catalog: for each type, count items with the package ids type0, type1, ... */
    private void writeCatalog(Object... typesAndCounts) throws Exception {
        List<Map<String, String>> items = new ArrayList<>();
        // An odd number of arguments throws ArrayIndexOutOfBoundsException, and a count that is
        // not an Integer throws ClassCastException.
        for (int t = 0; t < typesAndCounts.length; t += 2) {
            for (int i = 0; i < (Integer) typesAndCounts[t + 1]; i++) {
                Map<String, String> item = new HashMap<>();
                String id = typesAndCounts[t] + "" + i;
                item.put("packageId", id);
                item.put("name", id);
                item.put("type", (String) typesAndCounts[t]);
                // StoreApi resolves this against the catalog's URL, so sticker0 is fetched from
                // packages/sticker0.zip inside the temp folder.
                item.put("packageUrl", "packages/" + id + ".zip");
                items.add(item);
            }
        }
        // Overwrites the file on each call, in the {"items": [...]} shape that StoreItemsResponse
        // is read from, so a test can change the catalog between loads.
        Files.write(catalog.toPath(), new Gson().toJson(Collections.singletonMap("items", items)).getBytes());
    }

    private AdsFragmentActivity start(String itemType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdsFragmentActivity.class).putExtra("itemType", itemType);
        // setup() takes the activity through create, start, resume and visible, and idling
        // afterwards lets the first page's result be applied before the rows are read.
        controller = Robolectric.buildActivity(AdsFragmentActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        list = controller.get().findViewById(R.id.itemList);
        return controller.get();
    }

    private StoreFragment fragment() {
        // AdsFragmentActivity puts the store into android.R.id.content, so it is looked up there.
        return (StoreFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        // Reads through whatever adapter the list holds at call time, which the network test shows
        // can change.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(row(i).getName());
        }
        return names;
    }

    private StoreItem row(int position) {
        return (StoreItem) list.getAdapter().getItem(position);
    }

    private void click(int viewId) {
        controller.get().findViewById(viewId).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Shows the last row, as scrolling to the end of the list does. */
    private void scrollToEnd() {
        // Asking the adapter for the last position's view fires its end-of-list callback; a null
        // convertView builds a new row each time.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        shadowOf(getMainLooper()).idle();
    }

    /** The requests made to StoreApi for the type. */
    private int requests(String type) {
        int count = 0;
        // Each request leaves one line of the form asyncLoadStoreItems, offset=N, itemType=type;
        // the type goes into the pattern as it stands, which works for the plain lowercase types
        // used here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StoreFragment")) {
            if (item.msg.matches("asyncLoadStoreItems, offset=\\d+, itemType=" + type)) count++;
        }
        return count;
    }

    private int nameColor(int nameViewId) {
        return ((TextView) controller.get().findViewById(nameViewId)).getCurrentTextColor();
    }

    private boolean menuItemVisible(int itemId) {
        // Reads the options menu that Robolectric keeps for the activity, which setup() has
        // already created.
        return shadowOf(controller.get()).getOptionsMenu().findItem(itemId).isVisible();
    }

    /**
     * A cached background row is saved in storeItemPref before the start, yet only the fetched
     * rows remain, so the first page replaces the cache instead of adding to it; start(null)
     * passes no itemType and the background tab is shown as selected.
     */
    @Test
    public void openingShowsTheBackgroundTabAndTheFirstPageReplacesCachedRows() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("storeItemPref", 0).edit()
                .putString("backgroundItems", "[{\"packageId\":\"cached\",\"name\":\"cached\",\"type\":\"background\"}]").commit();
        writeCatalog("background", 2, "sticker", 1);

        AdsFragmentActivity activity = start(null);

        assertEquals(Arrays.asList("background0", "background1"), rows());
        assertEquals(activity.getColor(R.color.photo_editor_selected_text_main_topbar), nameColor(R.id.backgroundNameView));
        assertEquals(activity.getColor(R.color.photo_editor_normal_text_main_topbar), nameColor(R.id.stickerNameView));
        // Once the load is done, refresh is back and the progress item is hidden.
        assertTrue(menuItemVisible(R.id.action_refresh));
        assertFalse(menuItemVisible(R.id.action_show_progress));
    }

    @Test
    public void eachTabShowsItsOwnTypeAndFetchesItsFirstPageOnce() throws Exception {
        writeCatalog("background", 1, "sticker", 1, "crop", 1, "filter", 1, "frame", 1);
        AdsFragmentActivity activity = start("background");
        // Each pair holds the view that is clicked and the name view whose color marks the
        // selected tab, in the same order as types.
        int[][] tabs = {{R.id.stickerLayout, R.id.stickerNameView}, {R.id.cropView, R.id.cropNameView},
                {R.id.effectView, R.id.effectNameView}, {R.id.frameView, R.id.frameNameView}};
        String[] types = {"sticker", "crop", "filter", "frame"};

        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i][0]);
            assertEquals(Collections.singletonList(types[i] + "0"), rows());
            assertEquals(activity.getColor(R.color.photo_editor_selected_text_main_topbar), nameColor(tabs[i][1]));
        }
        // Going back to a tab that has already loaded must not raise its request count.
        int stickerRequests = requests("sticker");
        click(R.id.stickerLayout);

        assertEquals(Collections.singletonList("sticker0"), rows());
        assertEquals(stickerRequests, requests("sticker"));
    }

    /**
     * The first page of 55 items gives 50 rows. The first scroll asks at offset 50 and gets 5
     * rows, and the second asks at 55, where StoreApi's subList from min(55,55) to min(105,55) is
     * empty. The third scroll asks nothing, since the list is marked exhausted, which makes 3
     * requests.
     */
    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAnEmptyPage() throws Exception {
        writeCatalog("background", 55);
        start("background");
        assertEquals(50, rows().size());

        scrollToEnd();
        assertEquals(55, rows().size());
        assertEquals("background54", rows().get(54));

        scrollToEnd();
        scrollToEnd();
        assertEquals(55, rows().size());
        assertEquals(3, requests("background"));
    }

    @Test
    public void scrollingToTheEndTwiceDuringALoadFetchesEachPageOnce() throws Exception {
        writeCatalog("background", 55);
        start("background");
        // The server holds a request for up to a second while it waits for a second one
        CountDownLatch requests = new CountDownLatch(2);
        // Port 0 picks a free port, and the cached pool lets two held requests run at the same
        // time.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            requests.countDown();
            try {
                // With two requests in flight, each is released at once; a lone request waits out
                // the second and is then answered.
                requests.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] body = Files.readAllBytes(catalog.toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("store.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/catalog.json");
        // Puts real background threads back, so the second scroll happens while the first request
        // is still open.
        ShadowPausedAsyncTask.overrideExecutor(null);

        scrollToEnd();
        scrollToEnd();
        // Returns once two requests have arrived, or after five seconds if only one did.
        requests.await(5, TimeUnit.SECONDS);
        // Polls until no task runs in AsyncTask's pool, so every response has been read before
        // idling applies it.
        while (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
        server.stop(0);

        // A second fetch at offset 50 would add rows 50 to 54 again; 55 distinct rows show that
        // each page was taken once.
        assertEquals(55, rows().size());
        assertEquals(55, new HashSet<>(rows()).size());
    }

    /**
     * Only a frame is in the catalog, so both background and sticker get empty pages. Over two
     * visits background is asked once, while sticker is asked again on its second visit.
     */
    @Test
    public void anEmptyPageMarksBackgroundExhaustedButNotAnEmptyStickerList() throws Exception {
        writeCatalog("frame", 1);
        start("background");

        click(R.id.stickerLayout);
        click(R.id.backgroundLayout);
        click(R.id.stickerLayout);

        assertEquals(1, requests("background"));
        assertEquals(2, requests("sticker"));
    }

    /**
     * The scroll has already brought an empty page at offset 2, yet refresh asks for offset 0
     * again, and the three rows replace the two instead of following them.
     */
    @Test
    public void refreshLoadsTheFirstPageAgainEvenWhenExhausted() throws Exception {
        writeCatalog("sticker", 2);
        AdsFragmentActivity activity = start("sticker");
        scrollToEnd();
        writeCatalog("sticker", 3);

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        shadowOf(getMainLooper()).idle();

        assertEquals(Arrays.asList("sticker0", "sticker1", "sticker2"), rows());
    }

    @Test
    public void listsSavedOnDestroyShowOnTheNextOpen() throws Exception {
        writeCatalog("crop", 2);
        start("crop");
        // Destroying the activity saves the crop list; with the catalog gone, any request fails,
        // so the rows on the second open can only come from what was saved.
        controller.pause().stop().destroy();
        catalog.delete();

        start("crop");
        assertEquals(Arrays.asList("crop0", "crop1"), rows());

        // The view made again, as on a return from the back stack, keeps the rows it holds
        controller.get().getSupportFragmentManager().beginTransaction().detach(fragment()).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().attach(fragment()).commitNow();
        shadowOf(getMainLooper()).idle();
        // The old list view was dropped along with the detached view.
        list = controller.get().findViewById(R.id.itemList);

        assertEquals(Arrays.asList("crop0", "crop1"), rows());
    }

    @Test
    public void aFailedRequestKeepsRowsAndOffsetAndResetsTheMenu() throws Exception {
        writeCatalog("frame", 55);
        start("frame");
        // The next request fails when StoreApi opens the missing file.
        catalog.delete();

        scrollToEnd();
        assertEquals(50, rows().size());
        assertTrue(menuItemVisible(R.id.action_refresh));
        assertFalse(menuItemVisible(R.id.action_show_progress));

        writeCatalog("frame", 55);
        // The restored catalog gives 5 rows on the next scroll, so the failed request had not
        // moved the offset past 50.
        scrollToEnd();
        assertEquals(55, rows().size());
    }

    /**
     * Every tab is visited first so that each type has a loaded list, ending on background. Each
     * install event therefore goes to a type whose tab is not showing, and status 1 appears once
     * that tab is opened.
     */
    @Test
    public void anInstalledPackageMarksTheRowOfItsTypesList() throws Exception {
        writeCatalog("background", 1, "sticker", 1, "crop", 1, "filter", 1, "frame", 1);
        start("background");
        int[] tabs = {R.id.stickerLayout, R.id.cropView, R.id.effectView, R.id.frameView, R.id.backgroundLayout};
        String[] types = {"sticker", "crop", "filter", "frame", "background"};
        for (int tab : tabs) {
            click(tab);
        }

        for (int i = 0; i < tabs.length; i++) {
            fragment().onPackageInstalled(new ItemPackageInfo(types[i] + "0", types[i]), false);
            click(tabs[i]);
            assertEquals(1, row(0).getStatus());
        }
    }

    @Test
    public void tappingARowShowsTheAdAndOpensItsDetail() throws Exception {
        writeCatalog("background", 1);
        AdsFragmentActivity activity = start("background");

        // A click on the row view goes to the adapter's item-click listener.
        list.getAdapter().getView(0, null, list).performClick();

        // Only the first AdManager log is checked: the ad is shown with type 5.
        assertEquals("showAd, adType=5", ShadowLog.getLogsForTag("AdManager").get(0).msg);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is built from the started intent to check that the item reached it;
        // its first content child shows the name.
        StoreItemDetailActivity shown = Robolectric.buildActivity(StoreItemDetailActivity.class, detail).setup().get();
        TextView name = (TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("background0", name.getText().toString());
    }

    @Test
    public void theRowButtonDownloadsThePackageAndMarksTheRow() throws Exception {
        writeCatalog("sticker", 2);
        // Only sticker0 gets a package file, so sticker1's download fails.
        File packages = folder.newFolder("packages");
        Files.write(new File(packages, "sticker0.zip").toPath(), "package".getBytes());
        AdsFragmentActivity activity = start("sticker");

        // Child 1 of each row is its button; with the inline executor the download runs during the
        // click, and idling delivers its result.
        for (int position = 0; position < 2; position++) {
            ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(1).performClick();
            shadowOf(getMainLooper()).idle();
        }

        // StoreItem saves the package as packages/<packageId> under the app's files folder,
        // without the .zip of its URL.
        assertEquals("package", new String(Files.readAllBytes(new File(activity.getFilesDir(), "packages/sticker0").toPath())));
        assertTrue(new DownloadedPackageTable(activity).contains("sticker0", true));
        // A freshly built row shows the word for status 1.
        assertEquals("Downloaded", ((Button) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1)).getText());
        // sticker1 has no package file: nothing is recorded and the row keeps its status
        assertFalse(new DownloadedPackageTable(activity).contains("sticker1", true));
        assertEquals(0, row(1).getStatus());
    }

    @Test
    public void installedWinsOverDownloadedInTheRowStatus() throws Exception {
        writeCatalog("background", 3);
        DownloadedPackageTable downloaded = new DownloadedPackageTable(RuntimeEnvironment.getApplication());
        downloaded.insert("background0");
        downloaded.insert("background1");
        new InstalledPackageTable(RuntimeEnvironment.getApplication()).insert("background1");

        start("background");

        assertEquals(Arrays.asList(1, 2, 0), Arrays.asList(row(0).getStatus(), row(1).getStatus(), row(2).getStatus()));
    }

    @Test
    public void networkBackGivesTheListANewWrapperOverTheSameRows() throws Exception {
        writeCatalog("background", 2);
        AdsFragmentActivity activity = start("background");
        ListAdapter before = list.getAdapter();

        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();

        assertNotSame(before, list.getAdapter());
        assertEquals(Arrays.asList("background0", "background1"), rows());
    }
}

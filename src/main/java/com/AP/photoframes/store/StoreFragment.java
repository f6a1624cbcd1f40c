/*
 * Shows a paged catalogue of downloadable store packages in five category tabs. Each page is
 * fetched off the main thread through StoreApi and merged into that category's cache, and the
 * selected tab's cache is then copied into the one list the adapter displays. Tab clicks, the
 * end-of-list callback, the refresh menu item and view creation all call loadStoreItems, which
 * reads and advances the per-type offset and honours the per-type exhausted flag. Each fetched
 * cache gets its item statuses from the downloaded and installed package tables, and install
 * events from DownloadHelper later update them in place. Caches are saved as JSON in onDestroy and
 * restored in onCreateView before the first fetch.
 */
package com.AP.photoframes.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.AP.photoframes.activity.AdsFragmentActivity;
import com.AP.photoframes.photocollagemaker.R;
import com.AP.photoframes.utils.AdManager;
import com.AP.photoframes.utils.AppLog;
import com.clockbyte.admobadapter.AdmobAdapterWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dauroi.photoeditor.adapter.StoreItemAdapter;
import dauroi.photoeditor.api.StoreApi;
import dauroi.photoeditor.api.response.StoreItem;
import dauroi.photoeditor.api.response.StoreItemsResponse;
import dauroi.photoeditor.database.table.DownloadedPackageTable;
import dauroi.photoeditor.database.table.InstalledPackageTable;
import dauroi.photoeditor.listener.PackageInstallListener;
import dauroi.photoeditor.model.ItemPackageInfo;
import dauroi.photoeditor.receiver.NetworkStateReceiver;
import dauroi.photoeditor.ui.activity.StoreItemDetailActivity;
import dauroi.photoeditor.utils.DownloadHelper;
import dauroi.photoeditor.utils.GsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Store screen with five tabs. Each tab has its own cached list, paging offset and exhausted flag.
 * The shared list loadItems holds whichever tab is on screen. Each type string uses the fields of
 * its name, except that "filter" uses effect* (the effect tab), and any unknown type uses
 * background*.
 */
public class StoreFragment extends BaseFragment implements SearchView.OnQueryTextListener, PackageInstallListener, NetworkStateReceiver.NetworkStateListener
{
    /**
     * Null until onCreateOptionsMenu runs, so the visibility setters store a flag first and apply
     * it only when the menu item exists; the menu applies the stored flags when it is built later.
     */
    private MenuItem refreshMenuItem;
    private MenuItem progressMenuItem;
    private SearchView searchView;
    /**
     * The adapter actually set on itemList, wrapping the store adapter. setupAds replaces it, so
     * each replacement must be set on the list again.
     */
    private AdmobAdapterWrapper adMobAdapter;
    /**
     * Scroll state captured before the ad wrapper is swapped in onNetworkAvailable; onCreateView
     * also reapplies it if it is set.
     */
    private Parcelable listState;

    private View backgroundFrame;
    private View stickerFrame;
    private View cropFrame;
    private View frameFrame;
    private View effectFrame;
    private View backgroundLayout;
    private ImageView backgroundThumbnail;
    private TextView backgroundName;

    private View stickerLayout;
    private ImageView stickerThumbnail;
    private TextView stickerName;

    private View cropLayout;
    private ImageView cropThumbnailView;
    private TextView cropNameView;

    private View frameLayout;
    private ImageView frameThumbnailView;
    private TextView frameNameView;

    private View effectLayout;
    private ImageView effectThumbnailView;
    private TextView effectNameView;

    private ListView itemList;
    private StoreItemAdapter adapter;

    /**
     * Per-type caches that grow page by page. They are appended to inside doInBackground and read
     * on the main thread by the click handlers and onPostExecute.
     */
    private List<StoreItem> backgroundItems = new ArrayList<StoreItem>();
    private List<StoreItem> stickerItems = new ArrayList<StoreItem>();
    private List<StoreItem> frameItems = new ArrayList<StoreItem>();
    private List<StoreItem> cropItems = new ArrayList<StoreItem>();
    private List<StoreItem> effectItems = new ArrayList<StoreItem>();

    /**
     * The list instance passed to StoreItemAdapter. The code always changes it in place with clear
     * and addAll, never reassigns it, and follows each change with notifyDataSetChanged.
     */
    private List<StoreItem> loadItems = new ArrayList<StoreItem>();

    /**
     * Count of items fetched so far for each type, sent as the request offset. Zero means the next
     * page replaces the cache. Example: after two full pages of 50 the offset is 100, so the third
     * request starts at 100.
     */
    private int backgroundOffset = 0;
    private int stickerOffset = 0;
    private int effectOffset = 0;
    private int cropOffset = 0;
    private int frameOffset = 0;


    /**
     * Set when a load returns no items while the type already has cached rows; loadStoreItems then
     * returns early for that type. Only the refresh menu item clears them.
     */
    private boolean backgroundExhausted = false;
    private boolean stickerExhausted = false;
    private boolean effectExhausted = false;
    private boolean cropExhausted = false;
    private boolean frameExhausted = false;

    /**
     * Assigned in onCreateView; loadSavedItems and onDestroy both read it, so neither may run
     * before the view is created.
     */
    private SharedPreferences prefs;
    /**
     * Type string of the selected tab. It comes from the "itemType" argument or a tab click, and
     * falls back to "background" when missing or empty.
     */
    private String type;

    /**
     * Builds a new ad wrapper around the store adapter, destroying the previous wrapper's ads
     * first. It does nothing while adapter is null, leaving adMobAdapter unchanged. The wrapper is
     * limited to 3 ads, with 10 data rows between ads and the first ad at index 2. Callers must
     * set the result on itemList themselves.
     */
    private void setupAds() {
        if(adapter == null) return;

        if(adMobAdapter != null) {
            adMobAdapter.destroyAds();
        }

        adMobAdapter = new AdmobAdapterWrapper(activity, "ca-app-pub-3940256099942544/2247696110");
        adMobAdapter.setAdapter(adapter);
        adMobAdapter.setLimitOfAds(3);
        adMobAdapter.setNoOfDataBetweenAds(10);
        adMobAdapter.setFirstAdIndex(2);
    }

    /**
     * Starts one page fetch for itemType unless that type is marked exhausted. A null, empty or
     * unrecognised type is never blocked here, because none of the five checks matches it.
     */
    private void loadStoreItems(final String itemType) {
        AppLog.log("StoreFragment", "asyncLoadStoreItems, itemType=" + itemType);
        if (itemType != null && itemType.length() > 0) {
            if(this.stickerExhausted && itemType.equalsIgnoreCase("sticker")) return;

            if(this.frameExhausted && itemType.equalsIgnoreCase("frame")) return;

            if(this.effectExhausted && itemType.equalsIgnoreCase("filter")) return;

            if(this.cropExhausted && itemType.equalsIgnoreCase("crop")) return;

            if(this.backgroundExhausted && itemType.equalsIgnoreCase("background")) return;
        }

        // Each call creates a new task, so errorMessage belongs to that one request only.
        AsyncTask<Void, Void, List<StoreItem>> task = new AsyncTask<Void, Void, List<StoreItem>>() {
            private String errorMessage = null;

            @Override
            protected List<StoreItem> doInBackground(Void... voids) {
                try{
                    // The background offset is the default, which covers a null or empty type as
                    // well as any unknown one.
                    int offset = backgroundOffset;
                    if (itemType != null && itemType.length() > 0) {
                        if (itemType.equalsIgnoreCase("sticker")) {
                            offset = stickerOffset;
                        } else if (itemType.equalsIgnoreCase("frame")) {
                            offset = frameOffset;
                        } else if (itemType.equalsIgnoreCase("filter")) {
                            offset = effectOffset;
                        } else if(itemType.equalsIgnoreCase("crop")) {
                            offset = cropOffset;
                        } else {
                            offset = backgroundOffset;
                        }
                    }
                    AppLog.log("StoreFragment", "asyncLoadStoreItems, offset=" + offset + ", itemType=" + itemType);

                    // Asks for up to 50 items of the type starting at the chosen offset, with
                    // language "en". Any exception thrown here or below is caught and reported
                    // through errorMessage.
                    StoreItemsResponse response = StoreApi.getStoreItems(null, itemType, "en", offset, 50);
                    if (response != null) {
                        List<StoreItem> items = response.getItems();
                        List<StoreItem> typeItems = new ArrayList<>();

                        // With a null or empty type the page is merged into no cache, typeItems
                        // stays empty and no statuses are set, yet the page is still returned.
                        if (itemType != null && itemType.length() > 0) {
                            if (itemType.equalsIgnoreCase("sticker")) {
                                // An offset of 0 means a first load or a refresh, so old or
                                // restored rows are dropped before the page is added. Example:
                                // refreshing the sticker tab with 120 cached rows clears them,
                                // adds the 50 new ones and leaves stickerOffset at 50.
                                if (stickerOffset == 0) {
                                    stickerItems.clear();
                                }
                                // The offset advances by the number of items actually returned, so
                                // a short page of 30 at offset 100 moves it to 130.
                                stickerOffset += items.size();

                                stickerItems.addAll(items);
                                typeItems = stickerItems;
                            } else if (itemType.equalsIgnoreCase("frame")) {
                                if (frameOffset == 0) {
                                    frameItems.clear();
                                }
                                frameOffset += items.size();

                                frameItems.addAll(items);
                                typeItems = frameItems;
                            } else if (itemType.equalsIgnoreCase("filter")) {
                                if (effectOffset == 0) {
                                    effectItems.clear();
                                }
                                effectOffset += items.size();

                                effectItems.addAll(items);
                                typeItems = effectItems;
                            } else if(itemType.equalsIgnoreCase("crop")) {
                                if(cropOffset == 0) {
                                    cropItems.clear();
                                }
                                cropOffset += items.size();

                                cropItems.addAll(items);
                                typeItems = cropItems;
                            } else {
                                if (backgroundOffset == 0) {
                                    backgroundItems.clear();
                                }
                                backgroundOffset += items.size();

                                backgroundItems.addAll(items);
                                typeItems = backgroundItems;
                            }
                        }

                        // Check if we already downloaded this item
                        DownloadedPackageTable downloadedChecker
                                = new DownloadedPackageTable(getActivity());
                        InstalledPackageTable installedChecker
                                = new InstalledPackageTable(getActivity());
                        // The loop covers the whole cache, not just the new page, so rows loaded
                        // earlier are checked again on every page. The installed check runs last
                        // and wins: an item that is both downloaded and installed goes 1 then 2.
                        for(StoreItem item : typeItems) {
                            if(downloadedChecker.contains(item.getPackageId(), true)) {
                                item.setStatus(1);
                            } else {
                                item.setStatus(0);
                            }

                            if(installedChecker.contains(item.getPackageId(), true)) {
                                item.setStatus(2);
                            }
                        }

                        // Only the new page is returned. onPostExecute uses it just to choose
                        // between showing the cache and marking the type exhausted.
                        return items;
                    }
                }
                catch (Exception ex) {
                    // On failure null is returned with errorMessage set. onPostExecute then leaves
                    // the lists and flags untouched, so the next call retries the same offset.
                    ex.printStackTrace();

                    this.errorMessage = ex.getMessage();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The progress item stays visible and refresh stays hidden until onPostExecute
                // runs on a ready fragment.
                setProgressVisible(true);
                setRefreshVisible(false);
            }

            @Override
            protected void onPostExecute(List<StoreItem> items) {
                super.onPostExecute(items);

                // When the fragment is not ready, this returns before any menu or view update,
                // leaving the progress and refresh flags as onPreExecute set them.
                if(!isFragmentReady()) return;

                setProgressVisible(false);
                setRefreshVisible(true);

                if(this.errorMessage == null) {
                    if(items != null && items.size() > 0) {
                        // The rows are shown only if this request's tab is still the selected one. A
                        // tab selected while it ran keeps its own rows and highlight.
                        if(itemType != null && itemType.length() > 0 && !itemType.equalsIgnoreCase(type)) return;
                        // The display is rebuilt from the whole cache of the type, not from the
                        // new page. Any type that matches none of the four names shows the
                        // background cache.
                        loadItems.clear();
                        if(itemType != null && itemType.length() > 0) {
                            if (itemType.equalsIgnoreCase("sticker") && stickerItems.size() > 0) {
                                loadItems.addAll(stickerItems);
                                highlightTab(stickerLayout);
                            } else if (itemType.equalsIgnoreCase("frame") && frameItems.size() > 0) {
                                loadItems.addAll(frameItems);
                                highlightTab(frameLayout);
                            } else if (itemType.equalsIgnoreCase("filter") && effectItems.size() > 0) {
                                loadItems.addAll(effectItems);
                                highlightTab(effectLayout);
                            } else if(itemType.equalsIgnoreCase("crop")&& cropItems.size() > 0) {
                                loadItems.addAll(cropItems);
                                highlightTab(cropLayout);
                            } else {
                                loadItems.addAll(backgroundItems);
                                highlightTab(backgroundLayout);
                            }
                        } else {
                            loadItems.addAll(backgroundItems);
                            highlightTab(backgroundLayout);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page means there is nothing more to load for this type
                        if (itemType != null && itemType.length() > 0) {
                            if (itemType.equalsIgnoreCase("sticker") && stickerItems.size() > 0) {
                                stickerExhausted = true;
                            } else if (itemType.equalsIgnoreCase("frame") && frameItems.size() > 0) {
                                frameExhausted = true;
                            } else if (itemType.equalsIgnoreCase("filter") && effectItems.size() > 0) {
                                effectExhausted = true;
                            } else if (itemType.equalsIgnoreCase("crop") && cropItems.size() > 0) {
                                cropExhausted = true;
                            } else {
                                backgroundExhausted = true;
                            }
                        }
                    }
                }
            }
        };
        // Loads run one at a time, so repeated end-of-list callbacks or tab switches never change
        // the lists and offsets together: each load reads the offset that the one before it left.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Restores the lists that onDestroy wrote as JSON. The keys are the field names and must
     * match onDestroy. A list is restored only while empty, so a recreated view keeps the rows it
     * holds. Restored rows stand with offsets still at 0, so the first fetched page for a type
     * clears them.
     */
    private void loadSavedItems() {
        Gson gson = GsonHelper.getGson();

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // StoreItem objects rather than generic maps.
        Type listType = new TypeToken<List<StoreItem>>(){}.getType();

        String strItems = prefs.getString("backgroundItems", null);
        // A missing or empty key, or a list that already holds rows, leaves that list as it is. A
        // JSON value of null or [] adds nothing.
        if(strItems != null && strItems.length() > 0 && backgroundItems.isEmpty()) {
            List<StoreItem> items = gson.fromJson(strItems, listType);
            if(items != null && items.size() > 0) {
                backgroundItems.addAll(items);
            }
        }

        strItems = prefs.getString("stickerItems", null);
        if(strItems != null && strItems.length() > 0 && stickerItems.isEmpty()) {
            List<StoreItem> items = gson.fromJson(strItems, listType);
            if(items != null && items.size() > 0) {
                stickerItems.addAll(items);
            }
        }

        strItems = prefs.getString("frameItems", null);
        if(strItems != null && strItems.length() > 0 && frameItems.isEmpty()) {
            List<StoreItem> items = gson.fromJson(strItems, listType);
            if(items != null && items.size() > 0) {
                frameItems.addAll(items);
            }
        }

        strItems = prefs.getString("cropItems", null);
        if(strItems != null && strItems.length() > 0 && cropItems.isEmpty()) {
            List<StoreItem> items = gson.fromJson(strItems, listType);
            if(items != null && items.size() > 0) {
                cropItems.addAll(items);
            }
        }

        strItems = prefs.getString("effectItems", null);
        if(strItems != null && strItems.length() > 0 && effectItems.isEmpty()) {
            List<StoreItem> items = gson.fromJson(strItems, listType);
            if(items != null && items.size() > 0) {
                effectItems.addAll(items);
            }
        }

        // After restoring, the display is rebuilt for the current type, so type must already be
        // resolved, as onCreateView does before calling this. Restored statuses are the saved
        // values until a page of that type is fetched again.
        loadItems.clear();
        if(type != null && type.length() > 0) {
            if (type.equalsIgnoreCase("sticker")) {
                loadItems.addAll(stickerItems);
                highlightTab(stickerLayout);
            } else if (type.equalsIgnoreCase("frame")) {
                loadItems.addAll(frameItems);
                highlightTab(frameLayout);
            } else if (type.equalsIgnoreCase("filter")) {
                loadItems.addAll(effectItems);
                highlightTab(effectLayout);
            } else if(type.equalsIgnoreCase("crop")) {
                loadItems.addAll(cropItems);
                highlightTab(cropLayout);
            } else {
                loadItems.addAll(backgroundItems);
                highlightTab(backgroundLayout);
            }
        } else {
            loadItems.addAll(backgroundItems);
            highlightTab(backgroundLayout);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * The menu can be built after a load has started, so the stored progress and refresh flags are
     * applied here rather than assumed.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.store, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        if(searchItem != null) {
            searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
            if(searchView != null)  {
                // Both query callbacks return false, so the search view keeps its default handling
                // and the list is not filtered.
                searchView.setOnQueryTextListener(this);
            }
        }

        this.progressMenuItem = menu.findItem(R.id.action_show_progress);
        if(this.progressMenuItem != null) {
            this.progressMenuItem.setVisible(this.progressVisible);
        }

        this.refreshMenuItem = menu.findItem(R.id.action_refresh);
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setVisible(this.refreshVisible);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Refresh resets only the selected type's offset and exhausted flag, so the next fetch asks
     * for offset 0 and replaces that cache; other tabs keep their rows. A null or empty type
     * resets nothing and loads as background.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            if(this.type != null && this.type.length() > 0) {
                if (this.type.equalsIgnoreCase("sticker")) {
                    this.stickerOffset = 0;
                    this.stickerExhausted = false;
                } else if (this.type.equalsIgnoreCase("frame")) {
                    this.frameOffset = 0;
                    this.frameExhausted = false;
                } else if (this.type.equalsIgnoreCase("filter")) {
                    this.effectOffset = 0;
                    this.effectExhausted = false;
                } else if(this.type.equalsIgnoreCase("crop")) {
                    this.cropOffset = 0;
                    this.cropExhausted = false;
                } else {
                    this.backgroundOffset = 0;
                    this.backgroundExhausted = false;
                }
            }
            loadStoreItems(this.type);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The order of steps matters: the tab views must exist before loadSavedItems calls
     * highlightTab, the store adapter must exist before setupAds (which returns early without it),
     * prefs must be set before loadSavedItems, and restored rows are shown before the first fetch
     * replaces them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);

        this.backgroundFrame = view.findViewById(R.id.backgroundFrame);

        this.stickerFrame = view.findViewById(R.id.stickerFrame);
        this.backgroundLayout = view.findViewById(R.id.backgroundLayout);
        this.backgroundThumbnail = view.findViewById(R.id.backgroundThumbnailView);
        this.backgroundName = view.findViewById(R.id.backgroundNameView);
        // Each tab click shows its cache at once, then fetches when the cache is empty or nothing
        // has been fetched yet in this instance (offset below 1). Rows restored from preferences
        // alone therefore still trigger a fetch. Later pages come from the end-of-list callback.
        this.backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting type before the fetch matters, because onPostExecute compares the
                // request's type with this field.
                type = "background";

                highlightTab(backgroundLayout);

                loadItems.clear();
                loadItems.addAll(backgroundItems);
                adapter.notifyDataSetChanged();

                if(backgroundItems == null || backgroundItems.isEmpty() || backgroundOffset < 1) {
                    loadStoreItems(type);
                }
            }
        });

        this.stickerLayout = view.findViewById(R.id.stickerLayout);
        this.stickerThumbnail = view.findViewById(R.id.stickerThumbnailView);
        this.stickerName = view.findViewById(R.id.stickerNameView);
        this.stickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "sticker";

                highlightTab(stickerLayout);

                loadItems.clear();
                loadItems.addAll(stickerItems);
                adapter.notifyDataSetChanged();

                if (stickerItems == null || stickerItems.isEmpty()||stickerOffset < 1) {
                    loadStoreItems(type);
                }
            }
        });

        this.cropFrame = view.findViewById(R.id.cropFrame);
        this.frameFrame = view.findViewById(R.id.frameFrame);
        this.effectFrame = view.findViewById(R.id.effectFrame);

        this.cropLayout = view.findViewById(R.id.cropView);
        this.cropThumbnailView = view.findViewById(R.id.cropThumbnailView);
        this.cropNameView = view.findViewById(R.id.cropNameView);
        this.cropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "crop";

                highlightTab(cropLayout);

                loadItems.clear();
                loadItems.addAll(cropItems);
                adapter.notifyDataSetChanged();

                if (cropItems == null || cropItems.isEmpty() || cropOffset < 1) {
                    loadStoreItems(type);
                }
            }
        });

        this.effectLayout = view.findViewById(R.id.effectView);
        this.effectThumbnailView = view.findViewById(R.id.effectThumbnailView);
        this.effectNameView = view.findViewById(R.id.effectNameView);
        this.effectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "filter";

                highlightTab(effectLayout);

                loadItems.clear();
                loadItems.addAll(effectItems);
                adapter.notifyDataSetChanged();

                if (effectItems == null || effectItems.isEmpty()||effectOffset < 1) {
                    loadStoreItems(type);
                }
            }
        });

        this.frameLayout = view.findViewById(R.id.frameView);
        this.frameThumbnailView = view.findViewById(R.id.frameThumbnailView);
        this.frameNameView = view.findViewById(R.id.frameNameView);
        this.frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "frame";

                highlightTab(frameLayout);

                loadItems.clear();
                loadItems.addAll(frameItems);
                adapter.notifyDataSetChanged();

                if (frameItems == null || frameItems.isEmpty() || frameOffset < 1) {
                    loadStoreItems(type);
                }
            }
        });




        this.itemList = view.findViewById(R.id.itemList);

        // The "itemType" argument picks the starting tab; a missing or empty value falls back to
        // background.
        if(this.getArguments() != null) {
            this.type = this.getArguments().getString("itemType");
        }
        if(this.type == null || this.type.length() < 1) {
            this.type = "background";
        }

        this.adapter = new StoreItemAdapter(this.getActivity(), this.loadItems, new StoreItemAdapter.OnStoreItemClickListener() {
            @Override
            public void onItemClick(StoreItem storeItem) {
                // Before opening the detail screen, the hosting activity's ad manager, if there is
                // one, is told to show an ad of type 5.
                if(activity instanceof AdsFragmentActivity) {
                    AdManager adManager = ((AdsFragmentActivity)activity).getAdManager();
                    if(adManager != null) {
                        adManager.setAdType(5);
                        adManager.showAd();
                    }
                }

                Intent detailIntent = new Intent(getActivity(), StoreItemDetailActivity.class);
                // The tapped item travels as the "storeItem" extra, which is why StoreItem can be
                // put into an Intent.
                detailIntent.putExtra("storeItem", storeItem);
                startActivity(detailIntent);
            }

            @Override
            public void onItemButtonClick(StoreItem storeItem) {
                // The row button hands off to the item's own action.
                storeItem.performAction();
            }
        });
        // Reaching the end of the list asks for the next page of the current type. Exhausted flags
        // stop the requests once a type is used up, and repeated calls queue on the serial
        // executor.
        this.adapter.setOnEndListListener(new StoreItemAdapter.OnEndListListener() {
            @Override
            public void onEndList(int position) {
                AppLog.log("StoreFragment",
                        "onEndList, position="+position);
                if(type != null && type.length() > 0) {
                    loadStoreItems(type);
                }
            }
        });

        setupAds();
        // The list gets the ad wrapper, not the store adapter. The store adapter was created just
        // above, so setupAds always builds a wrapper here.
        this.itemList.setAdapter(adMobAdapter);
        if(listState != null) {
            this.itemList.onRestoreInstanceState(listState);
        }

        prefs = getActivity().getSharedPreferences("storeItemPref", Context.MODE_PRIVATE);


        // Registers for package events; this registration is removed in onDestroy, while the
        // network listener added next is removed in onDestroyView.
        DownloadHelper.getInstance().getListeners().add(this);

        NetworkStateReceiver.addListener(this);
        // Restored rows appear at once, and because every offset is still 0 the fetch that follows
        // replaces them for the current type.
        loadSavedItems();
        loadStoreItems(this.type);

        return view;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Writes each cache as JSON under the field-name keys that loadSavedItems reads. commit writes
     * before returning. An empty cache is stored as "[]", which loadSavedItems skips.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Gson gson = GsonHelper.getGson();
        if(this.backgroundItems != null) {
            String json = gson.toJson(this.backgroundItems);
            this.prefs.edit().putString("backgroundItems", json).commit();
        }

        if(this.stickerItems != null) {
            String json = gson.toJson(this.stickerItems);
            this.prefs.edit().putString("stickerItems", json).commit();
        }

        if(this.cropItems != null) {
            String json = gson.toJson(this.cropItems);
            this.prefs.edit().putString("cropItems", json).commit();
        }

        if(this.frameItems != null) {
            String json = gson.toJson(this.frameItems);
            this.prefs.edit().putString("frameItems", json).commit();
        }

        if(this.effectItems != null) {
            String json = gson.toJson(this.effectItems);
            this.prefs.edit().putString("effectItems", json).commit();
        }

        DownloadHelper.getInstance().getListeners().remove(this);
    }

    /**
     * Stops network callbacks and releases the wrapper's ads together with the views; a recreated
     * view builds a new wrapper.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        NetworkStateReceiver.removeListener(this);
        if(adMobAdapter != null) {
            adMobAdapter.destroyAds();
        }
    }

    // Resets every tab to its normal look, then marks the selected one as pressed.
    private void highlightTab(View selectedTab) {
        this.backgroundThumbnail.setImageResource(R.drawable.ic_store_background_normal);
        this.backgroundName.setTextColor(this.getResources().getColor(R.color.photo_editor_normal_text_main_topbar));

        this.stickerThumbnail.setImageResource(R.drawable.ic_store_stickers_normal);
        this.stickerName.setTextColor(this.getResources().getColor(R.color.photo_editor_normal_text_main_topbar));

        this.cropThumbnailView.setImageResource(R.drawable.photo_editor_ic_crop_normal);
        this.cropNameView.setTextColor(this.getResources().getColor(R.color.photo_editor_normal_text_main_topbar));

        this.frameThumbnailView.setImageResource(R.drawable.photo_editor_ic_frame_normal);
        this.frameNameView.setTextColor(this.getResources().getColor(R.color.photo_editor_normal_text_main_topbar));

        this.effectThumbnailView.setImageResource(R.drawable.photo_editor_ic_effect_normal);
        this.effectNameView.setTextColor(this.getResources().getColor(R.color.photo_editor_normal_text_main_topbar));

        if(selectedTab == this.backgroundLayout) {
            this.backgroundThumbnail.setImageResource(R.drawable.ic_store_background_pressed);
            this.backgroundName.setTextColor(this.getResources().getColor(R.color.photo_editor_selected_text_main_topbar));
        }  else if(selectedTab == this.stickerLayout) {
            this.stickerThumbnail.setImageResource(R.drawable.ic_store_stickers_pressed);
            this.stickerName.setTextColor(this.getResources().getColor(R.color.photo_editor_selected_text_main_topbar));
        } else if(selectedTab == this.cropLayout) {
            this.cropThumbnailView.setImageResource(R.drawable.photo_editor_ic_crop_pressed);
            this.cropNameView.setTextColor(this.getResources().getColor(R.color.photo_editor_selected_text_main_topbar));
        } else if(selectedTab == this.frameLayout) {
            this.frameThumbnailView.setImageResource(R.drawable.photo_editor_ic_frame_pressed);
            this.frameNameView.setTextColor(this.getResources().getColor(R.color.photo_editor_selected_text_main_topbar));
        } else {
            this.effectThumbnailView.setImageResource(R.drawable.photo_editor_ic_effect_pressed);
            this.effectNameView.setTextColor(this.getResources().getColor(R.color.photo_editor_selected_text_main_topbar));
        }
    }

    /**
     * Only redraws; the rows read their state from the items themselves.
     */
    @Override
    public void onPackageUpdated(ItemPackageInfo itemPackage) {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Finds the first item with the same package id in the cache matching the package's type (an
     * unknown type searches background), sets its status to 1 and redraws. loadItems holds the
     * same item objects, so the visible row changes too.
     */
    @Override
    public void onPackageInstalled(ItemPackageInfo itemPackage, boolean currentItem) {
        if("sticker".equalsIgnoreCase(itemPackage.getType())) {
            for(StoreItem item : this.stickerItems) {
                if(item.getPackageId().equals(itemPackage.getPackageId())) {
                    item.setStatus(1);
                    this.adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if("frame".equalsIgnoreCase(itemPackage.getType())) {
            for(StoreItem item : this.frameItems) {
                if(item.getPackageId().equals(itemPackage.getPackageId())) {
                    item.setStatus(1);
                    this.adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if("filter".equalsIgnoreCase(itemPackage.getType())) {
            for(StoreItem item : this.effectItems) {
                if(item.getPackageId().equals(itemPackage.getPackageId())) {
                    item.setStatus(1);
                    this.adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if("crop".equalsIgnoreCase(itemPackage.getType())) {
            for(StoreItem item : this.cropItems) {
                if(item.getPackageId().equals(itemPackage.getPackageId())) {
                    item.setStatus(1);
                    this.adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            for(StoreItem item : this.backgroundItems) {
                if(item.getPackageId().equals(itemPackage.getPackageId())) {
                    item.setStatus(1);
                    this.adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Redraws on return, so status changes made while the screen was hidden are shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts true, so a menu built before any load ends shows the progress item.
     */
    private boolean progressVisible = true;
    public void setProgressVisible(final boolean visible) {
        this.progressVisible = visible;

        if(this.progressMenuItem != null) {
            this.progressMenuItem.setVisible(this.progressVisible);
        }
    }

    private boolean loaded = false;

    /**
     * Starts true; onPreExecute hides refresh and onPostExecute shows it again.
     */
    private boolean refreshVisible = true;

    public void setRefreshVisible(final boolean visible) {
        this.refreshVisible = visible;

        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setVisible(this.refreshVisible);
        }
    }


    @Override
    public void onNetworkAvailable() {
        // The ad wrapper is rebuilt only when the current wrapper has fetched no ads. Nothing
        // happens while no wrapper exists yet.
        if(adMobAdapter != null && adMobAdapter.getFetchedAdsCount() < 1) {
            if(this.itemList != null) {
                // The scroll position is saved before the new wrapper is set and restored after,
                // so a new adapter does not send the list back to the top.
                this.listState = this.itemList.onSaveInstanceState();
            }

            setupAds();
            if (this.itemList != null) {
                this.itemList.setAdapter(adMobAdapter);
                if (listState != null) {
                    this.itemList.onRestoreInstanceState(listState);
                }
            }
        }
    }

    /**
     * No action; the current wrapper and list stay as they are.
     */
    @Override
    public void onNetworkUnavailable() {

    }
}

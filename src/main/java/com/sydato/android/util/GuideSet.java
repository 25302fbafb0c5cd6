/*
 * Builds the process-wide list of installed guides at start-up. initialize reads every JSON asset
 * in the guides folder. For each one, install creates the guide's folder and databases when the
 * guide database is missing. Only then is the finished set published through get. Lookups by id or
 * purchasable key scan that list, which is filled once and handed out read-only.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.appguidedatabase.AttendeeDao;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The downloaded guides. The app ships its guides as JSON files in assets/guides; on first start
 * each is turned into a downloaded guide: a folder under files/guides/ID with the guide's database
 * (menu items) and its app database (an empty ATTENDEE table).
 */
public class GuideSet {

    private static final String ASSET_FOLDER = "guides";

    private static GuideSet instance;

    private final List<Guide> downloaded = new ArrayList<>();

    /**
     * Must run before get. A read or parse failure aborts start-up with IllegalStateException and
     * leaves any earlier instance in place.
     */
    public static void initialize(Context context) {
        GuideSet guideSet = new GuideSet();
        try {
            AssetManager assets = context.getAssets();
            for (String file : assets.list(ASSET_FOLDER)) {
                if (file.endsWith(".json")) {
                    JSONObject json = new JSONObject(readAsset(assets, ASSET_FOLDER + "/" + file));
                    guideSet.downloaded.add(install(context, json));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Bundled guides cannot be read", e);
        }
        // Published last, so get never sees a partly built list.
        instance = guideSet;
    }

    public static GuideSet get() {
        // Null until initialize has finished.
        return instance;
    }

    /**
     * The first guide with the id wins; returns null when none matches.
     */
    public Guide getDownloadedWithId(int guideId) {
        for (Guide guide : downloaded) {
            if (guide.getGuideId() == guideId) {
                return guide;
            }
        }
        return null;
    }

    /**
     * Matches the purchasable key exactly; returns null when none matches.
     */
    public Guide get(String purchasable) {
        for (Guide guide : downloaded) {
            if (guide.getPurchasable().equals(purchasable)) {
                return guide;
            }
        }
        return null;
    }

    public List<Guide> getDownloaded() {
        return Collections.unmodifiableList(downloaded);
    }

    private static Guide install(Context context, JSONObject json) throws JSONException {
        int guideId = json.getInt("id");
        // Guide 7, for example, lands in files/guides/7.
        File folder = new File(new File(context.getFilesDir(), ASSET_FOLDER), String.valueOf(guideId));
        Guide guide = new Guide(guideId, json.getString("name"), json.getString("purchasable"), folder);

        File guideDb = new File(folder, Guide.GUIDE_DB);
        // An existing guide database marks the guide as installed, so later starts skip the build
        // and keep the stored attendees.
        if (!guideDb.exists()) {
            folder.mkdirs();
            // The attendee database is created before the guide database, so an install cut short
            // here is redone in full on the next start.
            SQLiteDatabase appDb = SQLiteDatabase.openOrCreateDatabase(new File(folder, Guide.APP_DB), null);
            AttendeeDao.createTable(appDb, true);
            appDb.close();

            // Built under a temporary name, so a guide counts as downloaded only when complete.
            File tmp = new File(folder, Guide.GUIDE_DB + ".tmp");
            // Clears a half-built file and its journal left by an interrupted run.
            SQLiteDatabase.deleteDatabase(tmp);
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmp, null);
            GuideMenuItemDao.createTable(db, false);
            // All menu items go in one transaction.
            new DaoSession(db).getGuideMenuItemDao().insertInTx(readMenuItems(guideId, json.getJSONArray("menuItems")));
            db.close();
            // A failed rename is not caught by initialize, so it ends start-up.
            if (!tmp.renameTo(guideDb)) {
                throw new IllegalStateException("Cannot install guide " + guideId);
            }
            // Drops the temporary file's leftover journal.
            SQLiteDatabase.deleteDatabase(tmp);
        }
        return guide;
    }

    /**
     * Maps each JSON entry to a menu item tagged with the guide id. A missing required field
     * throws JSONException, and a null or absent parentId gives a top-level item.
     */
    private static List<GuideMenuItem> readMenuItems(int guideId, JSONArray array) throws JSONException {
        List<GuideMenuItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            GuideMenuItem item = new GuideMenuItem();
            item.setId(json.getLong("id"));
            item.setGuideId(guideId);
            item.setName(json.getString("name"));
            item.setPurpose(json.getString("purpose"));
            item.setRank(json.getInt("rank"));
            item.setParentId(json.isNull("parentId") ? null : json.getInt("parentId"));
            item.setUrl(json.getString("url"));
            items.add(item);
        }
        return items;
    }

    /**
     * Reads the whole asset in 4 KB chunks and decodes it as UTF-8; the stream is closed even on
     * failure.
     */
    private static String readAsset(AssetManager assets, String path) throws IOException {
        try (InputStream in = assets.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}

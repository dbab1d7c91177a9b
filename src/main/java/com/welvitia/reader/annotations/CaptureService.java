/*
 * A lazily created shared instance that hands out bitmaps for capture rows, backed by an LruCache.
 * On a cache miss createBitmap runs: it reloads the row for the connected user and decodes its
 * image file, or queues the capture for generation when no file path is set. getBitmap falls back
 * to a default drawable whenever no bitmap comes back.
 */
package com.welvitia.reader.annotations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.welvitia.db.ResourceTable;
import com.welvitia.db.UserTable;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.CaptureMakerService;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.util.BitmapCache;
import com.welvitia.user.models.UserAuthentification;

import java.util.Arrays;

public class CaptureService {
    private static final String TAG = "CaptureService";

    /**
     * LruCache's default sizeOf counts entries, so this caps the cache at ten bitmaps whatever
     * their size.
     */
    private static final int CACHE_SIZE = 10;

    private UserAuthentification.UserDetails connectedUser;

    private CaptureMakerService captureMakerService;

    private static CaptureService INSTANCE;

    /**
     * Keys are entity objects, so hits depend on how CaptureItemEntity defines equals and
     * hashCode.
     */
    private LruCache<CaptureItemEntity, Bitmap> cache;

    private CaptureService() {
        cache = new LruCache<CaptureItemEntity, Bitmap>(CACHE_SIZE) {
            // LruCache calls create on a miss and stores nothing when it returns null, so a later
            // get tries again.
            @Override
            protected Bitmap create(CaptureItemEntity key) {
                return createBitmap(key);
            }
        };

        init();
    }

    public void init() {
        initConnectedUser();
        captureMakerService = CaptureMakerService.getInstance();
    }

    private void initConnectedUser() {
        UserTable mDB = new UserTable(Application.getContext());
        mDB.open();
        connectedUser = mDB.getConnected();
        mDB.close();
    }

    /**
     * Built on the first call and reused after that.
     */
    public static CaptureService getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new CaptureService();
        }
        return INSTANCE;
    }

    public Bitmap getBitmap(CaptureItemEntity entity) {
        Bitmap bitmap = cache.get(entity);
        if (null != bitmap) {
            return bitmap;
        } else {
            return BitmapCache.getInstance().get(R.drawable.ic_capture_default);
        }
    }

    private Bitmap createBitmap(CaptureItemEntity capture) {
        // The connected user's UID is written into the caller's entity, which then serves as the
        // query template.
        capture.setUserUid(connectedUser.UIDUser);
        try {
            CaptureItemEntity captureToGet = HelperFactory.getHelper()
                    .getCaptureItemDao().query(capture);
            if (null != captureToGet) {
                // Without an alternative resource for the book's EAN no bitmap is made, and
                // getBitmap shows the default image.
                if (null == ResourceTable.findAlternative(
                        captureToGet.getEpubEan(), null))
                    return null;
                // si le path n'est pas spécifié, on envoi la capture à la création
                // de la ressource
                if (TextUtils.isEmpty(captureToGet.getFilePath())) {
                    // A capture with no file is handed to the maker service and gets the default
                    // image for now; it is not cached, so a later get retries.
                    captureMakerService.add(Arrays.asList(captureToGet));
                    return null;
                }
                return BitmapFactory.decodeFile(captureToGet.getFilePath());
            }

        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }

        return null;
    }
}

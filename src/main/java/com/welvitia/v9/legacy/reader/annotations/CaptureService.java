/*
 * Supplies capture bitmaps through a process-wide singleton that holds an LruCache keyed by
 * CaptureItemEntity. On a cache miss, LruCache calls create, which reloads the record for the
 * connected user and decodes its image file. When that yields null, nothing is cached and
 * getBitmap falls back to the default capture drawable from BitmapCache. The user is read when the
 * singleton is built, or again whenever init is called.
 */
package com.welvitia.v9.legacy.reader.annotations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.db.ResourceTable;
import com.welvitia.v9.legacy.db.UserTable;
import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.util.BitmapCache;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.shared.Application;

public class CaptureService {

    private static final String TAG        = "CaptureService";

    private UserAuthentification.UserDetails connectedUser;
    /**
     * LruCache's default sizeOf counts each entry as 1, so this keeps up to 10 bitmaps whatever
     * their pixel size.
     */
    private static final int CACHE_SIZE = 10;

    private static CaptureService INSTANCE;

    private final LruCache<CaptureItemEntity, Bitmap> cache = new LruCache<CaptureItemEntity, Bitmap>(CACHE_SIZE) {
        @Override
        protected Bitmap create(CaptureItemEntity item) {
            return createBitmap(item);
        }
    };

    private CaptureService() {
        init();
    }

    public void init() {
        initConnectedUser();
    }

    private void initConnectedUser() {
        UserTable manager = new UserTable(Application.getContext());
        manager.open();
        connectedUser = manager.getConnected();
        manager.close();
    }

    /**
     * Created lazily on the first call and reused afterwards, so the user stays the one read at
     * that time until init runs.
     */
    public static CaptureService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CaptureService();
        }
        return INSTANCE;
    }

    public Bitmap getBitmap(CaptureItemEntity item) {
        Bitmap ret = cache.get(item);

        if (ret != null) {
            return ret;
        }

        return BitmapCache.getInstance().get(R.drawable.ic_capture_default);
    }

    private Bitmap createBitmap(CaptureItemEntity entity) {
        // This writes the uid into the passed item, which is also the cache key, so that the DAO
        // query matches the connected user's record.
        entity.setUserUid(connectedUser.UIDUser);
        try {
            CaptureItemEntity fromDao = HelperFactory.getHelper().getCaptureItemDao().query(entity);
            if (fromDao != null) {
                // Without a ResourceTable alternative for the book's EAN, no bitmap is produced
                // and the caller shows the default drawable.
                if (ResourceTable.findAlternative(fromDao.getEpubEan(), null) == null) {
                    return null;
                }

                if (TextUtils.isEmpty(fromDao.getFilePath())) {
                    return null;
                }

                // decodeFile yields null for a missing or undecodable file, which again leads to
                // the default drawable.
                Bitmap src = BitmapFactory.decodeFile(fromDao.getFilePath());

                return src;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }

        return null;
    }

}

/*
 * Keeps an in-memory cache of bitmaps by string key, plus a separate map of cache times per key;
 * both maps are static, so every caller in the process shares them. Pictures and times are stored
 * by separate calls, so a key can have a time without a picture or the reverse. Deleting a key
 * removes both entries.
 */
package jp.ne.telronor.apps.manoli;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureManager {

    // 画像 キャッシュ
    private static HashMap<String, Bitmap> mPicCache = new HashMap<String, Bitmap>();
    // 画像取得時間
    private static HashMap<String, Long> mPicCacheTime = new HashMap<String, Long>();

    // 画像を保存する
    public static final void addPicture(String key, Bitmap pic) {
        Functions.debuglog("PictureManager", "addPicture key=" + key);
        mPicCache.put(key, pic);
    }

    // 画像を取得
    public static final Bitmap getPicture(String key) {
        Functions.debuglog("PictureManager", "getPicture key=" + key);
        // Returns null when the key was never added or has been deleted; a key explicitly stored
        // with a null bitmap also yields null.
        return ((!mPicCache.containsKey(key)) ? null : mPicCache.get(key));
    }

    // 画像を削除
    public static final void deletePicture(String key) {
        // The time entry is only removed when a picture exists for the key; a time set for a key
        // with no picture stays until deleteAllPicture.
        if (mPicCache.containsKey(key)) {
            mPicCache.remove(key);
            mPicCacheTime.remove(key);
        }
    }

    // 画像を全削除
    public static final void deleteAllPicture() {

        // 画像
        final List<String> keys = new ArrayList<String>(mPicCache.keySet());
        // The keys are copied to a list first because deletePicture removes from the map being
        // iterated, which would otherwise throw ConcurrentModificationException.
        for (final String key : keys) {
            deletePicture(key);
        }

        // 画像取得時間
        final List<String> keys2 = new ArrayList<String>(mPicCacheTime.keySet());
        // This second pass clears the times whose key had no picture, which the first pass leaves
        // behind.
        for (final String key : keys2) {
            mPicCacheTime.remove(key);
        }
    }

    // 画像のキャッシュ時間を保存する
    public static final void setPictureCacheTime(String key, long time) {
        Functions.debuglog("PictureManager", "setPictureCacheTime key=" + key + " time:" + String.valueOf(time));
        mPicCacheTime.put(key, time);
    }

    // 画像のキャッシュ時間を参照する
    public static final long getPictureCacheTime(String key) {
        Functions.debuglog("PictureManager", "getPictureCacheTime key=" + key);
        // 0 means no time has been recorded for the key.
        return ((!mPicCacheTime.containsKey(key)) ? 0 : mPicCacheTime.get(key));
    }
}

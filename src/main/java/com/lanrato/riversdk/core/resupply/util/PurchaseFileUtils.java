package com.lanrato.riversdk.core.resupply.util;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps unconfirmed orders in app storage, one serialized ResupplyPurchaseInfo per file (named by
 * its fileName) in the folder FOLDER under getFilesDir(). The methods lock the class, so a record is
 * never read while it is half written.
 */
public class PurchaseFileUtils {
    public static final String TAG = "PurchaseFileUtils";
    public static final String FOLDER = "r1_resupply";

    /**
     * Writes the record, replacing an older one with the same fileName. A write error is only
     * logged.
     */
    public static synchronized void saveDataInFile(Context context, ResupplyPurchaseInfo info) {
        File folder = getFolder(context);
        folder.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, info.getFileName())))) {
            out.writeObject(info);
        } catch (IOException e) {
            LogHelper.e(TAG, "saveDataInFile " + info.getFileName() + " failed: " + e);
        }
    }

    public static synchronized void deleteFile(Context context, String fileName) {
        new File(getFolder(context), fileName).delete();
    }

    /**
     * Every record on disk; a file that cannot be read is logged and left out. Empty when there
     * is none.
     */
    public static synchronized List<ResupplyPurchaseInfo> getAllPurchaseInfo(Context context) {
        List<ResupplyPurchaseInfo> infos = new ArrayList<ResupplyPurchaseInfo>();
        File[] files = getFolder(context).listFiles();
        if (files == null) {
            return infos;
        }
        for (File file : files) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                infos.add((ResupplyPurchaseInfo) in.readObject());
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                LogHelper.e(TAG, "getAllPurchaseInfo cannot read " + file.getName() + ": " + e);
            }
        }
        return infos;
    }

    private static File getFolder(Context context) {
        return new File(context.getFilesDir(), FOLDER);
    }
}

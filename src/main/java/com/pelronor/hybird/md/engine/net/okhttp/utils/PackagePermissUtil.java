package com.pelronor.hybird.md.engine.net.okhttp.utils;

import android.Manifest;
import android.content.Context;
import android.util.Base64;

import com.pelronor.hybird.md.engine.entity.PermissonParams;
import com.pelronor.hybird.md.engine.util.MDBuildConfigUtil;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The Android permissions of each permission group a page can ask for (the groups of
 * MDConstants.privacyIcons), as far as the app was packaged with them (BuildConfig
 * PERMISS_CONTENT).
 */
public class PackagePermissUtil {
    private static final PackagePermissUtil instance = new PackagePermissUtil();
    /**
     * Keys are the group names pages pass as type; an unknown name makes getTypePermiss return
     * null.
     */
    private final Map<String, String[]> groups = new HashMap<>();

    private PackagePermissUtil() {
        groups.put("CAMERA", new String[]{Manifest.permission.CAMERA});
        groups.put("CONTACTS", new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS});
        groups.put("LOCATION", new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        groups.put("MICROPHONE", new String[]{Manifest.permission.RECORD_AUDIO});
        groups.put("STORAGE", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public static PackagePermissUtil ins() {
        return instance;
    }

    /**
     * @return the group's permissions; none when the group was not selected for this package; null
     * when the package has no permission config or there is no such group
     */
    public String[] getTypePermiss(String type, Context context) {
        String content = (String) MDBuildConfigUtil.getBuildConfigValue(context, MDConstants.PERMISSCONTENT);
        String[] permissions = groups.get(type);
        // A missing or empty PERMISS_CONTENT gives null, which callers can tell apart from the
        // empty array of an unselected group.
        if (content == null || content.length() == 0 || permissions == null) {
            return null;
        }
        // PERMISS_CONTENT is Base64 of PermissonParams JSON, decoded with the platform default
        // charset.
        PermissonParams params = MDGsonUtil.getInstance().fromJson(
                new String(Base64.decode(content, Base64.DEFAULT)), PermissonParams.class);
        if (params.unSelect != null) {
            for (PermissonParams.permissonItem item : params.unSelect) {
                // One unselected permission drops the whole group: unselecting WRITE_CONTACTS
                // alone gives none for CONTACTS.
                for (String permission : permissions) {
                    if (item.permissions != null && item.permissions.contains(permission)) {
                        return new String[0];
                    }
                }
            }
        }
        // The shared array itself is returned, not a copy, so callers must not change it.
        return permissions;
    }
}

/*
 * Groups Android runtime permission names into string arrays by category; PermissionHelper
 * inherits them. Only the arrays listed in permissionGroups are used by the manifest scan, and the
 * scan does not consult the other category arrays.
 */
package com.tq.base;

import android.Manifest;

public class PermissionDefine {
    public static final String[] calendarPermissions = new String[]{
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR
    };
    public static final String[] cameraPermissions = new String[]{
			Manifest.permission.CAMERA
    };
    public static final String[] contactsPermissions = new String[]{
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS
    };
    public static final String[] locationPermissions = new String[]{
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
    };
    public static final String[] microphonePermissions = new String[]{
            Manifest.permission.RECORD_AUDIO
    };
    public static final String[] phonePermissions = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS
    };
    public static final String[] sensorsPermissions = new String[]{
            Manifest.permission.BODY_SENSORS
    };
    public static final String[] smsPermissions = new String[]{
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS
    };
    public static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * CheckPermissionGroups keeps at most one member of each group here. It picks the first
     * matching member in array order, so reordering an array changes which permission is
     * requested. Contacts, microphone, phone, SMS and storage are not in this list.
     */
    public static final String[][] permissionGroups = new String[][]{
        calendarPermissions,
        cameraPermissions,
		locationPermissions,
        sensorsPermissions,
    };

    /**
     * Because this is empty, GetNecessaryPermission starts from an empty list; any entries added
     * here come first in its result.
     */
    public static final String[] permissionsNecessary = new String[]{
    };
}

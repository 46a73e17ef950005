/*
 * Runs the Android runtime-permission flow for subclasses: it checks permissions, asks the system
 * only for those still missing, and sends each result to the PromissionListener saved under the
 * request code. When the user comes back from the app's settings page, handleResult checks the
 * listener's own permission list again. listenerMap holds one listener per request code and must
 * first be created in onCreate. arrayRequestKeys marks multi-permission requests, so their results
 * always use the array callback. Below API 23 every check reports granted at once, and no listener
 * is saved.
 */
package com.cocos.game;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvatix.nd.YesNoNomalDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 6.0 要获取的类
 */
public abstract class BasePromissionActivity extends Activity {

    /**
     * Maps permission strings to the display names used in dialog text; getPromissionName returns
     * null for any permission not put here.
     */
    private static Map<String, String> promissionMap = new HashMap<>();

    static {
        promissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "存储空间权限");
        promissionMap.put(Manifest.permission.CAMERA,
                "相机权限");
        promissionMap.put(Manifest.permission.ACCESS_COARSE_LOCATION,
                "定位权限");
        promissionMap.put(Manifest.permission.READ_PHONE_STATE,
                "电话权限（第三方地图定位需要）");
    }

    //是否需要监听用户动作
    protected Map<Integer, PromissionListener> listenerMap;

    //数组请求的请求码，结果只有一项时也回调数组
    protected Set<Integer> arrayRequestKeys = new HashSet<>();

    /**
     * Created lazily by showPromissionErrorDialog and reused on later calls.
     */
    protected YesNoNomalDialog promissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so chackPromission must not be called before onCreate, or containsKey hits
        // a null map.
        listenerMap = new HashMap<>();
    }

    /**
     * 检查6.0权限 版本兼容也包含了
     *
     * @param promission 权限
     * @param listener   权限回调监听
     * @param requestKey 请求码
     */
    public void chackPromission(final String promission, PromissionListener listener, final int requestKey) {
        //6.0以下版本 验证权限不需要
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The listener is called directly and is not saved in listenerMap, because no system
            // result will follow.
            if (listener != null) {
                listener.obtionPromission(promission, true);
            }
            return;
        }
        // The first listener given for a request code is kept, and later calls with the same code
        // keep using it. Only handleResult removes entries.
        if (!listenerMap.containsKey(requestKey)) {
            listenerMap.put(requestKey, listener);
        }
        boolean hasPromission = ContextCompat.checkSelfPermission(BasePromissionActivity.this, promission) ==
                PackageManager.PERMISSION_GRANTED;
        //没有权限
        if (!hasPromission) {
            // If the system says a rationale should be shown, nothing is requested and this method
            // does not call the listener.
            boolean needMention = ActivityCompat.shouldShowRequestPermissionRationale(BasePromissionActivity.this,
                    promission);
            //不需要提示说明时才请求
            if (!needMention) {
                //系统自动加入回调 onRequestPermissionsResult
                ActivityCompat.requestPermissions(this, new String[]{promission}, requestKey);
            }
        } else {//有权限  直接回调
            if (listener != null) {
                listener.obtionPromission(promission, true);

            }
        }
    }

    //获取权限的显示名称
    public static String getPromissionName(String promission) {
        return promissionMap.get(promission);
    }

    //拼接权限提示文字
    protected String getAllMsg(List<String> promissionlist) {
        // Joins the display names, each followed by a comma. For [storage, camera] this gives
        // "存储空间权限,相机权限,", and the regex then swaps the last comma for "等权限". An empty list leaves
        // an empty string, which the regex does not change.
        StringBuilder sb = new StringBuilder();
        for (String name : promissionlist) {
            sb.append(getPromissionName(name));
            sb.append(",");
        }
        if (promissionlist.size() > 1) {
            // The greedy "(.*)" plus "$" matches only the final comma, so earlier commas stay as
            // separators.
            return sb.toString().replaceAll("(.*)(\\,)$", "$1等权限");
        } else {
            return sb.toString().replaceAll("(.*)(\\,)$", "$1权限");
        }
    }


    /**
     * openSettings decides whether "设置" opens this app's settings page. The settings result comes
     * back to onActivityResult under requestKey.
     */
    protected void showPromissionErrorDialog(final boolean openSettings, final int requestKey, String... promissions) {
        // Built once and made non-cancelable, so only its two buttons can close it.
        if (promissionDialog == null) {
            promissionDialog = new YesNoNomalDialog(this);
            promissionDialog.setCancelable(false);
            promissionDialog.setCanceledOnTouchOutside(false);
        }
        // The message and both button handlers are replaced on each call, so a reused dialog
        // always acts on the latest requestKey and openSettings.
        promissionDialog.setMessage("为正常使用APP，请开启" + getAllMsg(Arrays.asList(promissions)));
        promissionDialog.setButton(DialogInterface.BUTTON_POSITIVE, "设置", (dialog, which) -> {
            dialog.dismiss();
            if (openSettings) {
                // The settings page returns through onActivityResult with the same requestKey.
                // handleResult then checks the permissions of the listener saved under that key
                // again.
                Uri packageURI = Uri.parse("package:" + getPackageName());
                // 跳转到APP设置界面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivityForResult(intent, requestKey);
            }
        });
        promissionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (dialog, which) -> {
            // Pressing cancel ends the whole process, not just this activity.
            dialog.dismiss();
            //直接关闭app
            android.os.Process.killProcess(android.os.Process.myPid());
        });
        promissionDialog.show();
    }

    /**
     * 检查6.0权限 版本兼容也包含了
     *
     * @param promission
     * @param listener
     * @param requestKey
     */
    public void chackPromission(final String[] promission, PromissionListener listener, final int requestKey) {
        //6.0以下版本 验证权限不需要
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (listener != null) {
                listener.obtionPromission(promission, true, null);
            }
            return;
        }
        // The listener is saved even if every permission is already granted. In that case it gets
        // the callback directly below, and its entry stays in the map.
        if (!listenerMap.containsKey(requestKey)) {
            listenerMap.put(requestKey, listener);
        }
        // Keeps only permissions that are not yet granted, so the system is asked only for those.
        List<String> needRequestPromission = new ArrayList<>();
        for (String s : promission) {
            boolean hasPromission = ContextCompat.checkSelfPermission(this, s) ==
                    PackageManager.PERMISSION_GRANTED;
            if (!hasPromission) {
                needRequestPromission.add(s);
            }
        }
        //没有权限
        if (needRequestPromission.size() > 0) {
            //有一个需要提示说明 则不再请求
            boolean noneNeedsMention = true;
            // Stops at the first permission that needs a rationale. If any does, nothing at all is
            // requested.
            for (int i = 0; i < needRequestPromission.size(); i++) {
                boolean needMention = ActivityCompat.shouldShowRequestPermissionRationale(BasePromissionActivity.this,
                        needRequestPromission.get(i));
                //找到了一个该提示
                if (needMention) {
                    noneNeedsMention = false;
                    break;
                }
            }
            if (noneNeedsMention) {
                //系统自动加入回调 onRequestPermissionsResult
                arrayRequestKeys.add(requestKey);
                // Marking the key first makes the result take the array branch even when only one
                // permission was missing. For example, with [storage, camera] and storage already
                // granted, only camera is asked for, and the array callback gets ["camera"].
                ActivityCompat.requestPermissions(this, needRequestPromission.toArray(new String[0]), requestKey);
            }
        } else {//有权限  直接回调
            if (listener != null) {
                // Passes the full array the caller asked for, not the filtered list.
                listener.obtionPromission(promission, true, null);

            }
        }
    }


    /**
     * 系统自动加入 --- 申请 权限 回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request codes with no saved listener go straight to super. The entry is not removed
        // here, so later results for the same code reach the same listener.
        PromissionListener listener = listenerMap.get(requestCode);
        if (listener == null) {//如果启动非请求 则不需要回调
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        //是否获取了权限
        if (grantResults.length == 1 && !arrayRequestKeys.contains(requestCode)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//获取成功
                if (listener != null) {
                    listener.obtionPromission(permissions[0], true);


                }
            } else {
                if (listener != null) {
                    listener.obtionPromission(permissions[0], false);
                }
            }
        } else if (grantResults.length > 0) {//数组请求
            boolean isAllGranted = true;
            List<String> un_accept = new ArrayList<>();
            for (int k = 0; k < grantResults.length; k++) {//数组元素依次做与运算，当出现不为0的元素是 ，表示有权限没有被用户同意
                // isAllGranted is reset to true after each denial, so each entry is judged on its
                // own. For [GRANTED, DENIED, GRANTED], un_accept gets only permissions[1].
                isAllGranted = isAllGranted & grantResults[k] == PackageManager.PERMISSION_GRANTED;
                if (!isAllGranted) {
                    un_accept.add(permissions[k]);
                    isAllGranted = true;
                }
            }
            if (un_accept.size() == 0) {//无拒绝权限
                if (listener != null) {
                    // permissions holds what the system was asked for, which may be fewer than the
                    // caller passed in.
                    listener.obtionPromission(permissions, true, null);
                }
            } else {
                if (listener != null) {
                    listener.obtionPromission(permissions, false, un_accept.toArray(new String[0]));
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every activity result. handleResult acts only on codes that have a saved
        // listener.
        handleResult(requestCode);
    }

    /**
     * Checks the listener's getPromission() list against the current grants and reports all
     * granted, or not granted along with the denied ones.
     */
    private void handleResult(int requestCode) {
        if (listenerMap != null && listenerMap.containsKey(requestCode)) {
            PromissionListener listener = listenerMap.get(requestCode);
            String[] requireresource = listener.getPromission();
            List<String> un_accept = new ArrayList<>();
            // If getPromission() is null, no callback is made and the entry stays in the map.
            if (requireresource != null) {
                boolean isAllGranted = true;

                for (String s : requireresource) {
                    boolean granted = ActivityCompat.checkSelfPermission(this, s) ==
                            PackageManager.PERMISSION_GRANTED;
                    isAllGranted = isAllGranted & granted;
                    if (!granted) {
                        un_accept.add(s);
                    }
                }
                if (isAllGranted) {//是否全部获取
                    // The entry is removed in both branches, so a later chackPromission with this
                    // code saves a new listener.
                    listenerMap.remove(requestCode);
                    listener.obtionPromission(requireresource, true, null);
                } else {
                    listenerMap.remove(requestCode);
                    listener.obtionPromission(requireresource, false, un_accept.toArray(new String[0]));
                }
            }

        }
    }

}

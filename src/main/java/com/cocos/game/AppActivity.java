/*
 * Starts the app: points the LeanCloud SDK's caches at the app's private files folder and connects
 * it to the backend named in the string resources. It then asks for the four PROMISSIONS in one
 * request, with itself as the listener. Every permission still denied ends in one dialog that
 * offers the app's settings page, whether it was refused in the answer or held back because
 * Android wants a rationale for it.
 */
package com.cocos.game;

import android.Manifest;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import cn.leancloud.cache.InMemorySetting;
import cn.leancloud.core.AppConfiguration;
import cn.leancloud.core.LeanCloud;

import com.dsll.ndyx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动界面：初始化 LeanCloud，一次申请全部权限，被拒绝时提示去设置
 */
public class AppActivity extends BasePromissionActivity implements PromissionListener {

    public static final int PROMISSION_REQUEST = 1;

    private static final String[] PROMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String files = getFilesDir().getAbsolutePath();
        AppConfiguration.configCacheSettings(files + "/persistFiles", files + "/data", files + "/file",
                files + "/PaasKeyValueCache", files + "/command", files + "/stats", new InMemorySetting());
        LeanCloud.initialize(getString(R.string.leancloud_app_id), getString(R.string.leancloud_app_key),
                getString(R.string.leancloud_server_url));

        chackPromission(PROMISSIONS, this, PROMISSION_REQUEST);
        // chackPromission 不会请求需要提示说明的权限，由这里提示去设置
        List<String> needMention = new ArrayList<>();
        for (String promission : PROMISSIONS) {
            // AppActivityTest shows that when one of these wants a rationale, no request goes out
            // at all, so this dialog is then the only prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, promission)) {
                needMention.add(promission);
            }
        }
        if (needMention.size() > 0) {
            showPromissionErrorDialog(true, PROMISSION_REQUEST, needMention.toArray(new String[0]));
        }
    }

    @Override
    public String[] getPromission() {
        return PROMISSIONS;
    }

    @Override
    public void obtionPromission(String promission, boolean has) {
        if (!has) {
            showPromissionErrorDialog(true, PROMISSION_REQUEST, promission);
        }
    }

    @Override
    public void obtionPromission(String[] promission, boolean has, Object un_accept) {
        if (un_accept != null) {
            showPromissionErrorDialog(true, PROMISSION_REQUEST, (String[]) un_accept);
        }
    }
}

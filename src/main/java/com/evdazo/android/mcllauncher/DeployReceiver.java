/*
 * Broadcast receiver that copies the content behind an intent's URI into the MCL file tree.
 * DEPLOY_PDK stores the content under the <INSTALL> alias, named after the URI's last path
 * segment. UPDATE_SETTINGS writes the content to system/_.dpf or system/_.cpf under the <MCL>
 * alias. Copy failures are logged and not rethrown.
 */
package com.evdazo.android.mcllauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DeployReceiver extends BroadcastReceiver
{
    public static String TAG = "MCL-DeployService";
    @Override
    public void onReceive(Context context,  Intent intent)
    {
        // Any action other than the two handled here is ignored.
        if (intent.getAction().equals("com.evdazo.DEPLOY_PDK"))
        {
            Uri contentDescriptorUri = intent.getData();

            // MclEngineProxyHelper turns the alias prefix into a real path; the file keeps the
            // name of the URI's last segment.
            String filePath = MclEngineProxyHelper.resolvePathOrAlias("<INSTALL>/" + contentDescriptorUri.getLastPathSegment());

            // try-with-resources closes the content stream whether the copy succeeds or fails.
            try (InputStream inputStream = context.getContentResolver().openInputStream(contentDescriptorUri))
            {
                FileUtils.copyStreamToFile(inputStream, new File(filePath));
                Log.i(TAG, "File " + contentDescriptorUri.toString() + " successfully deployed to " + filePath);
            } catch (IOException e)
            {
                Log.e(TAG, "Fail to deploy file " + contentDescriptorUri.toString(), e);
            }
        } else if(intent.getAction().equals("com.evdazo.UPDATE_SETTINGS"))
        {
            Uri contentDescriptorUri = intent.getData();

            String fileExt = null;
            String name = contentDescriptorUri.getLastPathSegment();//e.g. "_.dpf"
            // A last segment of "_.dpf" or "_.cpf", in any case, decides the extension; otherwise
            // the "type" extra is used. Any other value, including a missing extra, falls back to
            // dpf. For example, segment "settings.bin" with type "CPF" gives "_.CPF", because the
            // extra keeps its own case.
            if ("_.dpf".equalsIgnoreCase(name))
                fileExt = "dpf";
            else if ("_.cpf".equalsIgnoreCase(name))
                fileExt = "cpf";
            if (fileExt == null)
                fileExt = intent.getStringExtra("type");
            fileExt = "dpf".equalsIgnoreCase(fileExt) || "cpf".equalsIgnoreCase(fileExt)?fileExt:"dpf";
            String fileName = "_."+fileExt;

            String filePath = MclEngineProxyHelper.resolvePathOrAlias("<MCL>/system/" + fileName);

            // The settings file is overwritten at the same fixed name on every update.
            try (InputStream inputStream = context.getContentResolver().openInputStream(contentDescriptorUri))
            {
                FileUtils.copyStreamToFile(inputStream, new File(filePath));
                Log.i(TAG, "File " + contentDescriptorUri.toString() + " successfully deployed to " + filePath);
            } catch (IOException e)
            {
                Log.e(TAG, "Fail to deploy file " + contentDescriptorUri.toString(), e);
            }
        }
    }
}

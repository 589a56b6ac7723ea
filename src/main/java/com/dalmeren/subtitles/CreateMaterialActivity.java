/*
 * Builds one material template picked by numeric id and exports it. initViews maps the id from the
 * launching intent to a template object. A button click runs exportTemplate, which calls
 * writeConfig to store the template's text form as config.json in a per-id folder. It then calls
 * packOutput to pack that folder's files into an AES-256 encrypted out.zip, and skips packing when
 * no config file exists. All paths come from one outPath string, and getOutPath gives the nested
 * folder that holds the archive.
 */
package com.dalmeren.subtitles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.material.template.MaterialTemplate;
import com.valnero.animation.widget.material.template.MaterialTemplate269;
import com.valnero.animation.widget.material.template.MaterialTemplate270;
import com.valnero.animation.widget.material.template.MaterialTemplate271;
import com.valnero.animation.widget.material.template.MaterialTemplate272;
import com.valnero.animation.widget.material.template.MaterialTemplate273;
import com.valnero.animation.widget.material.template.MaterialTemplate274;
import com.valnero.animation.widget.material.template.MaterialTemplate275;
import com.valnero.animation.widget.material.template.MaterialTemplate276;
import com.valnero.animation.widget.material.template.MaterialTemplate277;
import com.valnero.animation.widget.material.template.MaterialTemplate278;

import net.lingala.zip4j.model.ZipParameters;

import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class CreateMaterialActivity extends BaseActivity {

    private ImageView imgView;
    /**
     * Stays null when the intent id matches none of the supported ids; exportTemplate checks for
     * this and shows a toast.
     */
    private MaterialTemplate template = null;
    /**
     * Read from the intent in initViews; it also names the export folder and appears in the button
     * label.
     */
    private int templateId = 0;

    @Keep
    public static void start(Activity act,int materialId) {
        Intent intent = new Intent(act,CreateMaterialActivity.class);
        intent.putExtra("id",materialId);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_material);
        imgView = (ImageView)findViewById(R.id.img_view);
    }

    @Override
    protected void initViews() {
        setTitleBar("创建素材模板", (View.OnClickListener) v -> onBackPressed());

        // A missing extra gives 0, which falls to the default branch.
        templateId = getIntent().getIntExtra("id", 0);
        // Each supported id from 269 to 278 maps to the template class with the same number; any
        // other id leaves template null.
        switch (templateId)
        {
            case 269:
                template = new MaterialTemplate269();
                break;
            case 270:
                template = new MaterialTemplate270();
                break;
            case 271:
                template = new MaterialTemplate271();
                break;
            case 272:
                template = new MaterialTemplate272();
                break;
            case 273:
                template = new MaterialTemplate273();
                break;
            case 274:
                template = new MaterialTemplate274();
                break;
            case 275:
                template = new MaterialTemplate275();
                break;
            case 276:
                template = new MaterialTemplate276();
                break;
            case 277:
                template = new MaterialTemplate277();
                break;
            case 278:
                template = new MaterialTemplate278();
                break;
            default:
                showToast("模板不存在~");
        }

        int id = R.id.create_icons;
        Button btn = (Button) findViewById(id);
        btn.setText("create icons " + templateId);
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For template id 270 the config goes to /sdcard/material/270/config.json and the
                // archive to /sdcard/material/270/outPath/out.zip.
                exportTemplate(template, "/sdcard/material/" + templateId);
            }
        });
    }

    private void exportTemplate(MaterialTemplate template, String outPath)
    {
        if (template == null) {
            showToast("模板不存在~");
            return;
        }
        // The config must be written first, because packOutput zips whatever is in outPath. The
        // isFile check stops packing when writeConfig failed and removed the file.
        writeConfig(template, outPath);
        if (!new File(outPath + "/config.json").isFile()) {
            return;
        }
        packOutput(outPath);
        prepareOutput(outPath);
    }

    private void prepareOutput(String outPath) {
        // Only resolves the output path; the result is not used
        getOutPath(outPath);
    }

    private void packOutput(String outPath)
    {
        // Packs every file of the template folder into an AES-encrypted out.zip
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);

        // The source is outPath itself, while the archive goes into the nested folder from
        // getOutPath.
        String outBasePath = outPath + "/";
        String sourcePath = outBasePath;
        String targetPath = getOutPath(outPath);

        // The old out.zip and out.png are removed so the archive is built fresh rather than added
        // to.
        File fZip = new File(targetPath + "/out.zip");
        if(fZip.exists()) {
            fZip.delete();
        }
        File f = new File(targetPath + "/out.png");
        if(f.exists()) {
            f.delete();
        }

        File foldFile = new File(sourcePath);
        String [] fileNames = foldFile.list();
        // list() returns null when the folder is missing or cannot be read, so nothing is packed.
        if (fileNames == null) {
            showToast("输出目录不可用~");
            return;
        }

        net.lingala.zip4j.ZipFile zipArchive = new net.lingala.zip4j.ZipFile(targetPath + "/out.zip", "ZIP_PASSWORD_PLACEHOLDER".toCharArray());
        ArrayList<File> filesToAdd = new ArrayList<>();

        // Only top-level plain files are added. config.json goes in, but subfolders, including the
        // nested archive folder, are left out.
        for(int i=0,n=fileNames.length;i<n;i++){
            File file = new File(outBasePath + fileNames[i]);
            if(!file.isDirectory()) {
                filesToAdd.add(file);
            }
        }

        // A zip failure is only printed; the user gets no toast.
        try{
            zipArchive.addFiles(filesToAdd, parameters);
        }catch(net.lingala.zip4j.exception.ZipException e) {
            e.printStackTrace();
        }
    }

    private void writeConfig(MaterialTemplate template, String outPath)
    {
        // The template's toString result is the text written as config.json.
        String json = template.toString();
        String configPath = outPath + "/config.json";
        String targetPath = getOutPath(outPath);
        File zipFile = new File(targetPath);
        if(zipFile.exists()) {
            zipFile.delete();
        }
        // mkdirs on the nested folder also creates outPath as its parent, which config.json needs
        // before createNewFile can succeed.
        if(!zipFile.exists()) {
            zipFile.mkdirs();
        }

        try {
            File configFile = new File(configPath);
            if(configFile.exists())
                configFile.delete();
            configFile.createNewFile();
            RandomAccessFile raf = new RandomAccessFile(configFile, "rw");
            // The file was just created empty, so its length is 0 and this seek leaves the JSON at
            // the start of the file.
            raf.seek(configFile.length());
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            raf.write(json.getBytes());
            raf.close();
        } catch (Exception e) {
            // On any failure the partial config is removed, so exportTemplate sees no config.json
            // and skips packing.
            new File(configPath).delete();
            showToast("配置写入失败~");
        }
    }

    /**
     * Gives the nested archive folder; for example, /sdcard/material/270 becomes
     * /sdcard/material/270/outPath.
     */
    private String getOutPath(String outPath){
        return outPath+"/outPath";
    }
}

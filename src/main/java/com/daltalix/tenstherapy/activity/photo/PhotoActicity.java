/*
 * Picks an image for cropping without showing a layout of its own. The "photo" extra chooses the
 * camera ("tackPic") or the gallery ("photo"). Either way the resulting file path is handed to
 * IMGClipActivity, and its result is relayed unchanged to this activity's caller. Request code 123
 * marks the camera, 124 the gallery and 666 the cropper. photoUri carries the camera's target file
 * from launch to onActivityResult.
 */
package com.daltalix.tenstherapy.activity.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.daltalix.tenstherapy.util.FileUtils;

import java.io.File;

public class PhotoActicity extends Activity {
    private Uri       photoUri;

    private void takePhoto(){
        // The millisecond timestamp gives each capture a new file name in the head directory.
        photoUri = Uri.fromFile(new File(FileUtils.getHeadDir(), System.currentTimeMillis()+ ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 123);
    }

    /**
     * Any "photo" value other than "tackPic" or "photo" leaves this activity open with nothing
     * launched. A missing extra throws a NullPointerException in onCreate.
     */
    public static void start(Activity activity,String source) {
        Intent intent = new Intent(activity, PhotoActicity.class);
        intent.putExtra("photo",source);
        activity.startActivityForResult(intent, 666);
    }

    /**
     *  拍照获取图片
     */
    private void takePhotoWithProvider(String path) {

        /**
         * 在用intent调用相机的时候，在之前的版本中可以用Uri uri = Uri.fromFile(file);
         * 获取到一个File的URI，但是在N之后的版本中，这样获得到的URI是不可用的，必须用FileProvider代理一下
         */
        File file=new File(FileUtils.getHeadDir(), System.currentTimeMillis()+ ".jpg");
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // photoUri keeps the plain file Uri so its path can be read later. The camera itself is
        // given the content Uri below.
        photoUri = Uri.fromFile(file);
        // FileProvider throws IllegalArgumentException unless this authority is declared and its
        // paths cover the head directory.
        Uri uri = FileProvider.getUriForFile(this,"com.daltalix.tenstherapy.fileprovider",file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 123);
    }

    /**
     * 从相册选择获取图片
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 124);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs under the tag "qxkz" on each result.
        Log.e("qxkz","requestCode:"+requestCode+"resultCode"+resultCode);

        if(666 == requestCode){
            // Whatever the cropper returned, including RESULT_CANCELED with null data when the
            // user backs out, goes straight back to the original caller.
            setResult(resultCode,data);
            finish();
        }
        else if (123 == requestCode) {
            // Cancelling the camera closes this screen.
            if (resultCode == RESULT_CANCELED){
                finish();
            }else {
                // The path of the file the camera was asked to write, which the cropper loads.
                IMGClipActivity.start(this, photoUri.getPath());
            }
        } else if (124 == requestCode){
            if (resultCode == RESULT_CANCELED) {
                finish();
            }else {
                //从相册选择
                Uri selectedImage = data.getData();
                // The DATA column holds the picked image's file path on the device.
                String[] filePathColumns = { MediaStore.Images.Media.DATA };
                Cursor c = getContentResolver()
                        .query(selectedImage, filePathColumns, null,null, null);
                if (c != null) {
                    int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // When the cursor is null or empty, no cropper starts and this activity stays
                    // open.
                    if (c.getCount() > 0 && c.moveToFirst()){
                        IMGClipActivity.start(this,c.getString(columnIndex));
                    }
                    c.close();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only CAMERA is requested, so grantResults[0] is its result. An empty array, which comes
        // from an interrupted request, counts as a denial and closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhotoWithProvider(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tenstherapy/");
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getStringExtra("photo").equals("tackPic")){
            //拍照
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){  //只有小于24才走普通拍照，否则走FileProvider
                takePhoto();
            }else {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //相机权限
                    int permission = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // When the permission is missing, the camera starts once the user grants it.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
                    } else {
                        takePhotoWithProvider(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tenstherapy/");
                    }
                }else {
                    takePhotoWithProvider(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tenstherapy/");
                }
            }
        }else if (getIntent().getStringExtra("photo").equals("photo")){
            // The gallery path needs no runtime permission request here.
            pickPhoto();
        }
    }
}

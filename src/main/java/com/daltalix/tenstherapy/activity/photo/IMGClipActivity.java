/*
 * Shows the image named by the "path" extra in an ImageView and lets the user move it with one
 * finger and scale it with two, by editing the view's image matrix. onTouch keeps two matrices.
 * drawMatrix is the live transform and savedMatrix is the transform at the start of the gesture,
 * so each move rebuilds the transform from the saved state plus the total change since the gesture
 * began. When the title-bar button is pressed, saveClipBitmap reads the window top and title-bar
 * height, screenshots the decor view, cuts out a square of clipView.cellHeight pixels and writes
 * it as a JPEG. The file's path is returned to the caller under "resultName" with result code 666.
 */
package com.daltalix.tenstherapy.activity.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.base.TopBaseActivity;
import com.daltalix.tenstherapy.util.FileUtils;
import com.daltalix.tenstherapy.view.other.ClipView;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手动裁剪图片
 */
public class IMGClipActivity extends TopBaseActivity implements View.OnTouchListener {

    Matrix drawMatrix = new Matrix();   //对图片进行裁剪时的移动缩放操作的矩阵
    Matrix savedMatrix = new Matrix();  //图片上一步操作的矩阵状态
    int touchMode = 0;                  //移动方式: 0:离开touch, 1:单触点move(平移)动作, 2:两触点move(缩放)动作
    PointF startPoint = new PointF();   //记录触摸点坐标
    PointF midPoint = new PointF();     //记录两点中间位置
    /**
     * Finger distance when the pinch started; every later scale is measured against it.
     */
    float oldDist = 1f;                 //记录刚开始时两触摸点距离
    ImageView srcPic;
    ClipView clipView;

    /**
     * 对移动或缩放手势的处理.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Masking strips the pointer-index bits, so a second or later finger going down or up
        // still matches the POINTER cases below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Snapshotting the matrix here lets each MOVE apply the whole offset from
                // startPoint to this fixed state instead of adding up per-event deltas.
                savedMatrix.set(drawMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: //当有第二个点被按下
                oldDist = spacing(event);
                // A pinch that starts with the fingers closer than 10 px is ignored and stays in
                // drag mode, which also keeps oldDist far enough from zero for the scale division
                // below.
                if (oldDist > 10f) {
                    savedMatrix.set(drawMatrix);
                    midPoint(midPoint, event);
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:        //拖动或缩放中
                if (touchMode == 1) {//单指拖动
                    drawMatrix.set(savedMatrix);
                    // Example: the touch starts at (100,200) and is now at (130,180), so the saved
                    // matrix is shifted by (30,-20).
                    drawMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == 2) {//双指缩放
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        drawMatrix.set(savedMatrix);
                        // Example: the pinch started 200 px apart and is now 300 px apart, giving
                        // a scale of 1.5 around the midpoint fixed when the pinch began.
                        float scale = (newDist / oldDist);
                        drawMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: //有一个手指离开屏幕或这有一个点被放开
                // Any finger lifting ends the gesture. ACTION_DOWN comes only for the first
                // finger, so the finger left on screen does not drag again until every finger
                // lifts and touches again.
                touchMode = 0;
                break;
        }
        // The matrix is reapplied on every event. It only takes effect because onCreate sets
        // ScaleType.MATRIX.
        view.setImageMatrix(drawMatrix);

        return true;
    }

    /**
     * 计算两触点的距离
     */
    private float spacing(MotionEvent event) {
        // Reads pointer indices 0 and 1. It is called from POINTER_DOWN and from two-finger mode,
        // and both times at least two pointers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The crop comes back to the caller's onActivityResult with request code 666 and the file path
     * in the "resultName" extra.
     */
    public static void start(Activity activity, String fileName) {
        Intent intent = new Intent(activity, IMGClipActivity.class);
        intent.putExtra("path", fileName);
        activity.startActivityForResult(intent, 666);
    }

    /**
     * 计算两触点的中点位置
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 把ClipView中的内容截取成bitmap
     */
    private String saveClipBitmap() {
        // Must run before the crop, because the y offset below reads windowTop and titleBarHeight.
        updateWindowMetrics();
        Bitmap bmp = captureDecorView();
        int clipSize = clipView.cellHeight;
        // x centres the square horizontally. y starts one clipSize below the top of the content
        // area. Example: width 1080, clipSize 600, windowTop 60, titleBarHeight 150 give x = 240
        // and y = 810.
        Bitmap clipped = Bitmap.createBitmap(bmp, (bmp.getWidth() - clipSize) / 2,
                windowTop + titleBarHeight + clipSize, clipSize, clipSize);
        // The file name is fixed, so each save replaces the previous clip.
        File file = new File(FileUtils.getHeadDir() + "/clip.jpg");
        try {
            if (file.exists())
                file.delete();
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            clipped.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            // No path is returned when the file could not be written.
            KLog.b(e.getMessage());
            // The click handler still finishes with result 666, so the caller receives a null
            // "resultName".
            return null;
        }
        return file.getAbsolutePath();
    }

    int windowTop = 0;      //可见窗口顶边
    int titleBarHeight = 0; //标题栏高度

    /**
     * 获得视图窗口顶边位置
     */
    private void updateWindowMetrics() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible display frame is where the screenshot's content starts below the
        // status bar, in window coordinates.
        windowTop = rectangle.top;
        // Read at save time, after layout, so the measured height is set.
        titleBarHeight = topLayout.getHeight();
    }

    /**
     * 对指定的view进行截图
     * return 返回包含view内容的Bitmap
     */
    private Bitmap captureDecorView() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // The drawing cache covers the whole window, status bar included, which is why the crop
        // offsets add windowTop.
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();//立即生成view的绘图缓存
        return decorView.getDrawingCache();
    }

    @Override
    public void initTitleBar() {
        showBackButton();

        setCloseButton(getString(R.string.hint_switch_account_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = saveClipBitmap();
                Intent intent = new Intent();
                intent.putExtra("resultName", path);
                // The result code is 666 rather than RESULT_OK. PhotoActicity passes this code
                // through unchanged.
                IMGClipActivity.this.setResult(666, intent);
                IMGClipActivity.this.finish();
            }
        });
    }

    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.tens_activity_img_clip);

        clipView = findViewById(R.id.clipview);
        srcPic = findViewById(R.id.src_pic);
        srcPic.setOnTouchListener(this);

        String path = getIntent().getStringExtra("path");
        KLog.c(path);
        Glide.with(this).load(new File(path)).into(srcPic);
        // MATRIX scaling makes the ImageView use the matrix that onTouch sets instead of fitting
        // the image itself.
        srcPic.setScaleType(ImageView.ScaleType.MATRIX);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

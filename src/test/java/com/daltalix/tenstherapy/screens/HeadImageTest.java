/*
 * Drives the head-portrait flow on three host screens. The host opens PhotoActicity from a popup.
 * PhotoActicity gets a picture from a gallery pick or a camera capture and opens IMGClipActivity.
 * Each screen's result is then handed back by hand to the screen below it. galleryPick and clip
 * replay that chain, and picture writes the solid blue JPEG that every flow uses. shownHead waits
 * until the host's image points at an uploaded server file, and only then does the test save and
 * read the server's JSON. Native graphics mode lets the JPEG decode for real, so the clipped
 * pixels can be read.
 */
package com.daltalix.tenstherapy.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.family.FamilyAddActivity_;
import com.daltalix.tenstherapy.activity.loginreg.RegInfoActivity_;
import com.daltalix.tenstherapy.activity.photo.IMGClipActivity;
import com.daltalix.tenstherapy.activity.photo.PhotoActicity;
import com.daltalix.tenstherapy.activity.setting.MyInfoActivity_;
import com.daltalix.tenstherapy.activity.setting.SystemSettActivity_;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.view.other.ClipView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import stubs.host.Gallery;

/** Job 8: a head image from the camera or the gallery, clipped square, uploaded and sent as headPortrait. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadImageTest extends ScreenTest {

    @Test
    public void myInfoTakesAGalleryPictureThroughTheClipAndSendsItsUrl() throws Exception {
        // Ann's id is kept so the test can fetch her server record at the end.
        long ann = login().id;
        SystemSettActivity_ settings = Robolectric.setupActivity(SystemSettActivity_.class);
        click(settings, R.id.rlMyInfo);
        MyInfoActivity_ info = follow(settings, MyInfoActivity_.class);
        click(info, R.id.rlHead);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.llPhoto);
        // grant answers the permission request raised by the popup tap; only after it does the
        // host open PhotoActicity, which galleryPick then finds.
        grant(info);
        galleryPick(info);
        // The URL is taken from the image view's Glide request, so the final assertion checks that
        // the server stores the same URL the screen shows.
        String url = shownHead(info.findViewById(R.id.rlHead).findViewById(R.id.imageView));
        click(info, R.id.tvSubmit);
        // The server is read only after the screen has finished, so the check does not race the
        // submit.
        waitFor(info::isFinishing);
        assertTrue(serverUser(ann).contains("\"headPortrait\":\"" + url + "\""));
    }

    @Test
    public void familyAddTakesACameraPictureOnceTheUserAllowsTheCamera() throws Exception {
        long ann = login().id;
        long tom = withMemberTom(ann);
        // edit_user_id names Tom, the member created above, as the one this screen edits.
        Activity edit = Robolectric.buildActivity(FamilyAddActivity_.class, new Intent(app, FamilyAddActivity_.class).putExtra("edit_user_id", tom)).setup().get();
        click(edit, R.id.rlHead);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.llTackPic);
        Intent photoRequest = opened(edit, PhotoActicity.class);
        Activity photo = Robolectric.buildActivity(PhotoActicity.class, photoRequest).setup().get();
        // Here it is PhotoActicity, not the host, that asks for permission, and it starts the
        // capture intent read next only after the grant.
        grant(photo);
        Intent camera = shadowOf(photo).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs, so the test writes the picture itself to the EXTRA_OUTPUT Uri, opened
        // for writing through the content resolver, before reporting success.
        picture(new FileOutputStream(app.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor()));
        // The result carries no data because the picture already sits at the output Uri.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        // A null path skips the clip-path check, since no file path for the output Uri is known
        // here.
        clip(edit, photoRequest, photo, null);
        String url = shownHead(edit.findViewById(R.id.rlHead).findViewById(R.id.imageView));
        click(edit, R.id.tvSave);
        waitFor(edit::isFinishing);
        // The expected text places nickName right before headPortrait, so the head checked is the
        // one on Tom's entry and not on Ann's.
        assertTrue(serverUser(ann).contains("\"nickName\":\"Tom\",\"headPortrait\":\"" + url + "\""));
    }

    @Test
    public void registrationSendsTheHeadPickedWithStorageAlreadyAllowed() throws Exception {
        // Storage is granted before the screen starts, so unlike the other two flows no grant step
        // follows the popup tap.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfo user = new UserInfo();
        user.mailbox = MAIL;
        user.passWord = "secret1";
        Activity reg = Robolectric.buildActivity(RegInfoActivity_.class, new Intent(app, RegInfoActivity_.class).putExtra("regUser", user)).setup().get();
        click(reg, R.id.imgRegHead);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.llPhoto);
        galleryPick(reg);
        String url = shownHead(reg.findViewById(R.id.imgRegHead));
        type(reg, R.id.etNick, "Ann");
        type(reg, R.id.etAge, "30");
        click(reg, R.id.tvSubmit);
        // Registration ends by setting the main user, and its id is the account just created on
        // the server.
        waitFor(() -> AppState.getInstance().getMainUser() != null);
        assertTrue(serverUser(AppState.getInstance().getMainUser().id).contains("\"headPortrait\":\"" + url + "\""));
    }

    @Test
    public void backingOutOfTheClipScreenCancelsThePhotoScreen() throws Exception {
        // The "photo" extra makes PhotoActicity start its pick at once, which
        // getNextStartedActivity returns on the next line.
        Activity photo = Robolectric.buildActivity(PhotoActicity.class, new Intent(app, PhotoActicity.class).putExtra("photo", "photo")).setup().get();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        File picture = new File(app.getFilesDir(), "beach.jpg");
        picture(new FileOutputStream(picture));
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.install().add(picture)));
        Intent clipRequest = opened(photo, IMGClipActivity.class);
        Activity clip = Robolectric.buildActivity(IMGClipActivity.class, clipRequest).setup().get();
        // Backing out sets the clip screen's result, which is handed to PhotoActicity the same way
        // clip does after a confirm.
        clip.onBackPressed();
        shadowOf(photo).receiveResult(clipRequest, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        assertTrue(photo.isFinishing());
        // A cancelled clip ends PhotoActicity too, and it reports RESULT_CANCELED to its host.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(photo).getResultCode());
    }

    /** PhotoActicity as `host` opened it for the gallery: the user picks a picture there and clips it. */
    private void galleryPick(Activity host) throws IOException {
        Intent photoRequest = opened(host, PhotoActicity.class);
        Activity photo = Robolectric.buildActivity(PhotoActicity.class, photoRequest).setup().get();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        // ACTION_PICK shows that the host opened PhotoActicity for the gallery rather than the
        // camera.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(app.getFilesDir(), "beach.jpg");
        picture(new FileOutputStream(picture));
        // Gallery.install().add registers the file and answers the Uri that the pick result
        // carries back.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.install().add(picture)));
        clip(host, photoRequest, photo, picture.getPath());
    }

    /** The clip screen opened for the picture; its confirm button, then the results back through PhotoActicity to the host. */
    private void clip(Activity host, Intent photoRequest, Activity photo, String path) {
        Intent clipRequest = opened(photo, IMGClipActivity.class);
        // The clip request names the picked file by its path; the camera flow passes null to skip
        // this check.
        if (path != null) assertEquals(path, clipRequest.getStringExtra("path"));
        Activity clip = Robolectric.buildActivity(IMGClipActivity.class, clipRequest).setup().get();
        // The clip screen loads the picture into src_pic asynchronously, and confirming before the
        // drawable is set would clip nothing.
        waitFor(() -> ((ImageView) clip.findViewById(R.id.src_pic)).getDrawable() != null);
        click(clip, R.id.close);
        // The clip screen returns the clipped picture as a file whose path is in the resultName
        // extra.
        Bitmap clipped = BitmapFactory.decodeFile(shadowOf(clip).getResultIntent().getStringExtra("resultName"));
        int side = ((ClipView) clip.findViewById(R.id.clipview)).cellHeight;
        // The result must be a square whose side is the clip view's cellHeight; for example, a
        // cellHeight of 400 requires a 400x400 bitmap.
        assertEquals(side + "x" + side, clipped.getWidth() + "x" + clipped.getHeight());
        int middle = clipped.getPixel(side / 2, side / 2);
        // JPEG compression shifts colours, so the middle pixel only has to be strongly blue rather
        // than exactly Color.BLUE; its hex value is the failure message.
        assertTrue(Integer.toHexString(middle), Color.blue(middle) > 200 && Color.red(middle) < 50 && Color.green(middle) < 50);
        shadowOf(photo).receiveResult(clipRequest, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // PhotoActicity finishes once it gets the clip result, and its own result is then passed
        // down to the host.
        assertTrue(photo.isFinishing());
        shadowOf(host).receiveResult(photoRequest, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
    }

    /** Waits until Glide shows the head uploaded to the server in `head`; answers its URL. */
    private String shownHead(ImageView head) {
        // A non-null tag means Glide has started a request on the view, and the model check holds
        // the wait until that request points at an uploaded server file.
        waitFor(() -> head.getTag() != null && String.valueOf(model(head)).startsWith(server.baseUrl() + "physiotherapyInstrument/files/"));
        return model(head);
    }

    /**
     * Glide keeps its request in the view's tag, and that request's private field model holds what
     * is being loaded, here a URL string.
     */
    private static String model(ImageView glideTarget) {
        return ReflectionHelpers.getField(glideTarget.getTag(), "model");
    }

    /**
     * A 300x300 solid blue picture, so whatever square the clip screen cuts, its middle is blue;
     * closing the stream completes the file before PhotoActicity reads it.
     */
    private static void picture(OutputStream out) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}

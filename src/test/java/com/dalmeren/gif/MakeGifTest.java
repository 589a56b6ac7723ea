/*
 * Drives the GIF flow across two screens at a 360×640 dp size with native graphics, so bitmap
 * pixels and the encoded file are real. Video frames are faked through
 * ShadowMediaMetadataRetriever as solid-colour bitmaps, so a pixel read shows which frame is
 * displayed. The chooser's started intent is taken from its shadow and used to build the editor by
 * hand. Waits for background work are short sleeps followed by main looper time, and the saved
 * GIF's bytes are checked at fixed offsets. A second test checks row order after a drag, and a
 * third checks that an unconfirmed speed is dropped.
 */
package com.dalmeren.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalmeren.gif.subview.CropImageView;
import com.dalmeren.ui.R;
import com.dalmeren.view.CustomSeekBar;
import data.ImageStore;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import model.ImageItem2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLooper;
import testsupport.PhoneSize;
import touch.ItemTouchAdapter;

/**
 * The GIF from a video at phone size: its frames are read, "下一步", the editor's three menus each open their panel,
 * where a choice is tapped (the second picture, a typed fixed size, the fastest speed), and close by its done button,
 * then "预览" encodes the GIF and "保存" saves it with that size and delay.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MakeGifTest {

  /**
   * A 40×30 bitmap filled with one colour; reading any pixel tells which frame a view shows.
   */
  private static Bitmap frame(int color) {
    Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    b.eraseColor(color);
    return b;
  }

  /**
   * Each round sleeps 20 ms so worker threads can progress, then runs 100 ms of main looper time
   * so their posted results are handled.
   */
  private static void run(int rounds) throws InterruptedException {
    for (int i = 0; i < rounds; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
  }

  @Test
  public void videoFramesBecomeSavedGif() throws Exception {
    String video = "/sdcard/clip.mp4";
    DataSource source = DataSource.toDataSource(video);
    // The clip lasts one FRAME_STEP_MS. addFrame takes its time in microseconds, so the second
    // frame (blue) sits exactly one step after the red one at 0, and the chooser is expected to
    // read both.
    ShadowMediaMetadataRetriever.addMetadata(
        source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + MakeGifImageActivity.FRAME_STEP_MS);
    ShadowMediaMetadataRetriever.addFrame(source, 0, frame(Color.RED));
    ShadowMediaMetadataRetriever.addFrame(source, MakeGifImageActivity.FRAME_STEP_MS * 1000, frame(Color.BLUE));
    Intent pick = new Intent(RuntimeEnvironment.getApplication(), MakeGifImageActivity.class)
        .putExtra("videoPath", video);
    Activity chooser = Robolectric.buildActivity(MakeGifImageActivity.class, pick).setup().get();
    run(10);
    chooser.findViewById(R.id.rightText).performClick();
    // Robolectric only records the started intent, so the editor is built from it by hand.
    Intent edit = shadowOf(chooser).getNextStartedActivity();
    assertEquals(MakeGifEditActivity.class.getName(), edit.getComponent().getClassName());

    MakeGifEditActivity editor = Robolectric.buildActivity(MakeGifEditActivity.class, edit).setup().get();
    ViewGroup imageLayout = editor.findViewById(R.id.imageLayout);
    PhoneSize.tap(editor.findViewById(R.id.imageMenu));
    RecyclerView images = editor.findViewById(R.id.imageRecylerview);
    // Taps the second thumbnail; the single CropImageView in the layout must then show the blue
    // frame, which is the frame at one step.
    PhoneSize.tap(images.getChildAt(1).findViewById(R.id.img_icon));
    assertEquals(1, imageLayout.getChildCount());
    Drawable shown = ((CropImageView) imageLayout.getChildAt(0)).getImageView().getDrawable();
    assertEquals(Color.BLUE, ((BitmapDrawable) shown).getBitmap().getPixel(0, 0));
    done(editor);
    PhoneSize.tap(editor.findViewById(R.id.resolutionMenu));
    // With the fixed size checked, the typed 48 and 32 are expected to become the GIF's width and
    // height.
    PhoneSize.tap(editor.findViewById(R.id.fixedCheckbox));
    EditText width = editor.findViewById(R.id.preWidthEdit);
    EditText height = editor.findViewById(R.id.preHeightEdit);
    PhoneSize.tap(width);
    width.setText("48");
    PhoneSize.tap(height);
    height.setText("32");
    done(editor);
    PhoneSize.tap(editor.findViewById(R.id.speedMenu));
    // The tap with 1f is the one whose result the saved delay below checks.
    PhoneSize.tap(editor.findViewById(R.id.seekbar), 1f);
    done(editor);
    TextView right = editor.findViewById(R.id.rightText);
    PhoneSize.tap(right);
    // The preview encode runs in the background, so this waits up to 300 rounds for the right
    // button to read "保存".
    for (int i = 0; i < 300 && !"保存".contentEquals(right.getText()); i++) {
      run(1);
    }
    assertEquals("保存", right.getText().toString());
    PhoneSize.tap(right);
    // The save is complete once the editor finishes, so this polls until isFinishing is true.
    for (int i = 0; i < 300 && !editor.isFinishing(); i++) {
      run(1);
    }

    File[] gifs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        .listFiles((d, n) -> n.endsWith(".gif"));
    assertNotNull(gifs);
    assertEquals(1, gifs.length);
    byte[] head = new byte[6];
    try (FileInputStream in = new FileInputStream(gifs[0])) {
      assertEquals(6, in.read(head));
    }
    assertTrue(new String(head, "US-ASCII").startsWith("GIF8"));
    // the typed size and the fastest step's delay (4000 ms, in hundredths) in the saved GIF
    ByteBuffer gif = ByteBuffer.wrap(Files.readAllBytes(gifs[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
    // Per the GIF format, bytes 6–7 and 8–9 hold the logical screen width and height as
    // little-endian shorts.
    assertEquals(48, gif.getShort(6));
    assertEquals(32, gif.getShort(8));
    // Byte 36 is the first frame's delay only if the first graphic control extension starts at
    // byte 32. That is 19 bytes after the 13-byte header and screen descriptor, with no global
    // colour table; a different block layout from the encoder moves it.
    assertEquals(400, gif.getShort(36));
  }

  @Test
  public void aRowsDeleteAfterADragRemovesThatRowsPicture() throws Exception {
    // Three rows start as a, b, c. Moving row 0 to row 2 gives b, c, a, so deleting row 2 must
    // remove a and leave b, c in ImageStore.images.
    Intent pick = new Intent(RuntimeEnvironment.getApplication(), MakeGifImageActivity.class)
        .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png", "/sdcard/c.png")));
    Activity chooser = Robolectric.buildActivity(MakeGifImageActivity.class, pick).setup().visible().get();
    RecyclerView list = chooser.findViewById(R.id.gif_image_list);
    run(2);
    // a drag of the first picture to the end, as a touch helper reports it to the adapter
    ((ItemTouchAdapter) list.getAdapter()).onItemMove(0, 2);
    // Lets the adapter rebind after the move, so the view holder at position 2 is the moved row.
    run(5);
    PhoneSize.tap(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_del));
    List<String> left = new ArrayList<>();
    for (ImageItem2 image : ImageStore.images) {
      left.add(image.getSource());
    }
    assertEquals(Arrays.asList("/sdcard/b.png", "/sdcard/c.png"), left);
  }

  @Test
  public void aSpeedLeftWithBackIsNotShownWhenTheSpeedPanelOpensAgain() throws Exception {
    String video = "/sdcard/clip.mp4";
    DataSource source = DataSource.toDataSource(video);
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + MakeGifImageActivity.FRAME_STEP_MS);
    ShadowMediaMetadataRetriever.addFrame(source, 0, frame(Color.RED));
    Intent pick = new Intent(RuntimeEnvironment.getApplication(), MakeGifImageActivity.class)
        .putExtra("videoPath", video);
    Activity chooser = Robolectric.buildActivity(MakeGifImageActivity.class, pick).setup().get();
    run(10);
    chooser.findViewById(R.id.rightText).performClick();
    MakeGifEditActivity editor = Robolectric.buildActivity(MakeGifEditActivity.class,
        shadowOf(chooser).getNextStartedActivity()).setup().get();
    PhoneSize.tap(editor.findViewById(R.id.speedMenu));
    PhoneSize.tap(editor.findViewById(R.id.seekbar), 1f);
    // Back is pressed instead of the done button, so the speed tapped just before is not kept.
    editor.onBackPressed();
    run(5);

    PhoneSize.tap(editor.findViewById(R.id.speedMenu));
    assertEquals(5, ((CustomSeekBar) editor.findViewById(R.id.seekbar)).getProgress()); // 1x, the speed kept
  }

  /**
   * Taps the open panel's done button, runs the looper, and expects doneTv to be gone from the
   * view tree, which shows the panel has closed.
   */
  private static void done(Activity editor) throws InterruptedException {
    PhoneSize.tap(editor.findViewById(R.id.doneTv));
    run(5);
    assertNull(editor.findViewById(R.id.doneTv));
  }
}

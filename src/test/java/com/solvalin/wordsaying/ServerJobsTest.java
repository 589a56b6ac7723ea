/*
 * Robolectric tests that run app jobs against a StandIn server, which is started before each test
 * and stopped after it. The jobs are the upgrade check, the AE template tab through to an exported
 * video, a non-member save that leads to payment, feedback, and the module switches in the
 * function grid. The work runs on background threads, so results are polled with await, which
 * idles the main looper between tries. Outcomes are checked in the UI and, for orders and
 * feedback, in the files the server writes under its store directory. Teardown undoes the
 * DalmerenUI config and VECore key setting that the AE test makes.
 */
package com.solvalin.wordsaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import app.account.CategoryItem;
import app.account.ItemData;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.prev.VideoPreviewActivity;
import com.google.gson.Gson;
import constants.VideoTypeList;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.dalmeren.component.UpgradeDialog;
import com.dalmeren.ui.DalmerenUI;
import com.dalrivio.lite.demo.ae.AEDetailActivity;
import com.dalrivio.lite.demo.ae.AEEditActivity;
import com.dalrivio.lite.fragment.AEPageFragment;
import com.pelvovik.activity.SelectMediaActivity;
import com.vecore.models.MediaObject;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import com.vecore.VECore;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import server.StandIn;

/** The jobs that ask the app's own API (api.example, modules.example), answered by the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
  /**
   * There is one server per test: startServer assigns it and stopServer stops it.
   */
  private StandIn server;

  @Before
  public void startServer() throws Exception {
    server = StandIn.start();
  }

  @After
  public void stopServer() {
    server.stop();
    // This undoes the config and key acceptance set at the start of the AE test, so other tests
    // run without them.
    DalmerenUI.setRdConfig("", "");
    VECore.acceptKeyForTest(false);
  }

  /** Lets background work and the main looper run until the value is there (10 s at most). */
  static <T> T await(Supplier<T> value) throws InterruptedException {
    // 500 tries with 20 ms sleeps give the 10 s limit. Idling the looper before each read lets
    // callbacks posted by background threads run first.
    for (int i = 0; i < 500; i++) {
      ShadowLooper.idleMainLooper();
      T v = value.get();
      // Any non-null value counts as ready except Boolean.FALSE, so a boolean supplier waits until
      // it is true. When time runs out, the last reading is returned as it is, which may be null
      // or false, and callers still assert on it.
      if (v != null && !Boolean.FALSE.equals(v)) {
        return v;
      }
      Thread.sleep(20);
    }
    return value.get();
  }

  @Test
  public void upgradeCheckOffersTheServersLatestVersion() throws Exception {
    // The stored upgrade value starts at 0. After the offer is declined, the test expects it to be
    // 2.
    LocalData.get().saveUpgrade(0);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    View mine = main.getSupportFragmentManager().getFragments().get(2).getView();
    mine.findViewById(R.id.versionLayout).performClick();

    // The dialog appears only after the server replies. The instanceof check ignores any other
    // dialog that is showing.
    Dialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog ? ShadowDialog.getLatestDialog() : null);
    assertNotNull(dialog);
    assertEquals("1. 新增字幕样式\n2. 修复已知问题",
        ((TextView) dialog.findViewById(R.id.promptMessage)).getText().toString());
    // Declined, the offered version is remembered, so the silent check skips it.
    dialog.findViewById(R.id.promptNegative).performClick();
    assertEquals(2, LocalData.get().getUpgrade());
  }

  @Test
  public void aeTabListsTheServersTemplatesAndOneBecomesAVideo() throws Exception {
    // These grants let the flow's permission checks pass without a prompt.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    // Both settings are reset in stopServer.
    DalmerenUI.setRdConfig("test-appkey", "test-licence");
    VECore.acceptKeyForTest(true);
    // visible() attaches the activity's window so the tab's views can be laid out and clicked.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    main.findViewById(R.id.radioTab2).performClick();
    ShadowLooper.idleMainLooper();

    // The AE tab: the categories of the server's AE templates, then the first category's templates.
    View tab = main.getSupportFragmentManager().getFragments().get(1).getView();
    RecyclerView sorts = tab.findViewById(com.dalmeren.ui.R.id.receyclerView);
    // This waits until the category list holds the two categories from the server.
    assertNotNull(await(() -> sorts.getAdapter().getItemCount() == 2 ? sorts : null));
    // templates returns null until the first category's list is filled, so await keeps polling.
    RecyclerView list = await(() -> templates(main));
    assertEquals("生日快乐", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
        .findViewById(com.dalrivio.lite.R.id.tvTitle)).getText().toString());
    list.findViewHolderForAdapterPosition(0).itemView.performClick();
    Intent detail = await(() -> shadowOf(main).getNextStartedActivity());
    assertEquals(AEDetailActivity.class.getName(), detail.getComponent().getClassName());

    // The detail screen downloads the template's archive from the server, then asks for its one picture.
    AEDetailActivity activity = Robolectric.buildActivity(AEDetailActivity.class, detail).setup().get();
    RecyclerView pages = activity.findViewById(com.dalrivio.lite.R.id.rvAEList);
    // A RecyclerView creates view holders only after measure and layout, so a 1080×1920 pass is
    // forced before position 0 is looked up.
    pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    pages.layout(0, 0, 1080, 1920);
    pages.findViewHolderForAdapterPosition(0).itemView.findViewById(com.dalrivio.lite.R.id.btnPreview).performClick();
    Intent picker = await(() -> shadowOf(activity).getNextStartedActivity());
    assertEquals(SelectMediaActivity.class.getName(), picker.getComponent().getClassName());
    // The picker is limited to one item, which matches the template's single picture.
    assertEquals(1, picker.getIntExtra("append_max", 0));

    // A real 72×128 PNG file gives the editor an image it can decode.
    File picture = File.createTempFile("picked", ".png");
    try (FileOutputStream out = new FileOutputStream(picture)) {
      Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    ArrayList<MediaObject> media = new ArrayList<>();
    media.add(new MediaObject(picture.getPath()));
    // This delivers the picker result as if the user had chosen the file. The next started intent
    // is read right after without waiting, so the test expects the detail screen to start the
    // editor while it handles this result.
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
        new Intent().putParcelableArrayListExtra("extra_media_list", media));
    Intent edit = shadowOf(activity).getNextStartedActivity();
    assertEquals(AEEditActivity.class.getName(), edit.getComponent().getClassName());
    AEEditActivity editor = Robolectric.buildActivity(AEEditActivity.class, edit).setup().get();
    editor.findViewById(com.dalrivio.lite.R.id.btnRight).performClick();
    // The editor finishes only after its background export, so the test waits on isFinishing as a
    // Boolean.
    assertTrue(await(editor::isFinishing));
    assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    // A non-empty file at the returned path shows that the export wrote a video.
    assertTrue(new File(shadowOf(editor).getResultIntent().getStringExtra("edit_result")).length() > 0);
  }

  /** The view under view that shows text, or null. */
  public static View find(View view, String text) {
    // contentEquals compares the displayed CharSequence character by character, so styled text
    // that is not a String still matches.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    // The search is depth-first over the children in order and returns the first match. For a view
    // that is not a ViewGroup, the loop does not run.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Only the first AEPageFragment that has a view is examined. The list is laid out on every try
   * because its holders exist only after layout. Fewer than two items gives null, so the caller
   * keeps waiting.
   */
  private static RecyclerView templates(MainActivity main) {
    for (Fragment f : main.getSupportFragmentManager().getFragments()) {
      if (f instanceof AEPageFragment && f.getView() != null) {
        RecyclerView list = f.getView().findViewById(com.dalrivio.lite.R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The list counts as ready only with at least two items, so an empty or half-filled list
        // keeps await polling.
        return list.getAdapter() != null && list.getAdapter().getItemCount() >= 2 ? list : null;
      }
    }
    return null;
  }

  @Test
  public void nonMemberSaveOpensThePlansAndTheOrderStaysUnpaid() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    // Sign-in issues no token here, so the try starts signed in with the one the server keeps a profile for.
    LocalData.get().clear();
    // Token and id 1001 match the profile the server keeps, so the refresh fills in the nickname
    // checked below.
    LocalData.get().setToken("try-token");
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"1001\"}", UserInfo.class));
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made.mp4");
    Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
    Intent intent = new Intent(main, VideoPreviewActivity.class)
        .putExtra("path", video.getPath()).putExtra("type", 1).putExtra("needVip", true);
    VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
    // For a user who is not a member, this click leads to PayActivity. The test reads that started
    // intent through main's shadow.
    preview.findViewById(R.id.shareText).performClick();

    Intent pay = await(() -> shadowOf(main).getNextStartedActivity());
    assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
    // The nickname was not in the seeded UserInfo. It comes from the profile the server returned
    // during the flow.
    assertEquals("试用用户", LocalData.get().getUserInfo().getNickname());
    PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
    GridView plans = payScreen.findViewById(R.id.plans);
    // The plan grid is filled from the server's reply, and the test expects three plans.
    assertNotNull(await(() -> plans.getAdapter().getCount() == 3 ? plans : null));
    assertEquals("月度会员", ((ItemData) plans.getAdapter().getItem(0)).getName());

    // Clearing old toasts makes the wait below see only the payment answer.
    ShadowToast.reset();
    payScreen.findViewById(R.id.payText).performClick();
    ShadowLooper.idleMainLooper();
    // The payment choice is found by its label in the dialog's decor view, because the test has no
    // id for it.
    find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付宝支付").performClick();
    assertEquals("取消支付", await(ShadowToast::getTextOfLatestToast));
    assertFalse(LocalData.get().getUserInfo().isVip());
    // The server records each order in orders.json. Plan "1" with UNPAID shows that the order was
    // placed but never paid.
    String orders = new String(Files.readAllBytes(new File(server.store("api.example"), "orders.json").toPath()));
    assertTrue(orders.contains("\"plan\":\"1\"") && orders.contains("UNPAID"));
  }

  @Test
  public void feedbackIsKeptByTheServer() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Fragment 2 is the profile tab, which holds the feedback entry.
    main.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.feedbackLayout).performClick();
    FeedbackActivity feedback =
        Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    ((EditText) feedback.findViewById(R.id.feedbackContentEdit)).setText("字幕颜色能再多一些吗");
    ((EditText) feedback.findViewById(R.id.feedbackContactEdit)).setText("qq 12345");
    feedback.findViewById(R.id.feedbackSubmitText).performClick();

    // The screen closes only after the submission has been answered.
    assertTrue(await(feedback::isFinishing));
    assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    // The file is read as UTF-8 so the Chinese feedback text compares correctly.
    String kept = new String(Files.readAllBytes(new File(server.store("api.example"), "feedback.json").toPath()),
        StandardCharsets.UTF_8);
    assertTrue(kept.contains("字幕颜色能再多一些吗") && kept.contains("qq 12345"));
  }

  @Test
  public void moduleStateTurnsOnTheChatAndMomentsEntries() throws Exception {
    // videoTypes is a static list, so entries left by earlier tests are removed first. The grid
    // then shows these two only if the module answers add them back.
    VideoTypeList.videoTypes.removeIf(t -> t.code.equals("video_liaotian") || t.code.equals("video_pyq"));
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    View function = main.getSupportFragmentManager().getFragments().get(0).getView();
    View textToVoice = function.findViewById(R.id.text_to_voice);
    // The text-to-voice entry becomes visible once the server's module state has arrived.
    assertTrue(await(() -> textToVoice.getVisibility() == View.VISIBLE));
    GridView grid = function.findViewById(R.id.functionGrid);
    ArrayList<String> names = new ArrayList<>();
    // Each module's state arrives in its own answer.
    await(() -> {
      names.clear();
      for (int i = 0; i < grid.getAdapter().getCount(); i++) {
        names.add(((CategoryItem) grid.getAdapter().getItem(i)).title);
      }
      return names.contains("聊天视频") && names.contains("朋友圈视频");
    });
    // names.toString() is the failure message, so a failure shows what the grid actually held.
    assertTrue(names.toString(), names.contains("聊天视频") && names.contains("朋友圈视频"));
  }
}

/*
 * Checks the screens that list the content server's data, with a StandIn server answering: the
 * hand-draw courses, the home tab's effect row and a template made into a video, the template
 * picker (including after rotation), the face and material pages when the server has no categories
 * or the page is left early, a recent hand-draw element, a watermark font download, and song
 * searches. Before each test, a server is started, storage is granted and an expired user is set.
 * After each test, both engine keys are reset, LocalData is cleared and the server is stopped.
 * Screens are opened from the intent the previous screen started. Lists are read through rows,
 * which lays a RecyclerView out large and gathers its texts. filled waits until an adapter holds
 * the expected count.
 */
package com.solvalin.wordsaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.model.AeItem;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.CacheData;
import com.dalmeren.data.LocalData;
import com.dalmeren.effect.AEffectInfoActivity;
import com.dalmeren.handdraw.ElementSelectActivity;
import com.dalmeren.handdraw.HandrawCourseActivity;
import com.dalmeren.logo.LogoSettingsActivity;
import com.dalmeren.material.FaceFusionFragment;
import com.dalmeren.material.MaterialTemplateFragment;
import com.dalmeren.material.TemplateSelectActivity;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.SearchSongActivity;
import com.dalmeren.music.SongDetailActivity;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.adapter.SettingFontSelectAdapter;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansosdk.videoeditor.LanSoEditor;
import com.vecore.VECore;
import io.reactivex.plugins.RxJavaPlugins;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import music.LyricResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import server.StandIn;
import testsupport.PhoneSize;

/** The jobs that show the content server's lists (courses, effects, fonts, templates, songs), answered by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
  /**
   * One server per test, started in startServer and stopped in stopServer.
   */
  private StandIn server;

  @Before
  public void startServer() throws Exception {
    server = StandIn.start();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    // Every test starts signed in as user 1001 with status EXPIRED. The member search test
    // replaces this with NORMAL.
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"1001\",\"status\":\"EXPIRED\"}", UserInfo.class));
  }

  @After
  public void stopServer() {
    // Both keys are reset after every test, whether or not it accepted them, so an accepted key
    // never carries into the next test.
    VECore.acceptKeyForTest(false);
    LanSoEditor.acceptKeyForTest(false);
    // Clears the user, recent fonts and logo setting that tests write, so none of them leak into
    // the next test.
    LocalData.get().clear();
    server.stop();
  }

  /** Lets background work and the main looper run until the value is there (10 s at most). */
  private static <T> T await(Supplier<T> value) throws InterruptedException {
    // Up to 500 rounds of 20 ms sleep plus a looper idle each round, about 10 s in all. The value
    // is returned even if it is still null, so callers assert on it. Conditions are written as `?
    // true : null` because a false value is not null and would end the wait at once.
    for (int i = 0; i < 500 && value.get() == null; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    return value.get();
  }

  /** Lays the list out on a large screen and gives the texts its rows show. */
  private static List<String> rows(RecyclerView list) {
    // An exact 2160x4000 px layout makes the list create rows to fill that space, so every row
    // that fits in 4000 px becomes a child and is read.
    list.measure(View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 2160, 4000);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      texts(list.getChildAt(i), texts);
    }
    return texts;
  }

  private static void texts(View view, List<String> into) {
    // Only non-empty TextViews contribute. Groups are searched in child order, so texts come out
    // row by row, top to bottom.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      into.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), into);
      }
    }
  }

  private static RecyclerView filled(RecyclerView list, int count) throws InterruptedException {
    // The await only waits. The assertEquals that follows turns a timeout into a failure that
    // shows the actual count.
    await(() -> list.getAdapter().getItemCount() == count ? true : null);
    assertEquals(count, list.getAdapter().getItemCount());
    return list;
  }

  private static MainActivity main() {
    // visible() attaches the window so fragments lay out and clicks reach their views. Fragment 0
    // is the home tab and fragment 2 the profile tab.
    return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
  }

  @Test
  public void handDrawCourseListShowsTheCoursesAndTheCases() throws Exception {
    MainActivity main = main();
    main.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.handrawCourseLayout).performClick();
    Activity courses = VideoToolJobsTest.launch(main);
    assertEquals(HandrawCourseActivity.class, courses.getClass());

    // rows returns every non-empty text in order. Here that is one string per row, six in all.
    RecyclerView list = filled(courses.findViewById(R.id.recyclerView), 6);
    assertEquals(List.of("手绘教程", "手绘视频入门", "给画面配音", "手绘案例", "读书笔记", "产品介绍"), rows(list));
  }

  @Test
  public void functionTabEffectRowListsTheBookTemplates() throws Exception {
    View functions = main().getSupportFragmentManager().getFragments().get(0).getView();
    RecyclerView row = filled(functions.findViewById(R.id.recyclerView), 2);
    assertEquals(List.of("好书推荐", "读书笔记"), rows(row));
  }

  @Test
  public void templateFromTheEffectRowIsDownloadedAndMadeIntoAVideo() throws Exception {
    VECore.acceptKeyForTest(true);
    LanSoEditor.acceptKeyForTest(true);
    MainActivity main = main();
    // The result of rows is unused; the call lays the row out so that getChildAt(0) exists to
    // click.
    RecyclerView row = filled(main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView), 2);
    rows(row);
    row.getChildAt(0).performClick();
    Activity info = VideoToolJobsTest.launch(main);
    assertEquals(AEffectInfoActivity.class, info.getClass());
    AeItem template = (AeItem) info.getIntent().getSerializableExtra("ae");
    // The folder is derived from the template's id and source, the same way the app's FileManager
    // places it, so the check after the make tap can find the unpacked bg.mp4.
    File background = new File(FileManager.get().getAEFilePath(template.getId(), template.getSource()), "bg.mp4");
    DataSource bg = DataSource.toDataSource(background.getPath());
    // Registered before the tap because Robolectric's retriever returns no metadata for a path it
    // was not given. These are the duration, video flag and 72x128 size it will report for bg.mp4.
    ShadowMediaMetadataRetriever.addMetadata(bg, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    ShadowMediaMetadataRetriever.addMetadata(bg, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
    ShadowMediaMetadataRetriever.addMetadata(bg, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "72");
    ShadowMediaMetadataRetriever.addMetadata(bg, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "128");

    info.findViewById(R.id.makeButton).performClick();
    Intent edit = VideoToolJobsTest.awaitNext(info);
    // The editor's class is compared by name string and later loaded with Class.forName, so no
    // import of it is needed.
    assertEquals("com.dalmeren.bookae.BookNordaNixActivity", edit.getComponent().getClassName());
    assertTrue("the template's archive is unpacked", background.isFile());

    // Built from the started intent, so the editor receives the template's extras.
    Activity editor = Robolectric.buildActivity(Class.forName(edit.getComponent().getClassName()).asSubclass(Activity.class), edit)
        .setup().visible().get();
    editor.findViewById(R.id.rightText).performClick();
    Intent preview = VideoToolJobsTest.awaitNext(editor);
    assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
    // The preview's "path" extra must name a file that exists, which shows the export actually
    // wrote the video.
    assertTrue(new File(preview.getStringExtra("path")).isFile());
  }

  @Test
  public void templatePickerTabsAreTheServersCategoriesOfTheRequestedShape() throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    // A plain Activity is the caller, so startForResult has a screen to start from.
    TemplateSelectActivity.startForResult(host, 0, 0, 4118);
    Activity picker = VideoToolJobsTest.launch(host);
    ViewPager pages = picker.findViewById(R.id.viewpager);
    await(() -> pages.getAdapter() == null ? null : pages.getAdapter());
    // Page 0 is the picker's own tab. Index 1 holds the server's first category.
    assertEquals(2, pages.getAdapter().getCount());
    assertEquals("海报", pages.getAdapter().getPageTitle(1).toString());
  }

  @Test
  public void templatePickerTurnedListsItsCategoriesAndTemplatesAgain() throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    TemplateSelectActivity.startForResult(host, 0, 0, 4118);
    ActivityController<TemplateSelectActivity> picker =
        Robolectric.buildActivity(TemplateSelectActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible();
    ViewPager before = picker.get().findViewById(R.id.viewpager);
    await(() -> before.getAdapter());
    // "+land" turns the configuration to landscape, and configurationChange recreates the picker.
    // The new instance's pager must fill again and list the templates of page 1.
    RuntimeEnvironment.setQualifiers("+land");
    ViewPager pages = picker.configurationChange().visible().get().findViewById(R.id.viewpager);
    await(() -> pages.getAdapter());
    assertEquals("海报", pages.getAdapter().getPageTitle(1).toString());
    pages.setCurrentItem(1);
    // instantiateItem returns the fragment already made for page 1, which gives the test access to
    // its listView.
    RecyclerView list = ((BaseFragment) pages.getAdapter().instantiateItem(pages, 1)).getView().findViewById(R.id.listView);
    rows(filled(list, 2));
  }

  /** A screen of the app holding one of the material pages, which need a BaseActivity as their host. */
  public static class MaterialHost extends BaseActivity {
    /**
     * Left empty: the host adds no views of its own, and pages are added to android.R.id.content.
     */
    @Override
    protected void initViews() {
    }
  }

  /** The content server has no categories of this kind (face, material) to list. */
  private void noCategories(String kind) throws Exception {
    // The server's JSON for the kind is read, its "categories" are replaced with an empty array,
    // and the copy is written under server.store for that host, so this test's server lists no
    // categories.
    File given = new File(StandIn.DATA, "www.contentbackend.example/" + kind + ".json");
    JsonObject lists = JsonParser.parseString(new String(Files.readAllBytes(given.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    lists.add("categories", new JsonArray());
    File kept = new File(server.store("www.contentbackend.example"), kind + ".json");
    // The store folder may not exist yet.
    kept.getParentFile().mkdirs();
    Files.write(kept.toPath(), lists.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** Opens the page in a new host screen and gives its tabs once they are filled. */
  private static ViewPager tabsOf(BaseFragment page, int pager) throws InterruptedException {
    MaterialHost host = Robolectric.buildActivity(MaterialHost.class).setup().visible().get();
    // commitNow creates the page's view immediately. A second of looper time then lets delayed
    // work run, such as the template page's request 400 ms after it opens.
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    ViewPager tabs = page.getView().findViewById(pager);
    await(() -> tabs.getAdapter());
    return tabs;
  }

  @Test
  public void faceScreenWithNoServerCategoriesOpensOnItsHotTab() throws Exception {
    noCategories("face");
    // The static cache is cleared so the page asks the server instead of reusing categories from
    // another test.
    CacheData.faceFusionCategories = null;
    for (int open = 0; open < 2; open++) { // the second time from the two tabs kept
      ViewPager tabs = tabsOf(new FaceFusionFragment(), R.id.face_viewPager);
      // Without server categories the page still has two tabs and opens on the hot one. On the
      // second pass the cache filled by the first pass is used, and the result must be the same.
      assertEquals(2, tabs.getAdapter().getCount());
      assertEquals("热门", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()).toString());
    }
  }

  @Test
  public void templateScreenWithNoServerCategoriesOpensOnItsRecentTab() throws Exception {
    noCategories("material");
    CacheData.materialTemplateCategories = null;
    ViewPager tabs = tabsOf(new MaterialTemplateFragment(), R.id.template_viewPager);
    // The material page keeps a single tab, its recent one.
    assertEquals(1, tabs.getAdapter().getCount());
    assertEquals("最近使用", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()).toString());
  }

  @Test
  public void templateScreenOpensOnTheServersFirstCategoryAndShowsItsTemplates() throws Exception {
    CacheData.materialTemplateCategories = null;
    ViewPager tabs = tabsOf(new MaterialTemplateFragment(), R.id.template_viewPager);
    // The cached arrays hold the local tab at index 0, so the server's first category is at index
    // 1. That is the page opened on, and its fragment is fetched for the list.
    assertEquals("海报", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()).toString());
    RecyclerView list = ((BaseFragment) tabs.getAdapter().instantiateItem(tabs, 1)).getView().findViewById(R.id.listView);
    rows(filled(list, 2));
    // The row's imageView is checked on row 1.
    assertNotNull(list.getChildAt(1).findViewById(R.id.imageView));
  }

  /**
   * Opens the page in a new host screen, leaves it after the given time (before the main thread runs anything more),
   * then lets the page's pending work run until the answer is there; gives what went uncaught (an app crash).
   */
  private static List<Throwable> leftAfter(BaseFragment page, long shownMillis, Supplier<Object> answer) throws InterruptedException {
    List<Throwable> crashes = new ArrayList<>();
    // Errors that RxJava cannot deliver to a subscriber go to this global handler. Collecting them
    // here shows work that failed after the page was gone. The handler is reset in finally so
    // other tests get the default behaviour back.
    RxJavaPlugins.setErrorHandler(crashes::add);
    try {
      MaterialHost host = Robolectric.buildActivity(MaterialHost.class).setup().visible().get();
      host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
      // With 0, the page is removed straight after commitNow, before any posted work runs.
      if (shownMillis > 0) {
        ShadowLooper.idleMainLooper(shownMillis, TimeUnit.MILLISECONDS);
      }
      host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
      // After the answer arrives, another second of looper time lets late callbacks reach the
      // removed page.
      await(answer);
      ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    } finally {
      RxJavaPlugins.setErrorHandler(null);
    }
    return crashes;
  }

  @Test
  public void faceScreenLeftBeforeItsCategoriesAnswerKeepsThemWithoutACrash() throws Exception {
    CacheData.faceFusionCategories = null;
    // The answer is the cache being filled: the request completes and stores its categories, with
    // no crash, even though the page left at once.
    assertEquals(List.of(), leftAfter(new FaceFusionFragment(), 0, () -> CacheData.faceFusionCategories));
    assertEquals("热门", CacheData.faceFusionCategories[1]);
  }

  @Test
  public void templateScreenLeftBeforeItsCategoriesAnswerKeepsThemWithoutACrash() throws Exception {
    CacheData.materialTemplateCategories = null;
    // The categories are asked for 400 ms after the screen opens.
    assertEquals(List.of(), leftAfter(new MaterialTemplateFragment(), 400, () -> CacheData.materialTemplateCategories));
    assertEquals("海报", CacheData.materialTemplateCategories[1]);
  }

  @Test
  public void templateScreenLeftWithin400MsOfOpeningDoesNotCrash() throws Exception {
    // The cache is preset, so no request is needed. Leaving at 0 ms tests only the delayed step
    // pending at removal, and the answer returns true immediately.
    CacheData.materialTemplateCategories = new String[] {"最近使用", "海报"};
    assertEquals(List.of(), leftAfter(new MaterialTemplateFragment(), 0, () -> true));
  }

  @Test
  public void recentHandDrawElementShowsItsPreviewFromTheCdn() throws Exception {
    // A copy named 401.png in the element folder becomes the newest recent element, shown first in
    // the list.
    File dir = new File(FileManager.get().getResource("hand_draw_element"));
    dir.mkdirs();
    Files.copy(new File(StandIn.DATA, "cdn.example/files/picture.png").toPath(), new File(dir, "401.png").toPath());
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    ElementSelectActivity.start(host, 4102);
    RecyclerView list = VideoToolJobsTest.launch(host).findViewById(R.id.listView);
    rows(list); // newest first: the element just added

    ImageView preview = list.getChildAt(0).findViewById(R.id.imageView);
    TextView use = list.getChildAt(0).findViewById(R.id.useButton);
    // Waits until the button shows the label it is compared with or the preview is no longer the
    // placeholder resource. The assertions that follow need the preview loaded and the button text
    // empty.
    await(() -> "删除".contentEquals(use.getText())
        || shadowOf(preview.getDrawable()).getCreatedFromResId() != R.drawable.placeholder_default_big ? true : null);
    assertEquals("the preview https://cdn.example/401.png.png loads", "", use.getText().toString());
    Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
    int[] pixels = new int[shown.getWidth() * shown.getHeight()];
    shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
    // Scans every pixel for the exact value 0xFF3F7FBF, which the loaded preview must contain.
    assertTrue("the stand-in's preview picture is shown", Arrays.stream(pixels).anyMatch(p -> p == 0xFF3F7FBF));
    // The folder outlives the test (ElementSelectActivityTest counts what it holds).
    new File(dir, "401.png").delete();
  }

  @Test
  public void watermarkFontIsPickedFromTheServersFontListAndDownloaded() throws Exception {
    MainActivity main = main();
    main.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.waterMarkLayout).performClick();
    Activity logo = VideoToolJobsTest.launch(main);
    assertEquals(LogoSettingsActivity.class, logo.getClass());
    // Switching the watermark on needs the prompt confirmed. The custom and text options are then
    // turned on so that tapping the text opens its menu.
    logo.findViewById(R.id.switchView).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();
    logo.findViewById(R.id.customSwitchView).performClick();
    logo.findViewById(R.id.textWaterMarkCbox).performClick();
    logo.findViewById(R.id.waterMarkText).performClick();

    ViewGroup menu = logo.findViewById(R.id.menuContentLayout);
    // The font list sits somewhere under menuContentLayout. Every RecyclerView found there is
    // checked for the font adapter with three items.
    RecyclerView fonts = await(() -> {
      List<RecyclerView> found = new ArrayList<>();
      lists(menu, found);
      for (RecyclerView list : found) {
        if (list.getAdapter() instanceof SettingFontSelectAdapter && list.getAdapter().getItemCount() == 3) {
          return list; // the "none" entry and the server's two fonts
        }
      }
      return null;
    });
    assertNotNull(fonts);
    rows(fonts);
    File font = new File(FileManager.get().getResource("DejaVuSansMono-BoldOblique.ttf"));
    // Child 0 is the "none" entry, so child 1 is the server's first font.
    fonts.getChildAt(1).performClick();
    // Once downloaded, the font is reported as picked: the font list records it as a recent font.
    assertNotNull("the downloaded font is chosen", await(() -> LocalData.get().getRecentFontList().stream()
        .anyMatch(recent -> font.getPath().equals(recent.getBackground().getPath())) ? true : null));
    // The exact byte count, so a partial download fails.
    assertEquals(254960, font.length());
    logo.findViewById(R.id.rightText).performClick();
    // rightText saves the settings, and the chosen font's path must be stored as the logo's text
    // font.
    assertEquals(font.getPath(), LocalData.get().getLogoSetting().getTextFont());
  }

  private static void lists(View view, List<RecyclerView> into) {
    // A found RecyclerView is not searched further, so lists nested inside one are not collected.
    if (view instanceof RecyclerView) {
      into.add((RecyclerView) view);
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        lists(((ViewGroup) view).getChildAt(i), into);
      }
    }
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void songSearchFindsTheLyricsOfBothServicesAndOpensOne() throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    SearchSongActivity.start(host, VideoToolJobsTest.video(), null);
    Activity search = VideoToolJobsTest.launch(host);
    EditText input = search.findViewById(R.id.input);
    // The clear button must empty the field before the real search is typed.
    input.setText("太阳");
    PhoneSize.tap(search.findViewById(R.id.clearIv));
    assertEquals("", input.getText().toString());
    input.setText("月亮");
    PhoneSize.tap(search.findViewById(R.id.searchTv));

    RecyclerView songs = filled(search.findViewById(R.id.recyclerView), 2);
    // Both rows show the same text, one row per service searched.
    assertEquals(List.of("月亮船-晚风", "月亮船-晚风"), rows(songs));
    songs.getChildAt(1).performClick();
    // The detail screen is checked only through its intent: the "song" extra must carry the chosen
    // result's lyric.
    Intent detail = shadowOf(search).getNextStartedActivity();
    assertEquals(SongDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertTrue(((LyricResult.SongItem) detail.getSerializableExtra("song")).lyric.startsWith("[00:00.00]月亮照着窗台"));
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void aMembersMusicSearchShowsItsTipThenTheFoundSong() throws Exception {
    // NORMAL replaces the EXPIRED status set in startServer.
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"1001\",\"status\":\"NORMAL\"}", UserInfo.class));
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    MusicSelectActivity.startForResult(host, false, 1);
    Activity songs = VideoToolJobsTest.launch(host);
    PhoneSize.tap(songs.findViewById(R.id.searchText));
    Activity search = VideoToolJobsTest.launch(songs);
    PhoneSize.assertShown(search, R.id.tipText);
    ((EditText) search.findViewById(R.id.searchEdit)).setText("月亮");
    PhoneSize.tap(search.findViewById(R.id.searchTv));

    ListView found = search.findViewById(R.id.listView);
    // This result list is a ListView, so it is read by its laid-out children rather than through
    // rows.
    await(() -> found.getChildCount() == 1 ? true : null);
    assertEquals("月亮船", ((TextView) found.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    PhoneSize.assertShown(search, R.id.listView, R.id.tv_name, R.id.smartRefreshView);
  }

  @Test
  public void aSecondSongSearchFromTheFieldListsItsSongs() throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    SearchSongActivity.start(host, VideoToolJobsTest.video(), null);
    Activity search = VideoToolJobsTest.launch(host);
    ((EditText) search.findViewById(R.id.input)).setText("月亮");
    search.findViewById(R.id.searchTv).performClick();
    RecyclerView songs = filled(search.findViewById(R.id.recyclerView), 2);
    assertEquals(List.of("月亮船-晚风", "月亮船-晚风"), rows(songs));

    ((EditText) search.findViewById(R.id.input)).setText("春天");
    search.findViewById(R.id.searchTv).performClick();
    // rows lays the list out again each round, so new texts appear as the adapter changes. The
    // wait ends when the second search's song shows, and the following assertion checks that the
    // first search's rows are gone.
    await(() -> rows(songs).contains("春天的歌-小溪") ? true : null);
    assertEquals(List.of("春天的歌-小溪", "春天的歌-小溪"), rows(songs));
  }
}

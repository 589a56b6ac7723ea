/*
 * Hosts a tabbed settings panel. The constructor inflates a layout holding a TabLayout, a
 * ViewPager, a confirm label and a hint label, and each setUpFor method fills the pager with
 * BaseView pages for one editing task. Every setup method stores the caller's
 * SettingChangedListener and hands it to each page; the book-page setup hands its pages a local
 * relay instead. It then wraps the pages in a SettingViewPagerAdapter, keeps every page alive and
 * copies each page's title onto its tab. Tapping the confirm label reports code -1 with null data.
 * setAvType and setFilterEnabled are read only by setUpForBackground, so they must be called
 * before it.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.widget.book.BookPageInfo;
import com.valnero.animation.widget.material.img.DongHuaRoleDrawUnit;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.SettingChangedListener;

/**
 * Meant to receive one setup call after construction. Several setup methods append to the shared
 * views field instead of building a local list, and that field is never cleared.
 */
public class SettingBackgroundView extends FrameLayout {
	/**
	 * Bound in initViews from the inflated layout. Every setup method dereferences these without a
	 * null check, so setup must come after construction.
	 */
	TabLayout tabLayout;
	ViewPager viewPager;
	TextView confirmText;
	/**
	 * Shared page list, used only by the setup methods that do not declare a local list. Since
	 * nothing clears it, pages left by an earlier call on the same instance stay in front of the
	 * new ones in the pager.
	 */
	List<BaseView> views=new ArrayList<BaseView>();
	/**
	 * The click handler from initViews reads this field at tap time, so it reports to whichever
	 * listener the most recent setup call stored. The handler installed by setUpForBookPage uses
	 * its own captured parameter instead.
	 */
	SettingChangedListener listener;
	/**
	 * Same object the view was built with. It is passed to every page, and the image-page setups
	 * cast it to FragmentActivity.
	 */
	Context context;
	/**
	 * When true, setUpForBackground appends a filter page as its last tab. It changes only through
	 * setFilterEnabled.
	 */
	private boolean filterEnabled=false;
	/**
	 * Starts at -1. setUpForBackground compares it with AV.TYPE_MUSIC to decide whether a 3D page
	 * goes first.
	 */
	private int avType=-1;
	
	/**
	 * Builds the comma-separated code string handed to SettingStyleFragment from the line's flags:
	 * slant 3, bold 2, positive border width 1, positive shadow radius 4, underline 5, vertical 6.
	 * Codes follow this check order and are not sorted, so a slanted, bold line with a shadow
	 * yields "3,2,4". A line with none of these yields an empty string.
	 */
	private String styleCodes(LineInfo info){
		ArrayList<Integer> codes=new ArrayList<>();
		if(info.isSlant()){
			codes.add(3);
		}
		if(info.isBold()){
			codes.add(2);
		}
		// Border and shadow count only when strictly positive, so a width or radius of 0 adds no
		// code.
		if(info.getBorderWidth()>0){
			codes.add(1);
		}
		if(info.getShadowRadius()>0){
			codes.add(4);
		}
		if(info.isUnderlined()){
			codes.add(5);
		}		
		if(info.isVertical()){
			codes.add(6);
		}
		
		String style="";
		// A separator is written before every code except the first, so the result never starts or
		// ends with a comma.
		for(int i=0;i<codes.size();i++){
			if(i>0)style+=",";
			style+=codes.get(i);
		}
		return style;
	}
	
	/**
	 * Instances created from code pass null attributes and default style 0 down the chain, so
	 * every constructor ends in initViews.
	 */
	public SettingBackgroundView(@NonNull Context context) {
		this(context,null);
	}
	
	public SettingBackgroundView(@NonNull Context context,  @Nullable AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	/**
	 * The only constructor that does work. The child views are inflated and bound here, before any
	 * setup method can run.
	 */
	public SettingBackgroundView(@NonNull Context context,  @Nullable AttributeSet attrs,  int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}
	
	/**
	 * Inflates subview_background_setting with this view as the root, so the layout's children
	 * attach directly under this FrameLayout. The children are then looked up by id, including
	 * aiHint, whose field is declared further down.
	 */
	public void initViews(Context context){
		this.context=context;
		inflate(context, R.layout.subview_background_setting, this);
		aiHint=findViewById(R.id.ai_hint);
		tabLayout=findViewById(R.id.tabLayout);
		viewPager=findViewById(R.id.viewPager);
		confirmText=(TextView)findViewById(R.id.confirmText);
		// Default confirm action. setUpForBookPage replaces it with a handler that reports the
		// buffered durations first.
		confirmText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no setup call yet, listener is null and the tap does nothing.
				if(listener!=null)listener.onSettingChanged(-1,null );
			}
		});
	}
	
	/**
	 * Background panel that always includes the dissolve page.
	 */
	public void setUpForDefaultBackground(SettingChangedListener listener, Map<String,String> srConfig) {
		setUpForBackground(listener,srConfig,true);
	}
	
	/**
	 * Tab order: a 3D page first when avType equals AV.TYPE_MUSIC, then solid color, video, image
	 * and animated pages, then the dissolve page when isAddDuowei is true and the filter page when
	 * filterEnabled is true. For example, a music type with isAddDuowei true and filtering off
	 * gives six tabs with 3D first. Pages are appended to the shared views field.
	 */
	public void setUpForBackground(SettingChangedListener listener, Map<String,String> srConfig,boolean isAddDuowei) {
		// A null config becomes an empty map, so each srConfig.get below returns null instead of
		// throwing, and those pages are built with null as their saved value.
		if(srConfig==null)srConfig=new HashMap<>();
		this.listener=listener;
		SettingGif3DFragment srbgfragment0=null;
		if(avType==AV.TYPE_MUSIC){
			// The keys bg_gif_3d, bg_color, bg_gif, bg_rong and bg_filter pick the saved values
			// that seed the matching pages. The video and image pages are built without one.
			srbgfragment0=new SettingGif3DFragment(context,srConfig.get("bg_gif_3d"));
			srbgfragment0.setSettingChangedListener(listener);
			srbgfragment0.setTitle("3D环绕");
			views.add(srbgfragment0);
		}
		SettingColorFragment srbgfragment1=new SettingColorFragment(context,srConfig.get("bg_color"));
		srbgfragment1.setSettingChangedListener(listener);
		srbgfragment1.setTitle("纯背景");
		views.add(srbgfragment1);
		
		SettingVideoFragment srbgfragment4=new SettingVideoFragment(context);
		srbgfragment4.setSettingChangedListener(listener);
		srbgfragment4.setTitle("视频");
		views.add(srbgfragment4);

		// The cast requires the view's context to be a FragmentActivity. Any other context throws
		// ClassCastException here, before the later pages are added.
		SettingImageFragment srbgfragment2=new SettingImageFragment((FragmentActivity)context);
		srbgfragment2.setSettingChangedListener(listener);
		srbgfragment2.setTitle("图背景");
		views.add(srbgfragment2);

		SettingGifFragment srbgfragment3=new SettingGifFragment(context,srConfig.get("bg_gif"));
		srbgfragment3.setSettingChangedListener(listener);
		srbgfragment3.setTitle("动背景");
		views.add(srbgfragment3);
		if(isAddDuowei) {
			SettingDissovleFragment srbgfragment5 = new SettingDissovleFragment(context, srConfig.get("bg_rong"));
			srbgfragment5.setSettingChangedListener(listener);
			srbgfragment5.setTitle("溶图");
			views.add(srbgfragment5);
		}
		if(filterEnabled){
			SettingFilterBackgroundFragment srbgfragment6=new SettingFilterBackgroundFragment(context,srConfig.get("bg_filter"));
			srbgfragment6.setSettingChangedListener(listener);
			srbgfragment6.setTitle("滤镜");
			// The filter index is set to 0 after the page has been built from the bg_filter value.
			srbgfragment6.setFilterIndex(0);
			views.add(srbgfragment6);
		}
		// Every setup method ends with the same steps: build an adapter over the page list, attach
		// it, and set the offscreen limit to the page count so no page is destroyed when tabs
		// change. Then link the tabs to the pager and overwrite each tab's text with its page
		// title.
		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		// Must run after setupWithViewPager, because that call rebuilds the tabs from the adapter
		// with one tab per page, so getTabAt(i) exists for every page index.
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}
	/**
	 * Buffered page duration and transition duration in microseconds. setUpForBookPage seeds them
	 * from the page, its relay listener overwrites them on edits, and the confirm handler reports
	 * them.
	 */
	private long durationUs;
	private long animationUs;
	/**
	 * Each flag records which of the paired codes last set its value, and the confirm handler
	 * reports the same code back.
	 */
	private boolean durationAlt=false;
	private boolean animationAlt=false;
	/**
	 * Book-page panel whose two pages do not reach the caller directly. Their edits go to a local
	 * relay that buffers values in the fields above, and only a confirm tap forwards them. This
	 * method uses a local list, so the shared views field is left unchanged.
	 */
	public void setUpForBookPage(BookPageInfo pageInfo, SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<BaseView>();
		durationUs=pageInfo.getDurationUs();
		// The flags are reset on every setup, so confirming without any edit reports 138 and 140
		// carrying the page's own durations.
		durationAlt=false;
		animationUs=pageInfo.getAnimationUs();
		animationAlt=false;
		// Replaces the initViews handler. This one captures the listener parameter, so later setup
		// calls that change this.listener do not change where this handler reports.
		this.confirmText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener!=null) {
					// 138/139 report the page duration, 140/141 the transition duration; the odd code is sent when the alternate flag is set
					if(durationAlt)listener.onSettingChanged(139,durationUs);
					else listener.onSettingChanged(138,durationUs);
					
					if(animationAlt)listener.onSettingChanged(141,animationUs);
					else listener.onSettingChanged(140,animationUs);
					// The done signal comes after both durations, so the receiver already holds
					// the new values when it sees -1.
					listener.onSettingChanged(-1,null);
				}
			}
		});
		// Relay for the two book-page tabs. Each case unboxes data as a Long into a primitive
		// field, so a null or non-Long value throws. Codes outside 138 to 141 are ignored, and
		// nothing reaches the outer listener until confirm.
		SettingChangedListener l=new SettingChangedListener(){
			@Override
			public void onSettingChanged(int code, Object data) {
				switch (code){
					case 138:
						SettingBackgroundView.this.durationUs=(Long) data;
						SettingBackgroundView.this.durationAlt=false;
						break;
					case 139:
						SettingBackgroundView.this.durationUs=(Long) data;
						SettingBackgroundView.this.durationAlt=true;
						break;
					case 140:
						SettingBackgroundView.this.animationUs=(Long) data;
						SettingBackgroundView.this.animationAlt=false;
						break;
					case 141:
						SettingBackgroundView.this.animationUs=(Long) data;
						SettingBackgroundView.this.animationAlt=true;
						break;
				}
			}
		};

		SettingBookPageDurationFragment durationFragment=new SettingBookPageDurationFragment(context);
		// The pages start from the same pageInfo values that were copied into the buffer fields,
		// so page display and buffered state agree until the first edit.
		durationFragment.setData(pageInfo.getDurationUs());
		durationFragment.setSettingChangedListener(l);
		durationFragment.setTitle("分页时长");
		views.add(durationFragment);
		
		SettingBookPageAnimationFragment animaFragment=new SettingBookPageAnimationFragment(context);
		animaFragment.setData(pageInfo.getAnimationUs());
		animaFragment.setSettingChangedListener(l);
		animaFragment.setTitle("转场时长");
		views.add(animaFragment);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}


	/**
	 * Two pages seeded from the caller's ratio and layout type, built in a local list.
	 * getContext() returns the context passed at construction, the same one held in the context
	 * field.
	 */
	public void setUpForPicDuoLian(int layoutRatio, int layoutManageType, SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<BaseView>();
		SettingPicDuoLianScaleFragment scaleFragment=new SettingPicDuoLianScaleFragment(getContext(),layoutRatio);
		scaleFragment.setTitle("比例");
		scaleFragment.setSettingChangedListener(listener);
		views.add(scaleFragment);
		SettingPicDuoLianGongGeFragment gongGeFragment=new SettingPicDuoLianGongGeFragment(getContext(),layoutManageType);
		gongGeFragment.setTitle("宫格");
		gongGeFragment.setSettingChangedListener(listener);
		views.add(gongGeFragment);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Builds the full line-style panel of fourteen tabs in a local list. The alignment, style,
	 * animation, emoji and four gesture pages are seeded from lineInfo. The font, color,
	 * multi-color, gradient, word-style and border pages receive no values from the line here.
	 */
	public void setUpForLineStyle(LineInfo lineInfo, SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<BaseView>();
		SettingMultiLineAlignFragment frg0=new SettingMultiLineAlignFragment(context);
		// Vertical lines pass alignY and horizontal lines pass alignX, so the alignment page gets
		// the axis that matches the text direction. Line margin, word margin and text size are
		// copied as they are.
		frg0.setSettingChangedListener(listener);frg0.setLineAlign(lineInfo.isVertical()?lineInfo.getAlignY():lineInfo.getAlignX());frg0.setLineMargin(lineInfo.getLineMargin());frg0.setWordMargin(lineInfo.getWordMargin());frg0.setTextSize(lineInfo.getTextSize());frg0.setTitle("对齐");views.add(frg0);
		SettingFontFragment fontFragment=new SettingFontFragment(context);fontFragment.setSettingChangedListener(listener);fontFragment.setTitle("字体");views.add(fontFragment);
		SettingColorFragment colorFragment=new SettingColorFragment(context);colorFragment.setSettingChangedListener(listener);colorFragment.setTitle("颜色");views.add(colorFragment);
		SettingMultiColorStyleFragment f3=new SettingMultiColorStyleFragment(context);f3.setSettingChangedListener(listener);f3.setTitle("彩色");views.add(f3);
		SettingGradientFragment frg0_3=new SettingGradientFragment(context);frg0_3.setSettingChangedListener(listener);frg0_3.setTitle("渐变");views.add(frg0_3);
		SettingTextWordStyleFragment f2=new SettingTextWordStyleFragment(context);f2.setSettingChangedListener(listener);f2.setTitle("花样字幕");views.add(f2);
		// Unlike setupBorder, this border page is not given the line's border width or color.
		SettingTextBorderFragment borderFragment=new SettingTextBorderFragment(context);borderFragment.setSettingChangedListener(listener);borderFragment.setTitle("描边");views.add(borderFragment);
		// styleCodes turns the line's flags into the comma-separated codes this page starts with.
		SettingStyleFragment styleFragment=new SettingStyleFragment(context,styleCodes(lineInfo ));styleFragment.setSettingChangedListener(listener);styleFragment.setTitle("样式");views.add(styleFragment);
		SettingSingleLineEffectFragment frg1=new SettingSingleLineEffectFragment(context);frg1.setData(lineInfo.getAnimationType());frg1.setSettingChangedListener(listener);frg1.setTitle("动画");views.add(frg1);
		SettingEmojiFragment emojeFragment=new SettingEmojiFragment(context);
		emojeFragment.setSettingChangedListener(listener);
		emojeFragment.setIconSize(lineInfo.getJumpIconSize());
		emojeFragment.setEmojiPath(lineInfo.getEmojiPath());
		emojeFragment.setTitle("音符跳动");views.add(emojeFragment);
		SettingHandDrawGestureFragment handDrawGestureFragment=new SettingHandDrawGestureFragment(context);
		handDrawGestureFragment.showGlobalGestures();
		// A line with no gesture info uses id 0. The same id and size are passed to all four
		// gesture pages below.
		int gestureID=lineInfo.getGestureInfo()!=null?lineInfo.getGestureInfo().getId():0;
		float gestureSize=lineInfo.getGestureSize();
		handDrawGestureFragment.restoreState(gestureID, gestureSize);
		handDrawGestureFragment.setSettingChangedListener(listener);
		handDrawGestureFragment.setTitle("手形手势");views.add(handDrawGestureFragment);
		SettingPlantHandDrawGestureFragment phf=new SettingPlantHandDrawGestureFragment(context);
		phf.setGesture(gestureID, gestureSize);
		phf.setSettingChangedListener(listener);
		phf.setTitle("植物画笔");views.add(phf);
		SettingPenHandDrawGestureFragment pen=new SettingPenHandDrawGestureFragment(context);
		pen.setGesture(gestureID,gestureSize);
		pen.setSettingChangedListener(listener);
		pen.setTitle("普通画笔");views.add(pen);
		SettingBirdHandDrawGestureFragment bird=new SettingBirdHandDrawGestureFragment(context);
		bird.setGesture(gestureID,gestureSize);
		bird.setSettingChangedListener(listener);
		bird.setTitle("鸟类画笔");views.add(bird);
		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Builds the last six pages of setUpForLineStyle, namely the animation, emoji and four gesture
	 * pages, seeded the same way and in the same order.
	 */
	public void setUpForLineEffect(LineInfo lineInfo, SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<BaseView>();
		SettingSingleLineEffectFragment frg1=new SettingSingleLineEffectFragment(context);frg1.setData(lineInfo.getAnimationType());frg1.setSettingChangedListener(listener);frg1.setTitle("动画");views.add(frg1);
		SettingEmojiFragment emojeFragment=new SettingEmojiFragment(context);
		emojeFragment.setSettingChangedListener(listener);
		emojeFragment.setIconSize(lineInfo.getJumpIconSize());
		emojeFragment.setEmojiPath(lineInfo.getEmojiPath());
		emojeFragment.setTitle("音符跳动");views.add(emojeFragment);
		SettingHandDrawGestureFragment handDrawGestureFragment=new SettingHandDrawGestureFragment(context);
		handDrawGestureFragment.showGlobalGestures();
		// Same null handling as the line-style panel: no gesture info means id 0.
		int gestureID=lineInfo.getGestureInfo()!=null?lineInfo.getGestureInfo().getId():0;
		float gestureSize=lineInfo.getGestureSize();
		handDrawGestureFragment.restoreState(gestureID, gestureSize);
		handDrawGestureFragment.setSettingChangedListener(listener);
		handDrawGestureFragment.setTitle("手形手势");views.add(handDrawGestureFragment);

		SettingPlantHandDrawGestureFragment phf=new SettingPlantHandDrawGestureFragment(context);
		phf.setGesture(gestureID, gestureSize);
		phf.setSettingChangedListener(listener);
		phf.setTitle("植物画笔");views.add(phf);

		SettingPenHandDrawGestureFragment pen=new SettingPenHandDrawGestureFragment(context);
		pen.setGesture(gestureID,gestureSize);
		pen.setSettingChangedListener(listener);
		pen.setTitle("普通画笔");views.add(pen);

		SettingBirdHandDrawGestureFragment bird=new SettingBirdHandDrawGestureFragment(context);
		bird.setGesture(gestureID,gestureSize);
		bird.setSettingChangedListener(listener);
		bird.setTitle("鸟类画笔");views.add(bird);
		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Appends the spacing page, seeded with lineSpace, to the shared views field rather than a
	 * local list.
	 */
	public void setUpForMomentsPadding(SettingChangedListener listener, float lineSpace) {
		this.listener=listener;
		SettingMomentsPaddingFragment momentsPaddingFragment = new SettingMomentsPaddingFragment(context);
		momentsPaddingFragment.setSettingChangedListener(listener);
		momentsPaddingFragment.setData(lineSpace);
		momentsPaddingFragment.setTitle("间距调整");
		this.views.add(momentsPaddingFragment);

		SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for (int i = 0; i < views.size(); i++) {
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Emoji style panel without the prelude caption page.
	 */
	public void setUpForEmojiStyle(LineInfo lineInfo, SettingChangedListener listener, String title, String border) {
		this.setUpForEmojiStyleWithCaption(lineInfo,listener,title,border,false);
	}

	/**
	 * The caller supplies the titles of the first two tabs. Color and border values come from the
	 * emoji fields of lineInfo, and the caption page is added as a third tab only when the flag is
	 * true.
	 */
	public void setUpForEmojiStyleWithCaption(LineInfo lineInfo, SettingChangedListener listener, String title, String border,boolean showShowHidePreludeCaptionFragment) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<BaseView>();
		SettingChangeColorFragment colorFragment=new SettingChangeColorFragment(context);colorFragment.setSettingChangedListener(listener);colorFragment.setData(lineInfo.getEmojiColor());colorFragment.setTitle(title);views.add(colorFragment);
		SettingTextBorderFragment borderFragment=new SettingTextBorderFragment(context);borderFragment.setBorderValues(lineInfo.getEmojiBorderWidth(), lineInfo.getEmojiBorderColor());borderFragment.setSettingChangedListener(listener);borderFragment.setTitle(border);views.add(borderFragment);
		if(showShowHidePreludeCaptionFragment){
			// The page is built with the line's current prelude caption setting.
			SettingShowHidePreludeCaptionFragment t=new SettingShowHidePreludeCaptionFragment(getContext(),lineInfo.isPreludeShowCaption());
			t.setTitle("前奏显/隐字幕");
			t.setSettingChangedListener(listener);
			views.add(t);
		}
		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Read only by setUpForBackground, so a change after that call does not alter pages already
	 * built.
	 */
	public void setAvType(int avType) {
		this.avType=avType;
	}

	/**
	 * Appends a single 3D page to the shared views field. Unlike the background panel, it is added
	 * whatever avType holds.
	 */
	public void setUpFor3DHuanRao(SettingChangedListener listener) {
		this.listener=listener;
		SettingGif5s3DFragment  srbgfragment0=new SettingGif5s3DFragment(context);
		srbgfragment0.setSettingChangedListener(listener);
		srbgfragment0.setTitle("3D环绕");
		views.add(srbgfragment0);
		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * One template page in a local list, built with getContext().
	 */
	public void setUpForBookTemplate(SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<>();
		BaseView bookTemplateFragment=new SettingBookTemplateFragment(getContext());
		bookTemplateFragment.setTitle("书单模板");
		bookTemplateFragment.setSettingChangedListener(listener);
		views.add(bookTemplateFragment);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * One solid-color page in a local list, built without a saved value.
	 */
	public void setUpForColorBg(SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<BaseView>();
		BaseView srbgfragment1=new SettingColorFragment(context);
		srbgfragment1.setSettingChangedListener(listener);
		srbgfragment1.setTitle("纯背景");
		views.add(srbgfragment1);
		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}


	/**
	 * Appends a color page and an image page to the shared views field. The image page needs the
	 * context to be a FragmentActivity.
	 */
	public void setUpForDongHuaBg(SettingChangedListener listener) {
		this.listener=listener;
		SettingColorFragment srbgfragment1=new SettingColorFragment(context);
		srbgfragment1.setSettingChangedListener(listener);
		srbgfragment1.setTitle("纯背景");
		views.add(srbgfragment1);
		SettingImageFragment srbgfragment2=new SettingImageFragment((FragmentActivity)context);
		srbgfragment2.setSettingChangedListener(listener);
		srbgfragment2.setTitle("图背景");
		views.add(srbgfragment2);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * The filter page is built with a null saved value, and its index is not set here, unlike in
	 * setUpForBackground.
	 */
	public void setUpForFilter(SettingChangedListener listener) {
		this.listener=listener;

		SettingFilterBackgroundFragment srbgfragment6=new SettingFilterBackgroundFragment(context,null);
		srbgfragment6.setSettingChangedListener(listener);
		srbgfragment6.setTitle("滤镜");
		views.add(srbgfragment6);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * One image page in a local list. getContext() is cast to FragmentActivity, so the same
	 * context rule applies.
	 */
	public void setUpForHuaiJiuBg(SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<>();
		BaseView imageFragment=new SettingImageFragment((FragmentActivity)getContext());
		imageFragment.setTitle("图背景");
		imageFragment.setSettingChangedListener(listener);
		views.add(imageFragment);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * One music page in a local list.
	 */
	public void setUpForHuaiJiuMusic(SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<>();
		BaseView frag=new SettingHuaiJiuMusicFragment(getContext());
		frag.setTitle("怀旧音乐");
		frag.setSettingChangedListener(listener);
		views.add(frag);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * The only method that changes the hint label's visibility. In every other panel it keeps
	 * whatever visibility the layout gives it.
	 */
	public void setUpForHuaiJiuPerson(SettingChangedListener listener) {
		aiHint.setVisibility(View.VISIBLE);
		this.listener=listener;
		List<BaseView> views=new ArrayList<>();
		BaseView frag=new SettingHuaiJiuPersonFragment(getContext());
		frag.setTitle("怀旧人物");
		frag.setSettingChangedListener(listener);
		views.add(frag);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Bound in initViews even though it is declared here. It is used only by
	 * setUpForHuaiJiuPerson.
	 */
	private TextView aiHint;
	/**
	 * Appends a color page and an image page to the shared views field, the same pair as
	 * setUpForSceneBg and setUpForDongHuaBg.
	 */
	public void setUpForLSOEditPlayer(SettingChangedListener listener) {
		this.listener=listener;
		SettingColorFragment srbgfragment1=new SettingColorFragment(context);
		srbgfragment1.setSettingChangedListener(listener);
		srbgfragment1.setTitle("纯背景");
		views.add(srbgfragment1);

		SettingImageFragment srbgfragment2=new SettingImageFragment((FragmentActivity)context);
		srbgfragment2.setSettingChangedListener(listener);
		srbgfragment2.setTitle("图背景");
		views.add(srbgfragment2);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Same two pages as setUpForLSOEditPlayer, also appended to the shared views field.
	 */
	public void setUpForMaterialTemplateEdit(SettingChangedListener listener) {
		this.listener=listener;
		SettingColorFragment srbgfragment1=new SettingColorFragment(context);
		srbgfragment1.setSettingChangedListener(listener);
		srbgfragment1.setTitle("纯背景");
		views.add(srbgfragment1);

		SettingImageFragment srbgfragment2=new SettingImageFragment((FragmentActivity)context);
		srbgfragment2.setSettingChangedListener(listener);
		srbgfragment2.setTitle("图背景");
		views.add(srbgfragment2);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Appends color, image and video pages to the shared views field, the same three pages as
	 * setUpForStoryBg.
	 */
	public void setUpForMoments(SettingChangedListener listener) {
		this.listener=listener;
		SettingColorFragment srbgfragment1=new SettingColorFragment(context);
		srbgfragment1.setSettingChangedListener(listener);
		srbgfragment1.setTitle("纯背景");
		views.add(srbgfragment1);

		SettingImageFragment srbgfragment2=new SettingImageFragment((FragmentActivity)context);
		srbgfragment2.setSettingChangedListener(listener);
		srbgfragment2.setTitle("图背景");
		views.add(srbgfragment2);

		SettingVideoFragment srbgfragment3=new SettingVideoFragment(context);
		srbgfragment3.setSettingChangedListener(listener);
		srbgfragment3.setTitle("视频");
		views.add(srbgfragment3);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Appends a dissolve page built without a saved value, unlike the bg_rong-seeded one in
	 * setUpForBackground.
	 */
	public void setUpForRongTu(SettingChangedListener listener) {
		this.listener=listener;
		SettingDissovleFragment srbgfragment5=new SettingDissovleFragment(context);
		srbgfragment5.setSettingChangedListener(listener);
		srbgfragment5.setTitle("溶图");
		views.add(srbgfragment5);
		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Color and image pages appended to the shared views field.
	 */
	public void setUpForSceneBg(SettingChangedListener listener) {
		this.listener=listener;
		SettingColorFragment srbgfragment1=new SettingColorFragment(context);
		srbgfragment1.setSettingChangedListener(listener);
		srbgfragment1.setTitle("纯背景");
		views.add(srbgfragment1);

		SettingImageFragment srbgfragment2=new SettingImageFragment((FragmentActivity)context);
		srbgfragment2.setSettingChangedListener(listener);
		srbgfragment2.setTitle("图背景");
		views.add(srbgfragment2);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Five avatar pages that differ only in the index 0 to 4 passed to SettingHeaderImgFragment.
	 * The tab order follows that index.
	 */
	public void setUpForSetHeader(SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<>();

		BaseView fragment1=new SettingHeaderImgFragment(getContext(),0);
		fragment1.setTitle("女生头像");
		fragment1.setSettingChangedListener(listener);
		views.add(fragment1);

		BaseView fragment2=new SettingHeaderImgFragment(getContext(),1);
		fragment2.setTitle("男生头像");
		fragment2.setSettingChangedListener(listener);
		views.add(fragment2);

		BaseView fragment3=new SettingHeaderImgFragment(getContext(),2);
		fragment3.setTitle("情侣头像");
		fragment3.setSettingChangedListener(listener);
		views.add(fragment3);

		BaseView fragment4=new SettingHeaderImgFragment(getContext(),3);
		fragment4.setTitle("卡通头像");
		fragment4.setSettingChangedListener(listener);
		views.add(fragment4);

		BaseView fragment5=new SettingHeaderImgFragment(getContext(),4);
		fragment5.setTitle("本地头像");
		fragment5.setSettingChangedListener(listener);
		views.add(fragment5);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Color, image and video pages appended to the shared views field.
	 */
	public void setUpForStoryBg(SettingChangedListener listener) {
		this.listener=listener;
		SettingColorFragment srbgfragment1=new SettingColorFragment(context);
		srbgfragment1.setSettingChangedListener(listener);
		srbgfragment1.setTitle("纯背景");
		views.add(srbgfragment1);

		SettingImageFragment srbgfragment2=new SettingImageFragment((FragmentActivity)context);
		srbgfragment2.setSettingChangedListener(listener);
		srbgfragment2.setTitle("图背景");
		views.add(srbgfragment2);

		SettingVideoFragment srbgfragment3=new SettingVideoFragment(context);
		srbgfragment3.setSettingChangedListener(listener);
		srbgfragment3.setTitle("视频");
		views.add(srbgfragment3);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * A single page appended to the shared views field.
	 */
	public void setUpForYanhua(SettingChangedListener listener) {
		this.listener=listener;
		SettingYanhuaFragment srbgfragment1=new SettingYanhuaFragment(context);
		srbgfragment1.setSettingChangedListener(listener);
		srbgfragment1.setTitle("烟花");
		views.add(srbgfragment1);
		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}


	/**
	 * The page receives the whole LineInfo through setData rather than single values from it.
	 */
	public void setUpForCirclePeriod(LineInfo lineInfo, SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<BaseView>();
		SettingCircleAnimationPeriodFragment circlePeriodFragment = new SettingCircleAnimationPeriodFragment(context);
		circlePeriodFragment.setSettingChangedListener(listener);
		circlePeriodFragment.setData(lineInfo);
		circlePeriodFragment.setTitle("循环周期");
		views.add(circlePeriodFragment);
		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * The four gesture pages of the line-style panel on their own, with a missing gesture info
	 * mapped to id 0.
	 */
	public void setUpForHandDrawGesture(LineInfo lineInfo, SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<BaseView>();
		SettingHandDrawGestureFragment handDrawGestureFragment=new SettingHandDrawGestureFragment(context);
		handDrawGestureFragment.showGlobalGestures();
		int gestureID=lineInfo.getGestureInfo()!=null?lineInfo.getGestureInfo().getId():0;
		float gestureSize=lineInfo.getGestureSize();
		handDrawGestureFragment.restoreState(gestureID,gestureSize);
		handDrawGestureFragment.setSettingChangedListener(listener);
		handDrawGestureFragment.setTitle("手形手势");views.add(handDrawGestureFragment);

		SettingPlantHandDrawGestureFragment phf=new SettingPlantHandDrawGestureFragment(context);
		phf.setGesture(gestureID, gestureSize);
		phf.setSettingChangedListener(listener);
		phf.setTitle("植物画笔");views.add(phf);

		SettingPenHandDrawGestureFragment pen=new SettingPenHandDrawGestureFragment(context);
		pen.setGesture(gestureID,gestureSize);
		pen.setSettingChangedListener(listener);
		pen.setTitle("普通画笔");views.add(pen);

		SettingBirdHandDrawGestureFragment bird=new SettingBirdHandDrawGestureFragment(context);
		bird.setGesture(gestureID,gestureSize);
		bird.setSettingChangedListener(listener);
		bird.setTitle("鸟类画笔");views.add(bird);

		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * One border tab, seeded from the line's text border width and color.
	 */
	public void setupBorder(LineInfo lineInfo, SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<BaseView>();
		// Seeded with the line's text border width and color. setUpForEmojiBorder below builds the
		// same page from the emoji border values.
		SettingTextBorderFragment borderFragment=new SettingTextBorderFragment(context);borderFragment.setBorderValues(lineInfo.getBorderWidth(), lineInfo.getBorderColor());borderFragment.setSettingChangedListener(listener);borderFragment.setTitle("描边");views.add(borderFragment);
		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Same single border tab as setupBorder, but seeded from getEmojiBorderWidth and
	 * getEmojiBorderColor.
	 */
	public void setUpForEmojiBorder(LineInfo lineInfo, SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<BaseView>();
		SettingTextBorderFragment borderFragment=new SettingTextBorderFragment(context);borderFragment.setBorderValues(lineInfo.getEmojiBorderWidth(), lineInfo.getEmojiBorderColor());borderFragment.setSettingChangedListener(listener);borderFragment.setTitle("描边");views.add(borderFragment);
		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}
	/**
	 * The page is built around the draw unit passed in, and the tab gets a fixed title.
	 */
	public void setUpForDongHuaRoleAnimation(DongHuaRoleDrawUnit drawUnit, SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<BaseView>();
		SettingDongHuaRoleAnimationFragment f=new SettingDongHuaRoleAnimationFragment(drawUnit,context);
		f.setSettingChangedListener(listener);
		f.setTitle("动画");
		views.add(f);
		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Same shape as the role panel above, built around an ImgDrawUnit.
	 */
	public void setUpForImgAnimation(ImgDrawUnit imgDrawUnit, SettingChangedListener listener) {
		this.listener=listener;
		List<BaseView> views=new ArrayList<BaseView>();
		SettingImgAnimationFragment f=new SettingImgAnimationFragment(imgDrawUnit,context);
		f.setSettingChangedListener(listener);
		f.setTitle("动画");
		views.add(f);
		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * transitionAnimationType is passed to the page's setData before the listener is attached.
	 */
	public void setUpForBookPageTransition(int transitionAnimationType,SettingChangedListener listener){
		this.listener=listener;
		List<BaseView> views=new ArrayList<BaseView>();
		SettingBookPageTransitionAnimationFragment f=new SettingBookPageTransitionAnimationFragment(context);
		f.setData(transitionAnimationType);
		f.setSettingChangedListener(listener);
		f.setTitle("转场动画");
		views.add(f);
		SettingViewPagerAdapter adapter=new SettingViewPagerAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(views.size());
		tabLayout.setupWithViewPager(viewPager);
		for(int i=0;i<views.size();i++){
			tabLayout.getTabAt(i).setText(views.get(i).getTitle());
		}
	}

	/**
	 * Read only by setUpForBackground, so it must be set before that call to add the filter page.
	 */
	public void setFilterEnabled(boolean filterEnabled) {
		this.filterEnabled=filterEnabled;
	}

}

/*
 * A bottom popup menu view: once inflated it binds a fixed set of buttons spread across two pages
 * of a ViewPager, and sends each button click, plus clicks on the shadow, to the UiController's
 * handleMenuClick. show and hide slide the panel with animation resources and fade the shadow,
 * keeping the visible and hiding flags in step with the animations. updateForTab restyles and
 * enables items from the tab's state (incognito, page actions disabled, local file or image URL)
 * and from browser settings. setUiController must be given a controller whose current tab is
 * non-null before pages are swiped, because the page listener reads that tab through it;
 * updateForTab also casts the controller to Controller.
 */
package com.zalvilor.android.browser.menu;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.Controller;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.Tab;
import com.zalvilor.android.browser.UiController;
import com.zalvilor.android.browser.util.log.Logger;
import com.zalvilor.android.browser.view.ViewPageIndicator;

import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CommonMenu extends RelativeLayout implements View.OnClickListener{
	/**
	 * Duration in milliseconds of the shadow fades only; the panel's slide timing comes from the
	 * bottom_menu_show and bottom_menu_hidden animation resources.
	 */
	public static final int animationDuration = 200 ;
	
	private UiController uiController ;
	private RelativeLayout menuParent ;
	private View shadow ;
	private LinearLayout leftMenu ;
	private LinearLayout rightMenu;
	private RelativeLayout addBookmarkButton ;
	private RelativeLayout incognitoButton ;
	private RelativeLayout shareButton ;
	private RelativeLayout historyButton ;
	private RelativeLayout noImageButton ;
	private RelativeLayout downloadButton ;
	private RelativeLayout fullScreenButton ;
	private RelativeLayout searchButton ;
	private RelativeLayout saveButton ;
	private RelativeLayout fontSizeButton ;
	private RelativeLayout quitButton ;
	private RelativeLayout settingButton ;
	
	private ImageView addBookmarkIcon ;
	private ImageView saveIcon ;
	private ImageView shareIcon ;
	private ImageView searchIcon ;
	private ImageView historyIcon ;
	private ImageView fontSizeIcon ;
	private ImageView downloadIcon ;
	private ImageView settingIcon ;
	private ImageView quitIcon ;
	
	private ImageView incognitoIcon ;
	
	private TextView addBookmarkText ;
	private TextView saveText ;
	private TextView shareText ;
	private TextView searchText ;
	private TextView historyText ;
	private TextView fontSizeText ;
	private TextView downloadText ;
	private TextView settingText ;
	private TextView quitText ;
	
	private TextView incognitoText ;
	private ViewPageIndicator pageIndicator ;

	private ImageView noImageIcon ;
	private ImageView fullScreenIcon ;
	private TextView noImageText ;
	private TextView fullScreenText ;
	
	private ViewPager viewPager ;
	private MenuViewPagerAdapter pagerAdapter ;
	private ArrayList<LinearLayout> menuLayouts = new ArrayList<LinearLayout>() ;
	
	/**
	 * hiding is true from the start of the hide animation until its end; visible follows
	 * setVisibility and the show animation's start, and is read by isMenuVisible.
	 */
	private boolean hiding ;
	private boolean visible ;
	
	public CommonMenu(Context context) {
		super(context);
	}

	public CommonMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only after inflation, so lookups in initViews would return null if done
		// earlier.
		initViews() ;
	}
	
	private void initViews(){
		
		menuParent = (RelativeLayout) findViewById(R.id.commen_menu_parent);
		shadow = findViewById(R.id.commen_menu_shadow) ;
		leftMenu = (LinearLayout) findViewById(R.id.left_common_menu_id) ;
		rightMenu = (LinearLayout) findViewById(R.id.right_common_menu_id) ;
		settingButton = (RelativeLayout) findViewById(R.id.setting_button_id);
		quitButton = (RelativeLayout) findViewById(R.id.quit_button_id);
		addBookmarkButton = (RelativeLayout) findViewById(R.id.add_bookmark_button_id);
		incognitoButton = (RelativeLayout) findViewById(R.id.incognito_button_id) ;
		shareButton = (RelativeLayout) findViewById(R.id.share_button_id) ;
		historyButton = (RelativeLayout) findViewById(R.id.history_button_id) ;
		downloadButton = (RelativeLayout) findViewById(R.id.download_button_id) ;
		noImageButton = (RelativeLayout) findViewById(R.id.noImage_button_id) ;
		fullScreenButton = (RelativeLayout) findViewById(R.id.fullScreen_button_id);
		fontSizeButton = (RelativeLayout) findViewById(R.id.font_size_button_id) ;
		searchButton = (RelativeLayout) findViewById(R.id.search_button_id) ;
		saveButton = (RelativeLayout) findViewById(R.id.save_button_id) ;
		
		addBookmarkIcon = (ImageView) findViewById(R.id.add_bookmark_common_menu_id);
		saveIcon = (ImageView) findViewById(R.id.save_common_menu_id);
		shareIcon = (ImageView) findViewById(R.id.share_common_menu_id);
		incognitoIcon = (ImageView) findViewById(R.id.incognito_common_menu_id);
		incognitoText = (TextView) findViewById(R.id.incognito_common_menu) ;
		noImageIcon = (ImageView) findViewById(R.id.noImage_common_menu_id) ;
		addBookmarkText = (TextView) findViewById(R.id.add_bookmark_common_menu) ;
		saveText = (TextView) findViewById(R.id.save_common_menu) ;
		shareText = (TextView) findViewById(R.id.share_common_menu) ;
		fullScreenIcon = (ImageView) findViewById(R.id.fullScreen_common_menu_id);
		fullScreenText = (TextView) findViewById(R.id.fullScreen_common_menu);
		searchIcon = (ImageView) findViewById(R.id.search_common_menu_id) ;
		searchText = (TextView) findViewById(R.id.search_common_menu) ;
		fontSizeIcon = (ImageView) findViewById(R.id.font_size_common_menu_id) ;
		fontSizeText = (TextView) findViewById(R.id.font_size_common_menu) ;
		historyIcon = (ImageView) findViewById(R.id.history_common_menu_id) ;
		historyText = (TextView) findViewById(R.id.history_common_menu) ;
		downloadIcon = (ImageView) findViewById(R.id.download_common_menu_id) ;
		settingIcon = (ImageView) findViewById(R.id.setting_common_menu_id) ;
		quitIcon = (ImageView) findViewById(R.id.quit_common_menu_id) ;
		downloadText = (TextView) findViewById(R.id.download_common_menu) ;
		noImageText = (TextView) findViewById(R.id.noImage_common_menu) ;
		settingText = (TextView) findViewById(R.id.setting_common_menu) ;
		quitText = (TextView) findViewById(R.id.quit_common_menu) ;

		addBookmarkButton.setOnClickListener(this);
		incognitoButton.setOnClickListener(this);
		shareButton.setOnClickListener(this) ;
		historyButton.setOnClickListener(this) ;
		downloadButton.setOnClickListener(this) ;
		noImageButton.setOnClickListener(this) ;
		fullScreenButton.setOnClickListener(this) ;
		fontSizeButton.setOnClickListener(this) ;
		searchButton.setOnClickListener(this) ;
		saveButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		// The shadow shares the same listener, so the controller receives the shadow view and must
		// tell it apart from menu buttons by the view passed in.
		shadow.setOnClickListener(this) ;
		quitButton.setOnClickListener(this);
		
		// The two page layouts are handed to the adapter in this list order, left first, then
		// right.
		menuLayouts.add(leftMenu) ;
		menuLayouts.add(rightMenu) ;
		pageIndicator = (ViewPageIndicator) findViewById(R.id.slider_common_menu_id) ;
		viewPager = (ViewPager) findViewById(R.id.pager_common_menu_id) ;
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the page indicator on the selected page, styled for the current tab's
				// incognito state; this reads uiController with no null check.
				pageIndicator.setCurrentPage(position, uiController.getCurrentTab().isIncognito()) ;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// The adapter is attached only after menuLayouts holds both pages, so it sees the full
		// list when the pager first asks for pages.
		pagerAdapter = new MenuViewPagerAdapter(getContext(), menuLayouts) ;
		viewPager.setAdapter(pagerAdapter) ;
	}
	
	public void setUiController(UiController uiController){
		
		// A null argument is ignored and keeps any previously set controller.
		if (uiController == null) {
			return ;
		}
		
		this.uiController = uiController ;
		
		// The indicator takes its initial incognito styling here; the current tab must be non-null
		// at this point.
		pageIndicator.setIsIncognito(this.uiController.getCurrentTab().isIncognito()) ;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks that arrive before a controller is set are dropped.
		if (uiController != null) {
			uiController.handleMenuClick(v);
		}
	}
	
	/**
	 * Resets the activity window's alpha to 1, fully opaque; it needs a controller already set.
	 */
	public void restoreWindowAlpha() {
		WindowManager.LayoutParams params = uiController.getActivity().getWindow().getAttributes();
		params.alpha=1f;
		uiController.getActivity().getWindow().setAttributes(params);
	}
	
	public void hide(){
		
		// The guard only takes effect once the hide animation has started, since hiding is set in
		// onAnimationStart rather than here.
		if (hiding) {
			return;
		}
		
		Animation animHidden = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_menu_hidden) ;
		// fillAfter holds the panel at its hidden end position until onAnimationEnd sets the whole
		// view to GONE.
		animHidden.setFillAfter(true) ;
		menuParent.setAnimation(animHidden) ;
		menuParent.startAnimation(animHidden) ;
		
		animHidden.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				hiding = true ;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The setVisibility override already clears visible; both flags are reset so a
				// later show or hide starts fresh.
				CommonMenu.this.setVisibility(View.GONE) ;
				hiding = false ;
				visible = false ;
			}
		});
		
		AlphaAnimation fadeOut = new AlphaAnimation(1, 0) ;
		fadeOut.setDuration(animationDuration) ;
		fadeOut.setFillAfter(true) ;
		shadow.setAnimation(fadeOut) ;
		shadow.startAnimation(fadeOut) ;
		
		// The panel and shadow animations run even without a controller or tab; only the indicator
		// refresh is skipped.
		if (uiController == null || uiController.getCurrentTab() == null) {
			return ;
		}
		
		// Syncs the indicator with the pager's current page so the next show starts consistent.
		pageIndicator.setCurrentPage(viewPager.getCurrentItem(), uiController.getCurrentTab().isIncognito()) ;
	}
	
	public void show(){
		// Clearing hiding first means a show issued while a hide is in progress won't leave later
		// hide calls blocked.
		hiding = false ;
		// Through the override this sets visible to true at once, before the show animation
		// begins.
		setVisibility(View.VISIBLE) ;
		
		Animation animShow = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_menu_show) ;
		menuParent.setAnimation(animShow) ;
		
		animShow.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				visible = true ;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		// The listener is attached before the animation starts so onAnimationStart is sure to
		// reach it.
		menuParent.startAnimation(animShow) ;
		
		// Unlike the fade-out, this fade has no fillAfter, so at its end the shadow is drawn at
		// its own alpha.
		AlphaAnimation fadeIn = new AlphaAnimation(0, 1) ;
		fadeIn.setDuration(animationDuration) ;
		shadow.setAnimation(fadeIn) ;
		shadow.startAnimation(fadeIn) ;
		
		if (uiController == null || uiController.getCurrentTab() == null) {
			return ;
		}
		
		pageIndicator.setCurrentPage(viewPager.getCurrentItem(), uiController.getCurrentTab().isIncognito()) ;
	}
	
	public boolean isMenuVisible(){
		return visible ;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		visible = visibility == View.VISIBLE ;
	}
	
	public void updateForTab(Tab tab){
		// A null tab leaves the menu exactly as it was last styled.
		if (tab == null) {
			return ;
		}
		
		// This flag greys and disables bookmark, save, share, search and font size together.
		boolean disable = tab.isPageActionsDisabled() ;	
		boolean isIncognito = tab.isIncognito() ;
		
		// true for local file:// pages
		boolean localFile = false ;
		// true when the page url points to an image
		boolean imageUrl = false ;
		
		// With no WebView or an empty URL both flags stay false, so no item is limited by page
		// type.
		if(tab.getWebView() != null && !TextUtils.isEmpty(tab.getWebView().getUrl())){
			String url = tab.getWebView().getUrl() ;
			localFile = url.startsWith("file://") ;
			String mimeType = "" ;
			try {
				mimeType = URLConnection.guessContentTypeFromName(URLEncoder.encode(url, "UTF-8")) ;
			} catch (Exception e) {
				Logger.e("Browser", "can't get mimetype from:"+url) ;
			}
			// The guess is null for an unknown extension and stays "" if encoding threw.
			// TextUtils.isEmpty covers both cases and leaves imageUrl false.
			imageUrl = !TextUtils.isEmpty(mimeType) && mimeType.startsWith("image") ;
		}
		
		// Normal mode uses the color resources and the standard item background; incognito uses
		// gray and white text on the incognito item background.
		int textColorDisabled, textColorNormal, buttonBg ;
		if (!isIncognito) {
			textColorDisabled = getContext().getResources().getColor(R.color.bottom_menu_disabled_text_color) ;
			textColorNormal = getContext().getResources().getColor(R.color.bottom_menu_text_color) ;
			buttonBg = R.drawable.browser_common_menu_item_bg ;
		} else {
			textColorDisabled = Color.GRAY ;
			textColorNormal = Color.WHITE ;
			buttonBg = R.drawable.browser_common_menu_item_bg_incognito ;
		}
		// The parent and both page layouts get the same background so the two pager pages match
		// the panel.
		menuParent.setBackgroundColor(isIncognito ? getContext().getResources().getColor(R.color.common_menu_bg_incognito) : Color.WHITE) ;
		leftMenu.setBackgroundColor(isIncognito ? getContext().getResources().getColor(R.color.common_menu_bg_incognito) : Color.WHITE) ;
		rightMenu.setBackgroundColor(isIncognito ? getContext().getResources().getColor(R.color.common_menu_bg_incognito) : Color.WHITE) ;
		
		//disable image
		saveButton.setEnabled(!disable && !imageUrl) ;
		// Save is off for image URLs and share is off for local files; for example, with actions
		// enabled on an image URL, save is disabled while share stays enabled.
		shareButton.setEnabled(!disable && !localFile) ;
		saveIcon.setEnabled(!disable && !imageUrl) ;
		shareIcon.setEnabled(!disable && !localFile) ;
		searchIcon.setEnabled(!disable) ;
		searchButton.setEnabled(!disable) ;
		fontSizeIcon.setEnabled(!disable) ;
		fontSizeButton.setEnabled(!disable) ;
		
		//text
		if (disable) {
			addBookmarkText.setTextColor(textColorDisabled) ;
			saveText.setTextColor(textColorDisabled) ;
			shareText.setTextColor(textColorDisabled) ;
			fontSizeText.setTextColor(textColorDisabled) ;
			searchText.setTextColor(textColorDisabled) ;
		} else {
			addBookmarkText.setTextColor(textColorNormal) ;
			// Save's text is greyed for image URLs to match the disabled save button, while the
			// other labels stay normal.
			if (imageUrl) {
				saveText.setTextColor(textColorDisabled) ;
			} else {
				saveText.setTextColor(textColorNormal) ;
			}
			shareText.setTextColor(textColorNormal) ;
			fontSizeText.setTextColor(textColorNormal) ;
			searchText.setTextColor(textColorNormal) ;
		}
		
		//icon
		if (isIncognito) {
			fontSizeIcon.setImageResource(R.drawable.browser_fontsize_bg_incognito) ;
			searchIcon.setImageResource(R.drawable.browser_searchpage_bg_incognito) ;
			shareIcon.setImageResource(R.drawable.browser_share_bg_incognito) ;
		} else {
			fontSizeIcon.setImageResource(R.drawable.browser_fontsize_bg) ;
			searchIcon.setImageResource(R.drawable.browser_searchpage_bg) ;
			shareIcon.setImageResource(R.drawable.browser_share_bg) ;
		}
		
		//bookmark
		if (localFile) {
			// For local files bookmarking is off whatever the disable flag says, and this
			// overrides the normal text color set above.
			addBookmarkButton.setEnabled(false) ;
			addBookmarkIcon.setEnabled(false) ;
			addBookmarkText.setTextColor(textColorDisabled) ;
		} else {
			addBookmarkButton.setEnabled(!disable) ;
			addBookmarkIcon.setEnabled(!disable) ;
		}
        
		// The checked icon needs all three conditions, so a bookmarked local file or a tab with
		// actions disabled shows the plain palette icon instead.
		if (!tab.isPageActionsDisabled() && ((Controller) uiController).isCurrentPageBookmarked() && !localFile) {
			
			addBookmarkIcon.setImageResource(R.drawable.ic_browser_checked_bookmark) ;
		
        } else if (isIncognito) {
        	
        	addBookmarkIcon.setImageResource(R.drawable.browser_bookmark_bg_incognito) ;
        } else {
        	
        	addBookmarkIcon.setImageResource(R.drawable.browser_bookmark_bg) ;	
        }
		
		//no image
		if(BrowserSettings.getInstance().isLoadImagesEnabled()){
			if (isIncognito) {
				noImageIcon.setImageResource(R.drawable.ic_browser_no_image_incognito) ;
			} else {
				noImageIcon.setImageResource(R.drawable.ic_browser_no_image) ;
			}
        }else{
			// When image loading is off the checked icon is used in both palettes; otherwise the
			// icon follows incognito.
			noImageIcon.setImageResource(R.drawable.ic_browser_checked_no_image) ;
		}
		
		noImageText.setTextColor(textColorNormal) ;
		
		//incognito
		if (tab.isIncognito()) {
			incognitoIcon.setImageResource(R.drawable.ic_browser_checked_incognito) ;
			// The incognito item reads as a toggle: in an incognito tab it shows the checked icon
			// and the close-incognito label.
			incognitoText.setText(R.string.menu_browser_close_incognito) ;
		}else{
			incognitoIcon.setImageResource(R.drawable.ic_browser_incognito) ;
			incognitoText.setText(R.string.menu_browser_incognito) ;
		}
		
		//fullscreen
		if (BrowserSettings.getInstance().isFullScreen()) {
			// Full screen on always shows the pressed icon, in either palette.
			fullScreenIcon.setImageResource(R.drawable.ic_browser_full_screen_press) ;
		} else {
			if (isIncognito) {
				fullScreenIcon.setImageResource(R.drawable.ic_browser_full_screen_incognito) ;
			} else {
				fullScreenIcon.setImageResource(R.drawable.ic_browser_full_screen) ;
			}
		}
		
		fullScreenText.setTextColor(textColorNormal) ;
		//save
        if (!tab.isPageActionsDisabled() && ((Controller) uiController).isCurrentPageSaved()) {
        	// The saved marker follows the same rule as the bookmark: page actions must be enabled
        	// and the controller must report the page saved.
        	saveIcon.setImageResource(R.drawable.ic_browser_checked_save) ;
        } else {
        	if (isIncognito) {
        		saveIcon.setImageResource(R.drawable.browser_save_bg_incognito) ;
        	} else {
        		saveIcon.setImageResource(R.drawable.browser_save_bg) ;
        	}
        }
        
		//history/download/setting/quit
		if (isIncognito) {
			// These four items have no enabled state tied to the tab, so only their icons change
			// with the palette.
			historyIcon.setImageResource(R.drawable.ic_browser_bookmark_history_incognito) ;
			downloadIcon.setImageResource(R.drawable.ic_browser_downloads_incognito) ;
			settingIcon.setImageResource(R.drawable.ic_browser_settings_incognito) ;
			quitIcon.setImageResource(R.drawable.ic_browser_quit_incognito) ;
		} else {
			historyIcon.setImageResource(R.drawable.ic_browser_bookmark_history) ;
			downloadIcon.setImageResource(R.drawable.ic_browser_downloads) ;
			settingIcon.setImageResource(R.drawable.ic_browser_settings) ;
			quitIcon.setImageResource(R.drawable.ic_browser_quit) ;
		}
			
		//text color
		historyText.setTextColor(textColorNormal) ;
		// Labels for items that are never disabled always use the normal color of the current
		// palette.
		downloadText.setTextColor(textColorNormal) ;
		settingText.setTextColor(textColorNormal) ;
		quitText.setTextColor(textColorNormal) ;
		incognitoText.setTextColor(textColorNormal) ;
		//background of menu item
		addBookmarkButton.setBackgroundResource(buttonBg) ;
		// Every menu button gets the palette's item background, so a mode switch restyles all of
		// them in one pass.
		incognitoButton.setBackgroundResource(buttonBg) ;
		shareButton.setBackgroundResource(buttonBg) ;
		downloadButton.setBackgroundResource(buttonBg) ;
		noImageButton.setBackgroundResource(buttonBg) ;
		fullScreenButton.setBackgroundResource(buttonBg) ;
		fontSizeButton.setBackgroundResource(buttonBg) ;
		searchButton.setBackgroundResource(buttonBg) ;
		saveButton.setBackgroundResource(buttonBg) ;
		historyButton.setBackgroundResource(buttonBg) ;
		settingButton.setBackgroundResource(buttonBg) ;
		quitButton.setBackgroundResource(buttonBg) ;
	}
}

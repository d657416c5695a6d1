/*
 * Builds the address-bar search panel: an EditText with clear, search and back buttons, a filtered
 * suggestion list, a search history page, a row of extra keys shown above the soft keyboard on
 * phones, and the engine and clipboard popups. Each text change first runs onTextChanged, which
 * switches which panels and buttons are visible. It then runs afterTextChanged, which debounces a
 * filter job through a worker-thread Handler; that job posts the actual filtering back to the main
 * thread. Enter, the search button, header suggestions and history items all go through
 * performSearch. The constructor needs a BrowserActivity context, and setSearchListener must be
 * called before searches are dispatched.
 */
package com.zalvilor.android.browser.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalvilor.android.browser.BaseUi;
import com.zalvilor.android.browser.Browser;
import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.Controller;
import com.zalvilor.android.browser.PRChannel;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.UrlUtils;
import com.zalvilor.android.browser.ViewPageController;
import com.zalvilor.android.browser.adapter.UrlSortAdapter;
import com.zalvilor.android.browser.siteinput.KeyboardListener;
import com.zalvilor.android.browser.siteinput.SiteInputPopview;
import com.zalvilor.android.browser.util.DisplayUtil;
import com.zalvilor.android.browser.util.PlfUtils;
import com.zalvilor.android.browser.util.SearchEngineIconUtils;

/**
 * 地址栏搜索布局
 */

public class UrlSearchView extends FrameLayout implements TextWatcher, View.OnClickListener, BaseUi.SelectSearchEngineListener {

    /**
     * Debounce delay: each text change cancels the pending filter job and schedules it again this
     * far ahead.
     */
    private static final int SEARCH_DELAY_MS = 10;
    /**
     * A touch held longer than this between down and up counts as a long press.
     */
    private static final int LONG_PRESS_MS = 500;
    /**
     * Passed to the history page to clear its selected row.
     */
    private static final int NO_SELECTION = -1;
    /**
     * Clear-button states, stored as the button's tag and read back by clearClickListener.
     */
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_VISIBLE = 1;


    private EditText searchEditText;
    private ListView suggestionList;
    private ImageView clearButton;
    private LinearLayout cancelLayout;
    private LinearLayout browserInfoLayout;
    private ImageView searchButton;
    private OnSearchUrl searchListener;
    private UrlSortAdapter sortAdapter;
    /**
     * When true, searches are not recorded and the history and info panels stay hidden.
     */
    private boolean incognito = false;
    private SelectEnginePopWindow enginePopWindow;
    private FrameLayout browserRecordLayout;
    private SearchHistoryPage historyPage;
    private ImageView engineIcon;
    private SiteInputPopview siteInputPopview;
    /**
     * Runs filterRunnable on the activity's worker thread.
     */
    private Handler workerHandler;
    private FrameLayout candidateContainer;
    private ClipboardPopWindow clipboardPopWindow;
    private Handler mainHandler;
    /**
     * Armed by resetState; the next text change while the search page is shown takes the edit-mode
     * branch of onTextChanged once, then disarms it.
     */
    private boolean pendingRefresh = false;
    private ImageView backHomeButton;
    private RelativeLayout engineLayout;
    private int inputMode;
    private ViewPageController pageController;
    /**
     * Handed to the engine popup, which notifies it on each dismiss.
     */
    private BaseUi.SelectSearchEngineListener engineListener;

    public UrlSearchView(Context context) {
        super(context);
        initView();
    }

    public UrlSearchView(Context context, BaseUi.SelectSearchEngineListener listener, ViewPageController controller) {
        super(context);
        engineListener = listener;
        pageController = controller;
        initView();
    }

    public void clearText() {
        searchEditText.setText("");
    }

    private void initView() {
        View root = View.inflate(getContext(), R.layout.view_url_search, this);
        searchEditText = (EditText) findViewById(R.id.et_view_url_search);
        searchEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC);
        suggestionList = (ListView) findViewById(R.id.view_url_list);
        clearButton = (ImageView) findViewById(R.id.iv_view_url_txt_clear);
        browserInfoLayout = (LinearLayout) root.findViewById(R.id.browser_info);
        engineLayout = (RelativeLayout) root.findViewById(R.id.rl_search_engine);
        browserRecordLayout = (FrameLayout) root.findViewById(R.id.browser_record);
        candidateContainer = (FrameLayout) root.findViewById(R.id.url_search_candidate);
        backHomeButton = (ImageView) root.findViewById(R.id.back_home_cancel);
        backHomeButton.setOnClickListener(this);
        // initView runs from the constructor, before setIncognito can be called, so incognito is
        // still false here and the history page is always built.
        if (!incognito) {
            historyPage = new SearchHistoryPage(getContext());
            historyPage.setOnItemButtonClickListener(new SearchHistoryPage.OnItemButtonClickListener() {
                @Override
                public void onItemButtonClick(String text) {
                    // Fills the box and moves the cursor to the end without searching.
                    if (searchEditText != null && !TextUtils.isEmpty(text)) {
                        searchEditText.setText(text);
                        searchEditText.setSelection(text.length());
                    }
                }
            });
            historyPage.setOnItemClickListener(new SearchHistoryPage.OnItemClickListener() {
                @Override
                public void onItemClick(String text) {
                    if (!TextUtils.isEmpty(text)) {
                        if (searchEditText != null) {
                            searchEditText.setText(text);
                            searchEditText.setSelection(text.length());
                        }

                        // Unlike the button click above, a row click also runs the search.
                        UrlSearchView.this.performSearch(text);
                    }
                }
            });
            browserRecordLayout.addView(historyPage.getView());
        }
        engineIcon = (ImageView) root.findViewById(R.id.select_search_engine_icon);
        searchButton = (ImageView) root.findViewById(R.id.perform_search_url);
        cancelLayout = (LinearLayout) root.findViewById(R.id.ll_view_url_cancel);
        cancelLayout.setOnClickListener(this);
        if (incognito) {
            browserInfoLayout.setVisibility(View.GONE);
        } else {
            browserInfoLayout.setVisibility(View.GONE);
        }

        searchButton.setVisibility(View.GONE);
        // Sets the tag as well as the visibility, so the Integer cast in clearClickListener has a
        // value from the start.
        setClearButtonState(STATE_HIDDEN);


        sortAdapter = new UrlSortAdapter(getContext(), null, this);
        suggestionList.setAdapter(sortAdapter);
        siteInputPopview = new SiteInputPopview();
        setListeners();
        Context context = getContext();

        // Checked after the views are wired, so a wrong context fails the constructor with a
        // RuntimeException.
        if (!(context instanceof BrowserActivity)) {
            throw new RuntimeException("Context is not BrowserActivity!");
        }

        BrowserActivity activity = (BrowserActivity) context;
        workerHandler = new Handler(activity.getWorkerThread().getLooper());

        SearchEngineIconUtils.setSearchEngineIcon(context, engineIcon);
        clipboardPopWindow = new ClipboardPopWindow(getContext(), searchEditText);
        // Uses the constructing thread's looper, which is the UI thread when the view is built
        // there.
        mainHandler = new Handler();
    }

    public EditText getSearchEditText() {
        return searchEditText;
    }

    private void setListeners() {
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final UrlSortAdapter.ViewHolder viewHolder = (UrlSortAdapter.ViewHolder) view
                        .getTag();
                // Rows carry a UrlSortAdapter.ViewHolder tag; disabled rows ignore taps.
                if (viewHolder.disabled) {
                    return;
                }
                if (searchListener != null) {
                    String text = viewHolder.item.getDisplayname();
                    // A header with text is searched directly; every other row, including a header
                    // with empty text, goes to onSuggestionClick with its display name and isTitle
                    // false.
                    if (viewHolder.item.isHeader() && !TextUtils.isEmpty(text)) {
                        performSearch(text);
                    } else {
                        searchListener.onSuggestionClick(text, false);
                    }
                }
            }
        });


        clearButton.setOnClickListener(clearClickListener);
        engineIcon.setOnClickListener(this);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnKeyListener(
                new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the key-up of Enter is handled and consumed; key-down and all other
                        // keys return false so the EditText processes them. An empty query, or no
                        // listener, consumes Enter without searching.
                        if (event.getAction() == KeyEvent.ACTION_UP &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            if (searchListener != null) {
                                final String query =
                                        searchEditText.getText().toString();
                                if (TextUtils.isEmpty(query)) {
                                    return true;
                                }
                                performSearch(query);
                            }
                            return true;
                        }
                        return false;
                    }
                });


        searchEditText.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardListener(searchEditText) {
            @Override
            public void onKeyboardStateChanged(boolean isKeyboardShow, @Nullable KeyboardInfo keyboardInfo) {
                if (isKeyboardShow) {
                    // Tablets never get the extra key row; on phones it is placed at the reported
                    // keyboard height, with labels chosen by whether the box is empty.
                    if (!DisplayUtil.isTablet(getContext())) {
                        int barHeight = (int) keyboardInfo.height;
                        siteInputPopview.show(getContext(),barHeight, TextUtils.isEmpty(searchEditText.getText()));
                    }
                } else {
                    if (siteInputPopview != null) {
                        siteInputPopview.hide();
                    }

                }
            }
        });
        siteInputPopview.setOnKeyClickListener(new SiteInputPopview.OnKeyClickListener() {
            @Override
            public void onKeyClick(View view, String label) {
                if (!TextUtils.isEmpty(label)) {
                    try {
                        // The label is appended at the end whatever the cursor position, and the
                        // cursor moves to the end; setText fires the text watcher, so filtering
                        // and panel updates follow.
                        String text = searchEditText.getText() + label;
                        searchEditText.setText(searchEditText.getText() + label);
                        searchEditText.setSelection(text.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void reset() {
        if (siteInputPopview != null) {
            siteInputPopview.hide();
        }
        inputMode = 0;

    }

    public interface OnSearchUrl {
        void onSearch(String query, boolean isRecord, String url);

        void onSuggestionClick(String title, boolean isTitle);
    }

    private void performSearch(final String query) {
        if (query.startsWith("market://") && pageController.getUiController() != null) {
            Controller controller = (Controller) pageController.getUiController();
            if (controller.handleMarketUrl(query)) {
                return;
            }
        }

        // A valid URL that UrlUtils.openUrl handles stops here; otherwise the query goes to the
        // listener as both query and url, recorded unless incognito.
        if (UrlUtils.isValidUrl(query) && UrlUtils.openUrl(getContext(), query)) {
            return;
        }

        searchListener.onSearch(query, !incognito, query);
    }

    public void setSearchListener(OnSearchUrl listener) {
        searchListener = listener;
        // Also passed to the history page, which initView always creates.
        historyPage.setSearchListener(searchListener);
    }


    private void setClearButtonState(int state) {
        // INVISIBLE keeps the button's space in the layout; any other state value changes nothing.
        switch (state) {
            case STATE_HIDDEN:
                clearButton.setVisibility(View.INVISIBLE);
                clearButton.setTag(STATE_HIDDEN);
                break;
            case STATE_VISIBLE:
                clearButton.setVisibility(View.VISIBLE);
                clearButton.setTag(STATE_VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // A new listener is installed on each change, replacing the previous one; it reads the
        // text when clicked.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query =
                        searchEditText.getText().toString();
                if (TextUtils.isEmpty(query)) {
                    return;
                }
                performSearch(query);
            }
        });

        if (TextUtils.isEmpty(searchEditText.getText())) {
            siteInputPopview.updateKeyLabels(true);
        } else {
            siteInputPopview.updateKeyLabels(false);
        }
        // Only right after resetState and while the search page is shown: switch straight to edit
        // mode, close the engine popup, then disarm.
        if (pendingRefresh && pageController.isSearchShown()) {
            candidateContainer.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(VISIBLE);
            backHomeButton.setVisibility(View.GONE);
            hideEnginePopup();
            pendingRefresh = false;

        } else {
            // Normal path: the clipboard popup closes and the candidate area shows;
            // whitespace-only text counts as empty here.
            clipboardPopWindow.dismiss();
            candidateContainer.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                browserInfoLayout.setVisibility(GONE);
                browserRecordLayout.setVisibility(incognito ? GONE : VISIBLE);

                // afterTextChanged runs after this and resets the clear button, to INVISIBLE for
                // empty text and to VISIBLE for whitespace-only text, so this GONE does not last.
                clearButton.setVisibility(View.GONE);
                backHomeButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(GONE);
            } else {
                browserInfoLayout.setVisibility(incognito ? GONE : VISIBLE);
                browserRecordLayout.setVisibility(GONE);

                clearButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(VISIBLE);
                backHomeButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Removing before posting means only the last change in a burst is filtered; three
        // characters typed within 10 ms give one filter run.
        workerHandler.removeCallbacks(filterRunnable);
        workerHandler.postDelayed(filterRunnable, SEARCH_DELAY_MS);
        // Stays empty if reading the text throws, which hides the clear button.
        String text = "";
        try {
            text = searchEditText.getText().toString();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        setClearButtonState(!TextUtils.isEmpty(text) ? STATE_VISIBLE : STATE_HIDDEN);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the cancel area does nothing.
            case R.id.ll_view_url_cancel:
                break;

            case R.id.select_search_engine_icon:
                PRChannel prChannel = PRChannel.getInstance(Browser.getContext());
                // Engine selection is blocked while the PRChannel is enabled or restricted, and
                // also needs the def_browser_searchEngine_display feature.
                if (prChannel.isEnabled() || prChannel.isRestricted()) {
                    break;
                }
                if (PlfUtils.isFeatureEnabled(getContext(), "def_browser_searchEngine_display")) {
                    // Created once and reused, so its engine list is the one loaded at first use.
                    if (enginePopWindow == null) {
                        enginePopWindow = new SelectEnginePopWindow(getContext(), engineListener);
                    }

                    // The clipboard popup is closed first so the two popups never show together.
                    if (clipboardPopWindow != null && clipboardPopWindow.isShowing()) {
                        clipboardPopWindow.dismiss();
                    }
                    enginePopWindow.showAtAnchor(engineLayout, false);
                }

                break;
            case R.id.back_home_cancel:
                pageController.onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override
    public void onSearchEngineChanged() {
        // Reloads the icon from the current settings.
        SearchEngineIconUtils.setSearchEngineIcon(getContext(), engineIcon);
    }

    public void refreshEngineIcon() {
        SearchEngineIconUtils.setSearchEngineIcon(getContext(), engineIcon);
    }

    public void resetState() {
        if (!incognito) {
            historyPage.setSelectedIndex(NO_SELECTION);
        }
        // Makes the next text change on the search page go straight to edit mode.
        pendingRefresh = true;
        refreshEngineIcon();
        if (siteInputPopview != null) {
            siteInputPopview.hide();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (siteInputPopview != null) {
            siteInputPopview.hide();
        }

        // The keyboard is touched only if requestFocus succeeds; on phones it is closed and
        // reopened, and the keyboard listener then shows the extra key row again at the new
        // height.
        if (searchEditText != null && searchEditText.requestFocus()) {
            if (!DisplayUtil.isTablet(getContext())) {
                Log.w("SoftKeyBoardListener", "修正软键盘");
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 先隐藏掉
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                // 再打开
                imm.showSoftInput(searchEditText, 0);
            }
        }


    }


    public void setIncognito(boolean incognito) {
        this.incognito = incognito;
    }

    public void hidePopups() {
        // SelectEnginePopWindow.dismiss notifies its listener, so this calls onSearchEngineChanged
        // on engineListener even when the popup is closed; hideEnginePopup checks isShowing first.
        if (enginePopWindow != null) {
            enginePopWindow.dismiss();
        }

        if (clipboardPopWindow != null) {
            clipboardPopWindow.dismiss();
        }
    }

    /**
     * Event time of the last ACTION_DOWN on the EditText.
     */
    private long touchDownTime;

    private void initTouchListener() {
        searchEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime = event.getEventTime();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: down at 1000 ms and up at 1600 ms gives 600 > 500, so the text
                        // from 0 to its trimmed length is selected and the up event is consumed;
                        // shorter taps fall through to the EditText.
                        if (event.getEventTime() - touchDownTime > LONG_PRESS_MS) {
                            searchEditText.setSelection(0, searchEditText.getText().toString().trim().length());
                            if (clipboardPopWindow != null) {
                                hideEnginePopup();
                            }
                            return true;
                        }
                        break;
                }

                return false;
            }
        });
    }


    private void hideEnginePopup() {
        // Dismisses only an open popup, so the listener is not notified for a closed one.
        if (enginePopWindow != null && enginePopWindow.isShowing()) {
            enginePopWindow.dismiss();
        }
    }

    private OnClickListener clearClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set by setClearButtonState in initView before any click can arrive.
            final int state = (Integer) v.getTag();
            switch (state) {
                case STATE_VISIBLE:
                    searchEditText.setText("");
                    setClearButtonState(STATE_HIDDEN);
                    break;
                case STATE_HIDDEN:
                    break;
            }
        }
    };

    /**
     * Debounced job queued on workerHandler by afterTextChanged.
     */
    private Runnable filterRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (searchEditText) {
                try {
                    // Runs on the worker thread but only posts work; both posts go to mainHandler
                    // and run in posting order, so the list is disabled, filtered with the text
                    // current at that moment, then enabled again.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            suggestionList.setEnabled(false);
                            final String filter =
                                    searchEditText.getText().toString();
                            sortAdapter.filter(filter);
                        }
                    });
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the re-enable post is made even if the first post throws.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            suggestionList.setEnabled(true);
                        }
                    });
                }
            }
        }
    };
}

/*
 * Shows a dropdown of the engines loaded by SearchEngines next to an anchor view and stores the
 * chosen engine's name in the browser preferences. The constructor builds the PopupWindow, loads
 * the engine list once and connects an inner adapter to the ListView. showAtAnchor measures the
 * content and positions the popup, moving it upward when it would run off the bottom of the
 * screen. Tapping a row writes the preference, redraws the list and calls dismiss, which notifies
 * the SelectSearchEngineListener so the caller can reload its engine icon.
 */
package com.zalvilor.android.browser.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilor.android.browser.BaseUi;
import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.ViewPageController;
import com.zalvilor.android.browser.search.SearchEngineInfo;
import com.zalvilor.android.browser.search.SearchEnginePreference;
import com.zalvilor.android.browser.search.SearchEngines;
import com.zalvilor.android.browser.util.DisplayUtil;
import com.zalvilor.android.browser.util.ViewUtils;

import java.util.List;

public class SelectEnginePopWindow implements AdapterView.OnItemClickListener {
    private Context context;
    private ListView engineListView;
    private BrowserSettings browserSettings;
    private EngineAdapter engineAdapter;
    private PopupWindow popupWindow;
    /**
     * Set by showAtAnchor and cleared by dismiss; isShowing reports this flag, not the
     * PopupWindow's own state.
     */
    private boolean showing = false;
    private View contentView;
    /**
     * Popup width, converted to pixels when the window is built.
     */
    private static final int popupWidthDp = 168;
    /**
     * Subtracted from the computed y in both layout directions.
     */
    private static final int verticalOffsetDp = 9;

    /**
     * Horizontal offset for LTR pages, in dp.
     */
    private static final int horizontalOffsetDp = 6;
    /**
     * Added to the x position when the anchor is laid out right to left.
     */
    private static final int rtlHorizontalOffsetDp = 16;
    private List<SearchEngineInfo> engines;
    private static final String[] columnNames = new String[]{"title",
            "url", "favicon"};
    /**
     * Notified on every dismiss, whether or not the engine changed.
     */
    private BaseUi.SelectSearchEngineListener listener;

    public SelectEnginePopWindow(Context context, BaseUi.SelectSearchEngineListener listener) {
        this.context = context;
        this.listener = listener;
        initPopup();
    }


    /**
     * Stores the tapped engine without closing the popup; the row click listener set in getView
     * also dismisses.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        engineAdapter.selectEngine(i);
    }

    /**
     * Rows show a localized display name, plus an icon when the engine name matches an entry of
     * R.array.custom_search_engine.
     */
    private class EngineAdapter extends BaseAdapter {
        private Context context;
        private List<SearchEngineInfo> engines;
        /**
         * Name fragments matched against lower-cased engine names; entry j pairs with
         * ViewPageController.ENGINE_ICONS[j], so both arrays must keep the same order and
         * ENGINE_ICONS must be at least as long.
         */
        private String[] engineNames;

        public EngineAdapter(Context context, List<SearchEngineInfo> engines) {
            this.context = context;
            this.engines = engines;
            engineNames = context.getResources().getStringArray(R.array.custom_search_engine);
        }

        @Override
        public int getCount() {
            return engines.size();
        }

        @Override
        public Object getItem(int i) {
            return engines.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, so each row gets a fresh click listener bound
            // to its own position.
            View row = View.inflate(context, R.layout.item_select_search_engine, null);
            TextView name = (TextView) row.findViewById(R.id.select_search_engine_name);
            name.setText(SearchEnginePreference.getDisplayName(context, engines.get(i).getName()));
            // Substring match: if several entries match, the last one sets the icon, and if none
            // does, the layout's default icon stays.
            for (int j = 0; j < engineNames.length; j++) {
                if (engines.get(i).getName().toLowerCase().contains(engineNames[j])) {
                    ImageView imageView = (ImageView) row.findViewById(R.id.icon_search_engine);
                    imageView.setImageDrawable(context.getResources().getDrawable(ViewPageController.ENGINE_ICONS[j]));
                }
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored before dismiss so the listener, which reloads the
                    // icon, already sees the new preference.
                    selectEngine(i);
                    dismiss();
                }
            });
            return row;
        }

        public void selectEngine(int engineIndex) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background; the list is then redrawn.
            browserSettings.getPreferences().edit().putString(BrowserSettings.PREF_SEARCH_ENGINE, engines.get(engineIndex).getName()).apply();
            engineAdapter.notifyDataSetChanged();
        }
    }

    public void initPopup() {
        contentView = View.inflate(context, R.layout.layout_select_engine_popwindow, null);
        // Focusable at construction; showAtAnchor turns focus off before each show.
        popupWindow = new PopupWindow(contentView, DisplayUtil.dpToPx(context, popupWidthDp), ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setOutsideTouchable(true);
        // Outside taps close the popup; a background drawable is set because PopupWindow only
        // handles outside touches on older platforms when it has one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        browserSettings = BrowserSettings.getInstance();
        // Engines are loaded once per instance, so later changes to the engine list are not seen
        // here.
        engines = SearchEngines.loadEngines(context);
        engineAdapter = new EngineAdapter(context, engines);
        engineListView = (ListView) contentView.findViewById(R.id.lv_select_engine);
        engineListView.setAdapter(engineAdapter);
        engineListView.setOnItemClickListener(this);
    }

    public void showAtAnchor(View view, boolean ltr) {
        showing = true;
        // A non-focusable popup leaves input focus, and with it the soft keyboard, with the window
        // underneath.
        popupWindow.setFocusable(false);
        int[] anchorLocation = new int[2];
        view.getLocationOnScreen(anchorLocation);

        int windowHeight = 0;

        int anchorLeft = anchorLocation[0];

        int anchorTop = anchorLocation[1];
        // Set the vertical position.
        windowHeight = ViewUtils.measureHeight(
                popupWindow.getContentView());
        int y = anchorTop;
        int screenHeight = DisplayUtil.getScreenHeight(view.getContext());
        // Example: screen 1920, anchor top 1800, anchor height 100, popup 400; 1800+400 overflows,
        // so y = 1800-400+100 = 1500, and 1500+400 = 1900 fits. If it still overflowed, y would be
        // clamped to 1920-400.
        if (y + windowHeight > screenHeight) {
            y = anchorLocation[1] - windowHeight;
            y += view.getHeight();
            if (y + windowHeight > screenHeight) {
                y = screenHeight - windowHeight;
            }
        }
        // In RTL the popup is moved left of the anchor by the most_visited_pop_width dimension
        // plus the anchor width, then right by 16dp, and uses the mirrored animation.
        if (view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            popupWindow.setAnimationStyle(R.style.select_engine_popwindow_arab);
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, anchorLeft - (int) context.getResources().getDimension(R.dimen.most_visited_pop_width) - view.getWidth() + DisplayUtil.dpToPx(context, rtlHorizontalOffsetDp), y + (int) context.getResources().getDimension(R.dimen.search_engine_height) - DisplayUtil.dpToPx(context, verticalOffsetDp));
        } else {
            popupWindow.setAnimationStyle(R.style.select_engine_popwindow);
            // In LTR, x is the anchor's left edge plus the search_engine_height dimension minus
            // 6dp; y gets the same offset as the RTL branch.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                    anchorLeft + (int) context.getResources().getDimension(R.dimen.search_engine_height) - DisplayUtil.dpToPx(context, horizontalOffsetDp), y + (int) context.getResources().getDimension(R.dimen.search_engine_height) - DisplayUtil.dpToPx(context, verticalOffsetDp));
        }

    }

    public void dismiss() {
        // The flag is cleared and the listener notified before the window closes; the listener
        // runs even when nothing was selected.
        showing = false;
        listener.onSearchEngineChanged();
        popupWindow.dismiss();
    }


    public boolean isShowing() {
        return showing;
    }
}

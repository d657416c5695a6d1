package com.ralsadex.faext;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

public class BaseActivity extends Activity {

    /**
     * Fills the title bar the layout includes (layout faext_title_bar): the title, a back that finishes,
     * and the "color" extra as its background when given.
     */
    protected void setupTitleBar(String title) {
        if (getIntent().hasExtra("color")) {
            findViewById(R.id.ll_title).setBackgroundColor(getIntent().getIntExtra("color", 0));
        }
        ((TextView) findViewById(R.id.faext_tv_title)).setText(title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * An intent for another page of the SDK, passing on the "color" extra when this page got one.
     */
    protected Intent pageIntent(Class<?> page) {
        Intent intent = new Intent(this, page);
        if (getIntent().hasExtra("color")) {
            intent.putExtra("color", getIntent().getIntExtra("color", 0));
        }
        return intent;
    }
}

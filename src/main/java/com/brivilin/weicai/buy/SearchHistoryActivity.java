/*
 * Search page that keeps recent keywords and shows them as tags. The history is read once from
 * CacheUtil under search_keys as a comma-joined string. It is kept in historyKeys with the newest
 * first, updated in memory on each search and written back in onDestroy. Focusing or clicking the
 * input shows the tags, and tapping a tag or the search button opens GoodsListActivity with the
 * keyword.
 */
package com.brivilin.weicai.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.BaseActivity;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.util.DensityUtil;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.widget.TagView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史页
 */

public class SearchHistoryActivity extends BaseActivity {

    private LinearLayout searchLayout;
    private EditText keyEdit;
    private TextView searchView;
    private ImageView resetView;
    private TagView historyTagView;

    /**
     * Null means no history: it starts null when nothing is stored and again after clearing, and
     * addHistory creates the list on first use.
     */
    private List<String> historyKeys;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);
        DensityUtil.init(this);
        initViews();
        historyKeys = loadHistory();
    }

    private void initViews() {
        findViewById(R.id._ivBack).setOnClickListener(this);
        searchLayout = (LinearLayout) findViewById(R.id.llSearch);
        keyEdit = (EditText) findViewById(R.id.etKey);
        searchView = (TextView) findViewById(R.id.tvSearch);
        resetView = (ImageView) findViewById(R.id.ivReset);
        searchView.setOnClickListener(this);
        keyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) showHistoryTags();
            }
        });
        keyEdit.setOnClickListener(this);
        resetView.setOnClickListener(this);
        findViewById(R.id.ivClear).setOnClickListener(this);
        historyTagView = (TagView) findViewById(R.id.tagView);
        historyTagView.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, TagView.Tag tag) {
                // Fills the field with the cursor at the end and searches the tag, which also
                // moves that keyword to the front of the history.
                keyEdit.setText(tag.text);
                keyEdit.setSelection(keyEdit.length());
                search(tag.text);
            }
        });
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id._ivBack:
                finish();
                break;
            case R.id.ivClear:
                // Passing null clears both the stored string and the in-memory list, so the next
                // search starts a new list.
                saveHistory(null);
                historyTagView.setTags(null);
                break;
            case R.id.etKey:
                // The tags are shown directly because a field that already has focus fires no
                // focus change; the focus request is posted so it runs after the current click has
                // been handled.
                showHistoryTags();
                keyEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        keyEdit.requestFocus();
                    }
                });
                break;
            case R.id.ivReset:
                keyEdit.setText(null);
                break;
            case R.id.tvSearch:
                search(getKeyword());
                break;
        }
    }

    private void search(String key) {
        addHistory(key);
        startActivity(new Intent(context, GoodsListActivity.class)
                .putExtra("key", key));
    }

    private String getKeyword() {
        // Trimmed, so a keyword of only spaces reaches addHistory as an empty string.
        return keyEdit.getText().toString().trim();
    }

    private void showHistoryTags() {
        // With no history the tag view is left as it is rather than cleared.
        if (historyKeys != null && !historyKeys.isEmpty()) {
            historyTagView.setTags(historyKeys);
        }
    }

    private List<String> loadHistory() {
        String historyStr = CacheUtil.get("search_keys", "");
        if (historyStr.isEmpty()) {
            return null;
        } else {
            // Splitting on commas restores the saved order; a keyword that itself contained a
            // comma comes back as separate entries.
            String[] keys = historyStr.split(",");
            List<String> historyKeys = new ArrayList<>();
            for (int i = 0; i < keys.length; i++) {
                historyKeys.add(keys[i]);
            }
            return historyKeys;
        }
    }

    private void saveHistory(List<String> historyKeys) {
        if (historyKeys == null || historyKeys.isEmpty()) {
            this.historyKeys = null;
            CacheUtil.put("search_keys", "");
        } else {
            // Each key is prefixed with a comma and the leading comma is dropped: [b, a] builds
            // ",b,a" and stores "b,a".
            StringBuilder keyStr = new StringBuilder();
            for (int i = 0; i < historyKeys.size(); i++) {
                keyStr.append(",").append(historyKeys.get(i));
            }
            CacheUtil.put("search_keys", keyStr.toString().substring(1));
        }
    }

    private void addHistory(String key) {
        if (!MoneyFormatter.isEmpty(key)) {
            if (historyKeys == null) {
                historyKeys = new ArrayList<>();
            }
            // An existing key is removed and reinserted at index 0, so the list holds no
            // duplicates and stays newest first: searching b in [a, b, c] gives [b, a, c].
            if (historyKeys.contains(key)) historyKeys.remove(key);
            historyKeys.add(0, key);
            historyTagView.setTags(historyKeys);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The history reaches the cache only here, so searches made while the page is open are
        // persisted when it is destroyed.
        saveHistory(historyKeys);
    }
}

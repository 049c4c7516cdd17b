// Stand-in for com.miguelcatalan MaterialSearchView (not served here): a FrameLayout holding a
// one-line EditText, hidden until its menu item is clicked. Every text change goes to
// onQueryTextChange and the keyboard's search action to onQueryTextSubmit; when that returns
// false the keyboard is hidden.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaterialSearchView extends FrameLayout {
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final EditText searchText;
    private OnQueryTextListener queryTextListener;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = queryTextListener != null
                        && queryTextListener.onQueryTextSubmit(searchText.getText().toString());
                // Unlike the library, which closes the search and clears the text when a non-empty
                // query is not handled, this stub only hides the keyboard, and it also submits
                // empty text.
                if (!handled) {
                    hideKeyboard();
                }
                return true;
            }
        });
        setVisibility(GONE);
    }

    /** Clicking the item opens the search: the view is shown and its text field takes focus. */
    public void setMenuItem(MenuItem item) {
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showSearch();
                return true;
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    /** Ends over-long text in the field with an ellipsis. */
    public void setEllipsize(boolean ellipsize) {
        searchText.setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
    }

    /**
     * The library also has closeSearch and a back control; this stub has neither, so once shown
     * the view stays visible.
     */
    private void showSearch() {
        setVisibility(VISIBLE);
        searchText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }
}

/*
 * Shows the chapters of one downloaded comic as a list, highest chapter number first, under the
 * comic's title, with a back button that pops the fragment back stack. The comic comes in through
 * the constructor; bindViews looks up the views and initData then fills them, so initData depends
 * on bindViews having run first.
 */
package com.privafen.readerfree.E_download.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privafen.readerfree.E_download.adapter.ChapterAdapter;
import com.privafen.readerfree.E_download.model.DownloadChapter;
import com.privafen.readerfree.E_download.model.DownloadComic;
import com.privafen.readerfree.R;
import com.privafen.readerfree.utils.BaseFragment;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DownloadChapterFragment extends BaseFragment {

    public DownloadChapterFragment(DownloadComic comic) {
        this.comic = comic;
    }

    /**
     * Set only by the constructor; getSortedChapters and initData both read the chapters and title
     * from it.
     */
    private DownloadComic comic;

    // Chapters sorted by the number in their name, highest first
    private List<DownloadChapter> getSortedChapters() {
        // One slot per map entry; the loop fills them in the map's iteration order, and that order
        // survives only among chapters whose numbers tie, since the object sort is stable.
        DownloadChapter[] chaps = new DownloadChapter[comic.chapters.size()];
        if (comic.chapters != null && comic.chapters.size() > 0) {
            int count = 0;
            for (String key : comic.chapters.keySet()) {
                chaps[count] = comic.chapters.get(key);
                count++;
            }
        }
        Arrays.sort(chaps, new Comparator<DownloadChapter>() {
            @Override
            public int compare(DownloadChapter o1, DownloadChapter o2) {
                // The number is the first one after "ch" (else the first one in the name), e.g.
                // "Vol 2 Ch 15" gives 15; a name with no digits, such as "Prologue", gives 0.
                int chapName1 = Integer.parseInt("0" + o1.chapterName.replaceFirst("(?i)^(?:.*?ch\\D*?|\\D*)(\\d+).*$|^\\D*$", "$1"));
                // Prefixing "0" turns an empty capture into 0 and leaves real digits unchanged,
                // e.g. "015" parses as 15.
                int chapName2 = Integer.parseInt("0" + o2.chapterName.replaceFirst("(?i)^(?:.*?ch\\D*?|\\D*)(\\d+).*$|^\\D*$", "$1"));
                // Subtracting the first from the second orders descending: chapters 15 and 3 give
                // 3 - 15 = -12, so 15 comes first.
                return chapName2 - chapName1;
            }
        });
        // A fixed-size list backed by the sorted array; this is what the adapter receives.
        return Arrays.asList(chaps);
    }

    @Override
    public int getLayoutId() {
        return R.layout.download_chap_fragment;
    }

    ListView chapterList;
    ImageView backButton;
    TextView titleText;

    ChapterAdapter chapterAdapter;

    @Override
    public void bindViews(View view) {
        chapterList = view.findViewById(R.id.lvChaps);
        backButton = view.findViewById(R.id.btnBack);
        titleText = view.findViewById(R.id.tvTitleTypeComic);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    public void initData() {
        chapterAdapter = new ChapterAdapter(getSortedChapters(), getActivity());
        chapterList.setAdapter(chapterAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whatever fragment was shown before this one.
                getFragmentManager().popBackStack();
            }
        });

        titleText.setText(comic.title);
    }

}

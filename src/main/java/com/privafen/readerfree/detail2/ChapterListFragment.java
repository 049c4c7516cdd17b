/*
 * Shows a comic's chapters in a list fifty at a time, with five buttons that page through them.
 * comicDetail must be assigned before initData runs, because initData reads its page count and
 * setupViews builds the adapter from the first page of its chapters. Page-button clicks go through
 * onClick to selectPage. selectPage relabels the buttons, swaps the adapter's contents through
 * showChapterPage and marks the chosen button with highlightPageButton. Tapping a chapter opens
 * ContentComicImageActivity with that chapter and the whole comic detail as extras.
 */
package com.privafen.readerfree.detail2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privafen.readerfree.C_content_comic_image.ContentComicImageActivity;
import com.privafen.readerfree.R;
import com.privafen.readerfree.utils.BaseFragment;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.detail.adapter.ChapterAdapter;
import com.privafen.readerfree.callbacks.ComicListCallback;
import com.privafen.readerfree.model.ChapterContent;
import com.privafen.readerfree.model.ComicDetail;

import java.util.ArrayList;
import java.util.List;

public class ChapterListFragment extends BaseFragment implements View.OnClickListener, ComicListCallback {
    ListView chapterList;
    Button btnPage1,btnPage2,btnPage3,btnPage4,btnPage5;
    private LinearLayout templeLayout;
    ChapterAdapter adapter;
    /**
     * Page count kept as text, copied from comicDetail in initData. updatePageButtons and
     * selectPage parse it with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException there.
     */
    private String pageCount;
    /**
     * Must be set from outside before initData. It is read there, in setupViews, and in every
     * branch of selectPage.
     */
    public ComicDetail comicDetail;

    @Override
    public int getLayoutId() {
        return R.layout.detail_chap_fragment;
    }

    @Override
    public void bindViews(View v) {
        chapterList = v.findViewById(R.id.lvChaps);
        btnPage1 = v.findViewById(R.id.btn1);
        btnPage2 = v.findViewById(R.id.btn2);
        btnPage3 = v.findViewById(R.id.btn3);
        btnPage4 = v.findViewById(R.id.btn4);
        btnPage5 = v.findViewById(R.id.btn5);
        templeLayout = v.findViewById(R.id.llTemple);
    }

    @Override
    public void initData() {
        super.initData();
        pageCount = comicDetail.pageCount;
        Log.e("page size =",pageCount);

    }

    @Override
    public void setupViews() {
        btnPage1.setOnClickListener(this);
        btnPage2.setOnClickListener(this);
        btnPage3.setOnClickListener(this);
        btnPage4.setOnClickListener(this);
        btnPage5.setOnClickListener(this);
        templeLayout.setOnClickListener(this);
        // Starts on page 1, chapters at indices 0 to 49. Later page changes clear and refill
        // adapter.chapters rather than building a new adapter.
        adapter = new ChapterAdapter(getChaptersForPage(1,comicDetail.chapters), getActivity());
        adapter.comicDetail = comicDetail;
        chapterList.setAdapter(adapter);
        // Parses pageCount, so initData must already have run.
        updatePageButtons();
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the current page's slice held by the adapter, not the full
                // chapter list, so the first chapter of page 2 is adapter position 0.
                adapter.setSelectedPosition(position);
                Intent i = new Intent(getActivity(), ContentComicImageActivity.class);
                Bundle b = new Bundle();
                // Both values go in as Serializable extras, so ChapterContent and ComicDetail must
                // stay Serializable.
                b.putSerializable("ChapContent", adapter.chapters.get(position));
                b.putSerializable("comicNomalDetail", comicDetail);
                i.putExtras(b);
                getActivity().startActivity(i);
            }
        });
    }

    @Override
    public void onComicsLoaded(List<ChapterContent> chapters) {
        // Replaces the shown chapters with the whole loaded list without cutting it into
        // 50-chapter pages, and shows an error alert when that list is empty.
        adapter.chapters.clear();
        adapter.chapters.addAll(chapters);
        adapter.notifyDataSetChanged();

        if (chapters.size() == 0) {
            Helper.getInstance().showAlert(getContext(), getActivity().getResources().getString(R.string.error), getActivity().getResources().getString(R.string.no_internet_or_error_system));
        }
    }
    public void updatePageButtons(){
        // Counts 2 to 4 hide the leftmost buttons so that exactly that many remain, counting
        // leftwards from btn5. For example, 3 leaves btn3, btn4 and btn5. A count of 0 hides all
        // five.
        int v =  Integer.parseInt(pageCount);
        if (v == 0){
            btnPage1.setVisibility(View.GONE);
            btnPage2.setVisibility(View.GONE);
            btnPage3.setVisibility(View.GONE);
            btnPage4.setVisibility(View.GONE);
            btnPage5.setVisibility(View.GONE);
        }else if (v == 2){
            btnPage1.setVisibility(View.GONE);
            btnPage2.setVisibility(View.GONE);
            btnPage3.setVisibility(View.GONE);
        }else if (v == 3){
            btnPage1.setVisibility(View.GONE);
            btnPage2.setVisibility(View.GONE);
        }else if (v == 4){
            btnPage1.setVisibility(View.GONE);
        }else {
            if (btnPage3.getText().toString().equals(pageCount)){
                btnPage1.setVisibility(View.GONE);
                btnPage2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the button's id and its current label, because selectPage relabels the buttons as
        // pages change. llTemple and any other view match no case and do nothing.
        switch (v.getId()) {
            case R.id.btn1:
                selectPage(R.id.btn1,String.valueOf(btnPage1.getText()));
                break;
            case R.id.btn2:
                selectPage(R.id.btn2, String.valueOf(btnPage2.getText()));
                break;
            case R.id.btn3:
                selectPage(R.id.btn3,String.valueOf(btnPage3.getText()));
                break;
            case R.id.btn4:
                selectPage(R.id.btn4,String.valueOf(btnPage4.getText()));
                break;
            case R.id.btn5:
                selectPage(R.id.btn5,String.valueOf(btnPage5.getText()));
                break;
        }
    }
    // Each page holds 50 chapters
    public List<ChapterContent> getChaptersForPage(int pageNumber,List<ChapterContent> listChapter) {
        // Page n keeps indices (n-1)*50 through n*50-1; for example, page 3 gives 100 to 149. A
        // page past the end, or a page below 1, yields an empty list. The whole input is scanned,
        // not just the slice.
        List<ChapterContent> list = new ArrayList<>();
        for (int i = 0; i < listChapter.size(); i++) {
            if (i >= (pageNumber - 1) * 50) {
                if (i < pageNumber * 50) {
                    list.add(listChapter.get(i));
                }
            }
        }
        return list;
    }


    /**
     * Decides from the clicked label whether to jump to the last page, jump to the first page,
     * recentre the buttons on a middle page or just show the numbered page. It then shows that
     * page's chapters and scrolls the list to the top.
     */
    public void selectPage(int pageClick, String pageText) {
        // This local shadows the field, while this.pageCount stays the text form used directly as
        // a label.
        int pageCount =  Integer.parseInt(this.pageCount);
        // page_end label: jumps to the last page and counts down from it. For example, pageCount
        // 10 gives labels 10, 9, 8, 7 and page_start from btn1 to btn5, and shows chapters 450 to
        // 499. The clicked button keeps the highlight.
        if(pageText.equals(getActivity().getResources().getString(R.string.page_end))) {
            btnPage1.setText(this.pageCount);
            btnPage2.setText((pageCount-1)+"");
            btnPage3.setText((pageCount-2)+"");
            btnPage4.setText((pageCount-3)+"");
            btnPage5.setText(getActivity().getResources().getString(R.string.page_start));
            showChapterPage(Integer.parseInt(this.pageCount), comicDetail.chapters);
            highlightPageButton(pageClick);
        } else {
            // page_start label: returns to page 1 with labels page_end, 4, 3, 2, 1 from btn1 to
            // btn5, so page numbers rise from right to left.
            if(pageText.equals(getActivity().getResources().getString(R.string.page_start))) {
                btnPage1.setText(getActivity().getResources().getString(R.string.page_end));
                btnPage2.setText("4");
                btnPage3.setText("3");
                btnPage4.setText("2");
                btnPage5.setText("1");
                showChapterPage(1, comicDetail.chapters);

                highlightPageButton(pageClick);
            } else {
                // Any label other than the two special strings must be numeric, or parseInt
                // throws. Pages strictly between 3 and pageCount-2 are recentred on btn3. For
                // example, pageCount 10 and a click on 5 give page_end, 6, 5, 4, page_start.
                if( Integer.parseInt(pageText) < (pageCount-2) && Integer.parseInt(pageText) >3) {
                    int currentPage= Integer.parseInt(pageText);
                    btnPage5.setText(getActivity().getResources().getString(R.string.page_start));
                    btnPage4.setText((currentPage-1)+"");
                    btnPage3.setText(pageText);
                    btnPage2.setText((currentPage+1)+"");
                    btnPage1.setText(getActivity().getResources().getString(R.string.page_end));
                    showChapterPage(currentPage,comicDetail.chapters);
                    btnPage1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                    btnPage2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                    // btn3 is highlighted directly, not through highlightPageButton, because the
                    // clicked page's label has just moved to btn3.
                    btnPage3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                    btnPage4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                    btnPage5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                } else {
                    // Pages up to 3 and the last three pages keep the current labels, so only the
                    // list and the highlight change.
                    showChapterPage(Integer.parseInt(pageText), comicDetail.chapters);
                    highlightPageButton(pageClick);
                }
            }
        }
        // Scrolls the list back to its top after every kind of page change.
        chapterList.setSelectionAfterHeaderView();
    }

    /**
     * Gives the clicked button the bg_button background and the other four bg_unselect_button. An
     * id outside the five leaves every background as it was.
     */
    public void highlightPageButton(int pageClick) {
        switch (pageClick) {
            case R.id.btn1:
                btnPage1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                btnPage2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn2:
                btnPage1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                btnPage3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn3:
                btnPage1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                btnPage4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn4:
                btnPage1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                btnPage5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn5:
                btnPage5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                btnPage1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                btnPage4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
        }
    }
        public void showChapterPage(int pageClick,List<ChapterContent> listChapter) {
        // Uses the same 50-per-page slice as getChaptersForPage, but writes it into the adapter's
        // list in place.
        List<ChapterContent> list = new ArrayList<>();
        for(int i=0; i<listChapter.size(); i++) {
            if(i >= (pageClick-1)*50) {
                if(i < pageClick*50) {
                    list.add(listChapter.get(i));
                }
            }
        }
        adapter.chapters.clear();
        adapter.chapters.addAll(list);
        adapter.notifyDataSetChanged();
        // Tests the full chapter list, not the slice, so a page beyond the end shows an empty list
        // with no alert.
        if (listChapter.size() == 0) {
            Helper.getInstance().showAlert(getContext(), getActivity().getResources().getString(R.string.error), getActivity().getResources().getString(R.string.no_internet_or_error_system));
        }
    }

}

/*
 * Abstract base for a sectioned, paged list: subclasses supply the mapping between rows and
 * sections, row creation and binding, and loadNextPage. getView asks for the next page when the
 * last row is shown while hasMore is true, then marks whether the row starts its section. The
 * scroll listener passes the first visible index to a CustomListView.
 */
package com.pelrivan.mylauncher.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class SectionIndexAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, SectionIndexer {

	public interface SectionListener {
	}

	int spanCount = 1;
	SectionListener listener;
	int pageNumber = 1;
	boolean hasMore = false;

	void setListener(SectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns 0 for an invalid position, 2 for the last item of a section and
	 * 1 otherwise.
	 */
	public int getSectionItemType(int position) {
		// Example with sections starting at 0 and 5: position 4 is in section 0, the next section
		// starts at 5, and 4 == 5 - 1 gives 2. In the last section getPositionForSection returns
		// -1, giving 1.
		if (position < 0 || getCount() == 0)
			return 0; // invalid
		int sectionIndex = getSectionForPosition(position);
		int nextSectionPosition = getPositionForSection(sectionIndex + 1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1)
			return 2; // last position
		return 1;

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof CustomListView) {
			((CustomListView) view)
					.setFirstVisibleItem(firstVisibleItem);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// pageNumber and hasMore are not changed here, so a subclass must update them or the same
		// page is requested on each bind of the last row.
		if (position == getCount() - 1 && hasMore) {
			loadNextPage(pageNumber + 1);
		}

		int sectionIndex = getSectionForPosition(position);
		int sectionPosition = getPositionForSection(sectionIndex);
		// True only for the first row of its section.
		final boolean isSection = sectionPosition == position;
		View sView = createItemView(position, convertView, parent);
		bindSectionView(sView, position, isSection);
		return sView;
	}

	protected abstract void loadNextPage(int nextPage);

	public abstract View createItemView(int position, View view, ViewGroup parent);
	
	public abstract void bindItemView(View itemView, int position, int sectionIndex);

	protected abstract void bindSectionView(View sView, int position,
			boolean isSection);

	@Override
	public abstract int getSectionForPosition(int position);

	@Override
	public abstract int getPositionForSection(int sectionIndex);
}

package com.amazon.tv.carousel.adapter;

import android.content.Context;
import android.view.View;

import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.carousel.view.ICarouselItemView;
import com.amazon.tv.sics.ImageManager;
import com.amazon.tv.util.UserNavigationTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class manages paging of data for a carousel adapter. Paging is a way to lazily
 * load data in smaller sets (pages) and not all up front.
 * 
 * Your implementation of this adapter must implement the method requestItemDataImpl(), which should execute a call for
 * the data represented by a list of identifiers.
 */
public abstract class PagingCarouselAdapter<IdentifierType, DataType, ViewType extends ICarouselItemView> extends
        ImageCarouselAdapter<IdentifierType, DataType, ViewType> {
    /**
     * One flag per page, true once that page's identifiers have been passed to requestItemData.
     * The list should hold one entry per page from getNumPages(), and it is rebuilt whenever the
     * item list is replaced, cleared or repaged.
     */
    private final ArrayList<Boolean> mRequestedPages = new ArrayList<Boolean>();
    protected final Context mContext;
    private int mPageSize;
    private int mPagePrefetchCount;
    private boolean mAlreadyRequesting;
    /**
     * The list containing all pending items in {@link #requestItemDataImpl(List)}
     */
    private final List<IdentifierType> mPendingRequestItems;
    /**
     * If true, when we navigate back to this CarouselView, cached items are reset
     * so they will be requested and reloaded.
     */
    private boolean mReloadItemsOnShow = true;

    /**
     * Standard constructor
     * @param context Context for this Adapter
     * @param idList List of identifiers for the items represented by this Carousel
     * @param pageSize Size of a page of data
     * @param pagePrefetchCount Number of pages to prefetch before and after the visible page
     */
    public PagingCarouselAdapter(Context context, List<IdentifierType> idList, ImageManager imageManager,
            int pageSize, int pagePrefetchCount) {
        super(idList, imageManager);
        mContext = context;
        mPageSize = pageSize;
        mPagePrefetchCount = pagePrefetchCount;
        mAlreadyRequesting = false;
        mPendingRequestItems = new ArrayList<IdentifierType>();
        // This must run after mPageSize is assigned, because the number of flags is derived from
        // the page size.
        resetRequestedPages();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean replaceList(List<IdentifierType> newList) {
        boolean didReplaceList = false;
        if (super.replaceList(newList)) {
            resetRequestedPages();
            // The reset marks every page as unrequested, so moving to position 0 requests the
            // first page and its prefetch neighbours straight away.
            setPosition(0);
            didReplaceList = true;
        }
        return didReplaceList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetList(List<IdentifierType> itemIds) {
        super.resetList(itemIds);
        resetRequestedPages();
        setPosition(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetList(List<IdentifierType> itemIds, boolean clearData) {
        super.resetList(itemIds, clearData);
        resetRequestedPages();
        setPosition(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IdentifierType removeItem(int pos) {
        // queries for a page where its items are reloaded before the removeItem call
        List<IdentifierType> idsToRequest = new ArrayList<IdentifierType>();
        // Before removing, find each requested page whose following page was never requested. The
        // removal shifts the first item of that following page back into the requested page. For
        // example, with page size 10, page 0 requested and page 1 not, removing item 3 moves item
        // 10 to index 9, and it would otherwise never get data.
        int numPages = getNumPages();
        int firstPage = getPage(pos);
        for (int page = firstPage; page + 1 < numPages; page++)
        {
            if (page + 1 < mRequestedPages.size())
            {
                if (mRequestedPages.get(page) && !mRequestedPages.get(page + 1))
                {
                    idsToRequest.add(this.getIdentifier(getPageStartIndex(page + 1)));
                }
            }
        }

        IdentifierType id = super.removeItem(pos);

        // adjust list of requested pages
        if (mRequestedPages.size() > getNumPages()) {
            mRequestedPages.remove(mRequestedPages.size() - 1);
        }
        // This runs after super.removeItem, so the list is already shortened when the request goes
        // out. The list may be empty, and requestItemData still forwards it.
        requestItemData(idsToRequest);

        return id;
    }

    /**
     * {@inheritDoc}
     * These methods use addItem() to add a new item at given position, and fix the requested
     * pages to account for the new item. Pages that were not requested up to this point will
     * not be changed. If the added item introduced a new page, that page is only requested if
     * the added item has data. Otherwise it will be requested when the page is displayed.
     * Pages that fall in the middle of a request will be marked as requested (or not) depending
     * if the page start item had data. That way we will stop the request chain on the first item
     * without data and continue the request chain if the item with data an index that was after
     * the inserted item. The last page can only be marked as requested or not the item we will add
     * is the first item of that page.
     */
    @Override
    public void addItem(int pos, IdentifierType id, DataType data) { 
        super.addItem(pos, id, data);
        addRequestedPagesForAddedItem(pos, data != null);
    }

    /**
     * {@inheritDoc}
     * These methods use addItems() to add a new items at given position, and fix the requested
     * pages to account for the new items.
     * All pages that we were in the middle of a request will be marked as not requested, items that were effected will
     * be requested again, if there were no items (added items are in a page that was not requested yet), page will be
     * marked as not requested, and loading will begin only when page is shown.
     */
    @Override
    public void addItems(int pos, Collection<IdentifierType> newIdentifiers) {
        super.addItems(pos, newIdentifiers);

        int pageCount = newIdentifiers.size();
        for (int i = 0; i < pageCount; ++i, ++pos) {
            addRequestedPagesForAddedItem(pos, false); }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearItems() {
        super.clearItems();
        resetRequestedPages();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearData() {
        super.clearData();
        resetRequestedPages();
    }

    @Override
    public void onShow(CarouselView carousel) {
        // With reload enabled every page becomes unrequested, so the setPosition call below
        // requests the whole visible window again.
        if (mReloadItemsOnShow) {
            resetRequestedPages();
        }

        int position = carousel.getSelectedItemPosition();
        // We do this in case we got content while not active (need this to force the delayed load to kick off)
        if (position >= 0 && position < getCount()) {
            setPosition(position);
        }
    }

    protected void resetRequestedPages() {
        mRequestedPages.clear();
        int pageCount = getNumPages();
        for(int i = 0; i < pageCount; ++i) {
            mRequestedPages.add(false);
        }
    }
    
    /**
     * pos is an item index. From the insertion page on, each page receives the last item of the
     * page before it. A page stays requested only if that incoming item had data. For the first
     * shifted page, the incoming item is the inserted one, which is why the carried value starts
     * as itemHasData.
     */
    private void addRequestedPagesForAddedItem(int pos, boolean itemHasData) {
        // keep a pointer to the number of pages we currently have marked as requested
        int nextRequestedPage = mRequestedPages.size();
        
        // shift all to next page including the page where the item was added
        int firstPageToShift = getPage(pos);
        boolean isNextItemInRequestedPage = itemHasData;

        for (int i = firstPageToShift; i < nextRequestedPage; ++i) {
            // Each page receives the item shifted in from the previous page; if that item has no data,
            // the page can no longer be considered requested.
            boolean isItemHasData = isNextItemInRequestedPage;
            isNextItemInRequestedPage = mRequestedPages.get(i);
            
            if (!isItemHasData) {
                mRequestedPages.set(i, false);
            }
        }

        // add all missing pages if required, until now we should only reset the pages before them
        int pageCount = getNumPages();
        // These are flags for pages the insertion created. If the insertion landed at or before an
        // existing page, the new last page is filled from the old last page and inherits its flag.
        // Otherwise the new page exists only because of the inserted item.
        for (int i = nextRequestedPage; i < pageCount; ++i){
            if(firstPageToShift < nextRequestedPage){
                // if the added item is inside or before  a requested page, we know if we should request the rest of the
                // page by its successor.
                mRequestedPages.add(isNextItemInRequestedPage);
            } else if(pos == getPageStartIndex(i)){
                // we only want to mark the 'next' page after the last page as 'true' if the item is the first item of
                // its page and it has data.
                mRequestedPages.add(itemHasData);
            } else {
                mRequestedPages.add(false);
            }
        }
    }
    
    /**
     * This is the ceiling of count divided by page size: 25 items at size 10 gives 3 pages. A page
     * size of 0 or less gives 0 pages.
     */
    private int getNumPages() {
        int numPages = 0;
        if (mPageSize > 0) {
            numPages = getCount() / mPageSize;
            if (getCount() % mPageSize != 0) {
                ++numPages;
            }
        }
        return numPages;
    }
    
    private int getPage(int index) {
        return index / mPageSize;
    }

    /**
     * Only the last page can be short: 25 items at size 10 leaves 5 on page 2.
     */
    private int getPageLength(int page) {
        return (page == getNumPages() - 1) ? (getCount() - mPageSize * page) : mPageSize;
    }
    
    private int getPageStartIndex(int page) {
        return page * mPageSize;
    }
    
    /**
     * The end index is exclusive: page 2 of 25 items at size 10 ends at 25.
     */
    private int getPageEndIndex(int page) {
        return page * mPageSize + getPageLength(page);
    }

    public int getPageSize() {
        return mPageSize;
    }

    /**
     * Set the number of items in a page. Requested pages will be reset if the new value is
     * different from the old one.
     */
    public void setPageSize(int pageSize) {
        if (mPageSize != pageSize) {
            mPageSize = pageSize;
            resetRequestedPages();
        }
    }

    /**
     * Get the prefetch count.
     * @return The prefetch count.
     */
    public int getPagePrefetchCount() {
        return mPagePrefetchCount;
    }

    /**
     * Set the number of pages to prefetch data for before and after the current page.
     * @param prefetchCount The prefetch count.
     */
    public void setPagePrefetchCount(int prefetchCount) {
        mPagePrefetchCount = prefetchCount;
    }

    /**
     * Set the current position. This updates requested pages to ensure data is loaded.
     * @param pos The new position.
     */
    @Override
    public void setPosition(int pos) {
        // On an empty list, position 0 is accepted and does nothing. Any other position must be a
        // valid index.
        if (pos != 0 || getCount() != 0) {
            if (pos < 0 || pos >= getCount()) {
                throw new IllegalArgumentException("Invalid position " + pos + " given to ItemListCarouselAdapter.setPosition");
            }
            int numPages = getNumPages();
            int page = getPage(pos);
            // The window is the current page plus mPagePrefetchCount pages on each side, clamped
            // to pages that exist. Page 5 with prefetch 2 covers pages 3 to 7.
            int firstPage = Math.max(0, page - mPagePrefetchCount);
            int lastPage = Math.min(page + mPagePrefetchCount, numPages - 1);

            // adjust pages if the item count changed since the data was requested
            if (lastPage >= mRequestedPages.size()) {
                resetRequestedPages();
            }

            List<IdentifierType> idsToRequest = new ArrayList<IdentifierType>();
            for (int i = firstPage; i <= lastPage; ++i) {
                if ( mRequestedPages.get(i) == false) {
                    int endIndex = getPageEndIndex(i);
                    for (int j = getPageStartIndex(i); j < endIndex; ++j) {
                        idsToRequest.add(this.getIdentifier(j));
                    }

                    // The page is marked before the request is sent, so a setPosition reached from
                    // inside requestItemDataImpl does not request it a second time.
                    mRequestedPages.set(i, true);
                }
            }

            if (!idsToRequest.isEmpty()) {
                requestItemData(idsToRequest);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCarouselItemSelected(CarouselView<?> carouselView, View selectedItem, int position) {
        super.onCarouselItemSelected(carouselView, selectedItem, position);
        setPosition(Math.max(0, position));

        UserNavigationTracker.getInstance().reportUserNavigated(UserNavigationTracker.NavigationSize.MINOR);
    }

    /**
     * Request the info for the data represented by a list of identifiers.
     * @param idsToRequest List of identifiers to request
     */
    protected void requestItemData(List<IdentifierType> idsToRequest) {
        // If it's reentrant, just add the page to the current call and avoid making a new request
        // that creates a call loop.
        if (mAlreadyRequesting) {
            mPendingRequestItems.addAll(idsToRequest);
        } else {
            // The flag is set before the first call, so requests made from inside
            // requestItemDataImpl are queued rather than recursing.
            mAlreadyRequesting = true;
            requestItemDataImpl(idsToRequest);
            while (!mPendingRequestItems.isEmpty()) {
                // The pending list is copied and cleared first, because the next call may queue
                // more items. The loop repeats until a pass queues nothing.
                List<IdentifierType> pendingRequestItems = new ArrayList<IdentifierType>(mPendingRequestItems);
                mPendingRequestItems.clear();
                requestItemDataImpl(pendingRequestItems);
            }
            mAlreadyRequesting = false;
        }
    }

    /**
     * Get a list of all identifiers on the target page or target page and prefetched pages.
     * @param position The pos on the page to load.
     * @param usePrefetch If true, include all prefetched pages.
     */
    protected List<IdentifierType> getPageIdentifiersForPosition(int position, boolean usePrefetch) {
        int page;
        int start;
        int end;

        page = getPage(position);
        if (usePrefetch) {
            // This spans the same clamped prefetch window as setPosition; end is exclusive.
            start = getPageStartIndex(Math.max(0, page - mPagePrefetchCount));
            end = getPageEndIndex(Math.min(page + mPagePrefetchCount, getNumPages()-1));
        } else {
            start = getPageStartIndex(page);
            end = getPageEndIndex(page);
        }

        List<IdentifierType> assets = new ArrayList<IdentifierType>(end-start+1);
        for (int i = start; i < end; i++) {
            assets.add(getIdentifier(i));
        }
        return assets;
    }

    /**
     * Set the flag that determines whether items are reloaded when returning to this
     * Carousel. Default is TRUE, in which case items are reloaded when the Carousel is shown again.
     * @param setting TRUE for reloading
     */
    public void setReloadItemsOnShow(boolean setting) {
        mReloadItemsOnShow = setting;
    }

    /**
     * Get the flag that determines whether items are reloaded when returning to this
     * Carousel.
     */
    public boolean getReloadItemsOnShow() {
        return mReloadItemsOnShow;
    }

    /**
     * Request item data from identifiers in the input list.
     * @param idsToRequest List of item identifiers to get data for
     */
    protected abstract void requestItemDataImpl(List<IdentifierType> idsToRequest);
}

/*
 * Small stand-in for the SectionedRecyclerViewAdapter library's Section, written for this project
 * (the library is not served by any registry). It has only the members the project calls: a section
 * is an optional header row followed by getContentItemsTotal() item rows, hosted by
 * SectionedRecyclerViewAdapter.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {

    private final Integer itemResourceId;
    private final Integer headerResourceId;
    private boolean hasHeader;
    private boolean visible = true;

    protected Section(SectionParameters sectionParameters) {
        if (sectionParameters == null) {
            throw new IllegalArgumentException("sectionParameters must not be null");
        }
        this.itemResourceId = sectionParameters.getItemResourceId();
        this.headerResourceId = sectionParameters.getHeaderResourceId();
        this.hasHeader = headerResourceId != null;
    }

    /** Number of item rows, not counting the header. */
    public abstract int getContentItemsTotal();

    /** Holder for an item row inflated from the item layout. */
    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** Binds the item row at {@code position} (0-based among this section's items). */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** Holder for the header row inflated from the header layout; a plain holder unless overridden. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        // This stub returns a plain holder; the library's Section throws
        // UnsupportedOperationException unless getHeaderViewHolder is overridden.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /** Binds the header row; does nothing unless overridden. */
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    /** Rows this section occupies in the list: its header (if any) plus its items. */
    public int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader ? 1 : 0);
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    /** Only possible when a header layout was given. */
    public void setHasHeader(boolean hasHeader) {
        if (hasHeader && headerResourceId == null) {
            throw new IllegalStateException("This section has no headerResourceId");
        }
        this.hasHeader = hasHeader;
    }

    public boolean isVisible() {
        return visible;
    }

    /** A hidden section occupies no rows. The host must be notified of the change. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Integer getItemResourceId() {
        return itemResourceId;
    }

    public Integer getHeaderResourceId() {
        return headerResourceId;
    }
}

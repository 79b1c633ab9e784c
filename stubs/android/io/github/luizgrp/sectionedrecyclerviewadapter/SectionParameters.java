/*
 * Small stand-in for the SectionedRecyclerViewAdapter library's SectionParameters, written for this
 * project (the library is not served by any registry). It has only the members the project calls:
 * the layouts a section inflates for its item rows and for its optional header row.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionParameters {

    private final Integer itemResourceId;
    private final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Layout of one item row, or null when none was given. */
    public Integer getItemResourceId() {
        return itemResourceId;
    }

    /** Layout of the header row, or null when the section has no header. */
    public Integer getHeaderResourceId() {
        return headerResourceId;
    }

    public static final class Builder {
        private Integer itemResourceId;
        private Integer headerResourceId;

        private Builder() {
        }

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        /** @throws IllegalStateException when no item layout was given */
        public SectionParameters build() {
            if (itemResourceId == null) {
                throw new IllegalStateException("SectionParameters needs an itemResourceId");
            }
            return new SectionParameters(this);
        }
    }
}

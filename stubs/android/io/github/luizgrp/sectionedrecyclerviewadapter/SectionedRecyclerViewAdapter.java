/*
 * Small stand-in for the SectionedRecyclerViewAdapter library's adapter, written for this project
 * (the library is not served by any registry). It has only the members the project calls: a
 * RecyclerView adapter that lays its sections out one after another, each visible section taking
 * its header row (if any) followed by its item rows.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Sections in display order, by tag. */
    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();

    /*
     * View types. A view type stands for one kind of row: (section class, header or item, layout).
     * Types are kept across removeAllSections(), so holders that RecyclerView pooled for an earlier
     * section are only handed to a section that creates the same kind of holder.
     */
    private final Map<String, Integer> viewTypeByKey = new HashMap<>();
    private final List<RowKind> rowKinds = new ArrayList<>();

    private static final class RowKind {
        Section section;
        final boolean header;
        final int layoutResId;

        RowKind(Section section, boolean header, int layoutResId) {
            this.section = section;
            this.header = header;
            this.layoutResId = layoutResId;
        }
    }

    /** Adds a section at the end under a generated tag, which is returned. */
    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    /** Adds a section at the end under {@code tag}; a section already under that tag is replaced. */
    public void addSection(String tag, Section section) {
        if (tag == null || section == null) {
            throw new IllegalArgumentException("tag and section must not be null");
        }
        sections.put(tag, section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            if (section.isVisible()) {
                count += section.getSectionItemsTotal();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Row row = rowAt(position);
        Section section = row.section;
        Integer layout = row.isHeader() ? section.getHeaderResourceId() : section.getItemResourceId();
        // Rows of different sections that share a class and layout also share a view type in this
        // stub, unlike the library, which gives each added section its own view types.
        String key = section.getClass().getName() + (row.isHeader() ? "#header#" : "#item#") + layout;
        Integer viewType = viewTypeByKey.get(key);
        if (viewType == null) {
            viewType = rowKinds.size();
            viewTypeByKey.put(key, viewType);
            rowKinds.add(new RowKind(section, row.isHeader(), layout));
        } else {
            // The newest section of this kind creates holders, so old sections are not kept alive.
            rowKinds.get(viewType).section = section;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < 0 || viewType >= rowKinds.size()) {
            throw new IllegalArgumentException("Unknown view type " + viewType);
        }
        RowKind kind = rowKinds.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(kind.layoutResId, parent, false);
        return kind.header ? kind.section.getHeaderViewHolder(view) : kind.section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Row row = rowAt(position);
        if (row.isHeader()) {
            row.section.onBindHeaderViewHolder(holder);
        } else {
            row.section.onBindItemViewHolder(holder, row.positionInSection);
        }
    }

    /**
     * Position of the row among its section's items (0 for the first item); -1 for a header row.
     *
     * @throws IndexOutOfBoundsException when no row is at {@code position}
     */
    public int getPositionInSection(int position) {
        return rowAt(position).positionInSection;
    }

    /**
     * The section that shows the row at {@code position}.
     *
     * @throws IndexOutOfBoundsException when no row is at {@code position}
     */
    public Section getSectionForPosition(int position) {
        return rowAt(position).section;
    }

    /** Where an adapter position falls: its section and its place among that section's items. */
    private static final class Row {
        final Section section;
        final int positionInSection;

        Row(Section section, int positionInSection) {
            this.section = section;
            this.positionInSection = positionInSection;
        }

        boolean isHeader() {
            return positionInSection < 0;
        }
    }

    private Row rowAt(int position) {
        if (position >= 0) {
            int start = 0;
            for (Section section : sections.values()) {
                if (!section.isVisible()) {
                    continue;
                }
                int total = section.getSectionItemsTotal();
                if (position < start + total) {
                    int offset = position - start;
                    return new Row(section, section.hasHeader() ? offset - 1 : offset);
                }
                start += total;
            }
        }
        throw new IndexOutOfBoundsException("No row at position " + position + " (count " + getItemCount() + ")");
    }
}

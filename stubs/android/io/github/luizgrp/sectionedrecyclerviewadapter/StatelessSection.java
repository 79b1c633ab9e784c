/*
 * Small stand-in for the SectionedRecyclerViewAdapter library's StatelessSection, written for this
 * project (the library is not served by any registry). It has only the members the project calls:
 * a Section built from SectionParameters (see Section for the header and item callbacks).
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {

    public StatelessSection(SectionParameters sectionParameters) {
        super(sectionParameters);
    }
}

/*
 * Pairs an SISection with a boolean enabled flag, stored as given in public fields.
 */
package com.lorvinor.olamoneyrest.core.events;

import com.lorvinor.olamoneyrest.models.SISection;

public class SectionToggleEvent {

    public SISection section;
    public boolean enabled;

    public SectionToggleEvent(SISection section, boolean enabled) {
        this.section = section;
        this.enabled = enabled;
    }
}

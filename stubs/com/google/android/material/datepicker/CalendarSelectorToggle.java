// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package com.google.android.material.datepicker;

/**
 * The day/year toggle of a date picker calendar (material's MaterialCalendar): 1 shows days, 2
 * shows years.
 */
public abstract class CalendarSelectorToggle {
    public int calendarSelector;

    public abstract void setSelector(int selector);
}

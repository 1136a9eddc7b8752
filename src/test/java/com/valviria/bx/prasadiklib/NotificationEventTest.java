/*
 * Pins how NotificationEvent builds its display name and icon name from an "@"-separated name and
 * an event name.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NotificationEventTest {

    private static NotificationEvent event(String name, String eventName) {
        return new NotificationEvent("Birthdays", name, "/n.json", eventName, null);
    }

    @Test
    public void fourPartNamesGiveDisplayAndIconUnlessFlagIsT() {
        // Four parts: the display is the fourth part joined to the event name with " - ", and the
        // icon is the third part plus ".png".
        NotificationEvent withIcon = event("Greetings@f@cake@May14^All^Cake.dg.jpg", "Birthday");
        assertEquals("May14^All^Cake.dg.jpg - Birthday", withIcon.getmDisplayName());
        assertEquals("cake.png", withIcon.getmIconName());

        // A second part of "T" leaves no icon, and an empty event name leaves the display as the
        // fourth part alone.
        NotificationEvent noIcon = event("Congratulations@T@congratulations@Red Vintage", "");
        assertEquals("Red Vintage", noIcon.getmDisplayName());
        assertEquals("", noIcon.getmIconName());
    }

    @Test
    public void shortOrPlainNamesAreShownWhole() {
        // A three-part name is not split: the whole name is shown, still followed by " - " and the
        // event name.
        NotificationEvent shortName = event("Greetings@f@cake", "Party");
        assertEquals("Greetings@f@cake - Party", shortName.getmDisplayName());
        assertEquals("", shortName.getmIconName());

        assertEquals("Anniversary", event("Anniversary", "").getmDisplayName());
    }
}
